/*
 * Supplies an inline-block span styled from sprite info, or from the plain image and its measured
 * size when no sprite exists. getDomNode creates the span lazily and onInfo delivers the info, in
 * either order. updateDomNode styles the span only once both have happened, so whichever comes
 * second applies the styling.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.NLS;

/**
 * Provides a dom node, sprite applied.
 */
public class DomNodeSpriteImage extends SpriteImage {

	protected static final String PIXELS = "px";

	protected HTMLElement fDomNode = null;

	private SpritedImageInfo fInfo = null;

	/**
	 * Kept apart from fInfo because null info is a valid answer meaning no sprite, and it must
	 * still trigger styling.
	 */
	private boolean fInfoAvailable;

	/**
	 * The sprited image based on the give image source.
	 * 
	 * @param img
	 */
	public DomNodeSpriteImage(ImageSource img) {
		super(img);
	}

	@Overload
	public HTMLElement getDomNode() {
		// Passes undefined for every argument, so dojo.create makes a span that is not placed
		// anywhere.
		return getDomNode(/*attrs*/JSConstants.VOID, /*refNode*/(HTMLElement)JSConstants.VOID, /*position*/(dojo.Position)JSConstants.VOID);
	}

	/**
	 * Only the first call creates the span; later calls return it and ignore their arguments.
	 */
	public HTMLElement getDomNode(Object attrs, HTMLElement refNode, dojo.Position position) {
		if (fDomNode == null) {
			fDomNode = (HTMLElement) dojo.create(HTMLTags.SPAN, attrs, refNode, position);
			fDomNode.style.display = "inline-block";
			updateDomNode();
		}
		return fDomNode;
	}

	@Override
	protected void onInfo(SpritedImageInfo info) {
		fInfo = info;
		fInfoAvailable = true;
		updateDomNode();
	}

	private void updateDomNode() {
		if (!fInfoAvailable || fDomNode==null) {
			return;
		}

		resolveSpriteDomNode(fImg, fInfo, fDomNode);
	}

	protected void resolveSpriteDomNode(final ImageSource imgSource, SpritedImageInfo info, final HTMLElement targetDomNode) {
		// Without sprite info the background is set right away, and the size is filled in later
		// once the image has been measured.
		if (info == null) {
			if (isDebugMode()) {
				targetDomNode.style.background = "orange";
				Console.log("No sprite found: " + imgSource.toUri());
			} else {
				targetDomNode.style.background = NLS.bind("url('${0}')", imgSource.toUri());
			}

			ImageSizeProvider.fgInstance.withImgSize(imgSource.toUri(), new ImageSizeProvider.IImgSizeCallback() {
				@Override
				public void onImgSize(ImageSizeProvider.ImageSize size) {
					onDomNodeSize(targetDomNode, size.w, size.h);
				}
			});
		} else {
			onDomNodeSize(targetDomNode, info.getWidth(), info.getHeight());

			if (isDebugMode()) {
				targetDomNode.style.background = "green";
			} else {
				// Offsets are negated, e.g. offsets of 16 and 32 are passed as -16 and -32.
				targetDomNode.style.background = NLS.bind(getImgSpriteBackgroundTemplate(), info.getSpriteUri(), 
						-info.getDeltaX(), -info.getDeltaY());
			}
		}
	}
	
	@Override
	public DomNodeSpriteImage fetch(){
		return (DomNodeSpriteImage) super.fetch();
	}
	
	/**
	 * hook method to add extra sizing properties to the sprited dom node
	 * 
	 * @param targetDomNode
	 * @param width
	 * @param height
	 */
	protected void onDomNodeSize(HTMLElement targetDomNode, int width, int height) {
		// Subclasses may override this to add sizing; e.g. 16 by 24 gives a width of 16px and a
		// height of 24px.
		targetDomNode.style.width = width + PIXELS;
		targetDomNode.style.height = height + PIXELS;

	}
}
