#!/usr/bin/env bash
# Run by Maven before compiling. Maven puts no AAR on a class path: this unpacks each AAR that
# Maven copied to target/aars, puts its classes on the class path (target/classes), links the app's
# and the libraries' resources with aapt into target/resources.ap_ with their R classes, and tells
# Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar r framework-res
mkdir -p aar r framework-res classes test-classes/com/android/tools
# aapt1 can't read android-all 15's resources; android-all 14's declare every attribute the AARs use
unzip -qo framework/android-all-*.jar resources.arsc AndroidManifest.xml -d framework-res
res=() packages=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt1 knows no short <id name="x"/> of AAPT2
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I framework-res -F resources.ap_ -J r \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
javac -nowarn -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=com.solranor.tixxt
EOF
