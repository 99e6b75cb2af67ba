#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aars: their classes go into this
# module's classes, their res folders are compiled with the app's by Debian's aapt into the
# resources apk that Robolectric loads, and the libraries' R classes are generated for javac.
set -euo pipefail
cd "$(dirname "$0")"
app=../src/main
target=target
rm -rf "$target/aar" "$target/generated-sources/aapt"
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/aapt"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# aapt v1 reads neither <id name="x"/> in values, nor a format on an android: attribute inside a
# styleable, nor a layout's @id/ that comes before the id is declared: fix the unpacked copies.
find "$target/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
find "$target/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +

aapt package -f -m --auto-add-overlay \
    -M "$app/AndroidManifest.xml" -S "$app/res" "${res_args[@]}" -A "$app/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/kegel-resources.apk"
# The app keeps its committed R class; only the libraries' generated ones are compiled.
rm "$target/generated-sources/aapt/com/meltetix/kegel/R.java"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/kegel-resources.apk
android_merged_manifest=$PWD/$app/AndroidManifest.xml
android_merged_assets=$PWD/$app/assets
android_custom_package=com.meltetix.kegel
PROPS
