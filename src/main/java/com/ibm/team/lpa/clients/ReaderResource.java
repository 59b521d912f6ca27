package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ReaderResource extends ProcessResourceImpl implements Reader {

	/**
	 * Wraps only URI or blank nodes. A literal node makes wrap throw.
	 */
	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(final Node n, final EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ReaderResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to ReaderResource"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		@Override
		public boolean canWrap(final Node node, final EnhGraph eg) {
			if (!(node.isURI()) && !(node.isBlank())) {
				return false;
			}
			return true;
		}

	};

	public ReaderResource(final Node n, final EnhGraph eg) {
		super(n, eg);
	}

	/**
	 * The URL is stored as a resource link, not a string literal, so it is read back as that
	 * resource's URI.
	 */
	public String getUrl() {
		return getResourcePropertyURI(LPASchema.jp06_url);
	}

	public void setUrl(final String url) {
		setResourceProperty(LPASchema.jp06_url, url);
	}

	/**
	 * Copies the URL only from another Reader. Any other source leaves this unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProcessResource> T copy(final T from) {
		if (from instanceof Reader) {
			final Reader fromT = (Reader) from;
			setUrl(fromT.getUrl());
		}

		return (T) this;
	}

}
