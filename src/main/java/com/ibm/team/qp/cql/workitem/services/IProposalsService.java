package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This service allows to compute proposals.
 */
public interface IProposalsService {

    /**
     * Returns the proposals for CQL query with given input.
     *
     * @param inputText
     *      given input
     * @param projectArea
     *      project area handle
     * @param sessionContext
     *      session context
     */
    List<IProposalGroup> computeProposals(String inputText, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Returns the proposals for CQL query with given input.
     *
     * @param inputText
     *      given input
     * @param options
     *      proposals options
     * @param projectArea
     *      project area
     * @param sessionContext
     *      session context
     * @throws TeamRepositoryException
     */
    List<IProposalGroup> computeProposals(String inputText, ProposalsOptions options, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Like computeProposals, but for quick-create input of the given work item type, and it takes
     * no ProposalsOptions.
     */
    List<IProposalGroup> computeQuickCreateProposals(String inputText, IWorkItemType workItemType, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Proposals Options
     */
    class ProposalsOptions {
        /**
         * IDs of attributes to leave out. This is null until excludeAttributes is called.
         */
        public Collection<String> excludeAttributes;

        /**
         * Returns this so option calls can be chained.
         */
        public ProposalsOptions excludeAttributes(String[] attributesIds) {
            // Arrays.asList gives a fixed-size view of the array, so later writes to the array
            // show through here.
            this.excludeAttributes = Arrays.asList(attributesIds);
            return this;
        }
    }
}
