#!/usr/bin/env bash
# Build step (generate-sources): joins the aars' classes, compiles all resources with aapt into R and
# resources.ap_, builds the JNI library for the host JVM and tells Robolectric where the resources are.
# Arguments: build directory, java.home, framework-res.apk.
set -euo pipefail
t=$1; javaHome=$2; frameworkRes=$3
mkdir -p "$t/classes" "$t/native" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res); pkgs=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$frameworkRes" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
gcc -shared -fPIC -I"$javaHome/include" -I"$javaHome/include/linux" -o "$t/native/libnative-lib.so" src/main/cpp/native-lib.c
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=mx.valdevo.driver\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
