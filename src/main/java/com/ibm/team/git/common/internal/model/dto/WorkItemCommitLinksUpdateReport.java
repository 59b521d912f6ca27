package com.ibm.team.git.common.internal.model.dto;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Work Item Commit Links Update Report</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getLinkFailures <em>Link Failures</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getUnlinkFailures <em>Unlink Failures</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitLinksUpdateReport()
 * @generated
 */
public interface WorkItemCommitLinksUpdateReport {
	/**
	 * Returns the value of the '<em><b>Link Failures</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Link Failures</em>' reference list.
	 * @see #isSetLinkFailures()
	 * @see #unsetLinkFailures()
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitLinksUpdateReport_LinkFailures()
	 * @generated
	 */
	List getLinkFailures();

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getLinkFailures <em>Link Failures</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLinkFailures()
	 * @see #getLinkFailures()
	 * @generated
	 */
	void unsetLinkFailures();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getLinkFailures <em>Link Failures</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Link Failures</em>' reference list is set.
	 * @see #unsetLinkFailures()
	 * @see #getLinkFailures()
	 * @generated
	 */
	boolean isSetLinkFailures();

	/**
	 * Returns the value of the '<em><b>Unlink Failures</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Unlink Failures</em>' reference list.
	 * @see #isSetUnlinkFailures()
	 * @see #unsetUnlinkFailures()
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitLinksUpdateReport_UnlinkFailures()
	 * @generated
	 */
	List getUnlinkFailures();

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getUnlinkFailures <em>Unlink Failures</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetUnlinkFailures()
	 * @see #getUnlinkFailures()
	 * @generated
	 */
	void unsetUnlinkFailures();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport#getUnlinkFailures <em>Unlink Failures</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Unlink Failures</em>' reference list is set.
	 * @see #unsetUnlinkFailures()
	 * @see #getUnlinkFailures()
	 * @generated
	 */
	boolean isSetUnlinkFailures();

} // WorkItemCommitLinksUpdateReport
