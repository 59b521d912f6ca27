package com.ibm.team.qp.cql.workitem.internal.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;

import java.util.List;
import java.util.Map;

/**
 * Mutable form of IProposal used while proposals are built. Each feature can be unset: isSet
 * reports whether a value was explicitly given, and unset clears it so isSet reports false.
 * Features are declared in the order of the PROPOSAL__ feature IDs in DtosPackage, 0 to 6, from
 * display string to additional info. Next and additional info have no setters; they change only
 * through the list and map their getters return, the same way ShortClauseProposalVisitor fills a
 * ProposalGroup's proposals list. Both use raw types, so their entries are unchecked. Selection is
 * an IMarker reference holding a start and end character offset.
 */
public interface Proposal extends IProposal {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayString();

    /**
     * Sets the display string of the proposal.
     */
    public void setDisplayString(String displayString);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getDisplayString <em>Display String</em>}' feature.
     */
    void unsetDisplayString();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getDisplayString <em>Display String</em>}'
     * feature is set.
     * 
     * @return whether the value of the '<em>Display String</em>' feature is set.
     */
    boolean isSetDisplayString();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText();

    /**
     * Sets the text of the proposal.
     */
    void setText(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getText <em>Text</em>}' feature.
     */
    void unsetText();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getText <em>Text</em>}'
     * feature is set.
     * 
     * @return whether the value of the '<em>Text</em>' feature is set.
     */
    boolean isSetText();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType();

    /**
     * Sets the type of the proposal.
     */
    public void setType(String type);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getType <em>Type</em>}' feature.
     */
    void unsetType();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getType <em>Type</em>}' feature is set.
     * 
     * @return whether the value of the '<em>Type</em>' feature is set.
     */
    boolean isSetType();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl();

    /**
     * Sets the icon URL of the proposal.
     */
    void setIconUrl(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}' feature.
     */
    void unsetIconUrl();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}' feature is
     * set.
     * 
     * @return whether the value of the '<em>Icon Url</em>' feature is set.
     */
    boolean isSetIconUrl();

    /**
     * {@inheritDoc}
     */
    @Override
    public IMarker getSelection();

    /**
     * Sets the selection of the proposal.
     */
    void setSelection(IMarker value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getSelection <em>Selection</em>}'
     * reference.
     */
    void unsetSelection();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getSelection <em>Selection</em>}'
     * reference is set.
     * 
     * @return whether the value of the '<em>Selection</em>' reference is set.
     */
    boolean isSetSelection();

    /**
     * Returns the value of the '<em><b>Next</b></em>' reference list. Next proposals
     * 
     * @return the value of the '<em>Next</em>' reference list.
     */
    @Override
    List getNext();

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getNext <em>Next</em>}' reference list.
     */
    void unsetNext();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getNext <em>Next</em>}'
     * reference list is set.
     * 
     * @return whether the value of the '<em>Next</em>' reference list is set.
     */
    boolean isSetNext();

    /**
     * Returns the value of the '<em><b>Additional Info</b></em>' map.
     */
    @Override
    Map getAdditionalInfo();

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getAdditionalInfo <em>Additional Info</em>}' map.
     */
    void unsetAdditionalInfo();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal#getAdditionalInfo <em>Additional
     * Info</em>}' map is set.
     * 
     * @return whether the value of the '<em>Additional Info</em>' map is set.
     */
    boolean isSetAdditionalInfo();

} // Proposal
