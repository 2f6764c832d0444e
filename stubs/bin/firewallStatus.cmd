#!/bin/sh
# Stand-in for the application's bin/firewallStatus.cmd (the "netsh advfirewall" answer): the
# firewall is on unless firewall.state in the working directory says off.
. "${0%/*}/standin.sh"
if firewall_on; then echo "State                                 ON"; else echo "State                                 OFF"; fi
