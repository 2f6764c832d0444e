#!/bin/sh
# Stand-in for the application's bin/shutdown.sh: records the request with the variables the caller
# passed; the machine is not touched.
. "${0%/*}/standin.sh"
record "shutdown.sh $*"
record_environment
