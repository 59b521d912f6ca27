package com.ibm.team.integration.lqe.lib.trspatch;

import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;

/**
 * One line of an RDF patch: a quad to add or to delete.
 */
public class PatchLine {

	private final QuadAction quadAction;
	private final Quad quad;

	public PatchLine(QuadAction quadAction, Quad quad) {
		this.quadAction = quadAction;
		this.quad = quad;
	}

	/** @return whether the quad is added or deleted */
	public QuadAction getQuadAction() {
		return quadAction;
	}

	public Quad getQuad() {
		return quad;
	}
}
