/*
 * Describes the XML body of a compact rendering response for a process resource: a root element
 * with an rdf:about attribute, a dc:title element, small and large preview elements, and an icon
 * element. Each public field carries @Attribute or @Element plus @Namespace annotations that give
 * the XML name and namespace it is tied to. The two nested classes model the preview and icon
 * elements, each pointing to its target through an rdf:resource attribute. getContentType supplies
 * the media type for the response.
 */
package com.ibm.team.process.internal.authoring.jfs.compactrendering;

import com.ibm.team.process.internal.authoring.jfs.representations.Attribute;
import com.ibm.team.process.internal.authoring.jfs.representations.Element;
import com.ibm.team.process.internal.authoring.jfs.representations.Namespace;
import com.ibm.team.process.internal.authoring.jfs.representations.Representation;
import com.ibm.team.process.internal.authoring.jfs.representations.RepresentationBase;

/**
 * Representation for a Compact Rendering response for a Process resource
 * 
 */
@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
@Representation("CompactRendering")
public class CompactRenderingRepresentation extends RepresentationBase {

	/**
	 * With no name in the annotation, the attribute takes the field name, giving rdf:about, which
	 * identifies the resource being described.
	 */
	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;
	
	@Element
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String title;
	
	/**
	 * smallPreview and largePreview share the PreviewElement type and differ only in the element
	 * name set here.
	 */
	@Element("smallPreview")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public PreviewElement smallPreview;
	
	@Element("largePreview")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public PreviewElement largePreview;
	
	@Element("icon")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public IconElement icon;
	
	@Representation("icon")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public static class IconElement {
		
		/**
		 * The icon URI is written as the rdf:resource attribute of the icon element, not as
		 * element text.
		 */
		@Attribute("resource")
		@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
		public String iconUri;
	}

	@Representation("preview")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public static class PreviewElement {
		@Attribute("resource")
		@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
		public String previewUri;
		
		/**
		 * Width and height are kept as strings, so no numeric check or unit conversion is done on
		 * them.
		 */
		@Attribute("preferred_width")
		@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
		public String preferred_width;
		
		@Attribute("preferred_height")
		@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
		public String preferred_height;
	}

	@Override
	public String getContentType() {
		// Must stay equal to CompactRenderingUtil.COMPACT_RENDERING_CONTENT_TYPE, or responses
		// would carry a type that differs from the one isCompactRenderingRequest looks for in the
		// Accept header.
		return "application/x-jazz-compact-rendering";
	}
}
