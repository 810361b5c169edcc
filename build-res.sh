#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aar-files, puts their classes on the class path (target/classes), and links their res/
# with the app's through Debian's aapt, which makes R for every package and the resource apk
# that Robolectric reads. aapt 1 reads only the older resource syntax, so the unpacked copies
# are rewritten to it first.
set -e
build=$1 framework=$2
cd "$build"
mkdir -p classes generated-sources/r
res=() pk=()
for f in aar-files/*.aar; do
    d=aars/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "../../$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ ! -f "$j" ] || (cd classes && jar xf "../$j")
        done
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$build/$d/res")
        pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
cd - >/dev/null
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "${pk[*]}"
