#!/bin/sh
# Stand-in for the application's bin/stopWatchdogService.sh: records the request; no service is touched.
. "${0%/*}/standin.sh"
record "stopWatchdogService $*"
