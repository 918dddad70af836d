#!/usr/bin/env bash
# Runs in generate-sources: links every file of src/main/java into the build's source folder,
# less those listed in build-excluded.txt (or in $EXCLUDED_LIST) (paths below src/main/java, one a line, # comments).
set -euo pipefail
out="$1"; base="$(cd "$(dirname "$0")" && pwd)"; src="$base/src/main/java"
rm -rf "$out"; mkdir -p "$out"
excluded=$(grep -v '^\s*\(#\|$\)' "${EXCLUDED_LIST:-$base/build-excluded.txt}" | sed 's/\s*$//' || true)
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
  grep -qxF "$f" <<<"$excluded" && continue
  mkdir -p "$out/$(dirname "$f")"; ln -s "$src/$f" "$out/$f"
done
