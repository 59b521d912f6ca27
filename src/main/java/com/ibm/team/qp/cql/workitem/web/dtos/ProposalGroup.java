package com.ibm.team.qp.cql.workitem.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Proposal Group</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposalGroup()
 * @model extendedMetaData="name='ProposalGroup' kind='elementOnly'"
 * @generated
 */
public interface ProposalGroup extends IProposalGroup {
	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #setTitle(String)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposalGroup_Title()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='title'"
	 * @generated
	 */
	@Override
	String getTitle();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle <em>Title</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Title</em>' attribute is set.
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>Proposals</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Proposals</em>' containment reference list.
	 * @see #isSetProposals()
	 * @see #unsetProposals()
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposalGroup_Proposals()
	 * @model containment="true" resolveProxies="true" unsettable="true" keysUnique="true"
	 *        extendedMetaData="kind='element' name='proposal' namespace='##targetNamespace'"
	 * @generated
	 */
	@Override
	List getProposals();

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetProposals()
	 * @see #getProposals()
	 * @generated
	 */
	void unsetProposals();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Proposals</em>' containment reference list is set.
	 * @see #unsetProposals()
	 * @see #getProposals()
	 * @generated
	 */
	boolean isSetProposals();

} // ProposalGroup
