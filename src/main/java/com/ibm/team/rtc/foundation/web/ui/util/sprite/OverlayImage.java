/*
 * Draws a base icon with up to four corner overlay icons and optional dimming by layering DOM
 * nodes. The target node is made relatively positioned, the base image is rendered into an inner
 * inline-block span that alone carries the reduced opacity, and each non-null overlay node is
 * absolutely pinned to one corner of the target. fetch also fetches the overlay images, and sizing
 * then forces this image's node to the reported size.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.NLS;

/**
 * An overlay image that composes multiple icons to one image.
 */
public class OverlayImage extends DomNodeSpriteImage {

	private static final double DIM_OPACITY = 0.5;
	private static final String ALPHA_FILTER_TEMPLATE = "alpha(opacity=${0})"; //$NON-NLS-1$

	private final DomNodeSpriteImage fTopLeft;
	private final DomNodeSpriteImage fTopRight;
	private final DomNodeSpriteImage fBottomLeft;
	private final DomNodeSpriteImage fBottomRight;
	private final boolean fDimming;

	public OverlayImage(ImageSource base, DomNodeSpriteImage topLeft, DomNodeSpriteImage topRight, DomNodeSpriteImage bottomLeft,
			DomNodeSpriteImage bottomRight, boolean dimming) {
		super(base);
		this.fTopLeft = topLeft;
		this.fTopRight = topRight;
		this.fBottomLeft = bottomLeft;
		this.fBottomRight = bottomRight;
		this.fDimming = dimming;
	}

	@Override
	protected void resolveSpriteDomNode(ImageSource imgUri, SpritedImageInfo info, HTMLElement targetDomNode) {
		// this is the layered view in which this will be displayed in the DOM.
		final HTMLElement baseDomNode = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs());
		baseDomNode.style.display = "inline-block"; //$NON-NLS-1$
		// Relative positioning makes the target the containing block for the absolutely positioned
		// overlays, so their zero offsets land on its corners.
		targetDomNode.style.position = "relative"; //$NON-NLS-1$
		if (fDimming) {
			// The filter form takes opacity on a 0 to 100 scale, so 0.5 is scaled to 50; the two
			// properties below take the 0 to 1 value directly.
			baseDomNode.style.filter = NLS.bind(ALPHA_FILTER_TEMPLATE, DIM_OPACITY * 100);
			Properties.setProperty(baseDomNode.style, "mozOpacity", String.valueOf(DIM_OPACITY)); //$NON-NLS-1$
			Properties.setProperty(baseDomNode.style, "opacity", String.valueOf(DIM_OPACITY)); //$NON-NLS-1$
		}
		dojo.place(baseDomNode, targetDomNode);
		// Each flag pair pins one corner, e.g. top and left set both offsets to 0 for the top-left
		// overlay.
		placeOverlay(fTopLeft, true, false, false, true, targetDomNode);
		placeOverlay(fTopRight, true, true, false, false, targetDomNode);
		placeOverlay(fBottomLeft, false, false, true, true, targetDomNode);
		placeOverlay(fBottomRight, false, true, true, false, targetDomNode);

		// The base image goes into the inner span, not the target, so dimming never reaches the
		// overlays, which are siblings of that span.
		super.resolveSpriteDomNode(imgUri, info, baseDomNode);
	}
	
	/**
	 * A null source means no overlay in that corner and leaves the target unchanged.
	 */
	private void placeOverlay(DomNodeSpriteImage source, boolean top, boolean right, boolean bottom, boolean left, HTMLElement target) {
		if (source != null) {
			final HTMLElement node = source.getDomNode();
			node.style.position = "absolute"; //$NON-NLS-1$
			if (top) {
				node.style.top = String.valueOf(0);
			}
			if (right) {
				node.style.right = String.valueOf(0);
			}
			if (bottom) {
				node.style.bottom = String.valueOf(0);
			}
			if (left) {
				node.style.left = String.valueOf(0);
			}
			dojo.place(node, target);
		}
	}

	@Override
	public DomNodeSpriteImage fetch() {
		// make sure to also fetch these images - otherwise they won't show
		if (fTopLeft != null) {
			// Without these fetches the overlay nodes would be placed but never resolved.
			fTopLeft.fetch();
		}
		if (fTopRight != null) {
			fTopRight.fetch();
		}
		if (fBottomLeft != null) {
			fBottomLeft.fetch();
		}
		if (fBottomRight != null) {
			fBottomRight.fetch();
		}
		return super.fetch();
	}
	
	@Override
	protected void onDomNodeSize(HTMLElement targetDomNode, int width, int height) {
		super.onDomNodeSize(targetDomNode, width, height);
		// Force the span for the overlay image to the given size
		fDomNode.style.width = width + "px";  //$NON-NLS-1$
		fDomNode.style.height = height + "px"; //$NON-NLS-1$
	}

}
