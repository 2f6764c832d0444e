#!/bin/sh
# Stand-in for the application's bin/watchdogServiceStatus.sh: running while the last watchdog
# request in the record is a start.
. "${0%/*}/standin.sh"
if watchdog_running; then echo "watchdog (running)"; else echo "watchdog is stopped"; fi
