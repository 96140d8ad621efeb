#!/usr/bin/env bash
# Starts the backend stand-in and the app under Robolectric from the launcher; each argument
# names a view (its id) to tap in turn. Prints the screens; PNGs in target/start.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.taps="$*" > target/start.log 2>&1 \
    || { tail -50 target/start.log; exit 1; }
cat target/start/screens.txt
