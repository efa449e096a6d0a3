#!/usr/bin/env bash
# Run by Maven, given its local repository: puts the AARs' classes on the class path, makes R and
# the resource apk with aapt, and the TLS key of the stand-in in stubs/.
set -e
t=$PWD/target
mkdir -p $t/classes $t/generated-sources/r
for aar in "$1"/com/android/support/*/25.3.1/*.aar "$1"/androidx/test/monitor/1.8.0/*.aar; do
	dir=$t/aar/$(basename "$aar" .aar)
	mkdir -p $dir
	(cd $dir && jar xf "$aar" && cd $t/classes && jar xf $dir/classes.jar)
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
	-S $t/aar/appcompat-v7-25.3.1/res -I /usr/share/android-framework-res/framework-res.apk \
	--auto-add-overlay --extra-packages android.support.v7.appcompat -F $t/resources.ap_
[ -f $t/stub.p12 ] || keytool -genkeypair -keystore $t/stub.p12 -storetype PKCS12 -storepass stubpass \
	-keyalg RSA -dname CN=pnr-service.example \
	-ext san=dns:pnr-service.example,dns:crash-reports.example
