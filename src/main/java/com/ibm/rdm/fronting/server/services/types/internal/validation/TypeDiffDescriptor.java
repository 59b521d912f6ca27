/*
 * Holds the before and after models of a type resource, together with its title, URIs and RDF
 * change list, for diff consumers. The title is HTML-escaped when read, and changes can be
 * filtered by the interface they implement.
 */
package com.ibm.rdm.fronting.server.services.types.internal.validation;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.diff.IRDFChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class TypeDiffDescriptor implements IResourceDiffDescriptor {

	private Model originalResource;
	private Model updatedResource;
	private String resourceTitle;
	private String resourceUri;
	private String resourceTypeUri;
	private List<IRDFChange> changes;

	public TypeDiffDescriptor(Model originalResource, Model updatedResource,
			String resourceTitle, String resourceUri, String resourceTypeUri,
			List<IRDFChange> changes) {
		this.originalResource = originalResource;
		this.updatedResource = updatedResource;
		this.resourceTitle = resourceTitle;
		this.resourceUri = resourceUri;
		this.resourceTypeUri = resourceTypeUri;
		this.changes = changes;
	}

	public String getResourceTitle() {
		// Escaping is applied on every read, so "A & B" comes back as "A &amp; B"; the stored
		// title stays raw.
		return StringEscapeUtils.escapeHtml4(resourceTitle);
	}

	public String getResourceUri() {
		return resourceUri;
	}

	@Override
	public String getResourceTypeUri() {
		return resourceTypeUri;
	}

	public Model getOriginalResource() {
		return originalResource;
	}

	public Model getUpdatedResource() {
		return updatedResource;
	}

	@Override
	public <T extends IRDFChange> List<T> getChanges(Class<T> changeType) {
		List<T> requiredChanges = new ArrayList<>();
		for (IRDFChange change : changes) {
			// Only interfaces declared directly on the change's concrete class are compared, so a
			// change that gets changeType through a superclass or a subinterface is not returned;
			// changeType must therefore be an interface.
			for (Class implementedInterface : change.getClass().getInterfaces()) {
				if (implementedInterface.equals(changeType)) {
					requiredChanges.add((T) change);
					break;
				}
			}
		}
		return requiredChanges;
	}

}
