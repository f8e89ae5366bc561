package com.calterix.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies bundled font files to views by alias, loading each file from assets at most once per
 * process.
 */
public class FontUtils {

	/**
	 * This creates an alias between a font name and the actual filename. each
	 * font can later be referenced by the alias.
	 */
	private static Map<String, String> fontMap = new HashMap<String, String>();

	// Now fill in the font to filename mapping table
	static {
		// Fill in all the fonts

		fontMap.put("BoldItalic", "fonts/Raleway-BoldItalic.ttf");
		// These short aliases point at the same files as the Raleway-BoldItalic and
		// Raleway-LightItalic entries below, so both names load the same font.
		fontMap.put("LightItalic", "fonts/Raleway-LightItalic.ttf");

		fontMap.put("BebasNeue-Bold", "fonts/BebasNeue Bold.ttf");
		fontMap.put("BebasNeue-Book", "fonts/BebasNeue Book.ttf");
		fontMap.put("BebasNeue-Light", "fonts/BebasNeue Light.ttf");
		fontMap.put("BebasNeue-Regular", "fonts/BebasNeue Regular.ttf");
		fontMap.put("BebasNeue-Thin", "fonts/BebasNeue Thin.ttf");
        // Raleway fonts

        fontMap.put("Raleway-Black", "fonts/Raleway-Black.ttf");
        fontMap.put("Raleway-BlackItalic", "fonts/Raleway-BlackItalic.ttf");
        fontMap.put("Raleway-Bold", "fonts/Raleway-Bold.ttf");
        fontMap.put("Raleway-BoldItalic", "fonts/Raleway-BoldItalic.ttf");
        fontMap.put("Raleway-ExtraBold", "fonts/Raleway-ExtraBold.ttf");
        fontMap.put("Raleway-ExtraBoldItalic", "fonts/Raleway-ExtraBoldItalic.ttf");
        fontMap.put("Raleway-ExtraLight", "fonts/Raleway-ExtraLight.ttf");
        fontMap.put("Raleway-ExtraLightItalic", "fonts/Raleway-ExtraLightItalic.ttf");
        fontMap.put("Raleway-Italic", "fonts/Raleway-Italic.ttf");
        fontMap.put("Raleway-Light", "fonts/Raleway-Light.ttf");
        fontMap.put("Raleway-LightItalic", "fonts/Raleway-LightItalic.ttf");
        fontMap.put("Raleway-Medium", "fonts/Raleway-Medium.ttf");
        fontMap.put("Raleway-MediumItalic", "fonts/Raleway-MediumItalic.ttf");
        fontMap.put("Raleway-Regular", "fonts/Raleway-Regular.ttf");
        fontMap.put("Raleway-SemiBoldItalic", "fonts/Raleway-SemiBoldItalic.ttf");
        fontMap.put("Raleway-SemiBold", "fonts/Raleway-SemiBold.ttf");
        fontMap.put("Raleway-Thin", "fonts/Raleway-Thin.ttf");
        fontMap.put("Raleway-ThinItalic", "fonts/Raleway-ThinItalic.ttf");





    }

	/**
	 * the contract. Having this interface removes all the potential of having
	 * typos when choosing a typeface for a view.
	 */
	public interface FontTypes {
		String BLACK = "Black";
		String BLACKITALIC = "BlackItalic";
		String BOLD = "Bold";
		String BOLDCONDENSED = "BoldCondensed";
		String BOLDCONDENSEDITALIC = "BoldCondensedItalic";
		String BOLDITALIC = "BoldItalic";
		String CONDENSED = "Condensed";
		String CONDENSEDITALIC = "CondensedItalic";
		String ITALIC = "Italic";
		String LIGHT = "Light";
		String LIGHTITALIC = "LightItalic";
		String MEDIUM = "Medium";
		String MEDIUMITALIC = "MediumItalic";
		String REGULAR = "Regular";
		String THIN = "Thin";
		String THINITALIC = "ThinItalic";
        String TITLE = "AMGaea";
        String BEBASNEUE_BOLD = "BebasNeue-Bold";
        String BEBASNEUE_BOOK	= "BebasNeue-Book";
        String BEBASNEUE_LIGHT = "BebasNeue-Light";
        String BEBASNEUE_REGULAR = "BebasNeue-Regular";
        String BEBASNEUE_THIN = "BebasNeue-Thin";

