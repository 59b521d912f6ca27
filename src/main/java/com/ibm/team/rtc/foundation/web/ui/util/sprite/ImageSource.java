package com.ibm.team.rtc.foundation.web.ui.util.sprite;

import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;

/**
 * An image source - from which this image got loaded from.
 */
public class ImageSource extends DojoObject {

	private static final String IMAGE_CONTENT_SERVICE = "com.ibm.team.workitem.common.internal.model.IImageContentService"; //$NON-NLS-1$
	private static final String PROCESS_ATTACHMENT_PREFIX = "processattachment/"; //$NON-NLS-1$
	private static final String BUNDLE_ENTRY_PREFIX = "bundleentry/"; //$NON-NLS-1$
	private static final String PLUGIN_PREFIX = "plugin/"; //$NON-NLS-1$
	private static final String TOP_LEFT = "tl"; //$NON-NLS-1$
	private static final String TOP_RIGHT = "tr"; //$NON-NLS-1$
	private static final String BOTTOM_LEFT = "bl"; //$NON-NLS-1$
	private static final String BOTTOM_RIGHT = "br"; //$NON-NLS-1$
	private static final String DIMMING = "dim"; //$NON-NLS-1$
	private static final char SLASH = '/';
	private static final String PARAMS_START = "?"; //$NON-NLS-1$
	private static final String PARAMS_SEP = "&"; //$NON-NLS-1$
	private static final String PARAM_INNER_SEP = "="; //$NON-NLS-1$

	/**
	 * This URI can be either a full fledged image URI or just an icon reference.
	 */
	private String fFallbackImgURI;
	private String fImgPath;

	private ImageSource fTopLeftOverlay = null;
	private ImageSource fTopRightOverlay = null;
	private ImageSource fBottomLeftOverlay = null;
	private ImageSource fBottomRightOverlay = null;
	private boolean fIsDimmed = false;
	private String fProcessAreaId = null;
	private String fBundleId;

	public static ImageSource fromBundleImage(String bundleId, String imgUri) {
		// Leading slash added when missing, so "icons/a.gif" becomes "/icons/a.gif" and later
		// joins as a path under the bundle.
		return new ImageSource(imgUri.indexOf(SLASH) != 0 ? (SLASH + imgUri) : imgUri, bundleId);
	}

	/**
	 * This will mark the ImageSource as having a fallback URI - it is up to the user whether to use it or ask the image sprite service for the URI.
	 */
	public static ImageSource fromIconUri(String iconUrl) {
		// Concatenation makes the argument a String before it is parsed as a full URI.
		return new ImageSource(iconUrl + "", null); //$NON-NLS-1$
	}

	/**
	 * A non-null bundleId means imgUri is a path inside that bundle. Otherwise imgUri is a full
	 * URI: it is kept as the fallback and parsed for bundle, path, overlays and dimming.
	 */
	private ImageSource(String imgUri, String bundleId) {
		if (bundleId != null) {
			this.fBundleId = bundleId;
			this.fImgPath = imgUri;
			fFallbackImgURI = null;
		} else {
			fFallbackImgURI = imgUri;
	
			int imgSvcIndex = imgUri.indexOf(IMAGE_CONTENT_SERVICE);
			
			if (imgSvcIndex >= 0) {
				// The prefix also takes the one separator character after the service name, so
				// overlay values from the query are rebuilt as full service URIs.
				final String imgSvcPrefix = imgUri.substring(0, imgSvcIndex + IMAGE_CONTENT_SERVICE.length() + 1);
				final String interestingPart = imgUri.substring(imgSvcIndex + IMAGE_CONTENT_SERVICE.length() + 1);
				final String base = removeParams(interestingPart);
				// Null when any parameter is malformed. Then no overlays, dimming, bundle or path
				// are set, and only the fallback URI remains. With no "?" the map is empty and
				// parsing goes on.
				final JSMap<String> params = extractParams(interestingPart);
				if (params != null) {
					if (params.get(TOP_LEFT) != null) {
						fTopLeftOverlay = new ImageSource(imgSvcPrefix + params.get(TOP_LEFT), null);
					}
					if (params.get(TOP_RIGHT) != null) {
						fTopRightOverlay = new ImageSource(imgSvcPrefix + params.get(TOP_RIGHT), null);
					}
					if (params.get(BOTTOM_LEFT) != null) {
						fBottomLeftOverlay = new ImageSource(imgSvcPrefix + params.get(BOTTOM_LEFT), null);
					}
					if (params.get(BOTTOM_RIGHT) != null) {
						fBottomRightOverlay = new ImageSource(imgSvcPrefix + params.get(BOTTOM_RIGHT), null);
					}
					if (params.get(DIMMING) != null) {
						fIsDimmed = params.get(DIMMING) == String.valueOf(true);
					}
					// "processattachment/_a1/icons/x.gif" gives area id "_a1" and path
					// "/icons/x.gif"; the path keeps its leading slash.
					if (base.indexOf(PROCESS_ATTACHMENT_PREFIX) == 0) {
						final String interestingPart2 = base.substring(PROCESS_ATTACHMENT_PREFIX.length());
						this.fProcessAreaId = interestingPart2.substring(0, interestingPart2.indexOf(SLASH));
						this.fImgPath = interestingPart2.substring(fProcessAreaId.length());
					} else if (base.indexOf(BUNDLE_ENTRY_PREFIX) == 0) {
						int idx = interestingPart.indexOf(SLASH, BUNDLE_ENTRY_PREFIX.length());
						this.fBundleId = interestingPart.substring(0, idx + 1);
						int dotIndex = fBundleId.indexOf("."); //$NON-NLS-1$
						if (dotIndex != -1) {
							fBundleId = fBundleId.substring(0, dotIndex);
						}
						this.fImgPath = interestingPart.substring(idx);
					} else if (base.indexOf(PLUGIN_PREFIX) == 0) {
						int idx = interestingPart.indexOf(SLASH, PLUGIN_PREFIX.length());
						this.fBundleId = interestingPart.substring(PLUGIN_PREFIX.length(), idx);
						this.fImgPath = interestingPart.substring(idx);
					} else {
						int idx = interestingPart.indexOf(SLASH);
						this.fBundleId = interestingPart.substring(0, idx);
						this.fImgPath = interestingPart.substring(idx);
					}
				}
			} else {
				// The prefix ends in a slash, so only whole first segments under the web root are
				// matched. A segment without a dot is not taken as a bundle and the URI stays
				// plain.
				final String webprefix = _createURL(Ajax.contextRoot(), "web/"); //$NON-NLS-1$
				if (imgUri.indexOf(webprefix) == 0) {
					int idx = imgUri.indexOf(SLASH, webprefix.length());
					String bdl = imgUri.substring(webprefix.length(), idx);
					if (bdl.indexOf('.') != -1) {
						this.fBundleId = bdl;
						this.fImgPath = imgUri.substring(idx);
					}
				}
			}
		}
	}

