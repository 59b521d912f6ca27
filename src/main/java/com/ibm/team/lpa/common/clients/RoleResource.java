/*
 * Jena-backed role: roleId, label and description are stored as string-literal jp06 properties and
 * url as a resource reference; the factory wraps only URI or blank nodes.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class RoleResource extends ProcessResourceImpl implements Role {
		public static Implementation factory =  new Implementation(){

			public EnhNode wrap(Node n, EnhGraph eg) {
				if(canWrap(n,eg)) {
					return new RoleResource(n,eg);
				} else {
					throw new RuntimeException(
							"Cannot convert node "+n.toString()+" to RoleResource");
				}
			}
			// Literal nodes fail this check, so wrap throws a RuntimeException for them.
			public boolean canWrap(Node node, EnhGraph eg) {
				if (node.isURI() || node.isBlank()) 
					return true;
				return false;
			}
		};
		
		
		public RoleResource(Node n, EnhGraph eg) {
			super(n, eg);
		}

		public String getDescription() {
			return getStringProperty(LPASchema.jp06_description);
		}
		public void setDescription(String description) {
			setStringProperty(LPASchema.jp06_description, description);
		}
		public String getLabel() {
			return getStringProperty(LPASchema.jp06_label);
		}
		public void setLabel(String label) {
			setStringProperty(LPASchema.jp06_label, label);
		}
		public String getRoleId() {
			return getStringProperty(LPASchema.jp06_id);
		}
		public void setRoleId(String roleId) {
			setStringProperty(LPASchema.jp06_id, roleId);
		}
		public String getUrl() {
			// Reads the jp06_url object as a URI, matching setUrl, which stores it as a resource
			// rather than as text.
			return getResourcePropertyURI(LPASchema.jp06_url);
		}
		public void setUrl(String url) {
			setResourceProperty(LPASchema.jp06_url, url);
		}
		public <T extends ProcessResource> T copy(T from) {
			// Copies all four fields from another Role, overwriting this one's; a non-Role source
			// changes nothing and this instance is still returned.
			if(from instanceof Role) {
				Role fromT = (Role)from;
				setUrl(fromT.getUrl());
				setDescription(fromT.getDescription());
				setLabel(fromT.getLabel());
				setRoleId(fromT.getRoleId());
			}
			return (T) this;
		}
}
