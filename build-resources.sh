#!/usr/bin/env bash
# Run by pom.xml in target/: unpacks the AARs and the apklib, puts their classes into target/classes,
# and makes the R classes (target/gen) and the compiled resources Robolectric loads (target/resources.ap_).
set -e
base=$1
rm -rf aar gen; mkdir -p aar gen classes
for f in aar-files/*; do
  d=aar/$(basename "$f"); d=${d%.*}; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*' || [ $? = 11 ]; fi
done
res=(); pkgs=""
for d in aar/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx.*|"") ;; *) pkgs="$pkgs:$p" ;; esac
done
aapt package -f -m --auto-add-overlay -J gen -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F resources.ap_
