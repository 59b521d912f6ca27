/*
 * Implements Links over an RDF node, with each link attached through the jp:link property.
 * setLinks adds to any existing links rather than replacing them, and it converts foreign Link
 * implementations into LinkResource copies.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class LinksResource extends ProcessResourceImpl implements Links {

	public LinksResource(Node n, EnhGraph eg) {
		super(n, eg);
	}
	
	/**
	 * Same wrapping rule as LinkResource: only URI or blank nodes are accepted.
	 */
	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new LinksResource(n, eg);
			}
			else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to LinksResource");
			}
		}

		@Override
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) {
				return true;
			}
			return false;
		}
	};

	public List<Link> getLinks() {
		// Collects every object of jp:link on this node, viewed as Link.
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp_link, Link.class);
	}

	public void setLinks(List<Link> links) {
		for (Link link : links) {
			if (!(link instanceof LinkResource)) {
				// Non-resource links are copied into a new LinkResource created by this model.
				link = getProcessModel().createLink(null).copy(link);
			}
			// A link built in another model has its whole model merged into this one, so the added
			// property refers to statements present here.
			if (!getModel().equals(link.getModel())) {
			   // Make sure the link that is provided resides in this model
			   getModel().add(link.getModel());
			}
			addProperty(LPASchema.jp_link, link);
		}
	}

   @Override
   @SuppressWarnings("unchecked")
   public <T extends ProcessResource> T copy(T from) {
	   if (from instanceof Links) {
		   Links fromT = (Links) from;
		   setLinks(fromT.getLinks());
	   }
	   return (T) this;
   }
}
