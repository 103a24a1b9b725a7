#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AAR libraries that target/aar holds
# (their classes go to target/classes), makes R for the app and the libraries with Debian's aapt,
# and makes once the self-signed key that the stand-in HTTPS servers of stubs/ use.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/unpacked

res_args=()
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt reads ids in values files only as <item type="id" .../>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets -I $FRAMEWORK \
    ${extra:+--extra-packages "$extra"} -F $T/resources.ap_

if [ ! -f $T/stub-keystore.p12 ]; then
    keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore $T/stub-keystore.p12 -storepass changeit -dname "CN=stubs" \
        -ext "SAN=$(awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' stubs/hosts | paste -sd, -)" >/dev/null
fi
