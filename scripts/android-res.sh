#!/bin/bash
# Brings the AARs that Maven copied to target/aar into the build: their classes go to target/classes,
# their res/ folders are linked with the app's resources by Debian's aapt, which writes the R classes
# (com.quatarex.watch2.R, cn.quatarex.library.R and each AAR's package) and target/resources.ap_.
# Last, it tells Robolectric where the linked resources, the manifest and the assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=(-S src/main/res)
PACKAGES=cn.quatarex.library
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o 2>/dev/null "$dir/classes.jar" -d $T/classes -x "META-INF/*" || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o 2>/dev/null "$jar" -d $T/classes -x "META-INF/*" || true; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PACKAGES="$PACKAGES:$pkg"
  fi
done
# the app's assets with the AARs' (icon fonts ...), as the app would carry them
rm -rf $T/assets && mkdir -p $T/assets
for dir in $T/aar-x/*/assets; do [ -d "$dir" ] && cp -r "$dir"/. $T/assets/; done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${RES_ARGS[@]}" -A $T/assets -I $FRAMEWORK --extra-packages "$PACKAGES" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.quatarex.watch2
PROPS
