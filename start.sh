#!/bin/sh
# Starts Oil Rig in MicroEmulator's window, with the highscore server's
# stand-in (stubs/HighscoreServer.java) on this machine. Build first: mvn package
# IMEI, MNC and MCC are the phone's; set IMEI to play as another phone.
cd "$(dirname "$0")"
java -cp target/classes HighscoreServer 8090 &
server=$!
trap 'kill $server' EXIT
java -Dcom.siemens.IMEI="${IMEI:-350000000000001}" -Dcom.siemens.MNC="${MNC:-01}" -Dcom.siemens.MCC="${MCC:-262}" \
	-cp target/lib/microemulator.jar:target/oilrig.jar org.microemu.app.Main --quit --propertiesjad oilrig.jad Oilrig
