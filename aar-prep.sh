#!/bin/bash
# Makes unpacked AARs usable by a plain Maven build:
#  - classes.jar (+ libs/*.jar) of main AARs  -> target/classes
#  - classes.jar of test-only AARs            -> target/test-classes
#  - app res + all AAR res                    -> aapt -> target/generated-sources/r/**/R.java
#                                                        target/resources.ap_
set -euo pipefail
T=$(cd "${1:-target}" && pwd)
B=${2:-$(dirname "$T")}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=it.mirko.sh_ort

X=$T/aars/x; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
resdirs=(); pkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$n
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qq -o "$aar" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d "$dest"
      done
      [ -d "$d/res" ] && python3 "$B/aar-res-fix.py" "$d/res" "$d/res-aapt1"
      touch "$d/.done"
    fi
    if [ $scope = main ] && [ -d "$d/res-aapt1" ] && [ -n "$(ls -A "$d/res-aapt1")" ]; then
      resdirs+=("$d/res-aapt1")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# ---- resources (skipped when resources.ap_ is newer than every input)
AP=$T/resources.ap_
if [ -f "$AP" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$B/aar-prep.sh" "$B/aar-res-fix.py" "$X" -maxdepth 1 -newer "$AP" -print -quit)" ] \
   && [ -z "$(find "$B/src/main/res" -newer "$AP" -print -quit)" ]; then
  echo "aar-prep: resources up to date"; exit 0
fi
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$B/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -S "$B/src/main/res")
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
[ -d "$B/src/main/assets" ] && args+=(-A "$B/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
args+=(--extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_")
echo "aapt ${args[*]}" > "$T/aapt-cmd.txt"
aapt "${args[@]}"
echo "aar-prep: ${#resdirs[@]} AAR res dirs, R for: $APP_PKG:$extra"
