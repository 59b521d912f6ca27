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

public class ResourceContextRemovalSparqlOptimisation extends RecursiveSparqlOptimisation {

	public ResourceContextRemovalSparqlOptimisation(GenContext context, Where query) {
		super(context, query);
	}
	
	/**
	 * Check for patterns asset_root jfs:resourceContext <projectarea> and remove them if its a where clause starting immediate like:
	 *  
	 * "PREFIX oslc: <http://open-services.net/ns/core#> 
	 * 
	 * 
	 * PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/> 
	 * 
	 * 
	 * SELECT DISTINCT ?R1
	 * 
	 * WHERE
	 * {
	 * ?R1 jfs:resourceContext <http://localhost:9090/rm/process/context/_33-PEIsNEeihRLc9ALJfrw#process> .
	 * ?R1 rdm:arct_format <http://www.ibm.com/xmlns/rdm/types/RequirementArtifact> .
	 * ?R0  oslc:instanceShape  rm:arct_format.
	 * " 
	 *  
	 * @param block
	 */
	
	public void optimise(Block block) {
		// Nothing is removed unless the context can set the project context and a resource context
		// is present; otherwise the block is left untouched.
		if (!context.canSetProjectContext() || context.getResourceContext() == null)
			return;
		List<Expr> toRemove = new ArrayList<Expr>();
		int pos = 0;

		boolean removeResContext = false;
		// At most one term is ever removed: only the expression at index 0 can qualify, and the
		// loop stops at any later resourceContext term.
		for (Expr expr : block.getExprs()) {
			if (expr instanceof Term) {
				Term term = (Term)expr;
				if (!term.isFilter() && !term.isValues() && "?R1".equals(term.getSubject())){
					
					// Only an IRI object written in angle brackets qualifies; a variable or
					// prefixed-name object leaves the term in place.
					if ("jfs:resourceContext".equals(term.getPredicate()) && term.getObject() != null && term.getObject().startsWith("<")){
						//look for other business logic in the clause...
						if (pos != 0)
							//we found it quite late in the query
							break;

						// The scan stops at the first ?R1 term that matches the listed forms.
						// Filters and VALUES are skipped but still count in the index.
						for (int i = pos + 1; i < block.getExprs().size(); i++) {
							Expr e = block.getExprs().get(i);
							if (e instanceof Term){
								Term t = (Term)e;
								if (t.isFilter() || t.isValues())
									continue;
								if ("?R1".equals(t.getSubject())){
									//must match one oif the following
									if (t.getPredicate() != null){
										// A match is a predicate in the artifact-format or
										// attribute namespace as a full IRI, rm:ofType, or the
										// object rm:Artifact.
										if ((t.getPredicate().startsWith("<" + RRMType.WellKnownTypes.ArtifactFormat.getNamespace())) ||
											(t.getPredicate().equals("rm:ofType")) ||
											(t.getPredicate().startsWith("<" + XmlNamespaces.RMAttrUris.getURL())) ||
											(t.getObject().equals("rm:Artifact"))
											){
											// Removal needs the match at index 1, directly after
											// the resourceContext term. A filter at index 1, or a
											// non-matching ?R1 term before the match, keeps the
											// term.
											if (i == 1)
												removeResContext = true;
											break;
										}
									}
									
								}
								
							}
						}
						if (removeResContext)
							toRemove.add(term);
					}
				}
				
			}
			// pos counts every expression, including ones that are not Terms, so it equals the
			// index in block.getExprs().
			pos++;
		}
		// Removal happens after the loop so the list is not modified while the for-each iterates
		// it.
		block.getExprs().removeAll(toRemove);
	}
}
