#!/usr/bin/env bash
# Starts the program: the stand-in server (stubs/server) on a free local port with the sample data
# in stubs/data, then Main in Robolectric (MainLauncher) with the base URL settings pointed at it.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
log=target/stand-in-server.log
java stubs/server/StandInServer.java 0 stubs/data > "$log" 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -q "^listening on" "$log"; do sleep 0.2; done
base=http://127.0.0.1:$(sed -n 's/^listening on //p' "$log")/
mvn -q test -Dtest=MainLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcatalog.url="$base" -Dgeolocation.url="${base}json/" -Ddownload.url="$base"
echo "The stand-in server got:"
grep -v "^listening on" "$log"
