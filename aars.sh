#!/usr/bin/env bash
# Run by the pom (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs
# that copy-dependencies left in target/aar, puts their classes in target/classes (test-scope ones
# in target/test-classes), and links the app's resources with theirs through Debian's aapt:
# R classes in target/generated-sources/r and the resource table in target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar/unpacked generated-sources/r
mkdir -p aar/unpacked generated-sources/r classes test-classes
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=classes
    case "$aar" in aar/test/*) classes=test-classes ;; *)
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
