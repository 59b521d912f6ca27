package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Abstract implementation for special image rendering.
 */
public abstract class SpriteImage extends DojoObject {

	protected static final String IMG_BACKGROUND_TEMPLATE = "url('${0}')"; //$NON-NLS-1$
	/**
	 * ${0} is the sprite URI; ${1} and ${2} are the x and y offsets in pixels. Subclasses may
	 * supply another template.
	 */
	private static final String IMG_SPRITE_BACKGROUND_TEMPLATE = "url('${0}') no-repeat ${1}px ${2}px"; //$NON-NLS-1$

	protected final ImageSource fImg;

	protected SpriteImage(ImageSource img) {
		this.fImg = img;
	}

	/**
	 * This will resolve image details, if possible - if this image is available thru a standalone URI, then this will pass no image info on.
	 * Otherwise it will trigger a lookup call to the sprite service, and return the details asynchronously to the
	 * {@link SpriteImageClient.IImageInfoCallback#onImageInfo(SpritedImageInfo)} method.
	 * 
	 * @return this instance.
	 */
	public SpriteImage fetch() {
		// The callback may run asynchronously, after fetch has returned.
		final SpriteImageClient.IImageInfoCallback callback = new SpriteImageClient.IImageInfoCallback() {
			@Override
			public void onImageInfo(SpritedImageInfo info) {
				onInfo(info);
			}
		};
		// A process attachment is looked up first. Only an image with neither an area id nor a
		// bundle goes straight to onInfo(null), synchronously, and renders as a standalone image.
		if (fImg.isProcessAttachment()) {
			SpriteImageClient.fgInstance.withProcessAttachmentImageInfo(fImg, callback);
		} else if (fImg.isBundleImage()) {
			SpriteImageClient.fgInstance.withBundleImageInfo(fImg, callback);
		} else {
			onInfo(null);
		}
		return this;
	}

	/**
	 * Subclasses should override this and render the image as they see fit (e.g. create DOM topology, register CSS rules, etc.).
	 * 
	 * @param info
	 *            the image info - if null, it is assumed that there's a single image here.
	 */
	protected abstract void onInfo(SpritedImageInfo info);	

	/**
	 * @return whether we're running in debug mode.
	 */
	protected static boolean isDebugMode() {
		return SpriteImageClient.isDebugMode();
	}

	protected String getImgSpriteBackgroundTemplate() {
		return IMG_SPRITE_BACKGROUND_TEMPLATE;
	}

}
