package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IThreadStackTraceReport;

import java.util.List;

/**
 * A representation of the model object '<em><b>Thread Stack Trace Report</b></em>'.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getPriority <em>Priority</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#isDaemon <em>Daemon</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getStackTrace <em>Stack Trace</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public interface ThreadStackTraceReport extends IThreadStackTraceReport {
	/**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The name of the thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     * @generated
     */
	@Override
    String getName();

	/**
     * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
	void setName(String value);

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
	void unsetName();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getName <em>Name</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
	boolean isSetName();

	/**
     * Returns the value of the '<em><b>Priority</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The priority of the thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Priority</em>' attribute.
     * @see #isSetPriority()
     * @see #unsetPriority()
     * @see #setPriority(int)
     * @generated
     */
	@Override
    int getPriority();

	/**
     * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getPriority <em>Priority</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Priority</em>' attribute.
     * @see #isSetPriority()
     * @see #unsetPriority()
     * @see #getPriority()
     * @generated
     */
	void setPriority(int value);

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getPriority <em>Priority</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetPriority()
     * @see #getPriority()
     * @see #setPriority(int)
     * @generated
     */
	void unsetPriority();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getPriority <em>Priority</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Priority</em>' attribute is set.
     * @see #unsetPriority()
     * @see #getPriority()
     * @see #setPriority(int)
     * @generated
     */
	boolean isSetPriority();

	/**
     * Returns the value of the '<em><b>Daemon</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If true, the thread is a daemon thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Daemon</em>' attribute.
     * @see #isSetDaemon()
     * @see #unsetDaemon()
     * @see #setDaemon(boolean)
     * @generated
     */
	@Override
    boolean isDaemon();

	/**
     * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#isDaemon <em>Daemon</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Daemon</em>' attribute.
     * @see #isSetDaemon()
     * @see #unsetDaemon()
     * @see #isDaemon()
     * @generated
     */
	void setDaemon(boolean value);

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#isDaemon <em>Daemon</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetDaemon()
     * @see #isDaemon()
     * @see #setDaemon(boolean)
     * @generated
     */
	void unsetDaemon();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#isDaemon <em>Daemon</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Daemon</em>' attribute is set.
     * @see #unsetDaemon()
     * @see #isDaemon()
     * @see #setDaemon(boolean)
     * @generated
     */
	boolean isSetDaemon();

	/**
     * Returns the value of the '<em><b>State</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The state of the thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>State</em>' attribute.
     * @see #isSetState()
     * @see #unsetState()
     * @see #setState(String)
     * @generated
     */
	@Override
    String getState();

	/**
     * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getState <em>State</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>State</em>' attribute.
     * @see #isSetState()
     * @see #unsetState()
     * @see #getState()
     * @generated
     */
	void setState(String value);

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getState <em>State</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetState()
     * @see #getState()
     * @see #setState(String)
     * @generated
     */
	void unsetState();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getState <em>State</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>State</em>' attribute is set.
     * @see #unsetState()
     * @see #getState()
     * @see #setState(String)
     * @generated
     */
	boolean isSetState();

	/**
     * Returns the value of the '<em><b>Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The id of the thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #setId(long)
     * @generated
     */
	@Override
    long getId();

	/**
     * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #getId()
     * @generated
     */
	void setId(long value);

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetId()
     * @see #getId()
     * @see #setId(long)
     * @generated
     */
	void unsetId();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getId <em>Id</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Id</em>' attribute is set.
     * @see #unsetId()
     * @see #getId()
     * @see #setId(long)
     * @generated
     */
	boolean isSetId();

	/**
     * Returns the value of the '<em><b>Stack Trace</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <p>
     * The stack trace of the thread
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Stack Trace</em>' attribute list.
     * @see #isSetStackTrace()
     * @see #unsetStackTrace()
     * @generated
     */
	@Override
    List getStackTrace();

	/**
     * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getStackTrace <em>Stack Trace</em>}' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetStackTrace()
     * @see #getStackTrace()
     * @generated
     */
	void unsetStackTrace();

	/**
     * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport#getStackTrace <em>Stack Trace</em>}' attribute list is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Stack Trace</em>' attribute list is set.
     * @see #unsetStackTrace()
     * @see #getStackTrace()
     * @generated
     */
	boolean isSetStackTrace();

} // ThreadStackTraceReport
