package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations;

import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Block;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Expr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.SubBlock;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Term;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * Link reordering optimisation moves a link block (from a ?L term whose object marks blockStart up to the term whose
 * object marks blockEnd) to the front of its block, so that link conditions come before value predicates, resource
 * context, etc. A block holding more than one link block is left in its order.
 */
public class LinkReorderingSparqlOptimisation extends SparqlOptimisation {
	public LinkReorderingSparqlOptimisation(GenContext context, Where where) {
		super(context, where);
	}

	public void optimise() {
		optimise(where.getBlock());
	}

	private void optimise(Block block) {
		List<Expr> blockExprs = block.getExprs();
		List<Expr> linkBlock = new ArrayList<>();
		List<Expr> newBlock = null;
		boolean moveLinkBlock = true;
		// Starts at 1 because a link block at index 0 is already first.
		for (int i = 1; i < blockExprs.size(); ++i) {
			Expr expr = blockExprs.get(i);
			if ((Object) expr instanceof SubBlock) {
				SubBlock subBlock = (SubBlock) (Object) expr;
				optimise(subBlock.getBlock());
				continue;
			}
			if (!(expr instanceof Term)) {
				continue;
			}
			Term term = (Term) expr;
			if (term.getSubject() == null || term.getObject() == null) {
				continue;
			}
			// The link block is recognised by substring checks on the subject and object text.
			boolean isLinkTerm = term.getSubject().startsWith("?L");
			boolean isLinkBlock = term.getObject().contains("blockStart");
			if (isLinkTerm && isLinkBlock) {
				if (linkBlock.isEmpty()) {
					// keep the terms before the link block and those after it;
					// the link block is put in front of them afterwards
					newBlock = new ArrayList<>(blockExprs.subList(0, i));
					linkBlock.add(expr);
					// The link block runs from the start term through the first term whose object
					// holds blockEnd. If there is none, it runs to the end of the block.
					for (++i; i < blockExprs.size(); ++i) {
						Expr e = blockExprs.get(i);
						linkBlock.add(e);
						if (e instanceof Term) {
							Term t = (Term) e;
							if (t.getObject() != null && t.getObject().contains("blockEnd")) {
								++i;
								break;
							}
						}
					}
					// For example, A, B, L-start, X, L-end, C becomes L-start, X, L-end, A, B, C.
					newBlock.addAll(blockExprs.subList(i, blockExprs.size()));
				} else {
					// a second link block, don't do reorder
					moveLinkBlock = false;
				}
			}
		}
		if (moveLinkBlock && !linkBlock.isEmpty() && newBlock != null) {
			newBlock.addAll(0, linkBlock);
			block.setExprs(newBlock);
		}
		for (Block childBlock : block.getChildBlocks()) {
			optimise(childBlock);
		}
	}

}
