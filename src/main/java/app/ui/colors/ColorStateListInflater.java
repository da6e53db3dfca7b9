/*
 * Builds a ColorStateList from a "selector" XML resource. createColorStateList moves the parser to
 * the first start tag and passes it, along with an attribute view of the same parser, to
 * parseColorStateList. parseColorStateList walks the selector's direct "item" children. For each
 * item it resolves the color (following references to nested color state lists), scales the alpha
 * and records the item's other attributes as a state spec. Colors and specs are collected in
 * parallel growable arrays, then copied to exact-size arrays to build the list.
 */
package app.ui.colors;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListInflater {

	/**
	 * One reusable TypedValue per thread, so each item lookup avoids allocating; it is per thread
	 * because res.getValue overwrites it.
	 */
	public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

	public static ColorStateList parseColorStateList(Resources res, XmlPullParser parser, AttributeSet attrs,
			Resources.Theme theme) throws XmlPullParserException, IOException {

		int type;
		// Items must be direct children of the selector; the loop stops at the selector's own end
		// tag, where the depth falls below innerDepth, or at the end of the document.
		final int innerDepth = parser.getDepth() + 1;
		int depth;

		final String rootName = parser.getName();
		if (!rootName.equals("selector")) {
			throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + rootName);
		}

		// Both arrays start with room for 20 items and grow in step below.
		int[][] stateSpecList = new int[20][];
		int[] colorList = new int[20];
		int listSize = 0;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && ((depth = parser.getDepth()) >= innerDepth
				|| type != XmlPullParser.END_TAG)) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			// Start tags nested deeper than an item, or with another name, are skipped.
			if (depth <= innerDepth && parser.getName().equals("item")) {
				TypedArray a;
				if (theme == null) {
					//noinspection Recycle
					a = res.obtainAttributes(attrs, R.styleable.ColorStateListItem);
				} else {
					//noinspection Recycle
					a = theme.obtainStyledAttributes(attrs, R.styleable.ColorStateListItem, 0, 0);
				}

				final int colorRes = a.getResourceId(R.styleable.ColorStateListItem_android_color, -1);
				int baseColor = Color.MAGENTA;
				boolean colorResolved = false;
				if (colorRes != -1) {
					TypedValue value = typedValueCache.get();
					if (value == null) {
						value = new TypedValue();
						typedValueCache.set(value);
					}
					// Passing true resolves references, so value.type describes the final value
					// rather than the reference.
					res.getValue(colorRes, value, true);

					// a reference that is not a plain color value is read as a nested color state list
					if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
						// If the nested list cannot be loaded, the exception is swallowed and
						// colorResolved stays false, so a.getColor below supplies the color or the
						// magenta default.
						try {
							// Only the nested list's default color is kept; its state-specific
							// colors are dropped.
							baseColor = createColorStateList(res, res.getXml(colorRes), theme).getDefaultColor();
							colorResolved = true;
						} catch (final Exception e) {
							// fall back to the plain color below
						}
					}
				}
				if (!colorResolved) {
					baseColor = a.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
				}

				float alphaMod = 1.0f;
				// The platform android:alpha wins over the library alpha when both are present.
				if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
					alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
				} else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
					alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
				}

				a.recycle();

				int attributeCount = attrs.getAttributeCount();
				int[] stateSet = new int[attributeCount];
				int index = 0;

				for (int i = 0; i < attributeCount; i++) {
					final int attrNameResource = attrs.getAttributeNameResource(i);

					// Every attribute other than color and the two alphas counts as a state: true
					// stores the attribute id, false stores its negation, so state_pressed="false"
					// matches only when not pressed.
					if (attrNameResource != android.R.attr.color && attrNameResource != android.R.attr.alpha
							&& attrNameResource != R.attr.alpha) {
						final boolean stateValue = attrs.getAttributeBooleanValue(i, false);
						stateSet[index++] = stateValue ? attrNameResource : -attrNameResource;
					}
				}

				// Skipped color and alpha attributes leave unused slots at the end, so the array
				// is cut to the index entries actually filled.
				stateSet = StateSet.trimStateSet(stateSet, index);

				final int modColor = modulateColorAlpha(baseColor, alphaMod);

				// Growth happens only when full; starting at 20, the 21st item grows the array to
				// 40.
				if (listSize + 1 > colorList.length) {
					int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
					System.arraycopy(colorList, 0, grownColors, 0, listSize);
					colorList = grownColors;
				}
				colorList[listSize] = modColor;
				if (listSize + 1 > stateSpecList.length) {
					int[][] grownStateSpecs = new int[listSize <= 4 ? 8 : listSize * 2][];
					System.arraycopy(stateSpecList, 0, grownStateSpecs, 0, listSize);
					stateSpecList = grownStateSpecs;
				}
				stateSpecList[listSize] = stateSet;
				listSize++;
			}
		}

		// Exact-size copies; a selector with no items yields an empty list.
		int[] colors = new int[listSize];
		int[][] stateSpecs = new int[listSize][];
		System.arraycopy(colorList, 0, colors, 0, listSize);
		System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
		return new ColorStateList(stateSpecs, colors);
	}

	public static ColorStateList createColorStateList(Resources res, XmlPullParser parser, Resources.Theme theme)
			throws XmlPullParserException, IOException {
		int type;

		final AttributeSet attrs = Xml.asAttributeSet(parser);
		// Skips the prolog, whitespace and comments before the root element.
		while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			// skip to the first start tag
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		return parseColorStateList(res, parser, attrs, theme);
	}

	/**
	 * Multiplies only the alpha byte and keeps RGB; for example, 0x80FF0000 with 0.5 gives
	 * round(128 × 0.5) = 64, so the result is 0x40FF0000. A factor of exactly 1 returns the color
	 * unchanged.
	 */
	private static int modulateColorAlpha(int color, float alphaMod) {
		if (alphaMod == 1.0f) {
			return color;
		}
		final int alpha = Math.round(Color.alpha(color) * alphaMod);
		return alpha << 24 | (0x00FFFFFF & color);
	}

}
