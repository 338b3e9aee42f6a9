#!/usr/bin/env bash
# Run by Maven in the validate phase: fetches the androidx and Volley libraries (each without its
# own dependencies), unpacks their classes into target/classes, and makes the libraries' R classes
# and the resource table (target/app.ap_) with Debian's aapt.
set -e
B=$PWD/target D=$PWD/target/deps
if [ ! -f $D/ok ]; then
  mkdir -p $D/lib $B/classes
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>'
    # group version type artifacts...
    while read -r g v t as; do for a in $as; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; done <<'LIST'
org.jetbrains.kotlinx 1.8.1 jar kotlinx-coroutines-core-jvm kotlinx-coroutines-android kotlinx-coroutines-test-jvm
org.hamcrest 1.3 jar hamcrest-library
androidx.collection 1.4.0 jar collection-jvm
androidx.arch.core 2.2.0 jar core-common
androidx.arch.core 2.2.0 aar core-runtime
androidx.lifecycle 2.8.7 jar lifecycle-common-jvm
androidx.lifecycle 2.8.7 aar lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-compose-android lifecycle-viewmodel-savedstate
androidx.compose.runtime 1.7.6 aar runtime-android runtime-saveable-android
androidx.compose.ui 1.7.6 aar ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android ui-test-android ui-test-junit4-android
androidx.compose.animation 1.7.6 aar animation-android animation-core-android
androidx.compose.foundation 1.7.6 aar foundation-android foundation-layout-android
androidx.compose.material 1.7.6 aar material-ripple-android material-icons-core-android
androidx.compose.material3 1.3.1 aar material3-android
androidx.navigation 2.8.5 aar navigation-common navigation-compose navigation-runtime
androidx.activity 1.9.3 aar activity activity-compose
androidx.savedstate 1.2.1 aar savedstate
androidx.core 1.13.1 aar core core-ktx
androidx.customview 1.0.0 aar customview-poolingcontainer
androidx.emoji2 1.3.0 aar emoji2
androidx.tracing 1.2.0 aar tracing
com.android.volley 1.2.1 aar volley
androidx.test 1.7.0 aar core
androidx.test 1.8.0 aar monitor
androidx.test.ext 1.3.0 aar junit
androidx.test.espresso 3.7.0 aar espresso-core espresso-idling-resource
LIST
    echo '</dependencies></project>'; } >$D/pom.xml
  mvn -q -f $D/pom.xml dependency:copy-dependencies -DoutputDirectory=$D/lib
  for f in $D/lib/*.aar; do x=$D/aar/$(basename $f .aar); mkdir -p $x; (cd $x && jar xf $f); done
  for j in $D/lib/*.jar $D/aar/*/classes.jar $D/aar/*/libs/*.jar; do [ -f $j ] && (cd $B/classes && jar xf $j); done
  # aapt 10 reads neither <id name=".."/> nor the API 31 attribute android:lStar
  find $D/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's|<attr name="android:lStar"/>||g' {} +
  touch $D/ok
fi
S= P=
for x in $D/aar/*; do
  [ -d $x/res ] && S="$S -S $x/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)
done
rm -rf $B/gen && mkdir -p $B/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $B/gen -F $B/app.ap_
javac -nowarn -d $B/classes $(find $B/gen -name R.java)
