/*
 * Presents an RDF node as a set of project admins, each linked from the node by the jp06_user
 * property. getAdmins reads those links back through the process model, setAdmins adds new ones,
 * and copy fills this node from another ProjectAdmins by passing its admins to setAdmins. The
 * static factory lets Jena wrap a URI or blank node as this class.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

/**
 *
 * Implements project admins.
 *
 */
public class ProjectAdminsResource extends ProcessResourceImpl implements ProjectAdmins {
   
	public ProjectAdminsResource(Node n, EnhGraph eg) {
      super(n, eg);
   }

	/**
	 * Returns the list of project admins.
	 * 
	 * @return the list of project admins
	 */
	@Override
   public List<ProjectAdmin> getAdmins() {
      return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_user, ProjectAdmin.class);
   }
   
   /**
    * Adds the specified list of project admins to
    * the project admins set.
    * 
    * @param admins the project admins to add
    */
   public void setAdmins(List<ProjectAdmin> admins) {
      // Adds to the links already present rather than replacing them, so an empty list changes
      // nothing.
      for (ProjectAdmin admin : admins) {
         // Admins of another implementation are first copied into a ProjectAdminResource created
         // by the process model, so they can be stored in the RDF graph.
         if (!(admin instanceof ProjectAdminResource)) {
            admin = getProcessModel().createProjectAdmin(null).copy(admin);
         }
         // An admin from a different model has all of its statements merged in first, so its own
         // properties stay reachable from this node.
         if (!this.getModel().equals(admin.getModel())) getModel().add(admin.getModel());
         addProperty(LPASchema.jp06_user, admin);
      }
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T extends ProcessResource> T copy(T from) {
      // A source that is not a ProjectAdmins leaves this node unchanged, and this is still
      // returned.
      if (from instanceof ProjectAdmins) {
         ProjectAdmins fromT = (ProjectAdmins)from;
         setAdmins(fromT.getAdmins());
      }
      
      return (T)this; 
	}

	public static Implementation factory = new Implementation() {
	
	   @Override
	   public EnhNode wrap(Node n, EnhGraph eg) {
	      if (canWrap(n, eg)) {
	         return new ProjectAdminsResource(n, eg);
	      } else {
	         throw new RuntimeException("Cannot convert node "+n.toString()+" to ProjectAdminsResource"); 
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

}
