#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs onto the class paths, makes R for this
# library, for each AAR and for each stubs/ package with Debian's aapt, and the resource APK and
# test_config.properties that Robolectric loads. The APK carries the example host's manifest, the
# library's merged into it as a host app's build would, since Robolectric reads activities from it.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/generated-sources/r
res=(-S src/main/res -S stubs/res)
[ -d src/test/res ] && res+=(-S src/test/res)
pkgs=(im.arena.basiccard im.arena.pollcard im.arena.header im.arena.profile com.arena.livescorecard)
for aar in $t/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    out=$t/test-classes
    [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        # aapt v1 rejects three forms that newer AAR resources use.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ "$out" = $t/classes ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/test/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/generated-sources/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=im.arena.liveblog
PROPS
