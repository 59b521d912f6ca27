/*
 * Drops the ?R1 jfs:resourceContext term with an angle-bracket object when it is a block's first
 * expression and the expression right after it is a non-filter, non-VALUES term on ?R1 that
 * identifies the type. Such a term uses an artifact-format or rm attribute URI predicate or
 * rm:ofType, or has the object rm:Artifact.
 */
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

/*
 *  Removes the leading ?R1 resource context term of a block when it is directly
 *  followed by a type term on ?R1.
 */
public class ResourceContextRemovalSparqlOptimisation extends
		RecursiveSparqlOptimisation {

	public ResourceContextRemovalSparqlOptimisation(GenContext context,
			Where where) {
		super(context, where);
	}

	@Override
	public void optimise(Block block)
	{
		// Nothing changes unless the context can set a project context and has a resource context.
		if(!context.canSetProjectContext() || context.getResourceContext()==null)
		{
			return;
		}

		List<Expr> toRemove = new ArrayList<Expr>();
		int pos = 0;
		boolean removeResContext = false;
		for(Expr expr : block.getExprs())
		{
			if(expr instanceof Term)
			{
				final Term term = (Term)expr;
				if(!term.isFilter() && !term.isValues() && "?R1".equals(term.getSubject()) && "jfs:resourceContext".equals(term.getPredicate())
						&& term.getObject() != null && term.getObject().startsWith("<"))
				{
					// Only position 0 qualifies; a matching term found later stops the scan with
					// nothing removed.
					if(pos!=0)
					{
						// we've found a term but it's not pos 0 - that won't work
						break;
					}
					// check rest of block for a type term on ?R1
					for(int i=pos+1;i<block.getExprs().size();i++)
					{
						final Expr e = block.getExprs().get(i);
						if(e instanceof Term)
						{
							final Term t = (Term)e;
							if(!t.isFilter() && !t.isValues() && "?R1".equals(t.getSubject()) && (
									t.getPredicate()!=null && (
											t.getPredicate().startsWith("<"+RRMType.WellKnownTypes.ArtifactFormat.getNamespace()) 
											|| t.getPredicate().equals("rm:ofType")
											|| t.getPredicate().startsWith("<"+XmlNamespaces.RMAttrUris.getURL())
										|| t.getObject().equals("rm:Artifact")
										)
									))
							{
								// The inner loop stops at the first type-like term on ?R1 anywhere
								// later in the block, but removal happens only if that term sits
								// at index 1. A match found at index 3 breaks out of the loop and
								// leaves the resource context term in place.
								if(i==1)
									removeResContext = true;
								break;
							}
						}
					}
					
					if(removeResContext)
					{
						toRemove.add(term);
					}
				} 
			}
			pos++;
		}
		
		// Removal is deferred until after the loop so the list being iterated is not modified.
		block.getExprs().removeAll(toRemove);
	}
}
