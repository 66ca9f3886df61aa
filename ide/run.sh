#!/bin/bash
# Start the Eclipse IDE with the project panel and the core stand-in: ide/run.sh <workspace> [eclipse args...]
# Builds (mvn install) when the jars are missing or REBUILD=1; needs DISPLAY (Xvfb on a headless machine).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
WS=$(realpath -m "${1:?usage: ide/run.sh <workspace folder> [eclipse args...]}"); shift
RUN=$ROOT/ide/target/run
if [ "${REBUILD:-0}" = 1 ] || [ ! -d "$RUN/plugins" ]; then
  mvn -B -q -f "$ROOT/pom.xml" -DskipTests install
  rm -rf "$RUN"; mkdir -p "$RUN"
  cp -r "$ROOT/ide/target/plugins" "$RUN/"
  python3 "$ROOT/ide/gen-config.py" "$RUN"
fi
# the Equinox launcher (org.eclipse.osgi's own main never lets the JVM exit)
exec "${JAVA:-java}" -Xmx1g -Dosgi.framework="file:$(ls "$RUN"/plugins/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$RUN"/plugins/org.eclipse.equinox.launcher-*.jar)" \
  -configuration "file:$RUN/configuration/" -data "$WS" -clean -consoleLog "$@"
