#!/bin/bash
# Starts the app under Robolectric: builds it, starts the HTTP stand-in server on 127.0.0.1 and runs
# the start harness, which prints each screen it reaches (target/start/screen.txt) and saves its
# picture (target/start/screen-N.png).
#   ./start.sh [--account EMAIL:PASSWORD]... [--activity CLASS] [--extra KEY=VALUE]...
#              [--type VIEW_ID=TEXT]... [--click VIEW_ID]...
# --account registers that e-mail account on the stand-in server before the app starts (sex not chosen).
set -e
cd "$(dirname "$0")"
activity=; extras=; steps=; accounts=
while [ $# -gt 0 ]; do
  case $1 in
    --account) accounts="$accounts $2"; shift 2;;
    --activity) activity=$2; shift 2;;
    --extra) extras="$extras;$2"; shift 2;;
    --type) steps="$steps;type:$2"; shift 2;;
    --click) steps="$steps;click:$2"; shift 2;;
    *) sed -n 2,8p "$0"; exit 2;;
  esac
done
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mkdir -p target
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > target/start-build.log 2>&1 \
  || { tail -40 target/start-build.log; exit 1; }
rm -rf target/start; mkdir -p target/start
java -cp "target/classes:$(cat target/classpath.txt)" com.renledex.standin.server.StandInServer 0 > target/start/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 100); do grep -q 'listening on' target/start/server.log && break; sleep 0.1; done
url=$(sed -n 's/.*listening on \(http:[^ ]*\).*/\1/p' target/start/server.log)
echo "stand-in server: $url"
for a in $accounts; do
  curl -s -X POST "$url/pro/account/register" --data-urlencode "username=${a%%:*}" --data-urlencode "password=${a#*:}" \
    --data-urlencode "password2=${a#*:}" -d type=1 -d code= > /dev/null
  echo "registered on the stand-in: ${a%%:*}"
done
mvn -B -q surefire:test -Dtest=StartHarness -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.server=$url" "-Dstart.activity=$activity" "-Dstart.extras=$extras" "-Dstart.steps=$steps" > target/start/harness.log 2>&1 \
  || { tail -60 target/start/harness.log; cat target/start/screen.txt 2>/dev/null; exit 1; }
cat target/start/screen.txt
