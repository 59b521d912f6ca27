/*
 * Jena enhanced-node view of one membership entry, reading and writing its URL, user,
 * role-assignments editor URL and roles as statements on the underlying graph. The static factory
 * is what ProcessModel registers so that nodes can be viewed as Member. Roles are tracked twice,
 * as jp06_roleUrl statements in the graph and in a Java list filled by the addProperty override,
 * and getRoles answers from that list.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.ArrayList;
import java.util.List;

public class MemberResource extends ProcessResourceImpl implements Member {
	public static Implementation factory = new Implementation() {
	
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
            // Accepts URI and blank nodes only; a literal node makes wrap throw.
            if (canWrap(n, eg)) {
                return new MemberResource(n, eg);
            } else {
                throw new RuntimeException("Cannot convert node " + n.toString() + " to MemberResource"); //$NON-NLS-1$ //$NON-NLS-2$
            }
		}
		
		@Override
        public boolean canWrap(Node node, EnhGraph eg) {
            // node will have a uri or a blank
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
	
	// The role URIs added through addProperty, kept in the order and multiplicity they were added.
	private List<String> rolesInOriginalCardinality = new ArrayList<String>();
	@Override
	public Resource addProperty(Property p, RDFNode o) {
		// Matches by reference to the schema property and records only objects already viewed as
		// Role, which is what setRoles passes.
		if(LPASchema.jp06_roleUrl == p && o instanceof Role){
			rolesInOriginalCardinality.add(((Resource) o).getURI());
		}
		return super.addProperty(p, o);
	}

	@Override
	public List<String> getRoles() {
		// Returns the recorded list itself, so it holds only roles added through this object,
		// repeats included; roles that reach the graph by other means do not appear.
		return rolesInOriginalCardinality;
	}

	/**
	 * Needs the resource to belong to a ProcessModel, since each role URI is turned into a Role
	 * resource of that model before it is linked.
	 */
	public void setRoles(List<String> roles) {
		removeAll(LPASchema.jp06_roleUrl);
		for (String role : roles) {
			addProperty(LPASchema.jp06_roleUrl , getProcessModel().createRole(role));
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
	
	/**
	 * Copies all four properties when the source is a Member and otherwise leaves this object as
	 * it is; either way it returns this object.
	 */
	@Override
	public <T extends ProcessResource> T copy(T from) {
		if(from instanceof Member){
			Member fromT = (Member) from;
			setUrl(fromT.getUrl());
			setRoleAssignmentsEditorUrl(fromT.getRoleAssignmentsEditorUrl());
			setRoles(fromT.getRoles());
			setUser(fromT.getUser());
		}
		return (T) this;
	}	
}
