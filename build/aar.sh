#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (Maven puts no AAR on a class path),
# then has Debian's aapt make R and the binary resources that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; res=(); pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
unpack() { # $1 = aar, $2 = class folder
  local d=$t/aars/x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? = 11 ]; }
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for a in $t/aars/main/*.aar; do unpack "$a" $t/classes; done
main_res=("${res[@]}"); main_pkgs=("${pkgs[@]}")
for a in $t/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$a")" ] || unpack "$a" $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${main_res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${main_pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zenlebex.karpaye
P
