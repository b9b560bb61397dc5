#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, right after maven-dependency-plugin
# wrote the AAR lists. Needs: aapt, android-framework-res, unzip (Debian packages).
#
#   android-res.sh <basedir> <build dir> <extra R packages, ':'-separated or empty>
#
# In:  <build>/aar/main.path  every AAR of scope compile/runtime, ':'-separated, Maven's order
#      <build>/aar/test.path  every AAR of all scopes (adds test-only ones: androidx.test:monitor...)
# Out: <build>/classes         classes.jar + libs/*.jar of each main AAR, unpacked (compile + test class path)
#      <build>/test-classes    the same for test-only AARs
#      <build>/generated-sources/r   R.java: app package, the extra packages, each AAR package
#      <build>/android/resources.ap_ the linked resources (resources.arsc, binary XML, PNGs)
#      <build>/test-classes/com/android/tools/test_config.properties  (read by Robolectric)
set -euo pipefail

BASE=$1
OUT=$2
EXTRA=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK not found; run: apt-get install -y android-framework-res" >&2; exit 1; }

W=$OUT/aar
A=$OUT/android
GEN=$OUT/generated-sources/r
rm -rf "$W/x" "$A" "$GEN"
mkdir -p "$W/x" "$A/assets" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

IFS=: read -r -a MAIN <<<"$(cat "$W/main.path" 2>/dev/null || true)"
IFS=: read -r -a ALL <<<"$(cat "$W/test.path" 2>/dev/null || true)"

res_args=(-S "$APP_RES")   # aapt: the first -S wins, so the app's res come first
pkgs=$EXTRA
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$W/x/$name
  unzip -q -o "$aar" -d "$d"
  dest=$OUT/test-classes
  for m in "${MAIN[@]}"; do [ "$m" = "$aar" ] && dest=$OUT/classes && break; done
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  if [ -d "$d/res" ]; then
    # aapt (v1) predates two things AARs built with aapt2 / new compileSdk use:
    #  <id name="x"/>            -> <item type="id" name="x"/>
    #  <attr name="android:lStar"/> (API 31, unknown to framework-res 29) -> a local attr of the
    #  same R field name (ColorStateListItem_android_lStar), which androidx.core reads at run time.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
  # R class for the AAR's package, when it has resources of its own or of its dependencies
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs=${pkgs:+$pkgs:}$p
  fi
done
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$A/assets/"

extra_args=()
[ -n "$pkgs" ] && extra_args=(--extra-packages "$pkgs")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" -A "$A/assets" \
  -I "$FRAMEWORK" -J "$GEN" -F "$A/resources.ap_" "${extra_args[@]}"

app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=$app_pkg
EOF
echo "android-res.sh: linked $((${#res_args[@]} / 2)) res dirs; R packages: $app_pkg${pkgs:+:$pkgs}"
