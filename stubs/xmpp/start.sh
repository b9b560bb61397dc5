#!/usr/bin/env bash
# Starts the test XMPP server (Debian's prosody) on 127.0.0.1:5222 with its config, data and log in RUN_DIR,
# creates the accounts of accounts.txt, and returns once the server answers. Usage: start.sh [RUN_DIR]
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run=$(mkdir -p "${1:-$here/run}" && cd "${1:-$here/run}" && pwd)
cfg=$run/prosody.cfg.lua
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "127.0.0.1:5222 is already taken" >&2; exit 1; fi
rm -rf "$run/data" && mkdir -p "$run/data" "$run/certs"
sed "s|@RUN@|$run|g" "$here/prosody.cfg.lua.in" > "$cfg"
grep -v '^#' "$here/accounts.txt" | while read -r u h p; do prosodyctl --config "$cfg" register "$u" "$h" "$p"; done
nohup prosody --config "$cfg" -F > "$run/prosody.console" 2>&1 &
pid=$!
for i in $(seq 300); do
  kill -0 $pid 2>/dev/null || { cat "$run/prosody.console" >&2; exit 1; }
  grep -q "Failed to open server port" "$run/prosody.log" 2>/dev/null && { kill $pid; exit 1; }
  if { exec 3<>/dev/tcp/127.0.0.1/5222; } 2>/dev/null; then
    printf "<?xml version='1.0'?><stream:stream to='203.0.113.11' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>" >&3
    timeout 1 cat <&3 > "$run/probe" || true
    if grep -q "</stream:features>" "$run/probe"; then exec 3>&-; echo "prosody pid $pid"; exit 0; fi
    exec 3>&-
  fi
  sleep 0.1
done
echo "prosody did not answer in 30 s" >&2; kill $pid; exit 1
