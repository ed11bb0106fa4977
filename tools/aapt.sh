#!/bin/bash
# Makes R for the app and every AAR package with Debian's aapt (v1), unpacks the AARs' classes into
# target/classes, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p "$T/exploded" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  d="$T/exploded/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    # aapt v1 can't read aapt2's inline <aapt:attr>.
    grep -rl 'aapt:attr' "$d/res" 2>/dev/null | xargs -r rm -f
    rm -f "$d/res/drawable-v21/design_password_eye.xml"
  fi
  if [[ "$(basename "$aar")" == refresh-layout-kernel-* ]]; then
    # Built against the old support library: its references are pointed at AndroidX.
    java -cp "$T/build-tools/*" tools/Jetify.java "$d/classes.jar" "$T/classes"
  elif [ -f "$d/classes.jar" ]; then
    (cd "$T/classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.calmevex.student4
PROPS
