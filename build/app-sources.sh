#!/usr/bin/env bash
# The sources the build compiles: src/main/java less the files named in build/excluded-sources.txt
# (sources that don't compile yet, one path a line; '#' starts a comment).
# Library replacements in stubs/lib (libraries not served) compile with them, and so do the Java
# sources of the npm packages the build installs (EXTRA_SRC_DIR).
# Usage: app-sources.sh BASEDIR OUTDIR [EXTRA_SRC_DIR...]
set -euo pipefail
basedir=$1
out=$2
rm -rf "$out" && mkdir -p "$out"
cp -al "$basedir/src/main/java/." "$out/" 2>/dev/null || cp -R "$basedir/src/main/java/." "$out/"
[ ! -d "$basedir/stubs/lib" ] || cp -R "$basedir/stubs/lib/." "$out/"
for extra in "${@:3}"; do cp -R "$extra/." "$out/"; done
n=0
while IFS= read -r line; do
  path=${line%%#*}
  path=$(echo "$path" | xargs)
  [ -n "$path" ] || continue
  rm -f "$out/${path#src/main/java/}"
  n=$((n + 1))
done < "$basedir/build/excluded-sources.txt"
echo "app-sources.sh: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) sources, $n excluded"
