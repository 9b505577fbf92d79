#!/usr/bin/env bash
# Resource step of the Maven build (run from the project root after the AARs are copied to
# target/aar): unpacks each AAR's classes into target/classes, links src/main/res over the
# libraries' res with Debian's aapt into target/resources.apk, and writes the R classes of the app,
# of app.pnd.adshandler and of every library, plus Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
GEN=$T/generated-sources/r
rm -rf "$T/aar/x" "$GEN"
mkdir -p "$T/aar/x" "$T/classes" "$GEN"
overlays=()
for aar in "$T"/aar/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ]; then
        # aapt 1 rejects a few forms that newer tools accept: <id> in values, a format on a
        # redefined android: attr, and a forward @id/ reference in a layout.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        overlays+=(-S "$d/res")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${overlays[@]}" -I "$FRAMEWORK" -F "$T/resources.apk" -J "$GEN" \
    --extra-packages app.pnd.adshandler --output-text-symbols "$T"

# A library's R holds the names of its own R.txt with the merged table's values.
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
for d in "$T"/aar/x/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$app" ] || continue
    out=$GEN/${pkg//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; merged[key] = substr($0, 4); next }
        FNR == 1 { print "package " pkg ";\npublic final class R {" }
        ($2 " " $3) in merged { types[$2] = types[$2] "        public static " $1 " " $3 " = " merged[$2 " " $3] ";\n" }
        END {
            for (t in types) print "    public static final class " t " {\n" types[t] "    }"
            print "}"
        }' "$T/R.txt" "$d/R.txt" > "$out"
done

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app
EOF
