/*
 * Jena-backed Role that stores id, label and description as string properties on the node, while
 * the URL is a resource property whose URI getUrl returns. The static factory wraps URI or blank
 * nodes and throws for literals. copy takes all four values from any Role implementation, which is
 * how RolesResource.setRoles turns a foreign Role into a RoleResource.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class RoleResource extends ProcessResourceImpl implements Role {

	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(final Node n, final EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new RoleResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to RoleResource"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		@Override
		public boolean canWrap(final Node node, final EnhGraph eg) {
			if (!(node.isURI()) && !(node.isBlank())) {
				return false;
			}
			return true;
		}

	};

	public RoleResource(final Node n, final EnhGraph eg) {
		super(n, eg);
	}

	public String getDescription() {
		return getStringProperty(LPASchema.jp06_description);
	}

	public void setDescription(final String description) {
		setStringProperty(LPASchema.jp06_description, description);
	}

	public String getLabel() {
		return getStringProperty(LPASchema.jp06_label);
	}

	public void setLabel(final String label) {
		setStringProperty(LPASchema.jp06_label, label);
	}

	public String getRoleId() {
		return getStringProperty(LPASchema.jp06_id);
	}

	public void setRoleId(final String roleId) {
		setStringProperty(LPASchema.jp06_id, roleId);
	}

	/**
	 * Returns the URI of the jp06_url resource object, not a string literal, matching setUrl,
	 * which stores it as a resource.
	 */
	public String getUrl() {
		return getResourcePropertyURI(LPASchema.jp06_url);
	}

	public void setUrl(final String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProcessResource> T copy(final T from) {
		// A source that is not a Role leaves this resource unchanged; either way this is returned,
		// cast to the caller's type.
		if (from instanceof Role) {
			final Role fromT = (Role) from;
			setUrl(fromT.getUrl());
			setDescription(fromT.getDescription());
			setLabel(fromT.getLabel());
			setRoleId(fromT.getRoleId());
		}

		return (T) this;
	}

}
