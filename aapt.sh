# Run by Maven: unpacks the AARs listed in target/d into target/classes and links all resources.
mkdir -p target/aar target/gen target/classes
S= P=
for f in $(sed -n 's/.*:aar=//p' target/d); do
  d=target/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S -A src/main/assets \
  --extra-packages "${P#:}" -J target/gen -F target/r.apk &&
  javac -nowarn -d target/classes $(find target/gen -name '*.java')
