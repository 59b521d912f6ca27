package com.ibm.team.repository.service.diagnostic.diagnostictests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

import java.sql.Timestamp;

/**
 * An item that represents the result of a single diagnostic test.
 */
public interface DiagnosticTestResultItem extends SimpleItem, DiagnosticTestResultItemHandle, IDiagnosticTestResult {
	/**
	 * Returns the value of the '<em><b>Test Id</b></em>' attribute.
	 * <p>
	 * Id of the test that was executed.
	 * </p>
	 *
	 * @return the value of the '<em>Test Id</em>' attribute.
	 * @see #isSetTestId()
	 * @see #unsetTestId()
	 * @see #setTestId(String)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_TestId()
	 */
	@Override
	String getTestId();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getTestId <em>Test Id</em>}' attribute.
	 *
	 * @param value new value of the '<em>Test Id</em>' attribute.
	 * @see #isSetTestId()
	 * @see #unsetTestId()
	 * @see #getTestId()
	 * @generated
	 */
	void setTestId(String value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getTestId <em>Test Id</em>}' attribute.
	 *
	 * @see #isSetTestId()
	 * @see #getTestId()
	 * @see #setTestId(String)
	 * @generated
	 */
	void unsetTestId();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getTestId <em>Test Id</em>}' attribute is
	 * set.
	 *
	 * @return whether the value of the '<em>Test Id</em>' attribute is set.
	 * @see #unsetTestId()
	 * @see #getTestId()
	 * @see #setTestId(String)
	 * @generated
	 */
	boolean isSetTestId();

	/**
	 * Returns the value of the '<em><b>Node Id</b></em>' attribute.
	 * <p>
	 * UUID of the repository node that was used to execute this test.
	 * </p>
	 *
	 * @return the value of the '<em>Node Id</em>' attribute.
	 * @see #isSetNodeId()
	 * @see #unsetNodeId()
	 * @see #setNodeId(String)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_NodeId()
	 */
	String getNodeId();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getNodeId <em>Node Id</em>}' attribute.
	 *
	 * @param value new value of the '<em>Node Id</em>' attribute.
	 * @see #isSetNodeId()
	 * @see #unsetNodeId()
	 * @see #getNodeId()
	 * @generated
	 */
	void setNodeId(String value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getNodeId <em>Node Id</em>}' attribute.
	 *
	 * @see #isSetNodeId()
	 * @see #getNodeId()
	 * @see #setNodeId(String)
	 * @generated
	 */
	void unsetNodeId();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getNodeId <em>Node Id</em>}' attribute is
	 * set.
	 *
	 * @return whether the value of the '<em>Node Id</em>' attribute is set.
	 * @see #unsetNodeId()
	 * @see #getNodeId()
	 * @see #setNodeId(String)
	 * @generated
	 */
	boolean isSetNodeId();

	/**
	 * Returns the value of the '<em><b>Status</b></em>' attribute.
	 * <p>
	 * The state that this test result is in.
	 * </p>
	 *
	 * @return the value of the '<em>Status</em>' attribute.
	 * @see #isSetStatus()
	 * @see #unsetStatus()
	 * @see #setStatus(String)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_Status()
	 */
	@Override
	String getStatus();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getStatus <em>Status</em>}' attribute.
	 *
	 * @param value new value of the '<em>Status</em>' attribute.
	 * @see #isSetStatus()
	 * @see #unsetStatus()
	 * @see #getStatus()
	 * @generated
	 */
	@Override
	void setStatus(String value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getStatus <em>Status</em>}' attribute.
	 *
	 * @see #isSetStatus()
	 * @see #getStatus()
	 * @see #setStatus(String)
	 * @generated
	 */
	void unsetStatus();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getStatus <em>Status</em>}' attribute is
	 * set.
	 *
	 * @return whether the value of the '<em>Status</em>' attribute is set.
	 * @see #unsetStatus()
	 * @see #getStatus()
	 * @see #setStatus(String)
	 * @generated
	 */
	boolean isSetStatus();

	/**
	 * Returns the value of the '<em><b>Short Status Description</b></em>' attribute.
	 * <p>
	 * Short description of the state of the test result, why the test result has that
	 * state.
	 * </p>
	 *
	 * @return the value of the '<em>Short Status Description</em>' attribute.
	 * @see #isSetShortStatusDescription()
	 * @see #unsetShortStatusDescription()
	 * @see #setShortStatusDescription(String)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_ShortStatusDescription()
	 */
	String getShortStatusDescription();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getShortStatusDescription <em>Short Status
	 * Description</em>}' attribute.
	 *
	 * @param value new value of the '<em>Short Status Description</em>' attribute.
	 * @see #isSetShortStatusDescription()
	 * @see #unsetShortStatusDescription()
	 * @see #getShortStatusDescription()
	 * @generated
	 */
	void setShortStatusDescription(String value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getShortStatusDescription <em>Short Status
	 * Description</em>}' attribute.
	 *
	 * @see #isSetShortStatusDescription()
	 * @see #getShortStatusDescription()
	 * @see #setShortStatusDescription(String)
	 * @generated
	 */
	void unsetShortStatusDescription();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getShortStatusDescription <em>Short
	 * Status Description</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Short Status Description</em>' attribute is
	 *         set.
	 * @see #unsetShortStatusDescription()
	 * @see #getShortStatusDescription()
	 * @see #setShortStatusDescription(String)
	 * @generated
	 */
	boolean isSetShortStatusDescription();

	/**
	 * Returns the value of the '<em><b>Long Status Description</b></em>' attribute.
	 * <p>
	 * Long description of the state of the test result, why the test result has that
	 * state.
	 * </p>
	 *
	 * @return the value of the '<em>Long Status Description</em>' attribute.
	 * @see #isSetLongStatusDescription()
	 * @see #unsetLongStatusDescription()
	 * @see #setLongStatusDescription(String)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_LongStatusDescription()
	 */
	@Override
	String getLongStatusDescription();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getLongStatusDescription <em>Long Status
	 * Description</em>}' attribute.
	 *
	 * @param value new value of the '<em>Long Status Description</em>' attribute.
	 * @see #isSetLongStatusDescription()
	 * @see #unsetLongStatusDescription()
	 * @see #getLongStatusDescription()
	 * @generated
	 */
	@Override
	void setLongStatusDescription(String value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getLongStatusDescription <em>Long Status
	 * Description</em>}' attribute.
	 *
	 * @see #isSetLongStatusDescription()
	 * @see #getLongStatusDescription()
	 * @see #setLongStatusDescription(String)
	 * @generated
	 */
	void unsetLongStatusDescription();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getLongStatusDescription <em>Long
	 * Status Description</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Long Status Description</em>' attribute is
	 *         set.
	 * @see #unsetLongStatusDescription()
	 * @see #getLongStatusDescription()
	 * @see #setLongStatusDescription(String)
	 * @generated
	 */
	boolean isSetLongStatusDescription();

	/**
	 * Returns the value of the '<em><b>Service File Output</b></em>' containment reference.
	 * <p>
	 * File that represents the service output of executing the test.
	 * </p>
	 *
	 * @return the value of the '<em>Service File Output</em>' containment reference.
	 * @see #isSetServiceFileOutput()
	 * @see #unsetServiceFileOutput()
	 * @see #setServiceFileOutput(IContent)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_ServiceFileOutput()
	 */
	@Override
	IContent getServiceFileOutput();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getServiceFileOutput <em>Service File
	 * Output</em>}' containment reference.
	 *
	 * @param value new value of the '<em>Service File Output</em>' containment reference.
	 * @see #isSetServiceFileOutput()
	 * @see #unsetServiceFileOutput()
	 * @see #getServiceFileOutput()
	 * @generated
	 */
	@Override
	void setServiceFileOutput(IContent value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getServiceFileOutput <em>Service File
	 * Output</em>}' containment reference.
	 *
	 * @see #isSetServiceFileOutput()
	 * @see #getServiceFileOutput()
	 * @see #setServiceFileOutput(IContent)
	 * @generated
	 */
	void unsetServiceFileOutput();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getServiceFileOutput <em>Service File
	 * Output</em>}' containment reference is set.
	 *
	 * @return whether the value of the '<em>Service File Output</em>' containment reference
	 *         is set.
	 * @see #unsetServiceFileOutput()
	 * @see #getServiceFileOutput()
	 * @see #setServiceFileOutput(IContent)
	 * @generated
	 */
	boolean isSetServiceFileOutput();

	/**
	 * Returns the value of the '<em><b>Execution Time</b></em>' attribute.
	 * <p>
	 * Server time when the test executed.
	 * </p>
	 *
	 * @return the value of the '<em>Execution Time</em>' attribute.
	 * @see #isSetExecutionTime()
	 * @see #unsetExecutionTime()
	 * @see #setExecutionTime(Timestamp)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_ExecutionTime()
	 */
	@Override
	Timestamp getExecutionTime();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getExecutionTime <em>Execution Time</em>}' attribute.
	 *
	 * @param value new value of the '<em>Execution Time</em>' attribute.
	 * @see #isSetExecutionTime()
	 * @see #unsetExecutionTime()
	 * @see #getExecutionTime()
	 * @generated
	 */
	@Override
	void setExecutionTime(Timestamp value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getExecutionTime <em>Execution Time</em>}'
	 * attribute.
	 *
	 * @see #isSetExecutionTime()
	 * @see #getExecutionTime()
	 * @see #setExecutionTime(Timestamp)
	 * @generated
	 */
	void unsetExecutionTime();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getExecutionTime <em>Execution
	 * Time</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Execution Time</em>' attribute is set.
	 * @see #unsetExecutionTime()
	 * @see #getExecutionTime()
	 * @see #setExecutionTime(Timestamp)
	 * @generated
	 */
	boolean isSetExecutionTime();

	/**
	 * Returns the value of the '<em><b>Execution Duration</b></em>' attribute.
	 * <p>
	 * How long the test took to execute.
	 * </p>
	 *
	 * @return the value of the '<em>Execution Duration</em>' attribute.
	 * @see #isSetExecutionDuration()
	 * @see #unsetExecutionDuration()
	 * @see #setExecutionDuration(int)
	 * @see DiagnostictestsPackage#getDiagnosticTestResultItem_ExecutionDuration()
	 */
	@Override
	int getExecutionDuration();

	/**
	 * Sets the value of the '{@link DiagnosticTestResultItem#getExecutionDuration <em>Execution
	 * Duration</em>}' attribute.
	 *
	 * @param value new value of the '<em>Execution Duration</em>' attribute.
	 * @see #isSetExecutionDuration()
	 * @see #unsetExecutionDuration()
	 * @see #getExecutionDuration()
	 * @generated
	 */
	@Override
	void setExecutionDuration(int value);

	/**
	 * Unsets the value of the '{@link DiagnosticTestResultItem#getExecutionDuration <em>Execution
	 * Duration</em>}' attribute.
	 *
	 * @see #isSetExecutionDuration()
	 * @see #getExecutionDuration()
	 * @see #setExecutionDuration(int)
	 * @generated
	 */
	void unsetExecutionDuration();

	/**
	 * Returns whether the value of the '{@link DiagnosticTestResultItem#getExecutionDuration <em>Execution
	 * Duration</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Execution Duration</em>' attribute is set.
	 * @see #unsetExecutionDuration()
	 * @see #getExecutionDuration()
	 * @see #setExecutionDuration(int)
	 * @generated
	 */
	boolean isSetExecutionDuration();

} // DiagnosticTestResultItem
