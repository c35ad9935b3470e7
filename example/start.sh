#!/usr/bin/env bash
# Builds the project and starts the example host in the run folder given (default: run),
# reading its input lines from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package < /dev/null
exec java -cp "$PWD/target/classes:$(cat target/classpath.txt)" example.Example "${1:-run}"
