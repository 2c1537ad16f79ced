#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. Explode every AAR that maven-dependency-plugin copied into target/aar-files/{main,test}
#     into target/aar/{main,test}/<groupId.artifactId>/.
#  2. Put the classes of each AAR (classes.jar and libs/*.jar) on the class path by unzipping
#     them into target/classes (compile-scope AARs) or target/test-classes (test-only AARs).
#     target/classes is on every compile and test class path Maven builds (javac, kotlinc,
#     surefire), so no class path surgery is needed. (kotlinc itself must then write elsewhere:
#     it does not see classes in its own destination directory; see the pom.)
#  3. Run aapt over the app's res/ plus every AAR's res/ (-S order = priority: app first),
#     linked against the framework-res.apk of Debian's android-framework-res (API 29):
#       -F target/android/resources.ap_   resources.arsc, compiled XML, manifest and
#                                         src/main/assets, for Robolectric (android_resource_apk)
#       -J target/generated-sources/r     R.java for the app package, for every extra app package
#                                         and for the package of every AAR (their classes.jar
#                                         hold no R classes but use them)
#
#  4. Compile those R.java files once (javac, only when resources changed) into target/r-classes
#     and copy them into target/classes: kotlinc and javac then read R as class files instead of
#     parsing ~40 big R.java files on every build.
#
#  Library folders (LIB_DIR: an AndroidManifest.xml with its package, and res/, as in an npm
#  package's android/src/main) join the AARs' resources and get their R too.
#
# Usage: android-res.sh BASEDIR TARGETDIR APP_PACKAGE EXTRA_APP_PACKAGES(:-separated) FRAMEWORK_RES_APK AAPT JAVA_HOME [LIB_DIR...]
set -euo pipefail

basedir=$1
target=$2
app_package=$3
extra_app_packages=$4
framework_res=$5
aapt=${6:-aapt}
java_home=${7:-}
javac=javac
[ -n "$java_home" ] && [ -x "$java_home/bin/javac" ] && javac="$java_home/bin/javac"

manifest="$basedir/src/main/AndroidManifest.xml"
app_res="$basedir/src/main/res"
app_assets="$basedir/src/main/assets"

command -v "$aapt" >/dev/null || { echo "android-res.sh: '$aapt' not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "android-res.sh: $framework_res not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# unzip if present, else the JDK's jar tool
extract() { # zip dest
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    unzip -q -o "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

# aapt2 (which built these AARs) accepts a framework attribute re-declared with a format inside
# <declare-styleable> (<attr format="float" name="android:alpha"/>, constraintlayout 2.x);
# aapt 1 rejects it ("Attribute android:alpha has already been defined"). Drop the format.
fix_res_for_aapt1() { # res_dir
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<attr format="[^"]*" name="android:([^"]+)"/<attr name="android:\1"/g' \
    -e 's/<attr name="android:([^"]+)" format="[^"]*"/<attr name="android:\1"/g'
}

explode_aars() { # scope classes_dir
  local scope=$1 classes=$2 aar name out jar
  mkdir -p "$target/aar/$scope" "$classes"
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$target/aar/$scope/$name"
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"
      extract "$aar" "$out"
      fix_res_for_aapt1 "$out/res"
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
  done
  return 0
}

explode_aars main "$target/classes"
explode_aars test "$target/test-classes"

# --- aapt -------------------------------------------------------------------------------
res_args=(-S "$app_res")
packages=()
IFS=: read -r -a extra <<< "$extra_app_packages"
packages+=("${extra[@]}")
for dir in "$target/aar/main"/*/ "${@:8}"; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(tr '\n\r\t' '   ' < "$dir/AndroidManifest.xml" | grep -oE '[[:space:]]package="[^"]+"' | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra_packages=$(printf '%s\n' "${packages[@]}" | grep -v -x "$app_package" | sort -u | paste -sd: -)

apk="$target/android/resources.ap_"
rdir="$target/generated-sources/r"
stamp="$target/android/inputs.txt"
mkdir -p "$target/android" "$rdir"

# skip aapt when nothing changed since the last run (second `mvn test` is faster)
inputs="$(printf '%s\n' "${res_args[@]}" "$extra_packages" "$app_package")"
rclasses="$target/r-classes"
if [ -f "$apk" ] && [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs" ] && [ -d "$rclasses" ] \
   && [ -z "$(find "$app_res" "$manifest" "$target/aar-files" $( [ -d "$app_assets" ] && echo "$app_assets") -newer "$apk" -print -quit)" ]; then
  cp -R "$rclasses/." "$target/classes/"
  echo "android-res.sh: resources up to date"
  exit 0
fi


rm -rf "$rdir" && mkdir -p "$rdir"
"$aapt" package -f -m \
  -M "$manifest" \
  "${res_args[@]}" \
  -I "$framework_res" \
  --auto-add-overlay \
  --extra-packages "$extra_packages" \
  -J "$rdir" \
  -F "$apk"
# assets go in with the JDK's jar tool, not aapt -A: aapt 1 refuses non-ASCII file names (the
# bundled PDFs have Chinese names), which Gradle's asset merge packages as they are
if [ -d "$app_assets" ]; then
  jar=jar
  [ -n "$java_home" ] && [ -x "$java_home/bin/jar" ] && jar="$java_home/bin/jar"
  "$jar" uMf "$apk" -C "$basedir/src/main" assets
fi
# aapt's R.java files are ~80% javadoc (one copy per package): drop it before compiling
find "$rdir" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +
rm -rf "$rclasses" && mkdir -p "$rclasses"
find "$rdir" -name R.java > "$target/android/r-sources.txt"
"$javac" -nowarn -source 8 -target 8 -Xlint:-options -encoding UTF-8 -d "$rclasses" @"$target/android/r-sources.txt"
cp -R "$rclasses/." "$target/classes/"
printf '%s' "$inputs" > "$stamp"
echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs, R for $app_package:$extra_packages"
