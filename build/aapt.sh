#!/bin/bash
# Unpacks the AARs' classes into target/classes, the apklibs' sources into generated-sources/apklib,
# and links the app's resources with every library's in one aapt run against Debian's framework-res.apk.
set -e
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/aar-x"
res=(); pkgs=(com.obvovik.news.libs)
for aar in "$T"/aar/*.aar "$T"/aar/*.apklib; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar"); n=${n%.*}; d="$T/aar-x/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "$aar"); fi
  out="$T/classes"; case $n in test-*) out="$T/test-classes";; esac
  mkdir -p "$out"; [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  [ -d "$d/src" ] && cp -r "$d/src/." "$T/generated-sources/apklib/"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# SDK 35's LinearLayout made hasDividerBeforeChildAt protected; the apklib's private copy must not narrow it.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$T/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -A "$B/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.obvovik.news
P