	/**
	 * @return whether this image is to be composed with the other images (or dimmed) or whether its image can be used solely.
	 */
	public boolean isComposedImage() {
		return fIsDimmed || fTopLeftOverlay != null || fTopRightOverlay != null || fBottomLeftOverlay != null || fBottomRightOverlay != null;
	}
	
	public ImageSource getTopLeftOverlay() {
		return fTopLeftOverlay;
	}

	public ImageSource getTopRightOverlay() {
		return fTopRightOverlay;
	}

	public ImageSource getBottomLeftOverlay() {
		return fBottomLeftOverlay;
	}

	public ImageSource getBottomRightOverlay() {
		return fBottomRightOverlay;
	}
	
	public boolean isDimmed() {
		return fIsDimmed;
	}

	/**
	 * Returns whether this image is a process attachment.
	 * 
	 * @return whether a process area id is known for this image
	 */
	public boolean isProcessAttachment() {
		if (fProcessAreaId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If this image refers to an attachment in process content of a process area then the id of this process area is supplied here.
	 * 
	 * @return the processAreaId
	 */
	public String getProcessAreaId() {
		return fProcessAreaId;
	}

	public String getBundleId() {
		return fBundleId;
	}

	public String getImagePath() {
		return fImgPath;
	}

	private String removeParams(String uri) {
		int paramIndex = uri.indexOf(PARAMS_START);
		if (paramIndex >= 0) {
			return uri.substring(0, paramIndex);
		}
		return uri;
	}

	/**
	 * Returns an empty map when there is no "?". Returns null when any parameter does not split
	 * into exactly two parts on "=", e.g. "a=b=c" or "a". A repeated key keeps its last value.
	 */
	private JSMap<String> extractParams(String uri) {
		final JSMap<String> result = new JSMap();
		int paramIndex = uri.indexOf(PARAMS_START);
		if (paramIndex >= 0) {
			String[] rawParams = JSStrings.split(uri.substring(paramIndex + 1), PARAMS_SEP);

			String[] paramArray = rawParams;
			int length = rawParams.length;
			for (int i = 0; i < length; i++) {
				String rawParam = paramArray[i];
				String[] parts = JSStrings.split(rawParam, PARAM_INNER_SEP);
				if (parts.length != 2) {
					return null;
				}
				result.put(parts[0], parts[1]);
			}

		}
		return result;
	}

	public boolean isBundleImage() {
		if (fBundleId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Built lazily and cached. Bundle "com.x", path "/icons/a.gif" and context root "/ccm" give
	 * "/ccm/web/com.x/icons/a.gif". Parsed URIs return their original text.
	 */
	public String toUri() {
		if (fFallbackImgURI == null && fBundleId != null && fImgPath != null) {
			fFallbackImgURI = _createURL(Ajax.contextRoot(), "web", fBundleId, fImgPath); //$NON-NLS-1$
		}
		return fFallbackImgURI;
	}

	/**
	 * Joins segments with exactly one slash and drops at most one leading slash per segment. Every
	 * segment must be non-empty, since charAt is read on each.
	 */
	private String _createURL(String... segments) {
		String result = segments[0];

		for (int i = 1; i < segments.length; i++) {
			String segment = segments[i];

			// Append a directory separator to the URL as needed
			if (result.charAt(result.length() - 1) != '/') {
				result += "/"; //$NON-NLS-1$
			}

			// If the segment has a leading slash, skip it
			int j = 0;
			if (segment.charAt(0) == '/') {
				j++;
			}
			result += segment.substring(j);
		}

		return result;
	}

	@Override
	public String toString() {
		return toUri();
	}

}
