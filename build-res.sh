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
res=() pk=() jetify=()
for f in aar-files/*.aar; do
    d=aars/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "../../$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ ! -f "$j" ] || (cd classes && jar xf "../$j")
        done
        case "$f" in */refresh-*) jetify+=("$d/classes.jar");; esac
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
# SmartRefreshLayout's classes name the old support library (Gradle's jetifier maps them when an
# app is built there): point them at AndroidX the same way.
read -r -d '' JETIFY <<'PY' || true
import struct, sys
MAP = [("android/support/annotation/", "androidx/annotation/"),
       ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
       ("android/support/v4/view/", "androidx/core/view/"),
       ("android/support/v4/content/", "androidx/core/content/"),
       ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
       ("android/support/v4/app/", "androidx/fragment/app/"),
       ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
       ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
       ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView")]
SIZE = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for path in sys.argv[1:]:
    data = open(path, "rb").read()
    out, i, n, k = [data[:10]], 10, struct.unpack(">H", data[8:10])[0], 1
    while k < n:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in MAP:
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + SIZE[tag]])
            i += 1 + SIZE[tag]
        k += 2 if tag in (5, 6) else 1
    open(path, "wb").write(b"".join(out) + data[i:])
PY
for j in "${jetify[@]}"; do
    python3 -c "$JETIFY" $(unzip -Z1 "$j" '*.class' | sed 's#^#classes/#')
done
cd - >/dev/null
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "${pk[*]}"
