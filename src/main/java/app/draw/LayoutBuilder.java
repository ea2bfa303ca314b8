package app.draw;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Makes the StaticLayout for a text block, with the line limit where the platform has one.
 */
public abstract class LayoutBuilder {

	public static StaticLayout build(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
			float spacingMult, float spacingAdd, boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth,
			int maxLines) {
		if (width < 0)
			width = 0;
		if (Build.VERSION.SDK_INT >= 23) {
			return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width).setAlignment(align)
					.setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad).setEllipsize(ellipsize)
					.setEllipsizedWidth(ellipsizedWidth).setMaxLines(maxLines).build();
		}
		return new StaticLayout(source, 0, source.length(), paint, width, align, spacingMult, spacingAdd, includePad,
				ellipsize, ellipsizedWidth);
	}
}
