#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path, compiles their res/ with src/main/res through Debian's
# aapt into R classes and a resources apk, and tells Robolectric where that apk is.
set -euo pipefail
framework_res=$1
target=$PWD/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        # androidx.test (Robolectric's) goes on the test class path only
        case $name in androidx.test.*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        rm -rf "$classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets \
    -I "$framework_res" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalrorio.access.mobileflm
EOF

# The backend stand-in's key pair, a certificate for exactly the host names the app uses, and a
# truststore holding it for the app's side (see stubs/server).
server=$target/stub-server
if [ ! -f "$server/truststore.p12" ]; then
    mkdir -p "$server"
    san=$(awk '!/^#/ && $2 != "localhost" {printf "%sdns:%s", sep, $2; sep=","}' stubs/server/hosts)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
        -ext "san=$san" -keystore "$server/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$server/server.p12" -storepass changeit -file "$server/server.cer"
    keytool -importcert -noprompt -alias backend -file "$server/server.cer" -keystore "$server/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi
