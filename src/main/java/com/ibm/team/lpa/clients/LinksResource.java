/*
 * A Jena-backed Links that keeps each entry as a jp_link property value of this node. The factory
 * wraps URI and blank nodes only. getLinks reads the entries back typed as Link. setLinks and copy
 * add entries.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class LinksResource extends ProcessResourceImpl implements Links {

	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new LinksResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to LinksResource");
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

	public LinksResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	@Override
	public List<Link> getLinks() {
		// Returns the values of the link property viewed as Link, through the process model.
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp_link, Link.class);
	}

	/**
	 * Appends and never removes, so calling it twice keeps the links from both lists. A Link from
	 * another implementation is first copied into a new LinkResource. When a link lives in a
	 * different model, that model's statements are merged in so its properties can be reached from
	 * here.
	 */
	public void setLinks(List<Link> links) {
		for (Link link : links) {
			if (!(link instanceof LinkResource)) {
				link = getProcessModel().createLink(null).copy(link);
			}
			if (!this.getModel().equals(link.getModel())) {
				this.getModel().add(link.getModel());
			}
			addProperty(LPASchema.jp_link, link);
		}
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		// A source that is not a Links adds nothing and returns this.
		if (from instanceof Links) {
			Links fromT = (Links) from;
			this.setLinks(fromT.getLinks());
		}
		return (T) this;
	}
}
