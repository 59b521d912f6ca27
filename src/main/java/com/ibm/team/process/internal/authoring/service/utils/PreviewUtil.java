/*
 * Fills compact preview data for a resource in either of two formats, and detects from a request's
 * Accept headers which format a client wants. Callers can test the request with
 * isOslcCompactRequest or isCompactRenderingRequest. They then pass the matching representation to
 * fillPreviewRepresentation, which dispatches on its runtime type to the compact rendering filler
 * or the OSLC Core UI preview filler. Both fillers derive their preview links from the same base
 * URI by adding query parameters for the preview kind and the language.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.service.representations.CompactRenderingRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OslcCompact;
import com.ibm.team.process.internal.authoring.service.representations.OslcCoreUiPreviewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OslcDocumentReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OslcIconReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OslcLargePreviewHolder;
import com.ibm.team.process.internal.authoring.service.representations.OslcPreview;
import com.ibm.team.process.internal.authoring.service.representations.OslcSmallPreviewHolder;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class PreviewUtil {
    /**
     * Values of the preview query parameter placed into the generated preview links.
     */
    public static final String SMALL_PREVIEW = "smallPreview"; //$NON-NLS-1$
    public static final String LARGE_PREVIEW = "largePreview"; //$NON-NLS-1$
    
    // This enum dictates which specific preview is being requested.
    public static enum PreviewSize {
        /**
         * Names the two preview kinds; the fill methods shown here do not read this enum.
         */
        AUTHORING_SMALL_PREVIEW, AUTHORING_LARGE_PREVIEW
    }
    
    /**
     * Media types searched for inside Accept header values to decide which rendering a caller
     * asked for.
     */
    public static final String COMPACT_RENDERING_CONTENT_TYPE = "application/x-jazz-compact-rendering"; //$NON-NLS-1$
    
    public static final String OSCL_COMPACT_CONTENT_TYPE = "application/x-oslc-compact+xml";  //$NON-NLS-1$
    
    public static final String CONTENT_TYPE_KEY = "Content-Type"; //$NON-NLS-1$
    
	public static void fillCompactRenderingRepresentation(CompactRenderingRepresentation representation, 
            String about, String title, String previewUriBase, String iconUrl, String language) {
		
		// Add the similar data that both tailored and OSLC representations require.
		representation.about = about;
		representation.title = title;
    	CompactRenderingRepresentation.IconElement iconElement = new CompactRenderingRepresentation.IconElement();
    	iconElement.iconUri = iconUrl;    	
    	// A base that already has a query string gets '&' before the new parameters, otherwise
    	// '?'. Example: base 'res?id=1' with language 'en' gives
    	// 'res?id=1&preview=smallPreview&lang=en', and base 'res' gives
    	// 'res?preview=smallPreview&lang=en'.
    	boolean hasParameter = previewUriBase.indexOf('?') != -1;
    	
        CompactRenderingRepresentation.PreviewElement smallPreviewElement = new CompactRenderingRepresentation.PreviewElement();
        smallPreviewElement.previewUri = previewUriBase + (hasParameter ? '&' : '?') + "preview=" + SMALL_PREVIEW; //$NON-NLS-1$
        smallPreviewElement.previewUri += "&lang=" + language;
        CompactRenderingRepresentation.PreviewElement largePreviewElement = new CompactRenderingRepresentation.PreviewElement();
        largePreviewElement.previewUri = previewUriBase + (hasParameter ? '&' : '?') + "preview=" + LARGE_PREVIEW; //$NON-NLS-1$
        largePreviewElement.previewUri += "&lang=" + language;
        
        representation.icon = iconElement;
        representation.smallPreview = smallPreviewElement;
        representation.largePreview = largePreviewElement;
        
        // Hard-coded non-zero default widths and heights.
        representation.smallPreview.preferred_width = "600"; //$NON-NLS-1$
        // Sizes here are plain numbers, while the OSLC form below writes the same dimensions with
        // a px suffix.
        representation.smallPreview.preferred_height = "500"; //$NON-NLS-1$
        representation.largePreview.preferred_width = "800"; //$NON-NLS-1$
        representation.largePreview.preferred_height = "800"; //$NON-NLS-1$
	}
    
    public static void fillOslcCoreUiPreviewRepresentation(OslcCoreUiPreviewRepresentation representation, 
    		String about, String title, String previewUriBase, String iconUrl, String language) {
        
		StringBuilder builder = new StringBuilder(previewUriBase);
		
		if (previewUriBase.indexOf('?') != -1) {
			// There is at least one existing parameter.
			builder.append('&');
		} else {
			// No existing parameters.
			builder.append('?');
		}

        builder.append("lang=").append(language); //$NON-NLS-1$
        builder.append('&');        
        builder.append("preview="); //$NON-NLS-1$

        // Unlike the compact rendering links, lang comes before preview here, so the prefix ends
        // with 'preview=' and only needs the preview kind appended. For example, base 'res' with
        // 'en' gives the prefix 'res?lang=en&preview='.
        String previewUrlPrefix = builder.toString();
        
        representation.compact = new OslcCompact();    
        representation.compact.about = about;
        representation.compact.title = title;
        representation.compact.icon = new OslcIconReferenceRepresentation();
        representation.compact.icon.resource = iconUrl;
        
        representation.compact.smallPreview = new OslcSmallPreviewHolder();
        representation.compact.smallPreview.preview = new OslcPreview();
        representation.compact.smallPreview.preview.document = new OslcDocumentReferenceRepresentation();
        representation.compact.smallPreview.preview.document.resource = previewUrlPrefix + SMALL_PREVIEW;
        // Same 600 by 500 hint as the compact rendering small preview, expressed in CSS pixel
        // units.
        representation.compact.smallPreview.preview.hintHeight = "500px";
        representation.compact.smallPreview.preview.hintWidth = "600px";
        
        representation.compact.largePreview = new OslcLargePreviewHolder();
        representation.compact.largePreview.preview = new OslcPreview();
        representation.compact.largePreview.preview.document = new OslcDocumentReferenceRepresentation();
        // The large preview also refers to the small preview document.
        representation.compact.largePreview.preview.document.resource = previewUrlPrefix + SMALL_PREVIEW;
        representation.compact.largePreview.preview.hintHeight = "800px";
        representation.compact.largePreview.preview.hintWidth = "800px";
    }
    
    /**
     * The OSLC type is checked first; a representation of neither type is left unchanged.
     */
    public static void fillPreviewRepresentation(AbstractRepresentation representation, 
            String about, String title, String previewUriBase, String iconUrl, String language) {
        
        if (representation instanceof OslcCoreUiPreviewRepresentation) {
            fillOslcCoreUiPreviewRepresentation((OslcCoreUiPreviewRepresentation) representation, about, title, previewUriBase, iconUrl, language);
        } else if (representation instanceof CompactRenderingRepresentation) {            
            fillCompactRenderingRepresentation((CompactRenderingRepresentation) representation, about, title, previewUriBase, iconUrl, language);
        }
    }

	public static boolean isOslcCompactRequest(HttpServletRequest request) {
		return isRequestForContentType(request, OSCL_COMPACT_CONTENT_TYPE);
	}

	/**
	 * Checks every Accept header value, not just the first, and matches by substring, so a value
	 * like 'text/html, application/x-oslc-compact+xml;q=0.9' still counts. Returns false when no
	 * Accept value contains the type.
	 */
	private static boolean isRequestForContentType(HttpServletRequest request, String contentType) {
		Enumeration<?> headers = request.getHeaders("Accept");  //$NON-NLS-1$
		while(headers.hasMoreElements()) {
			String header = (String) headers.nextElement();
			if (header.contains(contentType)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isCompactRenderingRequest(HttpServletRequest request) {
		return isRequestForContentType(request, COMPACT_RENDERING_CONTENT_TYPE);
	}
}
