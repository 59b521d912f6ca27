/*
 * Holds one OSLC preview: a document reference plus hintWidth, hintHeight and initialHeight, all
 * as elements in the oslc namespace. The three sizes are plain Strings, so nothing here checks
 * their units or format.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="oslc", uri="http://open-services.net/ns/core#")
@Representation("Preview")
public class OslcPreview extends AuthoringRepresentationBase {
	
	@Namespace(prefix="oslc", uri="http://open-services.net/ns/core#")
	@Element
	public OslcDocumentReferenceRepresentation document;
	
	@Namespace(prefix="oslc", uri="http://open-services.net/ns/core#")
	@Element
	public String hintWidth;
	
	@Namespace(prefix="oslc", uri="http://open-services.net/ns/core#")
	@Element
	public String hintHeight;
	
	@Namespace(prefix="oslc", uri="http://open-services.net/ns/core#")
	@Element
	public String initialHeight;
}
