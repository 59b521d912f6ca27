/*
 * Measures an image's natural width and height by loading it into an img element, and caches the
 * result by URI in the single shared instance. withImgSize answers from the cache at once or, on a
 * miss, calls back after the image's load event.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;

class ImageSizeProvider extends DojoObject {

	public static class ImageSize {
		int w;
		int h;
		
		ImageSize(int w, int h) {
			
		}
	}
	
	public interface IImgSizeCallback extends IJSFunction {
		
		void onImgSize(ImageSize size);
	}
	
	public static ImageSizeProvider fgInstance = new ImageSizeProvider();
	
	/**
	 * Only images that have finished loading are cached; requests for a URI that is still loading
	 * each start their own load.
	 */
	private JSMap<ImageSize> fMeasuredImgs = new JSMap<ImageSize>();
	
	private ImageSizeProvider() {
	}
	
	
	public void withImgSize(String imgUri, final IImgSizeCallback callback) {
		
		if (fMeasuredImgs.contains(imgUri)) {
			ImageSize imgSize = fMeasuredImgs.get(imgUri);
			callback.onImgSize(imgSize);
			return;
		}
		
		// The element is not attached to the page; it serves only to load the image and read its
		// size.
		final HTMLImageElement img = (HTMLImageElement) dojo.create(HTMLTags.IMG,new HTMLImageElement.HTMLImageElementAttrs());

		final String uri = imgUri;
		
		// Holds the handle so the handler, which exists before dojo.connect returns, can
		// disconnect itself after the first load.
		final ScopeVariable<ConnectHandle> connectHandle = new ScopeVariable<ConnectHandle>(null);
		connectHandle.value = dojo.connect(img, EventType.LOAD, new IEventHandler<Event>() {
			public void handle(Event event) {
				ImageSize imgSize = new ImageSize(JSNumbers.parseInt(img.width), JSNumbers.parseInt(img.height));
				fMeasuredImgs.put(uri, imgSize);
				callback.onImgSize(imgSize);
				dojo.disconnect(connectHandle.value);
			}
		});
		// Setting src after connecting means the load event can't fire before the handler is
		// attached; if the image never loads, the callback is never called.
		img.src = imgUri;
	}

}
