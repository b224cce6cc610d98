#!/bin/bash
# Run by Maven (generate-sources) from the project root, after target/aars.txt (every AAR's path) was written.
# Unzips the AARs' classes into target/classes and their res into target/aar, then aapt makes R.java and target/app.ap_.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/classes $T/test-classes $T/kapt-classes $T/generated-sources $T/aar   # stale classes make dagger skip MembersInjectors
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res=(); pkgs=(); n=0
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$((++n))-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31)
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[^>]*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#android:lStar="[^"]*"##g' {} +
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/classes/module-info.class
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.velnevio.NABCAMeetings
P
