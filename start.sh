#!/usr/bin/env bash
# Starts the app under Robolectric: opens the launcher activity and prints what its screen shows.
# With a username and password (e.g. `bash start.sh reader secret123`) it signs in and goes on to Home;
# a third argument names a walk from Home (see Walks.kt), e.g. `bash start.sh reader secret123 library`.
set -euo pipefail
cd "$(dirname "$0")"
./prep-aars.sh
mvn -q -B test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java \
  -Dexec.mainClass=com.torritra.AppStart -Dexec.classpathScope=test \
  -Dtorritra.start.user="${1:-}" -Dtorritra.start.password="${2:-}" -Dtorritra.start.walk="${3:-}"
