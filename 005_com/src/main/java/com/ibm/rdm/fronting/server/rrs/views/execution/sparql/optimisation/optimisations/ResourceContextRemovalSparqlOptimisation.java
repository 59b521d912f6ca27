package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations;

import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Block;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Expr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Term;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource context optimisation may remove a resource context assertion (?R1 jfs:resourceContext <...>) when a
 * follow-on term in the block asserts an artifact format, an RM attribute, a priority term or the rm:Artifact type on
 * ?R1, unless the term right after the assertion is a filter or values term. It only applies when the project context
 * can be set and a resource context is known.
 */
public class ResourceContextRemovalSparqlOptimisation extends RecursiveSparqlOptimisation {

	public ResourceContextRemovalSparqlOptimisation(GenContext context, Where where) {
		super(context, where);
	}

	@Override
	public void optimise(Block block) {
		// Without a known resource context, or without the ability to set a project context, the
		// assertion is kept.
		if (!context.canSetProjectContext() || context.getResourceContext() == null) {
			return;
		}
		List<Expr> toRemove = new ArrayList<>();
		// Index of e in the block, counted over every expression, not just terms.
		int pos = 0;
		boolean removeResContext = false;
		for (Expr e : block.getExprs()) {
			if (e instanceof Term) {
				Term term = (Term) e;
				if (!term.isFilter() && !term.isValues() && "?R1".equals(term.getSubject())
						&& "jfs:resourceContext".equals(term.getPredicate()) && term.getObject() != null
						&& term.getObject().startsWith("<")) {
					for (int i = pos + 1; i < block.getExprs().size(); ++i) {
						Expr e2 = block.getExprs().get(i);
						if (e2 instanceof Term) {
							Term t2 = (Term) e2;
							// Only the expression directly after the assertion is tested for
							// filter or values; one further on does not stop removal.
							if ((t2.isFilter() || t2.isValues()) && i == pos + 1) {
								break; // do not remove resource context if the next term is a filter or values term
							}
							if (!t2.isFilter() && !t2.isValues() && "?R1".equals(t2.getSubject())
									&& t2.getPredicate() != null && (t2.getPredicate().startsWith("<"
											+ RRMType.WellKnownTypes.ArtifactFormat.getNamespace())
											|| t2.getPredicate().startsWith("<" + XmlNamespaces.RMAttrUris.getURL())
											|| TermReorderingSparqlOptimisation.isPriorityTerm(t2)
										    || t2.getObject().equals("rm:Artifact"))) {
								removeResContext = true;
								break;
							}
						}
					}
					if (removeResContext) {
						toRemove.add(term);
					}
				}
			}
			++pos;
		}
		// Removal is deferred because the block is being iterated.
		block.getExprs().removeAll(toRemove);
		
	}

}
