package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.rtc.foundation.web.ui.util.NativeStyleSheetManager;

/**
 * Add static CSS rules that put images as backgrounds for nested elements. E.g.
 * (offsets are from the original image resource):
 * 
 * <style> .icon-1 { width:16px; height:16px; background:url('icons.gif') no-repeat
 * -30px -16px; } </style>
 */
public class SpriteCSSManager extends DojoObject {

	/**
	 * Single shared instance, so class names and inserted rules are unique per page.
	 */
	public final static SpriteCSSManager fgInstance = new SpriteCSSManager();

	// The last id handed out for a CSS class name.
	private int fLastClassNameId = 0;
	private JSMap<Integer> fClassNames = new JSMap();

	private JSSet fAddedStyles = new JSSet();

	private SpriteCSSManager() {
		// use fgInstance
	}

	/**
	 * Get a class name that can be used in DOM topology to render the image.
	 * 
	 * @param imgUri
	 *            the image's URI.
	 * @return the class name.
	 */
	public String getCSSClassName(String imgUri) {
		return "sprite-image-helper-" + getImgId(imgUri); //$NON-NLS-1$
	}

	/**
	 * Ids start at 1 and never change for a URI, so the first URI seen always maps to
	 * "sprite-image-helper-1".
	 */
	private int getImgId(String imgUri) {
		if (fClassNames.contains(imgUri)) {
			return fClassNames.get(imgUri);
		} else {
			fClassNames.put(imgUri, ++fLastClassNameId);
			return fLastClassNameId;
		}
	}

	public void addCSSRule(final String imgUri, final SpritedImageInfo info) {
		final String className = getCSSClassName(imgUri);
		if (fAddedStyles.contains(className)) {
			return;
		}
		// Marked before the possibly asynchronous size lookup, so repeat calls while it is pending
		// insert no second rule.
		fAddedStyles.add(className);
		final String selector = "." + className; //$NON-NLS-1$
		if (info == null) {
			// We got a standalone image without the sprite service being there.
			ImageSizeProvider.fgInstance.withImgSize(imgUri, new ImageSizeProvider.IImgSizeCallback() {
				@Override
				public void onImgSize(ImageSizeProvider.ImageSize size) {
					NativeStyleSheetManager.insertRule(selector, getRuleBody(imgUri, size.w, size.h, null, null));
				}
			});
		} else {
			NativeStyleSheetManager.insertRule(selector, getRuleBody(info.getSpriteUri(), info.getWidth(), info.getHeight(), info.getDeltaX(), info.getDeltaY()));
		}
	}

	/**
	 * Sprite offsets are negated to shift the sheet so the sub-image shows in the box: dx 30, dy
	 * 16 give "-30px -16px". The position is written only when both offsets are present.
	 */
	private String getRuleBody(String imgUri, int w, int h, Integer dx, Integer dy) {
		String result = "width:" + w + "px; height:" + h + "px; background:url('" + imgUri + "') no-repeat"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if(dx != null && dy != null) {
			result += " " + -dx.intValue() + "px " + -dy.intValue() + "px"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		result += ";"; //$NON-NLS-1$
		return result;
	}

}
