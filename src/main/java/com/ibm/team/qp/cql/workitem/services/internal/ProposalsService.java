/*
 * Computes completion proposals for partly typed query text. It parses the text into a query tree,
 * walks the tree with a visitor that feeds a builder, and returns the groups the builder
 * collected. Two flows share this shape: ordinary proposals scoped to a project area, and
 * quick-create proposals for a work item type. Each call builds a fresh context from the looked-up
 * services and the session, so no state is kept between calls. The context and builder must exist
 * before the visitor runs, and the groups are read from the builder only after the visit.
 */
package com.ibm.team.qp.cql.workitem.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProjectScopedProposalBuilder;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsContext;
import com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate.QuickCreateProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate.QuickCreateProposalsContext;
import com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate.QuickCreateProposalsVisitor;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.internal.visitors.proposals.ProposalsVisitor;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.services.IProposalsConversionService;
import com.ibm.team.qp.cql.workitem.services.IProposalsService;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

/**
 * This service allows to compute proposals.
 * This service is accepting only {@link IProjectAreaHandle} project area parameter.
 */
public class ProposalsService extends AbstractService implements IProposalsService {

    @Override
    public List<IProposalGroup> computeProposals(String inputText, IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext) throws TeamRepositoryException {
        // Delegates with a default-constructed ProposalsOptions, so callers that give no options
        // get whatever defaults that class sets.
        return computeProposals(inputText, new ProposalsOptions(), projectAreaHandle, sessionContext);
    }

    @Override
    public List<IProposalGroup> computeProposals(String inputText, ProposalsOptions options, IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext) throws TeamRepositoryException {

        // The context bundles the project area, options, session and five looked-up services, so
        // the builder can reach values, resolvers, attributes and expressions while the visitor
        // drives it.
        ProposalsContext proposalsContext = new ProposalsContext(
                projectAreaHandle,
                options,
                (IQueryableValueSetService) getService(IQueryableValueSetService.class),
                (IResolverService) getService(IResolverService.class),
                (IProposalsConversionService) getService(IProposalsConversionService.class),
                (IQueryableAttributesService) getService(IQueryableAttributesService.class),
                (IExpressionService) getService(IExpressionService.class),
                sessionContext);

        CqlParser parser = createParser(inputText);
        // The visitor is given only the builder, so the raw text reaches the builder directly
        // here.
        ProposalsBuilder proposalsBuilder = new ProjectScopedProposalBuilder(inputText, proposalsContext);

        ProposalsVisitor visitor = new ProposalsVisitor(proposalsBuilder);
        // Parsing starts at the top-level query rule, and visiting that tree is what fills the
        // builder, so getGroups must be read only after this call.
        visitor.visit(parser.query());

        return proposalsBuilder.getGroups();
    }

    @Override
    public List<IProposalGroup> computeQuickCreateProposals(String inputText, IWorkItemType workItemType, IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext) throws TeamRepositoryException {

        // Unlike the ordinary flow, the text and work item type go into the context itself, and no
        // ProposalsOptions are passed.
        QuickCreateProposalsContext proposalsContext = new QuickCreateProposalsContext(
                inputText,
                workItemType,
                projectAreaHandle,
                (IQueryableValueSetService) getService(IQueryableValueSetService.class),
                (IResolverService) getService(IResolverService.class),
                (IProposalsConversionService) getService(IProposalsConversionService.class),
                (IQueryableAttributesService) getService(IQueryableAttributesService.class),
                (IExpressionService) getService(IExpressionService.class),
                sessionContext);

        CqlParser parser = createParser(inputText);
        QuickCreateProposalsBuilder proposalsBuilder = new QuickCreateProposalsBuilder(inputText, proposalsContext);

        QuickCreateProposalsVisitor visitor = new QuickCreateProposalsVisitor(proposalsBuilder);
        // This follows the same parse, visit and collect order as computeProposals, using the
        // quick-create visitor and builder.
        visitor.visit(parser.query());

        return proposalsBuilder.getGroups();
    }

    private CqlParser createParser(String input) {
        // A null input is replaced by an empty string, so the parser never receives null.
        String inputString = input != null ? input : "";
        return ParserUtil.createSilentParser(inputString);
    }
}
