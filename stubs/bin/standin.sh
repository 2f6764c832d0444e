# Shared part of the stand-ins in stubs/bin, sourced by each of them. Nothing here acts on the
# machine: a request is only recorded, one line each, in standin_requests.log in the working
# directory, and the status stand-ins answer from that record. The recording and status parts
# use shell builtins only, since the application starts some scripts with nothing but its own
# variables in the environment; machine_uuid also calls sed and tr.
STANDIN_LOG=standin_requests.log

record() {
	echo "$*" >> "$STANDIN_LOG"
}

# the variables the caller passed, one "export NAME='value'" line each
record_environment() {
	export -p >> "$STANDIN_LOG"
}

# 0 when the last watchdog request in the record is a start
watchdog_running() {
	state=stopped
	[ -f "$STANDIN_LOG" ] || return 1
	while read -r line; do
		case "$line" in
		startWatchdogService*) state=running ;;
		stopWatchdogService*) state=stopped ;;
		esac
	done < "$STANDIN_LOG"
	[ "$state" = running ]
}

# 0 unless firewall.state in the working directory says off
firewall_on() {
	state=on
	[ -f firewall.state ] && read -r state < firewall.state
	[ "$state" != off ]
}

# this machine's id as a UUID (8-4-4-4-12): /etc/machine-id, else the kernel's boot id
machine_uuid() {
	id=
	[ -r /etc/machine-id ] && read -r id < /etc/machine-id
	if [ ${#id} -eq 32 ]; then
		echo "$id" | sed 's/\(.\{8\}\)\(.\{4\}\)\(.\{4\}\)\(.\{4\}\)\(.\{12\}\)/\1-\2-\3-\4-\5/' | tr a-f A-F
	else
		tr a-f A-F < /proc/sys/kernel/random/boot_id
	fi
}
