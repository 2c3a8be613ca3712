#!/usr/bin/env bash
# Build step (called by the pom): unpacks the AARs onto the class paths, compiles the Android resources
# with Debian's aapt into R (app, common and each AAR's package) and writes Robolectric's test config.
# Args: target dir, jetifier class path.
set -euo pipefail
T=$(realpath "$1"); JCP=$2
ROOT=$(pwd); FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x; RSRC=$T/generated-sources/r; SYM=$T/r-txt
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$RSRC" "$SYM" "$T/assets"

unpack() { # aar, dir, classes dir
  rm -rf "$2"; mkdir -p "$2"; unzip -qo "$1" -d "$2"
  local c=$2/classes-x; mkdir -p "$c"
  [ -f "$2/classes.jar" ] && unzip -qo "$2/classes.jar" -d "$c"
  for j in "$2"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$c"; done
  rm -rf "$c/META-INF/"*.SF "$c/META-INF/"*.RSA "$c/META-INF/"*.DSA "$c/META-INF/MANIFEST.MF"
}

RES_DIRS=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T"/aars/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    if [ ! -f "$d.stamp" ] || [ "$aar" -nt "$d.stamp" ]; then
      unpack "$aar" "$d"
      if grep -rlq "android/support/" "$d/classes-x" 2>/dev/null; then  # built on the old support library
        java -cp "$JCP" "$ROOT/build/Jetify.java" "$aar" "$d.jetified.aar"
        unpack "$d.jetified.aar" "$d"
      fi
      if [ -d "$d/res" ]; then  # rewrites that let aapt v1 read these resources
        find "$d/res" -name '*.xml' -path '*values*' -exec perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
        find "$d/res" -name '*.xml' -path '*layout*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
      fi
      touch "$d.stamp"
    fi
    cp -r "$d/classes-x/." "$out/"
    [ $kind = main ] && [ -d "$d/res" ] && RES_DIRS+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  done
done

S_ARGS=(-S src/main/res)
[ -d stubs/res ] && S_ARGS+=(-S stubs/res)
rm -rf "$RSRC"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  "${S_ARGS[@]}" "${RES_DIRS[@]}" -A "$T/assets" -J "$RSRC" -F "$T/app.ap_" \
  --output-text-symbols "$SYM" --extra-packages com.aldania.app.common

# Each AAR's own R (AARs of one package share it), with the ids aapt gave.
declare -A PKG_TXT
for d in "$X"/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKG_TXT[$pkg]+="$d/R.txt "
done
for pkg in "${!PKG_TXT[@]}"; do
  dir=$RSRC/${pkg//.//}; mkdir -p "$dir"
  cat ${PKG_TXT[$pkg]} | sort -u -k2,3 | awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; next }
    { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); if (k in val) v=val[k]
      t[$2]=t[$2] "    public static " $1 " " $3 " = " v ";\n" }
    END { printf "package %s;\npublic final class R {\n", pkg
          for (c in t) printf "  public static final class %s {\n%s  }\n", c, t[c]
          print "}" }' "$SYM/R.txt" - > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.aldania.app.android
EOF
