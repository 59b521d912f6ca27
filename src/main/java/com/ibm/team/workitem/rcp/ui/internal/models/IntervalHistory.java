package com.ibm.team.workitem.rcp.ui.internal.models;

import java.util.List;

public interface IntervalHistory {
	/**
	 * Returns the value of the '<em><b>Internal Contents</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Internal Contents</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Internal Contents</em>' containment reference list.
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage#getIntervalHistory_InternalContents()
	 * @model type="com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry" containment="true" resolveProxies="true" unsettable="true"
	 * @generated
	 */
	List getInternalContents();

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInternalContents()
	 * @generated
	 */
	void unsetInternalContents();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Internal Contents</em>' containment reference list is set.
	 * @see #getInternalContents()
	 * @generated
	 */
	boolean isSetInternalContents();

} // IntervalHistory
