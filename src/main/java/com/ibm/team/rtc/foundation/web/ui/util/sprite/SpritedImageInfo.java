/*
 * Immutable value for one image inside a sprite sheet: the sheet's URI, the image's width and
 * height, and its x and y offset within the sheet, as built by SpriteImageClient.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.lang.DojoObject;

public class SpritedImageInfo extends DojoObject {

	private final String fSpriteUri;
	private final int fWidth;
	private final int fHeight;
	private final int fDeltaX;
	private final int fDeltaY;
	
	public SpritedImageInfo(final String spriteUri, final int w, final int h, final int dx, final int dy) {
		fSpriteUri= spriteUri;
		fWidth= w;
		fHeight= h;
		fDeltaX= dx;
		fDeltaY= dy;
	}

	public String getSpriteUri(){
		return fSpriteUri;
	}
	
	public int getWidth() {
		return fWidth;
	}
	
	public int getHeight() {
		return fHeight;
	}
	
	public int getDeltaX() {
		return fDeltaX;
	}
	
	public int getDeltaY() {
		return fDeltaY;
	}
	
}
