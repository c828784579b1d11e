#!/bin/sh
# Makes the binary AndroidManifest.xml of each app in ../catalogue.json (Files.apk puts it in the
# APK it serves, so the phone can read the package name, label and version). Needs Debian's aapt.
cd "$(dirname "$0")"
python3 -c 'import json; [print(a["name"], a["title"]) for a in json.load(open("../catalogue.json"))["apps"]]' |
while read -r pkg title; do
	mkdir -p /tmp/manifest-$$
	printf '<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s" android:versionCode="1" android:versionName="1.0">\n<uses-sdk android:minSdkVersion="9" />\n<application android:label="%s" />\n</manifest>\n' "$pkg" "$title" >/tmp/manifest-$$/AndroidManifest.xml
	aapt package -f -M /tmp/manifest-$$/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F /tmp/manifest-$$/a.apk &&
		unzip -p /tmp/manifest-$$/a.apk AndroidManifest.xml >"$pkg.xml"
	rm -rf /tmp/manifest-$$
done
