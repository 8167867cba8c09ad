#!/bin/bash
# Links the plug-in's Android resources with Debian's aapt, as Gradle would for an Android library:
# unpacks each AAR that maven-dependency-plugin copied to target/aar (its classes.jar into
# target/classes, or target/test-classes for test-only AARs), fixes the two forms in the AARs'
# values that API 29's aapt cannot read, and writes target/resources.ap_ and the R classes of the
# app, of com.cydero.sdk.notification and of each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
    echo "link-resources: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }

test_only=" monitor espresso-idling-resource "
res_args=()
packages=com.cydero.sdk.notification
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    [[ "$test_only" == *" $name "* ]] && classes="$target/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    if [ -d "$dir/res" ] && [[ "$test_only" != *" $name "* ]]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
            -e '/name="android:lStar"/d' {} +
        res_args+=(-S "$dir/res")
        packages+=":$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages "$packages"
