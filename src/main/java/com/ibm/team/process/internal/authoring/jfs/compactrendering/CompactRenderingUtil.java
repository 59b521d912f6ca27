package com.ibm.team.process.internal.authoring.jfs.compactrendering;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/** 
 * Utility class for producing and working with compact rendering representations
 * 
 */
@SuppressWarnings("nls")
public class CompactRenderingUtil {

	/**
	 * Sizes a preview request can ask for. getPreviewSize maps the suffixes below onto these
	 * values.
	 */
	public static enum PreviewSize {SMALL_PREVIEW, LARGE_PREVIEW}
	
	/**
	 * These serve both as path suffixes of the preview URIs and as the strings getPreviewSize
	 * accepts.
	 */
	public static final String SMALL_PREVIEW = "smallPreview";
	public static final String LARGE_PREVIEW = "largePreview";
	
	public static final String COMPACT_RENDERING_CONTENT_TYPE = "application/x-jazz-compact-rendering";
	public static final String CONTENT_TYPE_KEY = "Content-Type";
	
	
	/**
	 * Factory method for creating a compact rendering representation
	 * @param about the object that the compact rendering representation is describing
	 * @param title the title of the compact rendering representation
	 * @param previewUriBase link to the base preview URI (small/large will be appended)
	 * @param iconUrl link to the icon
	 * @return the compact rendering representation
	 */
	public static CompactRenderingRepresentation createCompactRenderingRepresentation(String about, String title, String previewUriBase, String iconUrl) {
		// No argument is checked. Each null field is carried into the representation as is.
		CompactRenderingRepresentation rep = new CompactRenderingRepresentation();
		
		String smallPreviewUri;
		String largePreviewUri;
		
		rep.about = about;
		rep.title = title;
		
		CompactRenderingRepresentation.IconElement iconElement = new CompactRenderingRepresentation.IconElement();
		iconElement.iconUri = iconUrl;
		
		CompactRenderingRepresentation.PreviewElement smallPreviewElement = new CompactRenderingRepresentation.PreviewElement();
		// For a base ending in "/item", the previews become ".../item/smallPreview" and
		// ".../item/largePreview".
		smallPreviewUri = previewUriBase + "/" + SMALL_PREVIEW;
		smallPreviewElement.previewUri = smallPreviewUri;
		
		CompactRenderingRepresentation.PreviewElement largePreviewElement = new CompactRenderingRepresentation.PreviewElement();
		largePreviewUri = previewUriBase + "/" + LARGE_PREVIEW;
		largePreviewElement.previewUri = largePreviewUri;
		
		rep.icon = iconElement;
		rep.smallPreview = smallPreviewElement;
		rep.largePreview = largePreviewElement;
		
		return rep;
	}
	
	/** 
	 * @param req the HTTP request to check
	 * @return whether the request is one to ask for compact rendering
	 */
	public static boolean isCompactRenderingRequest(HttpRequest req) {
		String accept = null;
        // Only the first Accept header is read. A missing header means false.
        Header acceptHeader = req.getFirstHeader("Accept");
        if (acceptHeader != null) {
            accept = acceptHeader.getValue();
        }
        	
        // Substring match, so an Accept value listing several types or carrying parameters still
        // counts.
        if (accept != null && accept.contains(COMPACT_RENDERING_CONTENT_TYPE)) {
        	return true;
        } else {
        	return false;
        }
	}

	/** 
	 * @param req the HTTP request to check
	 * @return whether the request is one to ask for compact rendering
	 */
	public static boolean isCompactRenderingRequest(HttpServletRequest req) {
		// Servlet variant: getHeader returns the first Accept value or null, and the same
		// substring test applies.
		String accept = req.getHeader("Accept"); //$NON-NLS-1$
        	
        if (accept != null && accept.contains(COMPACT_RENDERING_CONTENT_TYPE)) {
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * Translates from identifier of a preview size used in a REST API call
	 * to the corresponding preview size enum value.
	 * 
	 * @param size either "smallPreview" or "largePreview"
	 * @return PreviewSize corresponding to the string (small preview is
	 *  returned by default if the API parameter could not be decoded
	 */
	public static PreviewSize getPreviewSize(String size)
	{
		// Exact, case-sensitive match. Null, "smallPreview" and any other value fall back to the
		// small preview.
		if (LARGE_PREVIEW.equals(size))
		{
			return PreviewSize.LARGE_PREVIEW;
		}
		return PreviewSize.SMALL_PREVIEW;
	}
}
