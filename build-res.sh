#!/bin/sh
# Compiles res/ with the support libraries' resources into target/res.ap_ and R.java; unpacks their classes.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aars/*.aar; do d=${f%.aar}; [ -d $d ] || { mkdir -p $d && unzip -qo $f -d $d; }; done
for a in $T/aars/*/; do a=${a%/}
  [ -f $a/classes.jar ] && (cd $T/classes && unzip -qo ../../$a/classes.jar -x 'META-INF/*' || [ $? = 11 ])
  # play-services brings AndroidX beside the support library; their resources clash, so only the support library's are linked
  case $a in */androidx.*) continue;; esac
  if [ -d $a/res ] && [ -n "$(ls $a/res)" ]; then S="$S -S $a/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/res.ap_ --extra-packages ${P#:}
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.zalralio.moon\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/res.ap_" > $T/test-classes/com/android/tools/test_config.properties
