#!/bin/bash
# Unpacks AARs, links resources with aapt2, writes R, view bindings and Robolectric's config. Arg: build dir.
set -e
T=$(realpath -m "$1"); A=$T/aar; G=$T/generated-sources/r; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $A $G $T/classes $T/test-classes/com/android/tools
if [ ! -f $A/lstar.apk ]; then
  mkdir -p $A/lstar/res/values
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $A/lstar/res/values/l.xml
  echo '<manifest package="android"/>' > $A/lstar/m.xml
  aapt2 compile --dir $A/lstar/res -o $A/lstar/c.zip
  aapt2 link -x --manifest $A/lstar/m.xml -o $A/lstar.apk $A/lstar/c.zip
fi
xjar() { # jar out tag
  unzip -qo "$1" -d "$2" -x 'META-INF/*' module-info.class 2>/dev/null || [ $? = 11 ]
  local k; for k in $(unzip -Z1 "$1" 'META-INF/*.kotlin_module' 2>/dev/null); do
    mkdir -p "$2/META-INF"; unzip -p "$1" "$k" > "$2/META-INF/$3-$(basename $k)"; done
}
main=" $(tr : ' ' < $T/aars.txt) "; RES=()
for f in $(tr : ' ' < $T/aars-test.txt); do
  n=$(basename $f .aar); d=$A/$n
  if [ ! -f $d/.done ]; then
    rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
    [ -d $d/res ] && aapt2 compile --dir $d/res -o $d/res.zip
    touch $d/.done
  fi
  [[ "$main" == *" $f "* ]] && out=$T/classes || out=$T/test-classes
  if [ ! -f $out/.$n ]; then
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && xjar $j $out $n-$(basename $j .jar); done
    touch $out/.$n
  fi
  [ -f $d/res.zip ] && RES=(-R $d/res.zip "${RES[@]}")
done
rm -f $T/app-res.zip; aapt2 compile --dir src/main/res -o $T/app-res.zip
AS=(); [ -d src/main/assets ] && AS=(-A src/main/assets)
aapt2 link -I $FW -I $A/lstar.apk --manifest src/main/AndroidManifest.xml -o $T/resources.ap_ --java $G \
  --output-text-symbols $T/R.txt --auto-add-overlay "${RES[@]}" -R $T/app-res.zip "${AS[@]}"
python3 tools/gen.py $T
if ! cmp -s $T/R.txt $T/classes/.R.txt; then
  javac -nowarn -d $T/classes $(find $T/rlib -name R.java)
  cp $T/R.txt $T/classes/.R.txt
fi
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.umix.app.musicplayer\n' \
  "$PWD/src/main/AndroidManifest.xml" $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
