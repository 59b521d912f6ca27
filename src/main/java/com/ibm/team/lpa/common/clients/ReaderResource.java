/*
 * Jena-backed reader whose url is stored as a resource-valued jp06_url property; the factory wraps
 * URI or blank nodes and rejects literals.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ReaderResource extends ProcessResourceImpl implements Reader {
	public static Implementation factory =  new Implementation(){

		public EnhNode wrap(Node n, EnhGraph eg) {
			if(canWrap(n,eg)) {
				return new ReaderResource(n,eg);
			} else {
				throw new RuntimeException(
						"Cannot convert node "+n.toString()+" to ReaderResource");
			}
		}
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) 
				return true;
			return false;
		}
	};
	
	
	public ReaderResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	public String getUrl() {
		return getResourcePropertyURI(LPASchema.jp06_url);
	}
	/**
	 * The url is written as a resource reference, not a string literal, and getUrl reads it back
	 * as a URI.
	 */
	public void setUrl(String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}
	
	public <T extends ProcessResource> T copy(T from) {
		// Any other ProcessResource leaves this reader unchanged; either way this instance is
		// returned.
		if(from instanceof Reader) {
			Reader fromT = (Reader)from;
			setUrl(fromT.getUrl());
		}
		return (T) this;
	}
	
}
