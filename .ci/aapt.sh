#!/usr/bin/env bash
# Makes com.bradelor.android.R, the R class of every AAR library that has resources,
# and the resource apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
aapt=${1:-aapt}; fw=${2:-/usr/share/android-framework-res/framework-res.apk}
args=(-S src/main/res); pkgs=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
pkgs+=(com.github.taltenix.rncharts)
extra=$(IFS=:; echo "${pkgs[*]}")
"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I "$fw" ${extra:+--extra-packages "$extra"} -J "${R_OUT:-target/generated-sources/r}" -F "${APK_OUT:-target/resources.ap_}"
