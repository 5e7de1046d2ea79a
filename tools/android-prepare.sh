#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources (what the Android Gradle plugin
# would do): unpacks the AARs that Maven resolved, puts their classes on the class path
# (target/classes, test-only AARs in target/test-classes), links the app's and the AARs' resources
# with Debian's aapt into one resource APK for Robolectric, and writes R for the app's packages
# and for each library package.
# Argument 1: a class path holding jarjar (handed over by exec-maven-plugin), used to move the
# classes of AARs built against the old support library to AndroidX.
set -euo pipefail
JARJAR_CP="${1:-}"
PKG="${ANDROID_PACKAGE:?}"
EXTRA="${ANDROID_EXTRA_PACKAGES:-}"
FRAMEWORK="${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}"
JETIFY="${JETIFY:-com.sothree.slidinguppanel}"
BASE=$(pwd)
T=$BASE/target
A=$T/android
GEN=$T/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

aars() { grep -o '/[^ ]*\.aar' "$1" || true; }
MAIN_AARS=$(aars "$A/aars-main.txt")
ALL_AARS=$(aars "$A/aars-all.txt")

stamp=$( { cat "$0" "$A/aars-all.txt" "$MANIFEST" "$BASE/tools/fonts.xml"; echo "$PKG $EXTRA"; \
  for d in "$RES" "$ASSETS"; do [ ! -d "$d" ] || find "$d" -type f -exec md5sum {} +; done | sort; } \
  | md5sum | cut -d' ' -f1)
if [ -f "$A/stamp" ] && [ "$(cat "$A/stamp")" = "$stamp" ] && [ -f "$A/resources.ap_" ] \
   && [ -d "$T/classes/androidx" ] && [ -f "$T/test-classes/fonts/fonts.xml" ]; then
  echo "android-prepare: up to date"
  exit 0
fi
rm -rf "$A/aar" "$GEN"
mkdir -p "$A/aar" "$GEN" "$T/classes" "$T/test-classes"

# 1. Unpack each AAR, with the aapt2-era XML that Android 10's aapt rejects rewritten.
RES_ARGS=()
for aar in $ALL_AARS; do
  d="$A/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"\s*/>#<attr name="android:\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+)</dimen>#<item format="float" name="\1" type="dimen">\2</item>#g' \
      -e 's#"@id/#"@+id/#g'
    RES_ARGS+=(-S "$d/res")
  fi
done

# 2. Classes: old support-library references moved to AndroidX, then extracted.
for aar in $ALL_AARS; do
  d="$A/aar/$(basename "$aar" .aar)"
  [ -f "$d/classes.jar" ] || continue
  for j in $JETIFY; do
    if [[ "$aar" == */${j//.//}/* ]]; then
      cat > "$A/jetify.rules" <<'EOF'
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.** androidx.core.widget.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
EOF
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process "$A/jetify.rules" "$d/classes.jar" "$d/classes-x.jar"
      mv "$d/classes-x.jar" "$d/classes.jar"
    fi
  done
  out=$T/test-classes
  if grep -qxF "$aar" <<<"$MAIN_AARS"; then out=$T/classes; fi
  unzip -q -o "$d/classes.jar" -d "$out"
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$out"; done
  rm -f "$out/META-INF/MANIFEST.MF"
done

# 3. One aapt run over the app's res and every AAR's res: the resource APK and the app's R.
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
RES_APP=()
[ -d "$RES" ] && RES_APP=(-S "$RES")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${RES_APP[@]}" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" -I "$FRAMEWORK" -F "$A/resources.ap_" -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} --output-text-symbols "$A"

# 4. R for each library package, from the library's R.txt with the ids that aapt linked.
declare -A LIBS=()
for aar in $ALL_AARS; do
  d="$A/aar/$(basename "$aar" .aar)"
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$PKG" ] || continue
  LIBS[$p]="${LIBS[$p]:-} $d/R.txt"
done
missing=0
for p in "${!LIBS[@]}"; do
  dir="$GEN/${p//.//}"
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  n=$(sort -u ${LIBS[$p]} | awk -v pkg="$p" -v out="$dir/R.java" -v linked="$A/R.txt" '
    BEGIN { while ((getline l < linked) > 0) { split(l, f, " "); k = f[2] " " f[3];
              v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v } }
    { k = $2 " " $3; if (!(k in val)) { miss++; next }
      t = $2; fld = ($1 == "int[]") ? "public static final int[] " $3 " = " val[k] ";" \
                                     : "public static int " $3 " = " val[k] ";"
      if (!(t in seen)) { seen[t] = 1; types[++nt] = t } body[t] = body[t] "    " fld "\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg > out
          for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]] > out
          printf "}\n" > out; print miss + 0 }')
  missing=$((missing + n))
done
echo "android-prepare: ${#LIBS[@]} library R classes; $missing symbols of older library versions left out"

# 5. The native runtime's fonts with a font list, which its jar lacks: Robolectric copies the first
#    fonts/ folder of the class path for native graphics (the start's screenshots).
NATIVE_JAR=$(grep -o '/[^ ]*\.jar' "$A/native-runtime.txt" | head -1 || true)
if [ -n "$NATIVE_JAR" ]; then
  rm -rf "$T/test-classes/fonts"
  unzip -q -o "$NATIVE_JAR" 'fonts/Roboto-*' 'fonts/NotoSerif-Regular.ttf' 'fonts/DroidSansMono.ttf' -d "$T/test-classes"
  cp "$BASE/tools/fonts.xml" "$T/test-classes/fonts/fonts.xml"
fi

# 6. Robolectric reads the resource APK, the manifest and the assets from here.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
echo "$stamp" > "$A/stamp"
echo "android-prepare: done"
