#!/bin/bash
# Unpacks the aars onto the classpath (SmartRefreshLayout remapped to androidx), makes R with Debian's aapt,
# and writes the view bindings. Skipped when nothing it reads has changed.
set -e
cd "$(dirname "$0")/.."
T=target A=target/aar G=target/generated-sources/app
mkdir -p $G $T/classes $T/test-classes $T/tmp
[ -f $T/res.stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build $T/aars -newer $T/res.stamp)" ] && exit 0
rm -rf $A $G && mkdir -p $A $G
cat > $T/rules.txt <<R
rule android.support.annotation.** androidx.annotation.@1
rule android.support.design.widget.AppBarLayout* com.google.android.material.appbar.AppBarLayout@1
rule android.support.design.widget.CoordinatorLayout androidx.coordinatorlayout.widget.CoordinatorLayout
rule android.support.v4.content.ContextCompat androidx.core.content.ContextCompat
rule android.support.v4.view.NestedScrolling* androidx.core.view.NestedScrolling@1
rule android.support.v4.view.ScrollingView androidx.core.view.ScrollingView
rule android.support.v4.view.ViewCompat androidx.core.view.ViewCompat
rule android.support.v4.view.ViewPager androidx.viewpager.widget.ViewPager
rule android.support.v4.view.animation.* androidx.interpolator.view.animation.@1
rule android.support.v4.widget.NestedScrollView androidx.core.widget.NestedScrollView
rule android.support.v7.widget.RecyclerView androidx.recyclerview.widget.RecyclerView
R
S= P=com.game.base
for f in $T/aars/*.aar $T/test-aars/*.aar; do
  d=$A/$(basename $f .aar) out=$T/classes
  [[ $f == */test-aars/* ]] && out=$T/test-classes
  unzip -qo $f -d $d
  if [[ $d == */refresh-* ]]; then
    java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process $T/rules.txt $d/classes.jar $d/x.jar && mv $d/x.jar $d/classes.jar
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*.MF'; done
  [ -d $d/res ] || continue
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $S -J $G --custom-package com.game.box --extra-packages $P -F $T/app.ap_
python3 build/bindings.py src/main/res $G
touch $T/res.stamp