        String ORIENTA = "Orienta";
        String RALEWAY_BLACK = "Raleway-Black";
        String RALEWAY_BLACKITALIC	= "Raleway-BlackItalic";
        String RALEWAY_BOLD = "Raleway-Bold";
        String RALEWAY_BOLDITALIC = "Raleway-BoldItalic";
        String RALEWAY_EXTRABOLD = "Raleway-ExtraBold";
        String RALEWAY_EXTRABOLDITALIC = "Raleway-ExtraBoldItalic";
        String RALEWAY_EXTRALIGHT = "Raleway-ExtraLight";
        String RALEWAY_EXTRALIGHTITALIC = "Raleway-ExtraLightItalic";
        String RALEWAY_HEAVY = "Raleway-Heavy";
        String RALEWAY_ITALIC = "Raleway-Italic";
        String RALEWAY_LIGHT = "Raleway-Light";
        String RALEWAY_LIGHTITALIC = "Raleway-LightItalic";
        String RALEWAY_MEDIUM = "Raleway-Medium";
        String RALEWAY_MEDIUMITALIC = "Raleway-MediumItalic";
        String RALEWAY_REGULAR = "Raleway-Regular";
        String RALEWAY_SEMIBOLD = "Raleway-SemiBold";
        String RALEWAY_SEMIBOLDITALIC = "Raleway-SemiBoldItalic";
        String RALEWAY_THIN = "Raleway-Thin";
        String RALEWAY_THINITALIC = "Raleway-ThinItalic";



	}

	/**
	 * cache of loaded typefaces, keyed by font alias
	 */
	private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * gets a typeface but caches it so that resources aren't spent going to
	 * disk for everything
	 */
	private static Typeface getRobotoTypeface(Context c, String fontName) {
		// fontName should be a key of fontMap. An alias with no entry here has no file to load, so
		// it gets the default typeface.
		String fontFileName = fontMap.get(fontName);
		if (fontFileName == null)
			return Typeface.DEFAULT;

		// this is in here so that we only make one Tface for each font, then
		// reuse it
		if (!typefaceCache.containsKey(fontName)) {
			// The Typeface is keyed by alias, not by file. Two aliases that share a file each get
			// their own cached instance.
			typefaceCache.put(fontName, Typeface.createFromAsset(c.getAssets(),
					fontFileName));
		}

		// Every later call with the same alias returns the same Typeface object, with no further
		// asset reads.
		return typefaceCache.get(fontName);
	}

	/**
	 * Picks the bold italic font for bold typefaces and the light font
	 * otherwise.
	 */
	private static Typeface getRobotoTypeface(Context c, Typeface typeface) {
		// This defaults to Light. It stays Light for a null typeface or any style other than BOLD
		// or BOLD_ITALIC. Light has no fontMap entry, so that case gets the default typeface.
		String fontName = FontTypes.LIGHT;

		if (typeface == null) {
			// we'll just leave it as light
		} else if (typeface.getStyle() == Typeface.BOLD_ITALIC) {
			fontName = FontTypes.BOLDITALIC;
		} else if (typeface.getStyle() == Typeface.BOLD) {
			fontName = FontTypes.BOLDITALIC;
		}

		return getRobotoTypeface(c, fontName);
	}

	/**
	 * 
	 * @param c
	 *            the current Contexts
	 * @param v
	 *            the view that needs modification, and all its subviews
	 * @param fontName
	 *            the name of the font. This should correspond to something in
	 *            fontMap; other names get the default typeface.
	 */
	public static void setRobotoFont(Context c, View v, String fontName) {
		// Only leaf TextViews get the font. A ViewGroup never has a typeface set itself, and only
		// its descendants are visited, to any depth.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				setRobotoFont(c, g.getChildAt(i), fontName);
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// All TextViews given the same alias share one cached Typeface instance.
			tv.setTypeface(getRobotoTypeface(c, fontName));
		}
	}
}
