#!/usr/bin/env bash
# Starts the backend stand-in and the app under Robolectric from the launcher, then takes the steps
# given as arguments and after them those read from standard input, one a line (README). Prints
# the screens as they come; PNGs in target/start, the build's and the app's errors in target/start.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/start
# the build reads nothing from standard input: steps written there early stay for the app
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/start/classpath.txt < /dev/null > target/start.log 2>&1 || { tail -50 target/start.log; exit 1; }
# the JVM options of the test run (pom.xml's host.jvm.options)
options=$(sed -n 's:.*<host.jvm.options>\(.*\)</host.jvm.options>.*:\1:p' pom.xml)
# a free port for the backend stand-in, as the test run reserves one: one below the ephemeral ports
# that nothing answers on
until port=$((20000 + RANDOM % 12000)); ! (: < "/dev/tcp/127.0.0.1/$port") 2> /dev/null; do :; done
exec java $options -Ddreambook.server="http://127.0.0.1:$port" \
    -Dstart.taps="$(printf '%s\n' "$@")" \
    -Dstart.input=/dev/stdin -cp "target/test-classes:target/classes:$(cat target/start/classpath.txt)" \
    org.junit.runner.JUnitCore com.syviria.oldapp.dreambook.start.StartApp 2>> target/start.log
