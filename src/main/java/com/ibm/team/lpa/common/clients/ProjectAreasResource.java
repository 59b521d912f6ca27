/*
 * Presents an RDF node as a collection of project areas, each linked from the node by the
 * jp06_projectArea property. getProjectAreas reads those links back through the process model,
 * setProjectAreas adds new ones, and copy fills this node from another ProjectAreas through
 * setProjectAreas. The static factory lets Jena wrap a URI or blank node as this class.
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
 * Implements project areas.
 *
 */
public class ProjectAreasResource extends ProcessResourceImpl implements ProjectAreas {
   
	public ProjectAreasResource(Node n, EnhGraph eg) {
      super(n, eg);
   }

	/**
	 * Returns the list of project areas.
	 * 
	 * @return List<ProjectArea>
	 */
	@Override
   public List<ProjectArea> getProjectAreas() {
      return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_projectArea, ProjectArea.class);
   }
   
   /**
    * Adds the specified list of project areas to
    * the project areas set.
    * 
    * @param projectAreas the project areas to add
    */
   public void setProjectAreas(List<ProjectArea> projectAreas) {
      // Adds to the links already present rather than replacing them, so an empty list changes
      // nothing.
      for (ProjectArea pa : projectAreas) {
         // Areas of another implementation, such as the XML-bound interface, are first copied into
         // a ProjectAreaResource created by the process model.
         if (!(pa instanceof ProjectAreaResource)) {
            pa = getProcessModel().createProjectArea(null).copy(pa);
         }
         // An area from a different model has all its statements merged in first, so its fields
         // stay reachable from this node.
         if (!this.getModel().equals(pa.getModel())) getModel().add(pa.getModel());
         addProperty(LPASchema.jp06_projectArea, pa);
      }
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T extends ProcessResource> T copy(T from) {
      // Any other source leaves this node unchanged, and this is still returned.
      if (from instanceof ProjectAreas) {
         ProjectAreas fromT = (ProjectAreas)from;
         setProjectAreas(fromT.getProjectAreas());
      }
      
      return (T)this; 
	}

	public static Implementation factory = new Implementation() {
	
	   @Override
	   public EnhNode wrap(Node n, EnhGraph eg) {
	      if (canWrap(n, eg)) {
	         return new ProjectAreasResource(n, eg);
	      } else {
	         throw new RuntimeException("Cannot convert node "+n.toString()+" to ProjectAreasResource"); 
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
