#!/bin/sh
# Stand-in for the application's bin/restartService.cmd: records the request; no service is touched.
. "${0%/*}/standin.sh"
record "restartService $*"
