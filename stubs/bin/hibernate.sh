#!/bin/sh
# Stand-in for the application's bin/hibernate.sh: "support" answers yes (exit 0); any other call
# records the request; nothing hibernates.
. "${0%/*}/standin.sh"
[ "$1" = support ] && exit 0
record "hibernate.sh $*"
