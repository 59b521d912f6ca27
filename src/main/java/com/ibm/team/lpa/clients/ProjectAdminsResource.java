/*
 * Wraps an RDF node as a set of project administrators, each linked to it by the jp06_user
 * property in the node's Jena model. The static factory accepts only URI or blank nodes. getAdmins
 * reads the links back as ProjectAdmin objects, while setAdmins and copy add links taken from
 * another source.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ProjectAdminsResource extends ProcessResourceImpl implements ProjectAdmins {
	public static Implementation factory = new Implementation() {
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ProjectAdminsResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to ProjectAdminsResource");
			}
		}

		public boolean canWrap(Node node, EnhGraph eg) {
			return ((node.isURI() || node.isBlank()));
		}
	};


	public ProjectAdminsResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	public java.util.List<ProjectAdmin> getAdmins() {
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_user, ProjectAdmin.class);
	}
	public void setAdmins(java.util.List<ProjectAdmin> admins) {
		for (ProjectAdmin admin : admins) {
			// An admin of another implementation is first copied into a resource made by
			// createProjectAdmin, so that the linked node belongs to this process model.
			if (!(admin instanceof ProjectAdminResource)) {
				admin = getProcessModel().createProjectAdmin(null).copy(admin);
			}
			// Merges the admin's statements when they live in another model. Existing jp06_user
			// links are never removed, so setAdmins appends rather than replaces.
			if (!getModel().equals(admin.getModel()))
				getModel().add(admin.getModel());
			addProperty(LPASchema.jp06_user, admin);
		}
	}

	public <T extends ProcessResource> T copy(T from) {
		if (from instanceof ProjectAdmins) {
			ProjectAdmins fromT = (ProjectAdmins) from;
			setAdmins(fromT.getAdmins());
		}
		return (T) this;
	}
}
