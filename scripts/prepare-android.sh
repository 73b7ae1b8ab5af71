#!/usr/bin/env bash
# Makes AAR dependencies usable by a plain Maven build + Robolectric.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied the resolved .aar files into target/aars/ (compile scope) and target/test-aars/
# (runtime/test scope, e.g. androidx.test:monitor from Robolectric).
#   1. unzip each AAR to target/aar-unpacked/<name>/; its classes.jar + libs/*.jar go to
#      target/classes (test AARs: target/test-classes) so javac, surefire and Robolectric see them
#   2. aapt: app res + every AAR's res -> R.java for the app and each library package
#      (target/generated-sources/aapt) and a binary resources apk (target/resources.ap_)
#   3. target/test-classes/com/android/tools/test_config.properties -> Robolectric binary resources
# Usage: prepare-android.sh <basedir> <build-dir> <app-package>
set -euo pipefail

BASE=$(cd "${1:?basedir}" && pwd)
mkdir -p "${2:?build dir}"
TARGET=$(cd "$2" && pwd)
APP_PACKAGE=${3:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
UNPACKED=$TARGET/aar-unpacked
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_
CONFIG_DIR=$TARGET/test-classes/com/android/tools

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# 1. unpack AARs, put their classes where Maven looks
unpack() { # <aar file> <classes destination>; prints the unpacked folder
    local aar=$1 dest=$2 dir jar
    dir=$UNPACKED/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    echo "$dir"
}
mkdir -p "$TARGET/classes" "$TARGET/test-classes"
shopt -s nullglob
main_dirs=()
for aar in "$TARGET"/aars/*.aar; do main_dirs+=("$(unpack "$aar" "$TARGET/classes")"); done
for aar in "$TARGET"/test-aars/*.aar; do unpack "$aar" "$TARGET/test-classes" >/dev/null; done

# 2. resources: app res first (first -S wins), then every compile-scope AAR's res
res_args=(-S "$BASE/src/main/res")
packages=()
for dir in "${main_dirs[@]}"; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
done
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
asset_args=()
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets"); fi

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$extra_packages" \
    -J "$GEN" \
    -F "$APK"

# 3. Robolectric "build system API" config: binary resources from the apk above
mkdir -p "$CONFIG_DIR"
cat > "$CONFIG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
