#!/usr/bin/env bash
# Run by pom.xml in generate-sources: unpacks the aars that Maven copied into target/aars and
# target/test-aars, puts their classes beside the app's and the tests', and makes R and the
# resources apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
unpack() { # $1: folder of copied aars, $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"
res=() pkgs=()
for d in "$t"/aars/*/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$t/generated-sources/r" -F "$t/resources.ap_"
