/*
 * Turns a visit to an attribute node of a parsed query into a request for quick-create attribute
 * proposals on the shared builder, which must be a QuickCreateProposalsBuilder or the cast fails.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.visitors.proposals.BaseProposalsVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class AttributeProposalsVisitor extends BaseProposalsVisitor {

	public AttributeProposalsVisitor(ProposalsBuilder proposalsBuilder) {
		super(proposalsBuilder);
	}


	public Boolean visit(CqlParser.AttributeContext ctx) {
		try {
			((QuickCreateProposalsBuilder)fProposalsBuilder).createQuickCreateProposals();
		} catch (TeamRepositoryException e) {
			// The repository failure is rethrown as the unchecked ANTLR cancellation exception
			// because this method declares no checked exceptions.
			throw new ParseCancellationException(e);
		}
		return Boolean.FALSE;
	}

}
