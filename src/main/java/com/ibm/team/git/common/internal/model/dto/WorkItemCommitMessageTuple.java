package com.ibm.team.git.common.internal.model.dto;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Work Item Commit Message Tuple</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1 <em>Commit Sha1</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId <em>Wi Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage <em>Message</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitMessageTuple()
 * @generated
 */
public interface WorkItemCommitMessageTuple {
	/**
	 * Returns the value of the '<em><b>Commit Sha1</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Commit Sha1</em>' attribute.
	 * @see #isSetCommitSha1()
	 * @see #unsetCommitSha1()
	 * @see #setCommitSha1(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitMessageTuple_CommitSha1()
	 * @generated
	 */
	String getCommitSha1();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1 <em>Commit Sha1</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Commit Sha1</em>' attribute.
	 * @see #isSetCommitSha1()
	 * @see #unsetCommitSha1()
	 * @see #getCommitSha1()
	 * @generated
	 */
	void setCommitSha1(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1 <em>Commit Sha1</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCommitSha1()
	 * @see #getCommitSha1()
	 * @see #setCommitSha1(String)
	 * @generated
	 */
	void unsetCommitSha1();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getCommitSha1 <em>Commit Sha1</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Commit Sha1</em>' attribute is set.
	 * @see #unsetCommitSha1()
	 * @see #getCommitSha1()
	 * @see #setCommitSha1(String)
	 * @generated
	 */
	boolean isSetCommitSha1();

	/**
	 * Returns the value of the '<em><b>Wi Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Wi Id</em>' attribute.
	 * @see #isSetWiId()
	 * @see #unsetWiId()
	 * @see #setWiId(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitMessageTuple_WiId()
	 * @generated
	 */
	String getWiId();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId <em>Wi Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Wi Id</em>' attribute.
	 * @see #isSetWiId()
	 * @see #unsetWiId()
	 * @see #getWiId()
	 * @generated
	 */
	void setWiId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId <em>Wi Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetWiId()
	 * @see #getWiId()
	 * @see #setWiId(String)
	 * @generated
	 */
	void unsetWiId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getWiId <em>Wi Id</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Wi Id</em>' attribute is set.
	 * @see #unsetWiId()
	 * @see #getWiId()
	 * @see #setWiId(String)
	 * @generated
	 */
	boolean isSetWiId();

	/**
	 * Returns the value of the '<em><b>Message</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Message</em>' attribute.
	 * @see #isSetMessage()
	 * @see #unsetMessage()
	 * @see #setMessage(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getWorkItemCommitMessageTuple_Message()
	 * @generated
	 */
	String getMessage();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage <em>Message</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Message</em>' attribute.
	 * @see #isSetMessage()
	 * @see #unsetMessage()
	 * @see #getMessage()
	 * @generated
	 */
	void setMessage(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage <em>Message</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetMessage()
	 * @see #getMessage()
	 * @see #setMessage(String)
	 * @generated
	 */
	void unsetMessage();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple#getMessage <em>Message</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Message</em>' attribute is set.
	 * @see #unsetMessage()
	 * @see #getMessage()
	 * @see #setMessage(String)
	 * @generated
	 */
	boolean isSetMessage();

} // WorkItemCommitMessageTuple
