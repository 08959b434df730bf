#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt to make R and the
# resource apk that Robolectric reads. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_dirs=()
packages=()
for scope in compile test; do
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    for aar in "$T"/aar/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar/unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir/classes"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
            [ -f "$dir/classes.jar" ] && (cd "$dir/classes" && jar xf ../classes.jar)
        fi
        cp -r "$dir/classes/." "$out/"
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
rm -rf "$T/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welreza.phonex
PROPS
