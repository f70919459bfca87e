#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, res/ for linking) and runs
# Debian's aapt: io.ixdalor.core.R, the R of each AAR package whose classes use one, and the
# resource package that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
res_args=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$target/aar/main/${aar##*/}" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$classes" || [ $? -eq 11 ]
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
    fi
  done
done
packages=android.support.v7.appcompat:android.support.compat:android.support.mediacompat:android.support.v7.recyclerview:android.support.coordinatorlayout:com.mikepenz.iconics.core
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
