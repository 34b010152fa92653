#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the library AARs copied to target/aars, rewrites
# the old support-library ones to androidx, puts their classes on the class path (target/classes),
# links the app's and the libraries' resources with Debian's aapt, generating every R class with
# the same ids, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/jetified" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/jetified" "$T/classes" "$T/generated-sources/r"
old=()
for f in "$T"/aars/*.aar; do
  [[ $(basename "$f") == androidx.* ]] && continue
  unzip -p "$f" classes.jar > "$T/jetified/probe.jar"
  [ "$(unzip -p "$T/jetified/probe.jar" | grep -ac 'android/support/' || true)" = 0 ] || old+=("$f")
done
[ ${#old[@]} -eq 0 ] || java -cp "$T/jetifier/*" tools/Jetify.java "$T/jetified" "${old[@]}"
res=() pkgs=()
for f in "$T"/aars/*.aar; do
  name=$(basename "$f" .aar); d="$T/aar/$name"
  [ -f "$T/jetified/$name.aar" ] && f="$T/jetified/$name.aar"
  unzip -qo "$f" -d "$d"
  out="$T/classes"; [[ $name == androidx.test.* ]] && out="$T/test-classes"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt refuses an "@id/" that a layout uses before it declares it
    grep -rl '"@id/' "$d/res" | xargs -r sed -i 's|"@id/|"@+id/|g' || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=alrinia.mobileToken
CONF
