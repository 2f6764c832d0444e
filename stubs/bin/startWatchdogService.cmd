#!/bin/sh
# Stand-in for the application's bin/startWatchdogService.cmd: records the request; no service is touched.
. "${0%/*}/standin.sh"
record "startWatchdogService $*"
