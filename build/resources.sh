#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar, compiles the app's and the libraries'
# resources with Debian's aapt into target/resources.ap_, makes the libraries' R classes, and tells
# Robolectric where the compiled resources are. Run by Maven (generate-sources) from the project root.
set -euo pipefail
T=target; X=$T/aar-x; GEN=$T/generated-sources/r
rm -rf $X $GEN $T/res-app $T/assets; mkdir -p $X $GEN $T/classes $T/test-classes/com/android/tools $T/assets
pkgs=(); res=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n
  unzip -qo "$aar" -d "$d"
  out=$T/classes; [[ $n == monitor-* || $n == espresso-* ]] && out=$T/test-classes  # test-only
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ $out = $T/test-classes ] && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # What aapt 10 (API 29 framework) can't read: folders for API 30 and above, <id name=""/>, <macro>,
  # dimens in percent, format= on android: attrs, forward @id/ references, android:lStar.
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  python3 build/fixres.py "$d/res"
  res+=(-S "$d/res")
done
# The app's navigation graphs go to xml/, each named as a navigation resource that points there.
mkdir -p $T/res-app && cp -r src/main/res/. $T/res-app/
if [ -d $T/res-app/navigation ]; then
  mkdir -p $T/res-app/xml
  { echo '<resources>'
    for f in $T/res-app/navigation/*.xml; do b=$(basename "$f" .xml)
      mv "$f" $T/res-app/xml/; echo "<item type=\"navigation\" name=\"$b\">@xml/$b</item>"; done
    echo '</resources>'; } > $T/res-app/values/navigation.xml
  rmdir $T/res-app/navigation
fi
for a in src/main/assets stubs/assets; do [ -d $a ] && cp -r $a/. $T/assets/; done
aapt package -f --auto-add-overlay --no-version-vectors -0 mp3 -0 tflite -0 task \
  -M src/main/AndroidManifest.xml -S $T/res-app "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $GEN \
  --custom-package com.mitenor.aapt --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
rm -rf $GEN/com/mitenor/aapt   # the app's own R is the hand-written com.mitenor.R
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mitenor
P
