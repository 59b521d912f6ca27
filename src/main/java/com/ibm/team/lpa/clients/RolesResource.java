/*
 * Jena-backed Roles list whose entries are the objects of the jp06_role property on this node. The
 * factory wraps URI or blank nodes only. setRoles and copy add roles from any implementation,
 * converting foreign ones to RoleResource and merging their models into this one.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class RolesResource extends ProcessResourceImpl implements Roles {

	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(final Node n, final EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new RolesResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to RolesResource"); //$NON-NLS-1$ //$NON-NLS-2$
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

	public RolesResource(final Node n, final EnhGraph eg) {
		super(n, eg);
	}

	public List<Role> getRoles() {
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_role, Role.class);
	}

	public void setRoles(final List<Role> roles) {
		for (Role role : roles) {
			if (!(role instanceof RoleResource)) {
				// createRole(null).copy(role) copies id, label, description and URL into a new
				// RoleResource.
				role = getProcessModel().createRole(null).copy(role);
			}
			// Statements from a role's separate model are added here so its properties sit
			// alongside the new link; existing jp06_role values are kept.
			if (!getModel().equals(role.getModel())) {
				getModel().add(role.getModel());
			}
			addProperty(LPASchema.jp06_role, role);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProcessResource> T copy(final T from) {
		if (from instanceof Roles) {
			final Roles fromT = (Roles) from;
			setRoles(fromT.getRoles());
		}

		return (T) this;
	}

}
