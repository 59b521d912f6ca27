/*
 * Computes content-assist proposal groups for partly typed CQL input over several project areas.
 * The input is parsed, and a ProposalsVisitor walks the parse tree to feed a
 * CrossProjectProposalsBuilder. The builder gets its value sets, name resolution, proposal
 * conversion, attribute lists and expressions from services stored in a ProposalsContext, and once
 * the walk is done the groups it has gathered are returned.
 */
package com.ibm.team.qp.crossproject.services.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.internal.visitors.proposals.ProposalsVisitor;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.crossproject.internal.proposals.CrossProjectProposalsBuilder;
import com.ibm.team.qp.crossproject.internal.proposals.ProposalsContext;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsConversionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableAttributesService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableValueSetService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public class CrossProjectProposalsService extends AbstractService implements ICrossProjectProposalsService {

	@Override
	public List<IProposalGroup> computeProposals(String input,
			List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		// The context and the builder get the raw input, which may be null; only the parser
		// replaces null with an empty string.
		ProposalsContext context = createContext(input, projectAreas, sessionContext);
		ProposalsBuilder proposalsCreator = new CrossProjectProposalsBuilder(input, context);
		CqlParser parser = createParser(input);
		// The visit has to finish before getGroups is called, since the groups are filled while
		// the tree is walked.
		new ProposalsVisitor(proposalsCreator).visit(parser.query());
		return proposalsCreator.getGroups();
	}

	private ProposalsContext createContext(
			String input, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) {
		return new ProposalsContext(input, projectAreas,
				(ICrossProjectQueryableValueSetService) getService(ICrossProjectQueryableValueSetService.class),
				(IResolverService) getService(IResolverService.class),
				(ICrossProjectProposalsConversionService) getService(ICrossProjectProposalsConversionService.class),
				(ICrossProjectQueryableAttributesService) getService(ICrossProjectQueryableAttributesService.class),
				(ICrossProjectExpressionService) getService(ICrossProjectExpressionService.class),
				sessionContext);
	}

	private CqlParser createParser(String input) {
		// A null input is parsed as an empty string, so a blank editor still yields a parse tree
		// to walk.
		return ParserUtil.createSilentParser(input != null ? input : ""); //$NON-NLS-1$
	}

}
