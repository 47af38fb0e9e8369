#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt into target/resources.ap_,
# giving every resource the id that R.java gives it (R.java stays the R the code compiles against).
# Pass 1 lists what res/ holds; ResIds writes public.xml and the id items for those names from R.java;
# pass 2 packages; ResIds then fails the build where aapt's R gives a name another value than R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
R_JAVA=src/main/java/net/calmedor/activity/R.java
B=${BUILD_DIR:-target}
T=$B/res-build
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T" && mkdir -p "$T/res" "$T/r1" "$T/r2"
cp -r src/main/res/. "$T/res/"
aapt package -f -M "$MANIFEST" -S "$T/res" -I "$FW" -J "$T/r1"
java build/ResIds.java pin "$R_JAVA" "$T/r1/R.java" "$T/res"
aapt package -f -M "$MANIFEST" -S "$T/res" -I "$FW" -J "$T/r2" -F "$B/resources.ap_"
java build/ResIds.java check "$R_JAVA" "$T/r2/R.java" "$T/res"
