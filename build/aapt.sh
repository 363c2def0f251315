#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks each AAR that Maven copied into
# target/aar-files, puts its classes into target/classes, links the app's resources with the
# AARs' resources by Debian's aapt (R classes and target/resources.ap_), and writes the
# properties that tell Robolectric where the app's resources, manifest and assets are.
set -euo pipefail
target="$1"
base="$(pwd)"
res_args=()
packages=""
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && jar xf "$dir/classes.jar")
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package="$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
        packages="${packages:+$packages:}$package"
    fi
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" --auto-add-overlay --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$target/resources.ap_"
# The app's own Manifest.java (src/main/java) already holds the permission class aapt writes.
rm -f "$target/generated-sources/r/com/zalrabex/consumer/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.zalrabex.consumer
PROPS
