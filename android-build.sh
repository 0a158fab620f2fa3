#!/bin/bash
# Android build steps Maven has no plugin for: unpack the aars and the apklib, run Debian's aidl and aapt,
# and write the test_config.properties through which Robolectric finds the app's resources.
# Usage: bash android-build.sh <build dir>
set -e
T=${1:-target}; mkdir -p $T; T=$(cd $T && pwd)
rm -rf $T/apklib-src; mkdir -p $T/classes $T/test-classes $T/aar-x $T/apklib-src $T/generated-sources/r $T/generated-sources/aidl
res=""; pk="com.talderex.push:com.talderex.artery"
for a in $T/aar/*.aar $T/aar/*.apklib; do
  [ -f "$a" ] || continue
  n=$(basename $a); n=${n%.*}; d=$T/aar-x/$n; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  dest=$T/classes; case $n in monitor-*|espresso-*|core-1*|runner-*|ext-*) dest=$T/test-classes;; esac
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $dest -x "META-INF/*" 2>/dev/null || true
  # of an apklib's sources only the classes the app uses (its other classes don't compile on today's Android)
  [ -d $d/src ] && (cd $d/src && cp --parents com/viewpagerindicator/CirclePageIndicator.java \
    com/viewpagerindicator/PageIndicator.java $T/apklib-src/)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pk="$pk:$p"
done
if [ -d src/main/aidl ]; then
  for f in $(find src/main/aidl -name '*.aidl'); do aidl -Isrc/main/aidl -o$T/generated-sources/aidl $f; done
fi
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  --auto-add-overlay --extra-packages $pk -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.talderex.dongxi\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
