#!/usr/bin/env bash
# Android resource step for a Maven build (no Gradle, no Android SDK).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#  2. extracts each classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  3. copies src/main/assets and the fonts the code loads from assets (fonts/Pixel.ttf,
#     fonts/Pixel2.ttf): copies of fonts this machine has (Debian's fonts-dejavu-core),
#     under the names the code asks for
#  4. runs aapt1 once over app res + all AAR res, generating R.java for the app package and for
#     every library package (--extra-packages), and the resource APK (-F) Robolectric loads.
# Usage: android-res.sh <project.basedir> <project.build.directory> <framework-res.apk>
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
AAR=$OUT/aar; X=$OUT/aar-x; GEN=$OUT/generated-sources/r; APK=$OUT/resources.ap_
MAIN=$BASE/src/main

unpack() { # zip dest [patterns...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then unzip -q -o "$zip" "$@" -d "$dest"
  else (cd "$dest" && jar xf "$zip" "$@"); fi
}

# -- unpack AARs, extract classes (only when the copied AAR set changed) --
stamp=$X/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$AAR" -name '*.aar' -newer "$stamp" | head -1)" ]; then
  rm -rf "$X"; mkdir -p "$X" "$OUT/classes" "$OUT/test-classes"
  for scope in main test; do
    [ -d "$AAR/$scope" ] || continue
    classes=$OUT/classes; [ $scope = test ] && classes=$OUT/test-classes
    for f in "$AAR/$scope"/*.aar; do
      n=$(basename "$f" .aar); d=$X/$scope/$n
      unpack "$f" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unpack "$j" "$classes"
      done
    done
  done
  touch "$stamp"
fi

# -- aapt: the AARs' resources and packages --
S=(); PKGS=()
for d in "$X"/main/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# -- assets: the project's own, plus the two fonts --
ASSET_DIR=$OUT/assets; rm -rf "$ASSET_DIR"; mkdir -p "$ASSET_DIR/fonts"
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$ASSET_DIR/"
cp /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf "$ASSET_DIR/fonts/Pixel.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$ASSET_DIR/fonts/Pixel2.ttf"
ASSETS=(-A "$ASSET_DIR")
# aapt1 refuses asset names outside ASCII (the life-index icons): they join the APK after it
WIDE=$OUT/assets-wide; rm -rf "$WIDE"; mkdir -p "$WIDE"
(cd "$ASSET_DIR" && LC_ALL=C find . -type f -name '*[! -~]*' | while read -r f; do
  mkdir -p "$WIDE/assets/$(dirname "$f")"; mv "$f" "$WIDE/assets/$f"; done)
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -S "$MAIN/res" "${S[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$APK"
if [ -d "$WIDE/assets" ]; then (cd "$WIDE" && jar uf0 "$APK" assets); fi
