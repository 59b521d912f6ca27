/*
 * Exposes a project area held as an RDF node in a Jena model through typed getters and setters,
 * each reading or writing one LPASchema property. URL fields are stored as links to resources,
 * text and the archived flag as literals. The three access modes are separate values of one access
 * property and can coexist. The static factory wraps URI or blank nodes, and copy transfers every
 * field from another ProjectArea implementation.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ProjectAreaResource extends ProcessResourceImpl implements ProjectArea {
	/**
	 * Jena calls wrap when a node is viewed as this type. Only URI and blank nodes pass canWrap,
	 * so a literal node throws a RuntimeException.
	 */
	public static Implementation factory = new Implementation() {
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ProjectAreaResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to ProjectAreaResource");
			}
		}

		public boolean canWrap(Node node, EnhGraph eg) {
			return ((node.isURI() || node.isBlank()));
		}
	};


	public ProjectAreaResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	/**
	 * URL getters return the URI of the linked resource rather than a literal string value.
	 */
	public java.lang.String getAclUrl() {
		return getResourcePropertyURI(LPASchema.jp06_readAccessListUrl);
	}
	public void setAclUrl(java.lang.String aclUrl) {
		setResourceProperty(LPASchema.jp06_readAccessListUrl, aclUrl);
	}

	public java.lang.Boolean getArchived() {
		return getBooleanProperty(LPASchema.jp06_archived);
	}
	public void setArchived(java.lang.Boolean archived) {
		setBooleanProperty(LPASchema.jp06_archived, archived);
	}

	public java.lang.String getDescription() {
		return getStringProperty(LPASchema.jp06_description);
	}
	public void setDescription(java.lang.String description) {
		setStringProperty(LPASchema.jp06_description, description);
	}

	public java.lang.String getLinksUrl() {
		return getResourcePropertyURI(LPASchema.jp06_linksUrl);
	}
	public void setLinksUrl(java.lang.String linksUrl) {
		setResourceProperty(LPASchema.jp06_linksUrl, linksUrl);
	}

	public java.lang.String getMembersUrl() {
		return getResourcePropertyURI(LPASchema.jp06_membersUrl);
	}
	public void setMembersUrl(java.lang.String membersUrl) {
		setResourceProperty(LPASchema.jp06_membersUrl, membersUrl);
	}

	public java.lang.String getModified() {
		return getStringProperty(LPASchema.jp06_modified);
	}
	public void setModified(java.lang.String modified) {
		setStringProperty(LPASchema.jp06_modified, modified);
	}

	public java.lang.String getName() {
		return getStringProperty(LPASchema.jp06_name);
	}
	public void setName(java.lang.String name) {
		setStringProperty(LPASchema.jp06_name, name);
	}

	public java.lang.String getProjectAdminsUrl() {
		return getResourcePropertyURI(LPASchema.jp06_projectAdminsUrl);
	}
	public void setProjectAdminsUrl(java.lang.String projectAdminsUrl) {
		setResourceProperty(LPASchema.jp06_projectAdminsUrl, projectAdminsUrl);
	}

	public java.lang.String getRolesUrl() {
		return getResourcePropertyURI(LPASchema.jp06_rolesUrl);
	}
	public void setRolesUrl(java.lang.String rolesUrl) {
		setResourceProperty(LPASchema.jp06_rolesUrl, rolesUrl);
	}

	public java.lang.String getSummary() {
		return getStringProperty(LPASchema.jp06_summary);
	}
	public void setSummary(java.lang.String summary) {
		setStringProperty(LPASchema.jp06_summary, summary);
	}

	public java.lang.String getUrl() {
		return getResourcePropertyURI(LPASchema.jp06_url);
	}
	public void setUrl(java.lang.String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}


	/**
	 * True only when the access property has the ACL value; other access values on the node do not
	 * affect the result.
	 */
	public java.lang.Boolean isAclAccess() {
		return hasProperty(LPASchema.access, LPASchema.ACL);
	}
	/**
	 * The argument is unboxed, so a null flag throws NullPointerException. False removes only the
	 * ACL value and does nothing when it is absent. True adds it beside any other modes, e.g.
	 * after setIsPublicAccess(true) both PublicAccess and ACL are present.
	 */
	public void setIsAclAccess(java.lang.Boolean isAclAccess) {
		if (isAclAccess) {
			addProperty(LPASchema.access, LPASchema.ACL);
		} else if (hasProperty(LPASchema.access, LPASchema.ACL)) {
			getModel().remove(this, LPASchema.access, LPASchema.ACL);
		}
	}
	
	public java.lang.Boolean isMemberAccess() {
		return hasProperty(LPASchema.access, LPASchema.MemberAccess);
	}
	public void setIsMemberAccess(java.lang.Boolean isMemberAccess) {
		if (isMemberAccess) {
			addProperty(LPASchema.access, LPASchema.MemberAccess);
		} else if (hasProperty(LPASchema.access, LPASchema.MemberAccess)) {
			getModel().remove(this, LPASchema.access, LPASchema.MemberAccess);
		}
	}

	public java.lang.Boolean isPublicAccess() {
		return hasProperty(LPASchema.access, LPASchema.PublicAccess);
	}
	public void setIsPublicAccess(java.lang.Boolean isPublicAccess) {
		if (isPublicAccess) {
			addProperty(LPASchema.access, LPASchema.PublicAccess);
		} else if (hasProperty(LPASchema.access, LPASchema.PublicAccess)) {
			getModel().remove(this, LPASchema.access, LPASchema.PublicAccess);
		}
	}
	/**
	 * Acts only when from is a ProjectArea; otherwise this is returned unchanged. Each setter
	 * overwrites one field with the source's value. Each access flag is added or removed, so this
	 * ends with exactly the source's three flags.
	 */
	public <T extends ProcessResource> T copy(T from) {
		if (from instanceof ProjectArea) {
			ProjectArea fromT = (ProjectArea) from;
			setUrl(fromT.getUrl());
			setAclUrl(fromT.getAclUrl());
			setArchived(fromT.getArchived());
			setDescription(fromT.getDescription());
			setLinksUrl(fromT.getLinksUrl());
			setMembersUrl(fromT.getMembersUrl());
			setModified(fromT.getModified());
			setName(fromT.getName());
			setProjectAdminsUrl(fromT.getProjectAdminsUrl());
			setRolesUrl(fromT.getRolesUrl());
			setSummary(fromT.getSummary());
			setIsAclAccess(fromT.isAclAccess());
			setIsMemberAccess(fromT.isMemberAccess());
			setIsPublicAccess(fromT.isPublicAccess());
		}
		// The cast is unchecked under erasure; returning this lets
		// createProjectArea(null).copy(pa) yield the filled resource in one expression.
		return (T) this;
	}
}
