#!/bin/bash
# Unpack AARs from target/aar, put their classes on the class path (target/classes),
# compile all resources with aapt into one resource apk + R.java for app and libraries,
# and point Robolectric at them via com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # framework-res is API 29: drop library resources for API 30+ (they reference newer android: names)
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    # aapt 1 has no <macro>: inline each @macro/NAME, then drop the definitions
    rules=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$d/res" | sed -E 's|<macro name="([^"]+)">([^<]*)</macro>|s#@macro/\1([<"])#\2\\1#g|' || true)
    if [ -n "$rules" ]; then
      grep -rlE '@macro/|<macro ' "$d/res" | xargs sed -i -E -e "$rules" -e 's|<macro name="[^"]+">[^<]*</macro>||g'
    fi
    # aapt 1 quirks: no <id name=..> shorthand; no format= on android: attrs
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
    # aapt 1 does not see ids declared later in the same file: make every @id/ a @+id/
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privabex.litef
P
rm -rf "$T/aar"  # copy-dependencies refills it each build; stale versions would clash
