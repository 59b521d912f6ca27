/*
 * Stores a project area as statements on one RDF node, so request entities can be read and built
 * through the ProjectArea interface. URL fields are kept as links to resources, text fields as
 * string literals, and the archived flag as a boolean. The three visibility flags are separate
 * values of the shared access property. Each getter reads its property back from the node and each
 * setter writes it. copy moves every ProjectArea field from another implementation through these
 * setters, and the static factory lets Jena wrap a URI or blank node as this class.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

/**
 * Implementation of Project-Area for deserialization of
 * clients request entities.
 * 
 */
public class ProjectAreaResource extends ProcessResourceImpl implements ProjectArea {

   /**
    * Constructs an instance with the provided RDF node and RDF graph.
    * 
    * @param n the RDF node
    * @param eg the RDF graph
    */
	public ProjectAreaResource(Node n, EnhGraph eg) {
      super(n, eg);
   }

	@Override
   public String getAclUrl() {
      // URL-valued fields are read as the URI of the resource that the property points at, which
      // matches setResourceProperty in the paired setter.
      return (String)getResourcePropertyURI(LPASchema.jp06_readAccessListUrl);
   }

	public void setAclUrl(String aclUrl) {
      setResourceProperty(LPASchema.jp06_readAccessListUrl,aclUrl);
   }

	@Override
   public Boolean getArchived() {
      return getBooleanProperty(LPASchema.jp06_archived);
   }

	public void setArchived(Boolean archived) {
      setBooleanProperty(LPASchema.jp06_archived,archived);
   }

	@Override
   public String getDescription() {
      return getStringProperty(LPASchema.jp06_description);
   }

	public void setDescription(String description) {
      setStringProperty(LPASchema.jp06_description,description);
   }

	@Override
   public String getLinksUrl() {
      return (String)getResourcePropertyURI(LPASchema.jp06_linksUrl);
   }

	public void setLinksUrl(String linksUrl) {
      setResourceProperty(LPASchema.jp06_linksUrl,linksUrl);
   }

	@Override
   public String getMembersUrl() {
      return (String)getResourcePropertyURI(LPASchema.jp06_membersUrl);
   }

	public void setMembersUrl(String membersUrl) {
      setResourceProperty(LPASchema.jp06_membersUrl,membersUrl);
   }

	@Override
   public String getModified() {
      return getStringProperty(LPASchema.jp06_modified);
   }

	public void setModified(String modified) {
      setStringProperty(LPASchema.jp06_modified,modified);
   }

	@Override
   public String getName() {
      return getStringProperty(LPASchema.jp06_name);
   }

	public void setName(String name) {
      setStringProperty(LPASchema.jp06_name,name);
   }

	@Override
   public String getProjectAdminsUrl() {
      return (String)getResourcePropertyURI(LPASchema.jp06_projectAdminsUrl);
   }

	public void setProjectAdminsUrl(String projectAdminsUrl) {
      setResourceProperty(LPASchema.jp06_projectAdminsUrl,projectAdminsUrl);
   }

	@Override
   public String getRolesUrl() {
      return (String)getResourcePropertyURI(LPASchema.jp06_rolesUrl);
   }

	public void setRolesUrl(String rolesUrl) {
      setResourceProperty(LPASchema.jp06_rolesUrl,rolesUrl);
   }

	@Override
   public String getSummary() {
      return getStringProperty(LPASchema.jp06_summary);
   }

	public void setSummary(String summary) {
      setStringProperty(LPASchema.jp06_summary,summary);
   }

	@Override
   public String getUrl() {
      return (String)getResourcePropertyURI(LPASchema.jp06_url);
   }

	public void setUrl(String url) {
      setResourceProperty(LPASchema.jp06_url,url);
   }

	@Override
   public Boolean isAclAccess() {
      // Each access flag is true only when the node carries the matching access value. The three
      // values are independent statements, so more than one flag can be set at once.
      return hasProperty(LPASchema.access, LPASchema.ACL);
   }

	public void setIsAclAccess(Boolean isAclAccess) {
      // The argument is unboxed here, so it must not be null. True adds the ACL value and false
      // removes it; repeating either call leaves the same state.
      if (isAclAccess) {
         addProperty(LPASchema.access, LPASchema.ACL);
      } else {
         // Removal happens only when the statement exists, and any other access values on the node
         // stay in place.
         if (hasProperty(LPASchema.access, LPASchema.ACL)) {
            this.getModel().remove(this, LPASchema.access, LPASchema.ACL);
         }
      }
		
	}

	@Override
   public Boolean isMemberAccess() {
      return hasProperty(LPASchema.access, LPASchema.MemberAccess);
   }

	public void setIsMemberAccess(Boolean isMemberAccess) {
      // Follows the same add-or-remove rule as the ACL flag, and the argument must not be null.
      if (isMemberAccess) {
         addProperty(LPASchema.access, LPASchema.MemberAccess);
      } else {
         if (hasProperty(LPASchema.access, LPASchema.MemberAccess)) {
            this.getModel().remove(this, LPASchema.access, LPASchema.MemberAccess);
         }
      }
		
	}

	@Override
   public Boolean isPublicAccess() {
      return hasProperty(LPASchema.access, LPASchema.PublicAccess);
   }

	public void setIsPublicAccess(Boolean isPublicAccess) {
      // Follows the same add-or-remove rule as the ACL flag, and the argument must not be null.
      if (isPublicAccess) {
         addProperty(LPASchema.access, LPASchema.PublicAccess);
      } else {
         if (hasProperty(LPASchema.access, LPASchema.PublicAccess)) {
            this.getModel().remove(this, LPASchema.access, LPASchema.PublicAccess);
         }
      }
		
	}

	public static Implementation factory = new Implementation() {
	
	
	   @Override
	   public EnhNode wrap(Node n, EnhGraph eg) {
	      if (canWrap(n, eg)) {
	         return new ProjectAreaResource(n, eg);
	      } else {
	         throw new RuntimeException("Cannot convert node "+n.toString()+" to ProjectAreaResource");
	      }
	   }
	
	   @Override
	   public boolean canWrap(Node node, EnhGraph eg) {
	      // Literal nodes are rejected; only URI and blank nodes can be wrapped.
	      if ((!node.isURI() && !node.isBlank())) {
	         return false;
	      }
	      return true;
	   }
	
	};

	@SuppressWarnings("unchecked")
	@Override
   public <T extends ProcessResource> T copy(T from) {
      
      // A source that is not a ProjectArea is ignored. Otherwise every field is copied through its
      // getter and setter, so the source's three access flags must be non-null, because the
      // setters unbox them.
      if (from instanceof ProjectArea) {
         ProjectArea fromT = (ProjectArea)from;
         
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

      return (T)this;
   }

	
}
