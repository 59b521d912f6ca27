package com.ibm.team.workitem.rcp.ui.internal.models;

public interface WorkItemRCPUIModel {
	/**
	 * Returns the value of the '<em><b>Category History</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Category History</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Category History</em>' reference.
	 * @see #setCategoryHistory(CategoryHistory)
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage#getWorkItemRCPUIModel_CategoryHistory()
	 * @model containment="true" resolveProxies="true" unsettable="true"
	 * @generated
	 */
	CategoryHistory getCategoryHistory();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getCategoryHistory <em>Category History</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Category History</em>' reference.
	 * @see #isSetCategoryHistory()
	 * @see #unsetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @generated
	 */
	void setCategoryHistory(CategoryHistory value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getCategoryHistory <em>Category History</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @see #setCategoryHistory(CategoryHistory)
	 * @generated
	 */
	void unsetCategoryHistory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getCategoryHistory <em>Category History</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Category History</em>' reference is set.
	 * @see #unsetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @see #setCategoryHistory(CategoryHistory)
	 * @generated
	 */
	boolean isSetCategoryHistory();

	/**
	 * Returns the value of the '<em><b>Interval History</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Interval History</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Interval History</em>' reference.
	 * @see #setIntervalHistory(IntervalHistory)
	 * @see com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage#getWorkItemRCPUIModel_IntervalHistory()
	 * @model containment="true" resolveProxies="true" unsettable="true"
	 * @generated
	 */
	IntervalHistory getIntervalHistory();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getIntervalHistory <em>Interval History</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Interval History</em>' reference.
	 * @see #isSetIntervalHistory()
	 * @see #unsetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @generated
	 */
	void setIntervalHistory(IntervalHistory value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getIntervalHistory <em>Interval History</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @see #setIntervalHistory(IntervalHistory)
	 * @generated
	 */
	void unsetIntervalHistory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel#getIntervalHistory <em>Interval History</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Interval History</em>' reference is set.
	 * @see #unsetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @see #setIntervalHistory(IntervalHistory)
	 * @generated
	 */
	boolean isSetIntervalHistory();

} // WorkItemRCPUIModel
