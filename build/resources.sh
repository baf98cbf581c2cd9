#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes, target/test-aar-classes), links the app's
# res/ with every AAR's res/ through Debian's aapt into the R classes and a resources .ap_, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of AARs, $2 classes folder
  mkdir -p "$2"
  for file in "$1"/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
    done
  done
  return 0
}
unpack "$target/aar" "$target/classes"
[ ! -d "$target/test-aar" ] || unpack "$target/test-aar" "$target/test-aar-classes"

res=(-S "$base/src/main/res")
# R classes that the bundled SDK code imports from packages of its own
packages=(com.quatador.mobile.privacy com.yahoo.mobile.client.share.telemetry com.yahoo.newyi13n)
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages+=("$p")
done
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the app's own Manifest.java holds the permission constants
rm -f "$target/generated-sources/r/com/garrobex/mobile/engadget/Manifest.java"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.garrobex.mobile.engadget
PROPS
