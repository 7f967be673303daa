#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes), makes R with Debian's aapt and writes Robolectric's
# test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=(me.ibrahimsn.lib)
for aar in "$t"/aar/*.aar; do
  dir=$t/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=islamicbooks.talimulQuran\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
