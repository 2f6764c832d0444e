#!/bin/sh
# Stand-in for the application's bin/restartService.sh: records the request; no service is touched.
. "${0%/*}/standin.sh"
record "restartService $*"
