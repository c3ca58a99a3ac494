#!/usr/bin/env bash
# Build step run by Maven (antrun) before compiling: unpacks the AARs that Maven resolved, puts
# their classes on the class paths, patches their res/ for aapt v1 and runs Debian's aapt, which
# writes R.java for the app and for each library that ships resources, and the resource package
# Robolectric loads (target/resources.ap_).
# Arguments: the main AARs and all AARs (tests' too), each a ':'-separated path list.
set -euo pipefail
main_aars="$1"; all_aars="$2"
out=target/aar
mkdir -p target/tmp target/classes target/test-classes

if [ "$(cat "$out/list" 2>/dev/null)" != "$all_aars" ]; then
  rm -rf "$out" target/generated-sources/r target/resources.ap_
  mkdir -p "$out"
  IFS=: read -ra main <<< "$main_aars"
  IFS=: read -ra all <<< "$all_aars"
  for aar in "${all[@]}"; do
    name=$(basename "$aar" .aar)
    dest=target/test-classes
    for m in "${main[@]}"; do [ "$m" = "$aar" ] && dest=target/classes; done
    unzip -q -o "$aar" -d "$out/$name"
    for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$dest" = target/test-classes ]; then rm -rf "$out/$name/res"; fi
    if [ -d "$out/$name/res" ]; then
      # aapt v1 takes android:X with a format inside declare-styleable as a redefinition,
      # knows no <id name=""/> shorthand, and wants @+id/ for ids declared further down.
      find "$out/$name/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
        -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      find "$out/$name/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  done
  echo "$all_aars" > "$out/list"
fi

if [ -f target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer target/resources.ap_)" ]; then
  exit 0
fi
res=(-S src/main/res); pkgs=()
for dir in "$out"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
