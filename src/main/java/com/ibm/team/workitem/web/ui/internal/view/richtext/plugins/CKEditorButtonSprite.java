package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.ibm.team.rtc.foundation.web.ui.util.sprite.CSSSpriteImage;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Sprite for a CKEditor toolbar button icon that also carries the CSS class name the icon is drawn
 * under.
 */
public class CKEditorButtonSprite extends CSSSpriteImage{
	
	private String _className;
	
	/**
	 * @param className the CSS class name of the button icon
	 * @param img The image for the sprite
	 */
	public CKEditorButtonSprite(String className, ImageSource img) {
		super(img);
		this._className = className;
	}


	/**
	 * The class name is stored exactly as passed in; any escaping is up to the caller.
	 */
	public String getCSSClassName() {
		return this._className;
	}
	

	@Override
	protected String getImgSpriteBackgroundTemplate() {
		// we force the background to be applied via CSS even if using inline styles
		return super.getImgSpriteBackgroundTemplate() + " !important";
	}
}
