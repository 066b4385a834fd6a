#!/usr/bin/env bash
# The Android part of the Maven build, run in generate-sources:
# - each AAR that Maven copied to target/aar gives its classes.jar (and libs/*.jar) to target/classes,
#   so they are on the compile and test class path, and its res/ to the resource step;
# - Debian's aapt packages src/main/res with the AARs' res/ into target/resources.ap_ and generates R
#   for the manifest's package, the project's packages that use R and every AAR package with resources;
# - Robolectric finds the packaged resources through com/android/tools/test_config.properties;
# - the camera module's native library stand-in (stubs/native) is compiled with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The packages whose code uses R (the project's and the stand-ins' in stubs/), beside the manifest's own
# (com.bralatro.main).
packages=(com.bralatro.usbinfo com.bralatro.usb com.bralatro.base com.bralatro.modulebase com.bralatro.filemanage com.bralatro.widget com.shuyu.gsyvideoplayer)

mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-config/com/android/tools" "$T/tmp" "$T/native"
res_args=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null
        done
        # aapt 1 (API 29) reads no <id name=.../> entries, no formats on android: attributes inside a
        # styleable, and no android:lStar.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
                -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --max-res-version 29 "${assets[@]}" \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" \
    -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.bralatro.main
EOF

if [ -d stubs/native ]; then
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    for lib in MCPNG MCUSB MCUVC MCPreview; do
        gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
            -o "$T/native/lib$lib.so" stubs/native/*.c
    done
fi
