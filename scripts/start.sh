#!/usr/bin/env bash
# Starts the backend stand-in and the app under Robolectric from the launcher, then takes the steps
# given as arguments and after them those read from standard input, one a line (README). Prints
# the screens as they come; PNGs in target/start, the build's and the app's errors in target/start.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/start
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/start/classpath.txt > target/start.log 2>&1 || { tail -50 target/start.log; exit 1; }
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -Dstart.taps="$(printf '%s\n' "$@")" \
    -Dstart.input=/dev/stdin -cp "target/test-classes:target/classes:$(cat target/start/classpath.txt)" \
    org.junit.runner.JUnitCore com.syviria.oldapp.dreambook.start.StartApp 2>> target/start.log
