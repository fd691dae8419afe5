#!/usr/bin/env bash
# Build step that Maven runs before compiling (generate-sources): turns ARouter's support-library
# jars into AndroidX ones with Jetifier, then links the app's resources with every AAR's resources
# through Debian's aapt, writing the R classes and the resource package Robolectric loads. The AARs' classes go to
# target/classes, where both the compiler and the tests find them.
set -euo pipefail
apt=target/apt aar=target/aar out=target/generated-sources/r
if [ ! -f $apt/arouter-api-jetified.jar ]; then
  java -cp "$apt/jetifier/*" tools/Jetify.java \
    $apt/arouter-compiler-1.5.2.jar $apt/arouter-compiler-jetified.jar \
    $apt/arouter-api-1.5.2.aar $apt/arouter-api-jetified.aar
  unzip -p $apt/arouter-api-jetified.aar classes.jar > $apt/arouter-api-jetified.jar
fi
# each AAR: its resources and manifest go beside it, its classes into target/classes
for f in $aar/*.aar; do
  d=${f%.aar}
  [ -d $d ] && continue
  unzip -q -o $f 'res/*' AndroidManifest.xml -d $d || true
  unzip -q -o $f classes.jar -d $d && unzip -q -o $d/classes.jar -d target/classes
done
unzip -q -o $apt/arouter-api-jetified.jar -d target/classes
# aapt1 does not read the <id name=".."/> form
{ grep -rlZ '<id name=' $aar || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g'
res=() pkgs="com.zentafen.library com.zentafen.sign com.zentafen.interact com.zentafen.pay com.zentafen.main com.zentafen.card com.zentafen.search com.zentafen.message com.zentafen.contacts com.zentafen.room com.donkingliang.labels"
for d in $aar/*/; do
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
rm -rf $out && mkdir -p $out
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $out -F target/app.ap_ \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)"
# the app keeps its own hand-written Manifest class; no library uses one
find $out -name Manifest.java -delete
