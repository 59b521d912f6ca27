/*
 * Jena-backed implementation of ProjectAdmin that stores the admin URL as a resource property. The
 * static factory lets Jena wrap URI or blank nodes as this class, and copy takes only the URL from
 * another ProjectAdmin.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ProjectAdminResource extends ProcessResourceImpl implements
		ProjectAdmin {
	/**
	 * This field is used at runtime to create instances of the Java
	 * interface type <b>ProjectAdmin</b>
	 */
	public static Implementation factory = new Implementation() {

		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ProjectAdminResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node "
						+ n.toString() + " to ProjectAdminResource");
			}
		}

		// Literal nodes are refused, so wrap throws a RuntimeException for them.
		public boolean canWrap(Node node, EnhGraph eg) {
			// Accept any node which is a URI or a blank node
			if (node.isURI() || node.isBlank()) {
				return true;
			} else {
				return false;
			}
		}
	};

	public ProjectAdminResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	@Override
	public String getUrl() {
		// The URL is kept as a resource, and its URI is what gets returned.
		return getResourcePropertyURI(LPASchema.jp06_url);
	}

	public void setUrl(String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		if (from instanceof ProjectAdmin) {
			ProjectAdmin fromT = (ProjectAdmin) from;
			this.setUrl(fromT.getUrl());
		}
		return (T) this;
	}

}
