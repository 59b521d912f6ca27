/*
 * Models an OSLC Compact resource with an rdf about attribute, a dc title, and oslc elements for
 * short title, icon, icon alt label, icon title and small and large previews. The icon is a
 * reference representation rather than a plain URI string. Each preview is wrapped in a holder
 * that in turn carries one OslcPreview. OslcCoreUiPreviewRepresentation nests this class as its
 * Compact element.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
@Representation("Compact")
public class OslcCompact extends AuthoringRepresentationBase {
	
	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;
	
	@Element
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String title;
	
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public String shortTitle;

	/**
	 * The icon URI sits in the nested reference's rdf resource attribute, while iconAltLabel and
	 * iconTitle are separate plain strings.
	 */
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public OslcIconReferenceRepresentation icon;
	
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public String iconAltLabel;
	
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public String iconTitle;
	
	/**
	 * The small and large holders share one base class and differ only in their declared element
	 * name.
	 */
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public OslcSmallPreviewHolder smallPreview;
	
	@Element
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	public OslcLargePreviewHolder largePreview;

}
