/*
 * A Jena-backed Member. The member URL, user URL and role-assignment editor URL are stored as
 * resource properties. Role URIs are also recorded in a Java list in the order and number they
 * were added, because RDF statements form a set and would merge duplicates. The factory wraps URI
 * and blank nodes only. copy transfers all four values from any Member.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.ArrayList;
import java.util.List;

public class MemberResource extends ProcessResourceImpl implements Member {

	/**
	 * Accepts URI and blank nodes. Any other node makes wrap throw.
	 */
	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new MemberResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node "
						+ n.toString() + " to MemberResource");
			}
		}

		@Override
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) {
				return true;
			} else {
				return false;
			}
		}
	};

	public MemberResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	@Override
	public String getRoleAssignmentsEditorUrl() {
		return getResourcePropertyURI(LPASchema.jp06_roleAssignmentsEditorUrl);
	}

	public void setRoleAssignmentsEditorUrl(String roleAssignmentsEditorUrl) {
		setResourceProperty(LPASchema.jp06_roleAssignmentsEditorUrl, roleAssignmentsEditorUrl);
	}

	// Role URIs in the order and multiplicity in which they were added
	private List<String> rolesInOriginalCardinality = new ArrayList<String>();

	@Override
	public Resource addProperty(Property p, RDFNode o) {
		// The property is compared by identity with the schema constant. Only values that are Role
		// instances are recorded. For example, adding the same role twice gives two list entries,
		// while the graph holds one statement.
		if (LPASchema.jp06_roleUrl == p && o instanceof Role) {
			rolesInOriginalCardinality.add(((Resource) o).getURI());
		}
		return super.addProperty(p, o);
	};

	@Override
	public List<String> getRoles() {
		// Returns the live list itself. It holds only roles added through this object, not roles
		// already in the graph when the node was wrapped.
		return rolesInOriginalCardinality;
	}

	public void setRoles(List<String> roles) {
		removeAll(LPASchema.jp06_roleUrl);
		for (String role : roles) {
			// The Role made from each URI passes through the addProperty override above, which
			// records it in the list.
			addProperty(LPASchema.jp06_roleUrl, getProcessModel().createRole(role));
		}
	}

	@Override
	public String getUrl() {
		return getResourcePropertyURI(LPASchema.jp06_url);
	}

	public void setUrl(String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}

	@Override
	public String getUser() {
		return getResourcePropertyURI(LPASchema.jp06_userUrl);
	}

	public void setUser(String user) {
		setResourceProperty(LPASchema.jp06_userUrl, user);
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		// A source that is not a Member leaves this unchanged.
		if (from instanceof Member) {
			Member fromT = (Member) from;
			this.setUrl(fromT.getUrl());
			this.setRoleAssignmentsEditorUrl(fromT.getRoleAssignmentsEditorUrl());
			this.setRoles(fromT.getRoles());
			this.setUser(fromT.getUser());
		}
		return (T) this;
	}
}
