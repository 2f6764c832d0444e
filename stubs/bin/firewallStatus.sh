#!/bin/sh
# Stand-in for the application's bin/firewallStatus.sh: the firewall is on unless firewall.state
# in the working directory says off.
. "${0%/*}/standin.sh"
if firewall_on; then echo "Status: active"; echo "State = 1"; else echo "Status: inactive"; echo "State = 0"; fi
