#!/usr/bin/env bash
# Starts the app under Robolectric: opens the launcher activity and prints what its screen shows.
set -euo pipefail
cd "$(dirname "$0")"
./prep-aars.sh
mvn -q -B test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java \
  -Dexec.mainClass=com.torritra.AppStart -Dexec.classpathScope=test
