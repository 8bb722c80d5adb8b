#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: AAR classes onto the class path, every AAR's
# resources and the app's through aapt2 into R classes and an APK that Robolectric reads, and the
# native libraries of libtorrent4j and Realm for the JVM. Usage: android.sh TARGET_DIR
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/android
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/flat" "$target/classes" "$target/test-classes" "$target/natives" "$target/generated-sources/r"

packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt2 crashes on this attribute of androidx.media's layout
      [ -f "$dir/res/layout/notification_media_cancel_action.xml" ] &&
        sed -i '/android:src=/d' "$dir/res/layout/notification_media_cancel_action.xml"
      aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
aapt2 link -I "$target/tools/android-all.jar" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors --warn-manifest-validation --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_" -A "$base/src/main/assets" \
  $(printf -- '-R %s ' "$work/flat"/*.zip) -R "$work/app.zip"
# The app's R stands in src/main/java, its ids pinned by res/values/public.xml
rm "$target/generated-sources/r/org/tormetia/wide/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.tormetia.wide
EOF

unzip -qjo "$target/tools/libtorrent4j-linux.jar" 'lib/x86_64/*' -d "$target/natives" || true
unzip -qjo "$target/tools/cinterop-jvm.jar" 'jni/linux/*' -d "$target/natives" || true
# Realm's Android classes load librealmc through the JVM flavour's loader when not on Android
unzip -qo "$target/tools/cinterop-jvm.jar" 'io/realm/kotlin/jvm/*' -d "$target/test-classes"
