#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes to the class paths, res/ for aapt)
# and makes R and the resource package for Robolectric with Debian's aapt (GAPS 1).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
# Nothing to do while the resource package is newer than every input.
if [ -f "$t/resources.ap_" ] && [ -f "$t/test-classes/com/android/tools/test_config.properties" ] \
    && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$t/aar" -newer "$t/resources.ap_" | head -1)" ]; then
  exit 0
fi
rm -rf "$t/aar-x" && mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for f in "$t"/aar/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" -d "$t/aar-x/$n"
  dest="$t/classes"; [ "$n" = monitor ] && dest="$t/test-classes"
  [ -f "$t/aar-x/$n/classes.jar" ] && unzip -q -o "$t/aar-x/$n/classes.jar" -d "$dest"
done
# Debian's framework is API 29 and knows no android:lStar.
sed -i '/<attr name="android:lStar"\/>/d' "$t/aar-x/core/res/values/values.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$t/aar-x/appcompat/res" -S "$t/aar-x/appcompat-resources/res" -S "$t/aar-x/core/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages app.lib.core:androidx.appcompat:androidx.appcompat.resources:androidx.core \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.rennenia.voiceliedetector
EOT
