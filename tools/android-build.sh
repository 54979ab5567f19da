#!/usr/bin/env bash
# Android build steps Maven cannot do itself. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin:build-classpath wrote the ordered AAR lists.
#  1. unpack every AAR (transitive ones too) to target/aar/<n>-<artifact>/
#  2. put each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
#  3. aapt (v1, Debian) : R.java for the app package and every library package + target/resources.ap_
#  4. com/android/tools/test_config.properties for Robolectric (binary resources)
#  5. gcc: target/native/libkeys.so from the C file of the stand-in "keys" library
set -euo pipefail
BASEDIR="${1:?basedir}"
PKG="${2:?android package}"
JAVA_HOME_DIR="${3:?java.home}"
cd "$BASEDIR"
T="$BASEDIR/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

# classpath files: ':'-separated, in Maven's resolution order (dependents before their deps)
# (the files end without a newline: add one, or `while read` drops the last AAR)
{ tr ':' '\n' < "$T/aar-main.txt"; echo; } | sed '/^$/d' > "$T/aar-main.lst"
{ tr ':' '\n' < "$T/aar-all.txt";  echo; } | sed '/^$/d' > "$T/aar-all.lst"

RES_ARGS=()
EXTRA_PKGS=()
i=0
while read -r AAR; do
  i=$((i+1))
  NAME="$(printf '%03d' $i)-$(basename "$AAR" .aar)"
  D="$T/aar/$NAME"
  mkdir -p "$D"
  unzip -q -o "$AAR" -d "$D"
  # aapt v1 fix-ups of AAR values written for aapt2:
  #  <id name="x"/>                      -> <item type="id" name="x"/>
  #  <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (format of a framework attr can't be redefined)
  #  <dimen name="x">30%</dimen>         -> <item type="dimen" format="fraction" name="x">30%</item>
  if [ -d "$D/res" ]; then
    #  res/*-v30 and newer (e.g. values-v31 naming @android:color/system_neutral1_*) can't link against
    #  API 29's framework-res.apk: drop them (the app then gets the pre-API-30 resources on every SDK)
    find "$D/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$D/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    #  "@id/x" used before (or without) its "@+id/x" in a layout: aapt v1 wants "@+id/x"
    find "$D/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  fi
  if grep -qxF "$AAR" "$T/aar-main.lst"; then DEST="$T/classes"; MAIN=1; else DEST="$T/test-classes"; MAIN=0; fi
  for J in "$D/classes.jar" "$D"/libs/*.jar; do
    if [ -f "$J" ]; then unzip -q -o "$J" -d "$DEST"; fi
  done
  [ "$MAIN" = 1 ] || continue
  HAS_RES=0; [ -d "$D/res" ] && [ -n "$(ls -A "$D/res")" ] && HAS_RES=1
  [ "$HAS_RES" = 1 ] && RES_ARGS+=(-S "$D/res")
  # a library needs its own R class if it has resources or an R.txt (its R may name only its deps' resources)
  if [ "$HAS_RES" = 1 ] || [ -s "$D/R.txt" ]; then
    P="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$D/AndroidManifest.xml" | head -1)"
    [ -n "$P" ] && [ "$P" != "$PKG" ] && EXTRA_PKGS+=("$P")
  fi
done < "$T/aar-all.lst"

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA="$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

for C in stubs/keys/*.c; do
  [ -f "$C" ] || continue
  N="$(basename "$C" .c)"
  gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" "$C" -o "$T/native/lib$N.so"
done
echo "android-build: $(wc -l < "$T/aar-all.lst") AARs, R for $PKG:$EXTRA"
