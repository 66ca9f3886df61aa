#!/bin/bash
# Runs the in-IDE tests: starts the assembled IDE (ide/target/plugins) plus this module's fragment on a fresh workspace
# under $DISPLAY (xvfb-run), waits for the result file that IdeTestRunner writes, prints it; exit 1 unless all passed.
set -u
HERE=$(cd "$(dirname "$0")" && pwd); ROOT=$(cd "$HERE/../.." && pwd); T=$HERE/target
RUN=$T/run; RESULT=$T/ide-tests.txt; LOG=$T/ide-tests.log; LIMIT=${IDE_TESTS_TIMEOUT:-300}
[ -n "${DISPLAY:-}" ] || { echo "ide-tests: no DISPLAY (run under xvfb-run)"; exit 1; }
rm -rf "$RUN" "$T/workspace" "$RESULT"; mkdir -p "$RUN/plugins"
ln -s "$ROOT"/ide/target/plugins/*.jar "$RUN/plugins/" && cp "$T"/ide-tests-*.jar "$RUN/plugins/" || exit 1
python3 "$ROOT/ide/gen-config.py" "$RUN" >/dev/null || exit 1
"${JAVA:-java}" -Xmx1g -Dlorridor.ideTests="$RESULT" -Dosgi.framework="file:$(ls "$RUN"/plugins/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$RUN"/plugins/org.eclipse.equinox.launcher-*.jar)" -configuration "file:$RUN/configuration/" \
  -data "$T/workspace" -clean -consoleLog -nosplash >"$LOG" 2>&1 &
PID=$!; START=$SECONDS
while [ ! -s "$RESULT" ] && kill -0 $PID 2>/dev/null && [ $((SECONDS - START)) -lt "$LIMIT" ]; do sleep 1; done
for i in $(seq 1 20); do kill -0 $PID 2>/dev/null || break; sleep 1; done  # the workbench closes itself
kill -0 $PID 2>/dev/null && { echo "ide-tests: the IDE did not close, killing it"; kill $PID; sleep 2; kill -9 $PID 2>/dev/null; }
echo "ide-tests: $((SECONDS - START)) s, IDE log: $LOG"
if [ ! -s "$RESULT" ]; then echo "ide-tests: no result (timeout ${LIMIT} s or the IDE ended); log tail:"; tail -40 "$LOG"; exit 1; fi
cat "$RESULT"
head -1 "$RESULT" | grep -q '^OK'
