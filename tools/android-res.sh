#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: unpack aars (classes -> target/classes, test-scope aars
# -> target/test-classes), aapt -> R.java for app + every library package and resources.ap_, and
# com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=${2:-$BASE/target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
EXP=$OUT/aar-exploded GEN=$OUT/generated-sources/r AND=$OUT/android
rm -rf "$EXP" "$GEN" "$AND"
mkdir -p "$EXP" "$GEN" "$AND" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res")
extra=()
for aar in "$OUT"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$EXP/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/classes" -x "META-INF/*" 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
  fi
  # library code references <libpkg>.R.*, which aars do not ship: generate it when R.txt is non-empty
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aars needed only by tests (Robolectric needs androidx.test:monitor): classes -> test-classes
for aar in "$OUT"/aar-test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$OUT/aar/$(basename "$aar")" ] || continue
  d=$EXP/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/test-classes" -x "META-INF/*" 2>/dev/null || true
  done
done
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
extra_csv=$(IFS=:; echo "${extra[*]:-}")

cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}"
     -I "$FRAMEWORK" -J "$GEN" -F "$AND/resources.ap_")
[ -n "$extra_csv" ] && cmd+=(--extra-packages "$extra_csv")
echo "${cmd[*]}" > "$AND/aapt-command.txt"
"${cmd[@]}"

cp "$BASE/src/main/AndroidManifest.xml" "$AND/AndroidManifest.xml"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_custom_package=$PKG
PROPS
