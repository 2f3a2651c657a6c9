#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied into target/aar (classes into
# target/classes, test-only ones into target/test-classes), makes R with Debian's aapt from the app's
# res and the AARs' res, packs res and assets into target/resources.ap_ and tells Robolectric where.
set -e
t=target
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/gen
res=()
pkgs=com.talmelin.htd.htdv2_1
for f in $t/aar/all/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/x/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out=$t/test-classes
  [ -e "$t/aar/main/$n.aar" ] && out=$t/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -J $t/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $pkgs -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.talmelin.htd.drawworldsoccer2018
P
