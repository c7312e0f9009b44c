#!/bin/bash
# Unpacks the AAR dependencies and runs aapt over the app's and the libraries' resources.
set -e
t=target
rm -rf $t/aar-x $t/aar-lib $t/aapt $t/generated-sources/r
mkdir -p $t/aar-x $t/aar-lib/all $t/aapt/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/aar-lib/all
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
(cd $t/aar-lib/all && jar cf ../aar-classes.jar .)
rm -rf $t/aar-lib/all
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 28 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/aapt/resources.ap_
cat > $t/aapt/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/aapt/resources.ap_
android_custom_package=com.velnorel.qzl
P
m2=${HOME}/.m2/repository
asm=$(ls $m2/org/ow2/asm/asm/*/asm-*.jar | grep -v sources | sort -V | tail -1)
java -cp "$asm" build/HideApi.java \
  $m2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar $t/aar-lib/android-hidden.jar
