#!/usr/bin/env bash
# The app's start: bash start.sh EVENTS_FILE [API_KEY]. Builds the app, starts the events
# stand-in (stubs/EventsServer.java) on EVENTS_FILE at the port of R.string.server_url, and
# opens EventsActivity under Robolectric (Start.java), which reads actions from standard input.
set -e
f=$(realpath "$1")
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
java stubs/EventsServer.java 8765 "$f" &
trap "kill $! 2>/dev/null" EXIT
java -Drobolectric.usePreinstrumentedJars=false -Dapi.key="$2" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.aldevio.android.Start
