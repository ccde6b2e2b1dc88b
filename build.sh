#!/bin/bash
set -e
t=target c=target/classes cap=node_modules/@capacitor/android/capacitor/src/main
pk=com.getcapacitor.android
npm ci
mvn -q dependency:build-classpath -Dmdep.outputFile=$t/cp
mkdir -p $c $t/aar
for a in $(tr : '\n' <$t/cp | grep aar$); do
  d=$t/aar/$(basename $a)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $c
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip
  pk=$pk:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
aapt2 compile --dir $cap/res -o $t/cap.zip
aapt2 compile --dir src/main/res -o $t/app.zip
awk '/ class /{y=$5} /int/{n=$4; if (y=="style") gsub("_", ".", n); print "net.altara.app:" y "/" n " = " $6}' \
  src/main/java/net/altara/app/R.java | tr -d ';' >$t/ids
aapt2 link -o $t/app.apk -I $(tr : '\n' <$t/cp | grep android-all) --manifest src/main/AndroidManifest.xml \
  -A src/main/assets -A $cap/assets --java $t/gen --extra-packages $pk --stable-ids $t/ids --auto-add-overlay \
  $t/aar/*.zip $t/cap.zip -R $t/app.zip
rm $t/gen/net/altara/app/R.java
javac -d $c -cp $c:$(cat $t/cp) $(find $cap/java $t/gen -name '*.java')
mvn -q test
