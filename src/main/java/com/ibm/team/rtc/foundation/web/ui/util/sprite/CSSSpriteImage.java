/*
 * Turns an image source into a CSS class whose stylesheet rule sizes an element and paints its
 * background, either from a sprite's offsets or from the plain image. getCSSClassName numbers each
 * image path, or its URI when there is no path, through a static map shared by all instances.
 * onInfo inserts the rule for that class once, measuring the image first when no sprite info is
 * given.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.web.ui.util.NativeStyleSheetManager;

public class CSSSpriteImage extends SpriteImage {

	
	 
	private static final String SPRITE_CLASS_NAME_PREFIX="sprite-image-";
	private static final String RULE_BODY_TEMPLATE="width:${0}px; height:${1}px; background:${2};";

	/**
	 * Last id handed out; ids start at 1 and grow by one for each new key.
	 */
	private static int fLastClassNameId=0;
	
	private static final JSMap<Integer> fClassNames = new JSMap<Integer>();
	/**
	 * Class names whose rule has been inserted or is waiting on a size measurement, so each rule
	 * is inserted once.
	 */
	private final static JSSet fAddedStyles = new JSSet();
	
	public CSSSpriteImage(ImageSource img) {
		super(img);
	}
	
	public String getCSSClassName(){
		return SPRITE_CLASS_NAME_PREFIX+getImgId();
	}
	
	@Override
	protected void onInfo(final SpritedImageInfo info) {
		
		String className = getCSSClassName();
		
		if(fAddedStyles.contains(className))
			return;
		
		// Recorded before the asynchronous size lookup, so a repeat call while measuring returns
		// early instead of queuing a second rule.
		fAddedStyles.add(className);
		
		final String selector = "."+className;			
		
		// Null info means no sprite: the rule uses the image's own URI and natural size once it
		// has been measured.
		if (info == null) {
			
			ImageSizeProvider.fgInstance.withImgSize(fImg.toUri(), new ImageSizeProvider.IImgSizeCallback() {
				
				@Override
				public void onImgSize(ImageSizeProvider.ImageSize size) {
					
					NativeStyleSheetManager.insertRule(selector, getRuleBody(fImg.toUri(), size.w, size.h,null,null));
					
				}
			});
		}else{
			NativeStyleSheetManager.insertRule(selector, getRuleBodyWithInfo(info));
		}
		
	}

	/**
	 * 
	 * the content of the css rule for this sprite image based on the given sprite image info
	 * 
	 * @param info
	 *        sprite image info
	 *        
	 * @return
	 *        content of the css rule. (already resolved css template string)
	 */
	public String getRuleBodyWithInfo(SpritedImageInfo info) {
		return getRuleBody(info.getSpriteUri(), info.getWidth(), info.getHeight(), info.getDeltaX(), info.getDeltaY());
	}

	@Override
	public CSSSpriteImage fetch(){
		return (CSSSpriteImage) super.fetch();
	}
	
	/**
	 * The same key always maps to the same id, e.g. the first two distinct paths get 1 and 2. A
	 * null key still takes a new id but isn't stored, so each call then returns a different
	 * number.
	 */
	private int getImgId() {
		
		String cacheKey = fImg.getImagePath()!=null ? fImg.getImagePath() : fImg.toUri();
		
		if (fClassNames.contains(cacheKey)) {
			return fClassNames.get(cacheKey);
		}
		
		fLastClassNameId++;
		if (cacheKey!=null) {
			fClassNames.put(cacheKey, fLastClassNameId);
		}

		return fLastClassNameId;
	} 

	/**
	 * Offsets are negated for the background position, e.g. dx 16 and dy 32 are passed as -16 and
	 * -32. In debug mode the background is green when sprited and orange when not. An unsprited 16
	 * by 16 image a.png gives "width:16px; height:16px; background:url('a.png');".
	 */
	private String getRuleBody(String imgURI, int w,int h,Integer dx,Integer dy) {
		String background;
		if (isDebugMode()) {
			if (dx!=null && dy!=null) {
				background = "green";
			} else {
				background = "orange";
			}
		} else {
			if (dx!=null && dy!=null) {
				background = NLS.bind(getImgSpriteBackgroundTemplate(), imgURI, -dx, -dy);
			} else {
				/* sprited style is not available */
				background = NLS.bind("url('${0}')", imgURI);
			}
		}
		return NLS.bind(RULE_BODY_TEMPLATE, w, h, background);
	}

}
