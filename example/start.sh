#!/usr/bin/env bash
# Builds the project and starts the example host in the run folder given (default: run), reading its input lines
# from standard input. The launcher stand-in (standin.launch.MixinClassLoader) applies the mixins as classes load.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package < /dev/null
root=$PWD
mkdir -p "${1:-run}"
cd "${1:-run}"
exec java -Xshare:off -Djava.system.class.loader=standin.launch.MixinClassLoader \
    -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" example.Example "$PWD"
