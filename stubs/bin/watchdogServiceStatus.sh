#!/bin/sh
# Stand-in for the application's bin/watchdogServiceStatus.sh: running while the last watchdog
# request in the record is a start, then answering as Linux' service and macOS' launchctl list do.
. "${0%/*}/standin.sh"
if watchdog_running; then echo "watchdog (running)"; printf '%s\t0\t%s\n' "$$" com.cps.ppbwd.plist; else echo "watchdog is stopped"; fi
