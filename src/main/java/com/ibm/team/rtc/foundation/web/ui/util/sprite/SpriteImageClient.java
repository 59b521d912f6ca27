/*
 * Finds where a requested image sits inside a sprite sheet built by the server. A caller asks
 * through the bundle or process-area entry point. That entry point builds a service path and a
 * cache key, then hands both to withImageInfo. withImageInfo answers at once if the fetch for that
 * path has already ended; otherwise it queues the callback and, for the first request on that path
 * only, loads the sprite description from the persistent cache or by an XHR GET. On success the
 * JSON is stored per context in fSprites and every queued callback gets its lookup result; on
 * failure every queued callback gets null.
 */
package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.rtc.foundation.web.InitializationDataTypes;
import com.ibm.team.rtc.foundation.web.util.Initialization;
import com.ibm.team.rtc.foundation.web.util.PersistentCache;

class SpriteImageClient extends DojoObject {

	/**
	 * Single shared instance; the constructor is private, so all callers share the same maps and
	 * sets.
	 */
	public static final SpriteImageClient fgInstance= new SpriteImageClient();
	
	/**
	 * Receives the image's place in a sprite, or null when the lookup or the fetch fails.
	 */
	public static interface IImageInfoCallback extends IJSFunction {
		public void onImageInfo(SpritedImageInfo info);
	}
	
	/**
	 * Holds one caller's image and callback while the fetch for its service path is pending.
	 */
	private static class ImageInfoRequest extends DojoObject {
		private final ImageSource fImageSource;
		private final IImageInfoCallback fCallback;
		
		ImageInfoRequest(ImageSource imageSource, IImageInfoCallback callback){
			fImageSource= imageSource;
			fCallback= callback;
		}
	}
	
	/**
	 * Substring searched for in the page URL to turn on the console messages in getInfoForUrl.
	 */
	private static final String SPRITES_DEBUG = "debugsprites=true";
	private static final String SPRITE_IMAGE_SERVICE = "com.ibm.team.rtc.common.internal.service.web.sprite.ISpriteImageService";
	
	/**
	 * Service paths whose fetch has started; entries are never removed, so each path is fetched at
	 * most once.
	 */
	private final JSSet fRequestsInProgress= new JSSet();
	/**
	 * Service paths whose fetch ended, by success or failure; later requests for them skip the
	 * queue and are answered synchronously.
	 */
	private final JSSet fRequestsFinished= new JSSet();
	
	/**
	 * Sprite records keyed by each context string listed in their contexts array; a later response
	 * naming the same context overwrites the earlier record.
	 */
	private final JSMap<ServerSpriteInfo> fSprites= new JSMap<ServerSpriteInfo>();
	/**
	 * Callbacks waiting for the response of each service path.
	 */
	private final JSMap<JSArray<ImageInfoRequest>> fOngoingRequests= new JSMap<JSArray<ImageInfoRequest>>();
	private final PersistentCache _cache= new PersistentCache(SpriteImageClient.class.getName(), 0, 30);
	
	private SpriteImageClient() {
	}
	
	public SpriteImageClient getInstance() {
		return fgInstance;
	}
	
	/**
	 * For bundle id "x" the service path is "/js/bundle?id=x", with the sprite initialization
	 * state as the cache key.
	 */
	public void withBundleImageInfo(final ImageSource imageSource, final IImageInfoCallback callback) {
		withImageInfo(getBundleJavaScriptURI(imageSource.getBundleId()), imageSource, callback, _getBundleCacheKey());
	}
	
	public void withProcessAttachmentImageInfo(final ImageSource imageSource, final IImageInfoCallback callback) {
		withImageInfo(getProjectAreaAttachmentJavaScriptURI(imageSource.getProcessAreaId()), imageSource, callback, _getProjectAreaCacheKey(imageSource.getProcessAreaId()));
	}

	/**
	 * Computed from the window URL on the first call only; later URL changes are not seen.
	 */
	private static Boolean fgCachedDebugMode= null;
	public static boolean isDebugMode() {
		if(fgCachedDebugMode == null) {
			fgCachedDebugMode= BrowserEnvironment.window.location.href.indexOf(SPRITES_DEBUG) >= 0;
		}
		return fgCachedDebugMode;
	}
	
	/**
	 * Size and offset of one image inside the sprite sheet, as sent in the server JSON.
	 */
	private static class ServerSpritedImageInfo {
		int w;
		int h;
		int x;
		int y;
	}
	
	/**
	 * One record of the server JSON: the contexts it serves, its images keyed by image path, and
	 * the sheet's path relative to the service URI.
	 */
	private static class ServerSpriteInfo {
		String[] contexts;
		JSMap<ServerSpritedImageInfo> images;
		String imagePath;
	}
	
