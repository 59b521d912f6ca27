/*
 * Models an access control scheme as resource content known only by URI and label; its RDF form is
 * a bare resource with that URI and no properties.
 */
package com.ibm.team.lpa.resources;

import unnamed.Resource;

public class AccessControlScheme extends ResourceContent implements IAccessControlScheme {
	public AccessControlScheme(String uri, String label) {
		super(uri, label, null);
	}

	@Override
	public Resource getRdfResource() {
		Resource accessControlSchemeRes = createDefaultModel().createResource(getUri());
		return accessControlSchemeRes;
	}
}
