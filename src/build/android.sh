#!/usr/bin/env bash
# Android step of the Maven build, run by exec-maven-plugin in generate-sources.
#   in : target/aars.txt  (':'-separated paths of every aar in the dependency graph, written by
#                          maven-dependency-plugin:build-classpath with includeTypes=aar)
#   out: target/classes/       every aar's classes.jar (+ libs/*.jar) unpacked, and the compiled R classes
#        target/resources.ap_  resources packaged by aapt (resources.arsc, binary xml, manifest, assets)
#        target/test-classes/com/android/tools/test_config.properties  (read by Robolectric)
set -euo pipefail
base=$(cd "$1" && pwd); pkg=$2; out=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "android.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

x=$out/aar-unpacked; rsrc=$out/generated-sources/r; stamp=$x/aars.txt
cfg=$out/test-classes/com/android/tools/test_config.properties
if [ -f "$stamp" ] && cmp -s "$out/aars.txt" "$stamp" && [ -f "$cfg" ] && [ -f "$out/classes/${pkg//.//}/R.class" ] &&
   [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" "$0" -newer "$stamp" 2>/dev/null)" ]; then
  echo "android.sh: resources up to date"; exit 0
fi
rm -rf "$x" "$rsrc" "$out/classes"; mkdir -p "$x" "$rsrc" "$out/classes" "$out/test-classes/com/android/tools"

S=(); P=(); i=0
IFS=: read -r -a aars <<< "$(cat "$out/aars.txt")"
for f in "${aars[@]}"; do
  i=$((i+1)); d=$x/$i-$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'R.txt' 'res/*' 2>/dev/null || [ $? -eq 11 ]
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aar res are written for aapt2; rewrite the three aapt2-only forms they use so aapt 1 accepts them:
    #  <id name="x"/> -> <item type="id" name="x"/>;  format="..." on an android: attr (aapt 1 reads it as
    #  redefining the framework attr);  forward "@id/x" references in layouts -> "@+id/x"
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
  fi
  # every library with R symbols gets its own <package>.R (its classes.jar refers to it)
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# a package whose R the code imports beside the app's and the libraries'
P+=(com.visa)

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -I "$fw" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${S[@]}" "${assets[@]}" \
  -J "$rsrc" --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$out/resources.ap_"
# ~35 R.java of ~2 MB each: compiled here once rather than parsed by kotlinc on every build
javac -nowarn -encoding UTF-8 -d "$out/classes" $(find "$rsrc" -name R.java)

cat > "$cfg" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
cp "$out/aars.txt" "$stamp"
