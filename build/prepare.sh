#!/bin/bash
# Puts the Support Library AARs' classes on the class path and makes R and the resource APK with aapt.
# Usage: build/prepare.sh <build dir>   (the pom calls it after copying the AARs into <build dir>/aars)
set -e
out=$1
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  case $(basename "$dir") in
    # androidx.test comes with Robolectric: test class path only
    androidx.*) dest=$out/test-classes; test=1 ;;
    *) dest=$out/classes; test= ;;
  esac
  if [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
    touch "$dir/.unpacked"
  fi
  if [ -z "$test" ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:it.evrelio.lib:it.evrelio.callmanager:it.evrelio.resources")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=it.evrelio.paginebianche
PROPS
