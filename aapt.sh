# Run by Maven from target/: unpacks the support library AARs (their classes onto the class path),
# then has aapt make R for the app and each library package, and res.apk for Robolectric.
set -e
rm -rf aar-x gen
mkdir -p aar-x gen classes
res=""
packages=""
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -J gen -F res.apk
javac -nowarn -source 8 -target 8 -d classes $(find gen -name R.java)
