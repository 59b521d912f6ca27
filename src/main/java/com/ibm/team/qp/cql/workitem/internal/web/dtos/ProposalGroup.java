package com.ibm.team.qp.cql.workitem.internal.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;

import java.util.List;

/**
 * Represents a group of related proposals
 */
public interface ProposalGroup extends IProposalGroup {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle();

    /**
     * Sets the title of the group.
     */
    void setTitle(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup#getTitle <em>Title</em>}' attribute.
     */
    void unsetTitle();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup#getTitle <em>Title</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Title</em>' attribute is set.
     */
    boolean isSetTitle();

    /**
     * Returns the value of the '<em><b>Proposals</b></em>' reference list.
     */
    @Override
    List getProposals();

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}'
     * reference list.
     */
    void unsetProposals();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}'
     * reference list is set.
     * 
     * @return whether the value of the '<em>Proposals</em>' reference list is set.
     */
    boolean isSetProposals();

} // ProposalGroup
