#!/usr/bin/env bash
# Makes what Maven can't: fetches the AndroidX/material/Play services AARs listed in aars.txt,
# merges their classes into one jar, and links src/main/res with Debian's aapt into R.java
# (com.pelveria.pay, com.rentetix.aeps and each AAR package) and a resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
OUT=$ROOT/target/android
# R, the resource APK and the test config go to the build directory (BUILD_DIR, default target).
GEN=$ROOT/${BUILD_DIR:-target}/android-gen
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

mkdir -p "$OUT"
if [ ! -f "$OUT/android-libs.jar" ] || [ android/aars.txt -nt "$OUT/android-libs.jar" ]; then
  rm -rf "$OUT/libs" "$OUT/aars" "$OUT/classes"
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>local</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t; do
      [ -n "$g" ] || continue
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
      echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done < android/aars.txt
    echo '</dependencies></project>'
  } > "$OUT/aars-pom.xml"
  mvn -q -B -f "$OUT/aars-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -DoutputDirectory="$OUT/libs" -Dmdep.stripVersion=true
  mkdir -p "$OUT/aars" "$OUT/classes"
  for f in "$OUT"/libs/*; do
    name=$(basename "$f"); name=${name%.*}
    if [[ $f == *.aar ]]; then
      mkdir -p "$OUT/aars/$name"; (cd "$OUT/aars/$name" && unzip -qqo "$f")
      for j in "$OUT/aars/$name/classes.jar" "$OUT"/aars/"$name"/libs/*.jar; do
        [ -f "$j" ] && (cd "$OUT/classes" && unzip -qqo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true)
      done
    else
      (cd "$OUT/classes" && unzip -qqo "$f" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true)
    fi
  done
  # aapt v1 reads none of these newer forms: rewrite them in the unzipped copies.
  find "$OUT/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
    -e '/android:lStar/d' \
    -e 's#(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$OUT/aars" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  (cd "$OUT/classes" && jar cf "$OUT/android-libs.jar.tmp" .) && mv "$OUT/android-libs.jar.tmp" "$OUT/android-libs.jar"
fi

# R for the app, the AEPS part and every AAR package, from one resource tree.
packages=com.rentetix.aeps
res_args=()
for d in "$OUT"/aars/*; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf "$GEN/r" && mkdir -p "$GEN/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I "$FRAMEWORK" --extra-packages "$packages" \
  -J "$GEN/r" -F "$GEN/resources.apk"

mkdir -p "$GEN/test-config/com/android/tools"
cat > "$GEN/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$GEN/resources.apk
android_custom_package=com.pelveria.pay
PROPS
