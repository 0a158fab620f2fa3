#!/bin/bash
# Runs the app under Robolectric as a phone would (see README): starts the MQTT broker, then the app with the
# stub API server in-process, from the launcher, a link, shared text or a named activity, then plays the given steps.
#   ./run.sh [launcher | https://... | send:TEXT | ShowActivity] [click:ID] [tap:ID] [text:LABEL] [type:ID=TEXT]
#            [row:ID=N] [menu:ID] [ime:ID] [scroll:ID] [pull:ID] [back] [link:URL] [launcher] [send:TEXT]
#            [notification:N] [push:JSON] [wait:MS]
#   ./run.sh ArteryExample   runs the artery SDK's example instead (src/test/java/host/ArteryExample.java)
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v aidl >/dev/null || ! command -v mosquitto >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt aidl android-framework-res mosquitto >/dev/null
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then mosquitto -d -p 1883; sleep 1; fi
host=RunApp; [ "$1" = ArteryExample ] && host=ArteryExample
rm -rf target/screens && mkdir -p target && printf '%s\n' "$@" > target/run-args
mvn -B -ntp -q test -Dtest=$host -Dsurefire.failIfNoSpecifiedTests=false -Drun.args.file="$PWD/target/run-args" \
  -Dsurefire.useFile=false -DtrimStackTrace=true