	private void withImageInfo(final String servicePath, final ImageSource imageSource, final IImageInfoCallback callback, final String cacheKey) {
		if(fRequestsFinished.contains(servicePath)) {
			callback.onImageInfo(getInfoForUrl(imageSource));
			return;
		}
		
		JSArray<ImageInfoRequest> queuedRequests= fOngoingRequests.get(servicePath);
		if(queuedRequests == null) {
			queuedRequests= new JSArray<ImageInfoRequest>();
			fOngoingRequests.put(servicePath, queuedRequests);
		}
		// The request is queued before the in-progress check, so callers arriving while a fetch
		// runs are answered by that same fetch's handler.
		queuedRequests.push(new ImageInfoRequest(imageSource, callback));
		
		if(!fRequestsInProgress.contains(servicePath)) {
			fRequestsInProgress.add(servicePath);
			
			final Deferred.IDeferredHandler<JSError> errorHandler= new Deferred.IDeferredHandler<JSError>() {
				
				@Override
				public JSError handle(JSError error) {
					// Marking the path finished sends later calls straight to getInfoForUrl
					// instead of queueing.
					fRequestsFinished.add(servicePath);
					
					JSArray<ImageInfoRequest> queuedRequests= fOngoingRequests.get(servicePath);
					for(int i=0; i<queuedRequests.length; i++)
						queuedRequests.get(i).fCallback.onImageInfo(null);
					
					Console.log(error);
					return error;
				}
				
			};
			
			final Deferred.IDeferredHandler<String> successHandler= new Deferred.IDeferredHandler<String>() {
				
				@Override
				public String handle(String content) {
					fRequestsFinished.add(servicePath);
					
					if(cacheKey != null)
						_cache.putEntry(servicePath, cacheKey, content);
					
					JSMap<ServerSpriteInfo> bundleInfos= (JSMap<ServerSpriteInfo>) dojo.fromJson(content);
					for(String key : bundleInfos.keys()) {
						ServerSpriteInfo bundleInfo= bundleInfos.get(key);
						for(String context : bundleInfo.contexts) {
							fSprites.put(context, bundleInfo);
						}
					}
					
					// Callbacks run only after fSprites is filled, so each lookup sees the new
					// records.
					JSArray<ImageInfoRequest> queuedRequests= fOngoingRequests.get(servicePath);
					for(int i=0; i<queuedRequests.length; i++)
						queuedRequests.get(i).fCallback.onImageInfo(getInfoForUrl(queuedRequests.get(i).fImageSource));
					
					fOngoingRequests.remove(servicePath);
					
					return content;
				}
				
			};
			
			// A cache hit runs the success handler synchronously, so the queued callbacks fire
			// before withImageInfo returns.
			if (cacheKey != null) {
				final String data= (String) _cache.getEntry(servicePath, cacheKey); 
				if (data != null) {
					successHandler.handle(data);
					return;
				}
			}
			
			XhrArgs args= new XhrArgs();
			// For example: service prefix + service name + "/js/bundle?id=x" + "&c=" + key. The
			// path already carries "?", so the key is joined with "&".
			args.url= getServiceURI() + servicePath + (cacheKey != null ? "&c=" + cacheKey : "");
			args.handleAs= "text";
			Deferred<String> deferred = Xhr.xhrGet(args);
			deferred.addCallback(successHandler);
			deferred.addErrback(errorHandler);			
		}
	}

	/**
	 * Returns the sprite initialization state, or null when there is no such data; null turns off
	 * caching.
	 */
	private String _getBundleCacheKey() {
		InitializationDataTypes.SpriteWebInitializerData data = (InitializationDataTypes.SpriteWebInitializerData) Initialization.getData(InitializationDataTypes.SPRITE_INITIALIZATION_DATA);
		return data == null ? null : data.state;
	}

	/**
	 * Returns a key only when the initialization data names this same project area; any other area
	 * gets null and is fetched without caching.
	 */
	private String _getProjectAreaCacheKey(String projectArea) {
		InitializationDataTypes.ProjectAreaInitializationData data = (InitializationDataTypes.ProjectAreaInitializationData) Initialization.getData(InitializationDataTypes.PROJECT_AREA_INITIALIZATION_DATA);
		return data == null || !(data.projectArea.id == projectArea) ? null : data.projectArea.configurationStateId;
	}
	
	/**
	 * Scans fSprites for a context equal to the bundle id (bundle images) or the process area id
	 * (attachments). The first match decides the result: if the image path is listed there, the
	 * result is the sheet URI (service URI + imagePath) with the image's w, h, x and y; otherwise
	 * null.
	 */
	private SpritedImageInfo getInfoForUrl(ImageSource imageSource) {
		String bundleId= imageSource.getBundleId();
		String processAreaId= imageSource.getProcessAreaId();
		
		String imageUri= imageSource.getImagePath();
		for (String key : fSprites.keys()) {
			if (imageSource.isBundleImage() && key == bundleId || imageSource.isProcessAttachment() && key == processAreaId) {
				ServerSpriteInfo bundleInfo= fSprites.get(key);
				ServerSpritedImageInfo imageInfo= bundleInfo.images.get(imageUri);
				if (imageInfo != null) {
					return new SpritedImageInfo(getServiceURI() + bundleInfo.imagePath, 
							imageInfo.w, imageInfo.h, imageInfo.x, imageInfo.y);
				} else {
					if(isDebugMode()) {
						Console.info("SpriteImageClient: Unknown path " + imageUri + " inside context " + key);
					}
					return null;
				}
			}
		}
		
		if(isDebugMode()) {
			Console.info("SpriteImageClient: Unknown context: " + bundleId + " for imgUri: " + imageUri);
		}
		return null;
	}
	
	/**
	 * The id is concatenated as given, without encoding.
	 */
	private static String getBundleJavaScriptURI(final String bundleId) {
		return "/js/bundle?id=" + bundleId;
	}
	
	private static String getProjectAreaAttachmentJavaScriptURI(final String projectArea) {
		return "/js/processattachment?pa=" + projectArea;
	}

	private static String getServiceURI() {
		return TeamServerClient._getServicePrefix() + SPRITE_IMAGE_SERVICE;
	}
	
}
