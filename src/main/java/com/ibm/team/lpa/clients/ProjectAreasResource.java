/*
 * Wraps an RDF node as a collection of project areas, linking each area through the
 * jp06_projectArea property. getProjectAreas lists those links as ProjectArea objects.
 * setProjectAreas and copy add areas, first copying foreign implementations into a new
 * ProjectAreaResource and merging each area's model into this one.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ProjectAreasResource extends ProcessResourceImpl implements ProjectAreas {
	public static Implementation factory = new Implementation() {
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ProjectAreasResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to ProjectAreasResource");
			}
		}

		public boolean canWrap(Node node, EnhGraph eg) {
			return ((node.isURI() || node.isBlank()));
		}
	};


	public ProjectAreasResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	public java.util.List<ProjectArea> getProjectAreas() {
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_projectArea, ProjectArea.class);
	}
	public void setProjectAreas(java.util.List<ProjectArea> projectAreas) {
		for (ProjectArea pa : projectAreas) {
			// An area of another implementation is copied field by field through
			// ProjectAreaResource.copy, so the link target is a node of this process model.
			if (!(pa instanceof ProjectAreaResource)) {
				pa  = getProcessModel().createProjectArea(null).copy(pa);
			}
			// Merges foreign statements so the area's fields stay readable from this model.
			// Existing links are kept, so repeated calls append rather than replace.
			if (!getModel().equals(pa.getModel()))
				getModel().add(pa.getModel());
			addProperty(LPASchema.jp06_projectArea, pa);
		}
	}

	public <T extends ProcessResource> T copy(T from) {
		if (from instanceof ProjectAreas) {
			ProjectAreas fromT = (ProjectAreas) from;
			setProjectAreas(fromT.getProjectAreas());
		}
		return (T) this;
	}
}
