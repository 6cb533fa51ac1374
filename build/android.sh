#!/usr/bin/env bash
# Android steps that Maven has no plugin for: run from the project root by pom.xml (generate-sources).
#  1. the AARs are unpacked; their classes.jar (and libs/*.jar) go into target/classes;
#  2. Debian's aapt compiles src/main/res with every AAR's res/ into R.java (final ids) and a resource apk;
#  3. Robolectric's test_config.properties points at that apk, the manifest and the assets;
#  4. gcc builds the native libraries' stand-ins.
set -euo pipefail
framework=$1
top=$(pwd)
target=${2:-$top/target}
aars=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# each AAR, copied by maven-dependency-plugin in the repository layout, is unpacked once beside itself
while IFS= read -r aar; do
  [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done < <(find -L "$aars" -name '*.aar')

resdirs=() packages=()
while IFS= read -r dir; do
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find -L "$aars" -name AndroidManifest.xml -printf '%h\n' | sort)
rm -rf "$target/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${resdirs[@]}" \
  -A "$top/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.eldatia.activity
PROPS

# 4. the native libraries' stand-ins (stubs/native/<name>.c -> lib<name>.so on java.library.path)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
for c in "$top"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$(basename "$c" .c).so" "$c"
done
