#!/bin/sh
# Stand-in for the application's bin/watchdogServiceStatus.cmd (the "sc query" answer): RUNNING
# while the last watchdog request in the record is a start.
. "${0%/*}/standin.sh"
if watchdog_running; then echo "        STATE              : 4  RUNNING"; else echo "        STATE              : 1  STOPPED"; fi
