#!/usr/bin/env bash
# Builds the game, starts the score server stand-in (stubs/) and opens the game in MicroEmulator's
# window, under xvfb-run where there is no display. The stand-in stops when the emulator closes.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
java stubs/ScoreServer.java &
trap "kill $!" EXIT
emulator=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
if [ -z "$DISPLAY" ]; then set -- xvfb-run -a -s "-screen 0 800x600x24"; fi
"$@" java -cp "$emulator:target/jnj.jar" org.microemu.app.Main --propertiesjad JNJ.jad --quit JNJ
