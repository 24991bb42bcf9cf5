#!/usr/bin/env bash
# The app's start (GAPS 7): the A4U server stand-in on 127.0.0.1, then MainActivity launched as
# the launcher does, under Robolectric (start/java/.../AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
keep=$(mktemp -d)
java stubs/server/A4UServer.java "${A4U_PORT:-0}" "$keep" > "$keep/server.out" 2>&1 & server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q "http://" "$keep/server.out"; do sleep 0.2; done
url=$(grep -o "http://[0-9.:]*" "$keep/server.out" | head -1)
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.useFile=false \
    -DargLine="-Drobolectric.usePreinstrumentedJars=false -Da4u.server=$url"
