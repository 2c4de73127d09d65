#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): unpacks the AARs listed in $1/aars.txt, compiles the
# library's res/ with every AAR's res/ through Debian's aapt into R.java and a resource apk, makes
# each AAR's own R class, and writes the config Robolectric reads. Usage: android-resources.sh OUT_DIR
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=${ROBOLECTRIC_MANIFEST:-$base/src/test/AndroidManifest.xml}
rm -rf "$out/aar" "$out/classes" "$out/r-src" "$out/aar-r"
mkdir -p "$out/aar" "$out/classes/com/android/tools" "$out/r-src" "$out/aar-r"

res=(-S "$base/src/main/res")
IFS=: read -ra aars < "$out/aars.txt" || true
for aar in "${aars[@]}"; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -f "$dir/R.txt" ] && cat "$dir/R.txt" >> "$out/aar-r/$pkg.txt"
  [ -d "$dir/res" ] || continue
  # aapt v1 reads neither API 30+ folders nor these newer forms
  rm -rf "$dir"/res/*-v3[0-9] "$dir"/res/*-v3[0-9]-* 
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  for name in $(grep -rhoE '<dimen name="[^"]*">[0-9.]+%<' "$dir/res" | cut -d'"' -f2); do
    find "$dir/res" -name '*.xml' -exec sed -i -E -e "s#<dimen name=\"$name\">([^<]*)</dimen>#<item name=\"$name\" type=\"fraction\">\\1</item>#" \
      -e "s#@dimen/$name\"#@fraction/$name\"#g" -e "s#@dimen/$name<#@fraction/$name<#g" {} +
  done
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
done

# R from the library's manifest; the apk Robolectric loads carries the app's manifest (same ids)
aapt_package() {
  aapt package -f --auto-add-overlay --non-constant-id -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "$@"
}
aapt_package -m -M "$base/src/main/AndroidManifest.xml" -J "$out/r-src" --output-text-symbols "$out"
aapt_package -M "$manifest" -F "$out/resources.apk"

# Each AAR's R: its own symbols, with the ids of the merged table
for txt in "$out"/aar-r/*.txt; do
  pkg=$(basename "$txt" .txt)
  mkdir -p "$out/aar-r/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { merged[$2 " " $3] = $0; next }
    seen[$2 " " $3]++ { next }
    { line = ($2 " " $3) in merged ? merged[$2 " " $3] : $0
      value = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      body[$2] = body[$2] "    public static " $1 " " $3 " = " value ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (type in body) print "  public static final class " type " {\n" body[type] "  }"
          print "}" }' "$out/R.txt" "$txt" > "$out/aar-r/${pkg//.//}/R.java"
done
javac -nowarn -d "$out/classes" $(find "$out/aar-r" -name R.java)

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.apk
android_custom_package=com.cashfree.pg.ui
PROPS
