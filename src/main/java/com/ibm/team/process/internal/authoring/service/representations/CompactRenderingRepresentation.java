/*
 * Describes a compact rendering under a presentation namespace: an rdf about attribute, a dc
 * title, small and large previews, and an icon. The two nested static classes describe the preview
 * and icon elements. Each carries its target URI as an rdf resource attribute, and the preview
 * also adds preferred width and height attributes. getContentType reports a fixed content type for
 * this representation.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
@Representation("CompactRendering")
public class CompactRenderingRepresentation extends AbstractRepresentation {
	
	// about
	@Attribute
    @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;
	
	// title
    @Element
    @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
    public String title;
    
	// smallPreview
	@Element("smallPreview")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public PreviewElement smallPreview;
	
	// largePreview
	@Element("largePreview")
	@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public PreviewElement largePreview;

	// icon 
    @Element("icon")
    @Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
    public IconElement icon;

    
    /**
     * Shared by both the smallPreview and largePreview fields, which each declare their own
     * element name. The preferred width and height are plain Strings, so their format is not
     * checked here.
     */
    @Representation("preview")
    @Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
	public static class PreviewElement {
    	
		// resource
		@Attribute("resource")
	    @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	    public String previewUri;
		
		// preferred_width
		@Attribute("preferred_width")
		@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
		public String preferred_width;
		
		// preferred_height
		@Attribute("preferred_height")
		@Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
		public String preferred_height;
    	
    }
    
    /**
     * Holds only the icon URI, which is the Java field iconUri but is annotated with the attribute
     * name resource.
     */
    @Representation("icon")
    @Namespace(prefix = "pres", uri = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/")
    public static class IconElement {
    	
		// resource
		@Attribute("resource")
	    @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	    public String iconUri;

    }
    
    
    /**
     * Overrides the inherited content type with a fixed compact-rendering media type string.
     */
    @Override
    public String getContentType() {
    	return "application/x-jazz-compact-rendering";
    }

}
