#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources), after maven-dependency-plugin copied the AARs to
# target/aar (main) and target/aar-test (test only). Unpacks them, puts their classes on the class
# path, and compiles the app's resources with Debian's aapt into R.java files and target/resources.ap_.
set -euo pipefail
T=target
# 1. AAR classes: main AARs into target/classes, test-only AARs into target/test-classes.
for pair in aar:classes aar-test:test-classes; do
  src=$T/${pair%%:*}; dst=$T/${pair#*:}
  mkdir -p "$dst"
  for f in "$src"/*.aar; do
    if [ ! -e "$f" ]; then continue; fi
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$dst"; fi
    done
  done
done
# 2. aapt inputs: app res first (it wins), then every AAR that has res/. An R class for every AAR
#    package whose R.txt is not empty, except androidx.cardview (its R.java is kept by hand).
S=(); P=()
for d in $T/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then P+=("$pkg"); fi
done
# 3. aapt: R.java (final ids) for test.mythology and the AAR packages, and the resource apk.
rm -rf $T/generated-sources/aapt; mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
