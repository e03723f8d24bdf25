#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpacks the AARs onto the class paths, packages the
# app's and the AARs' resources with Debian's aapt (resource APK + the libraries' R classes), and
# copies the sources (and stubs/streampack) to target/src-main.
# Usage: prepare.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
work=$target/android
mkdir -p "$work" "$target/classes" "$target/test-classes"

# 1. AARs: classes.jar and libs/*.jar into the class path folders, res kept aside for aapt.
stamp=$work/aars.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$base/pom.xml" -newer "$stamp")" ]; then
  rm -rf "$work/aar" "$work/res"
  for kind in main test; do
    out=$target/classes; [ "$kind" = test ] && out=$target/test-classes
    for aar in "$target/aars/$kind"/*.aar; do
      [ -e "$aar" ] || continue
      name=$(basename "$aar" .aar)
      dir=$work/aar/$name
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
      done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        mkdir -p "$work/res/$name"
        for folder in "$dir/res"/*; do
          # aapt1 knows the API-29 framework only: folders for API 30 and newer are left out.
          if [[ $(basename "$folder") =~ -v(3[0-9]|[4-9][0-9])($|-) ]]; then continue; fi
          cp -r "$folder" "$work/res/$name/"
        done
        find "$work/res/$name" -name '*.xml' -path '*/values*' -exec sed -i \
          -e 's/<id name=/<item type="id" name=/g' \
          -e '/<attr name="android:lStar"\/>/d' {} +
      fi
    done
  done
  touch "$stamp"
fi

# 2. One aapt call: the app's res first (first definition wins), then every AAR's.
packages=""
args=()
for dir in "$work"/res/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/aar/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
  args+=(-S "$dir")
done
rm -rf "$work/gen"; mkdir -p "$work/gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${args[@]}" --extra-packages "$packages" \
  -J "$work/gen" -F "$target/app.ap_"
# The app keeps its own R.java (its ids are fixed by res/values/public.xml).
rm -f "$work/gen/com/veltetra/app/R.java"
# androidx.core reads ColorStateListItem_android_lStar behind an API-31 check; its attribute was
# stripped above, so the name points at the same index as ColorStateListItem_lStar.
sed -i 's/^\(\s*public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\)\([0-9]*\);/&\n    public static final int ColorStateListItem_android_lStar=\3;/' \
  "$work/gen/androidx/core/R.java"
find "$work/gen" -name R.java > "$work/r-files.txt"
javac -nowarn -encoding UTF-8 -d "$target/classes" @"$work/r-files.txt"

# 3. The sources.
# Classes of an earlier build go first: kotlinc reads target/classes too, and a stale class there
# would stand beside its changed source.
rm -rf "$target/classes/com/veltetra" "$target/classes/io/github"
rm -rf "$target/src-main"
cp -r "$base/src/main/java" "$target/src-main"
# The streampack stand-in (a device library) is compiled with the app.
cp -r "$base/stubs/streampack" "$target/src-main/streampack-stand-in"
