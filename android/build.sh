#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aar: their classes into target/classes,
# their res/ linked with the app's by aapt2 into target/resources.ap_ and R.java for every package.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; M=$(cd .. && pwd)/src/main; AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf "$T/x" "$T/flat" "$T/r"; mkdir -p "$T/x" "$T/flat" "$T/r" "$T/classes/com/android/tools"
pkgs=() flats=()
# -R overlays, the last winning a clash: the libraries, material last, then the app
for aar in $(ls "$T"/aar/*.aar | grep -v /material-) "$T"/aar/material-*.aar; do
  n=$(basename "$aar" .aar); d=$T/x/$n
  unzip -qo "$aar" -d "$d"; chmod -R u+rwX "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then "$AAPT2" compile --dir "$d/res" -o "$T/flat/$n.flata"; flats+=(-R "$T/flat/$n.flata"); fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
"$AAPT2" compile --dir "$M/res" -o "$T/flat/app.flata"
"$AAPT2" link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$M/AndroidManifest.xml" --auto-add-overlay --no-version-vectors --java "$T/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${flats[@]}" -R "$T/flat/app.flata"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=belrovan.blogger\n' \
  "$M/AndroidManifest.xml" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
