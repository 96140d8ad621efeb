#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): puts the classes of each AAR on the class path,
# links the app's resources and those of the AARs with aapt into target/resources.ap_ and the
# R classes, makes ButterKnife's R2 from R, and tells Robolectric where the manifest and apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars" "$gen"
mkdir -p "$target/aars" "$gen" "$target/classes" "$target/test-classes"

n=0
res_args=()
packages=(com.syviria.bookhome com.syviria.user)
# unzips one AAR into target/aars/N, its classes.jar and libs/*.jar into the given class folder
unpack() {
    n=$((n + 1))
    local dir=$target/aars/$n
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

IFS=: read -r -a main_aars < "$target/aars-main.txt" || true
IFS=: read -r -a test_aars < "$target/aars-test.txt" || true
for aar in "${main_aars[@]}"; do
    unpack "$aar" "$target/classes"
    dir=$target/aars/$n
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "${test_aars[@]}"; do
    case ":$(cat "$target/aars-main.txt"):" in *":$aar:"*) continue ;; esac
    unpack "$aar" "$target/test-classes"
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    --custom-package com.syviria.oldapp.dreambook \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the first commit holds Manifest.java already
find "$gen" -name Manifest.java -delete
for pkg in com/syviria/bookhome com/syviria/user; do
    sed 's/public final class R {/public final class R2 {/' "$gen/$pkg/R.java" > "$gen/$pkg/R2.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
