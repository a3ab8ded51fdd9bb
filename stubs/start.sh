#!/usr/bin/env bash
# Builds the mod and starts it in the stand-in host: stubs/start.sh [client|server|data [outputDir]]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile="$PWD/wmd/target/classpath.txt"
exec java ${JAVA_OPTS:-} -cp "wmd/target/wmd-1.0.0.jar:$(cat wmd/target/classpath.txt)" standin.Launcher "$@"
