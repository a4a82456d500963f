#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (their classes.jar onto the class path),
# then runs Debian's aapt over the app's resources and the AARs' to make R and target/potluck.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

args=() packages=()
for aar in $T/aars/main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # The me.dm7 R classes are part of the app's sources and keep their numbers (public.xml).
        case $package in me.dm7.*) ;; *) packages+=("$package") ;; esac
    fi
done

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I $FRAMEWORK -F $T/potluck.ap_ -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# Manifest.java is in the app's sources already.
rm -f $T/generated-sources/r/com/ss/tarang/potluck/Manifest.java
