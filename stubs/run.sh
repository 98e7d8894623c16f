#!/usr/bin/env bash
# Starts, from a build of this project, the backend replacement (`stubs/run.sh server [--port N]
# [--version N] [--apk FILE] [--store DIR]`) or the app in its host, Robolectric (`stubs/run.sh app`,
# pointed at $SERVER, default http://127.0.0.1:8080; with SIGNED_BY=<apk> the installed app carries
# that apk's signing certificate).
set -eu
[ -z "${SIGNED_BY:-}" ] || export SIGNED_BY="$(realpath "$SIGNED_BY")"
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
case "${1:-}" in
    server) shift; exec java -cp "$CP" calvovio.stub.backend.SchoolServer "$@" ;;
    app) exec java -Drobolectric.usePreinstrumentedJars=false -Dcalvovio.server="${SERVER:-http://127.0.0.1:8080}" \
        -cp "$CP" org.junit.runner.JUnitCore calvovio.stub.host.AppHost ;;
    *) echo "usage: stubs/run.sh server [options] | app"; exit 2 ;;
esac
