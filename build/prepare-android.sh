#!/usr/bin/env bash
# Build step for the Android parts that Maven can't do itself (see shared/BUILD-NOTES.md):
# unpacks the AARs onto the class path, generates R with Debian's aapt, and tells Robolectric
# where the manifest and the binary resources are.
# Arguments: <build directory> <manifest package> <colon-separated extra R packages>
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$1
pkg=$2
extra=$3
# R is made anew each build.
rm -rf "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
res_args=(-S "$base/src/main/res")
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    dest=$target/classes
    [[ $name == androidx.test.* ]] && dest=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
    done
    find "$dest" -name '*.kotlin_module' -delete
    rm -f "$dest/META-INF/MANIFEST.MF"
  fi
  [[ $name == androidx.test.* ]] && continue
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $p ]] && extra="$extra:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
