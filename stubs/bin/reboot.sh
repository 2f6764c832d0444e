#!/bin/sh
# Stand-in for the application's bin/reboot.sh: records the request with the variables the caller
# passed; the machine is not touched.
. "${0%/*}/standin.sh"
record "reboot.sh $*"
record_environment
