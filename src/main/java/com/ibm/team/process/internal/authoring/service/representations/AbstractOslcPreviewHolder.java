/*
 * Shared base of the small and large OSLC preview holders. It carries one nested OslcPreview,
 * declared as an element named Preview in the oslc namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class AbstractOslcPreviewHolder extends AuthoringRepresentationBase {

	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	@Element("Preview")
	public OslcPreview preview;
	
}
