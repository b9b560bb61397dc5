#!/usr/bin/env bash
# Stops the test XMPP server that start.sh started in RUN_DIR: SIGTERM to its pid, SIGKILL after 10 s. Usage: stop.sh [RUN_DIR]
run=${1:-$(cd "$(dirname "$0")" && pwd)/run}
pid=$(cat "$run/prosody.pid" 2>/dev/null) || exit 0
kill "$pid" 2>/dev/null || exit 0
for i in $(seq 100); do kill -0 "$pid" 2>/dev/null || exit 0; sleep 0.1; done
kill -9 "$pid"
