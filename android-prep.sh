#!/usr/bin/env bash
# Android "library plumbing" that Gradle/AGP normally does, run by Maven (exec-maven-plugin,
# phase generate-sources, cwd = project basedir) after maven-dependency-plugin wrote
# target/aars-main.txt and target/aars-all.txt (':'-separated AAR paths).
#  1. unzip every AAR; put its classes.jar (+ libs/*.jar) contents into target/classes
#     (compile/runtime AARs) or target/test-classes (test-only AARs) -> on every class path
#  2. aapt (Debian's aapt1 + framework-res.apk): app res + all AAR res -> target/resources.ap_
#     and R.java for the app and every library package (target/generated-sources/r)
#  3. check the generated com.example.R against the checked-in one, then delete it
#  4. write com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.example
MANIFEST=src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/src-main"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
tr ':' '\n' < "$T/aars-main.txt" | sed '/^$/d' | sort -u > "$T/aars-main.lst"
tr ':' '\n' < "$T/aars-all.txt"  | sed '/^$/d' | sort -u > "$T/aars-all.lst"
comm -13 "$T/aars-main.lst" "$T/aars-all.lst" > "$T/aars-test.lst"

uz() { # unzip $1 into $2, more args = unzip options; exit code 11 only means "an -x pattern matched nothing"
  local rc=0; unzip -qq -o "$1" -d "$2" "${@:3}" 2>/dev/null || rc=$?
  [ $rc = 0 ] || [ $rc = 11 ] || { echo "unzip $1 failed ($rc)" >&2; exit 1; }
}
unpack() { # $1 = list of AARs, $2 = class output dir
  while read -r aar; do
    local d="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$d"
    uz "$aar" "$d" -x 'jni/*' 'lint.jar'
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      uz "$j" "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
    # aapt1 vs aapt2-era res: <id name=x/> -> <item type=id>; framework-res.apk is API 29, so
    # drop android:lStar (API 31) from color state lists
    if [ -d "$d/res" ]; then
      { grep -rlE '<id |android:lStar' "$d/res" || true; } | xargs -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e 's/ ?android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d'
    fi
  done < "$1"
}
unpack "$T/aars-main.lst" "$T/classes"
unpack "$T/aars-test.lst" "$T/test-classes"

# resource dirs and library packages (only libraries that have resources get an R class)
S=(); P=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd:)

"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -S src/main/res "${S[@]}" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# core's code reads R.styleable.ColorStateListItem_android_lStar, which we had to drop: alias it
# to the library's own lStar attr (same meaning; hasValue() then simply checks app:lStar)
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *)public static int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' {} +

# the app's R is checked in (src/main/java/com/example/R.java): ids must agree, compile it once
GEN="$T/generated-sources/r/${APP_PKG//.//}/R.java"
CHECKED="src/main/java/${APP_PKG//.//}/R.java"
if [ -f "$CHECKED" ]; then
  python3 - "$GEN" "$CHECKED" <<'EOF'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
gen, chk = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{k}: checked-in {chk[k]:#x}, aapt {gen[k]:#x}' for k in chk if k in gen and gen[k] != chk[k]]
missing = [k for k in chk if k not in gen]
print(f'R check: {len(chk) - len(missing)} ids agree' if not bad else '', *bad, sep='\n')
if missing: print('R check: not in res (placeholder res?):', ', '.join(missing))
sys.exit(1 if bad else 0)
EOF
  rm -f "$GEN"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(wc -l < "$T/aars-main.lst") main + $(wc -l < "$T/aars-test.lst") test AARs, ${#P[@]} R packages"
