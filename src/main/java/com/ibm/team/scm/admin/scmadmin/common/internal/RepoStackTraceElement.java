package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IRepoStackTraceElement;

/**
 * A representation of the model object '<em><b>Repo Stack Trace Element</b></em>'.
 */
public interface RepoStackTraceElement extends IRepoStackTraceElement {
	/**
	 * Returns the value of the '<em><b>Class Name</b></em>' attribute.
	 */
	String getClassName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getClassName <em>Class Name</em>}' attribute.
	 */
	void setClassName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getClassName <em>Class Name</em>}' attribute.
	 */
	void unsetClassName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getClassName <em>Class Name</em>}' attribute is set.
	 */
	boolean isSetClassName();

	/**
	 * Returns the value of the '<em><b>Method</b></em>' attribute.
	 */
	String getMethod();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getMethod <em>Method</em>}' attribute.
	 */
	void setMethod(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getMethod <em>Method</em>}' attribute.
	 */
	void unsetMethod();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getMethod <em>Method</em>}' attribute is set.
	 */
	boolean isSetMethod();

	/**
	 * Returns the value of the '<em><b>File Name</b></em>' attribute.
	 */
	String getFileName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getFileName <em>File Name</em>}' attribute.
	 */
	void setFileName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getFileName <em>File Name</em>}' attribute.
	 */
	void unsetFileName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getFileName <em>File Name</em>}' attribute is set.
	 */
	boolean isSetFileName();

	/**
	 * Returns the value of the '<em><b>Line Number</b></em>' attribute.
	 */
	int getLineNumber();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getLineNumber <em>Line Number</em>}' attribute.
	 */
	void setLineNumber(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getLineNumber <em>Line Number</em>}' attribute.
	 */
	void unsetLineNumber();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#getLineNumber <em>Line Number</em>}' attribute is set.
	 */
	boolean isSetLineNumber();

	/**
	 * Returns the value of the '<em><b>Native Method</b></em>' attribute.
	 */
	boolean isNativeMethod();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#isNativeMethod <em>Native Method</em>}' attribute.
	 */
	void setNativeMethod(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#isNativeMethod <em>Native Method</em>}' attribute.
	 */
	void unsetNativeMethod();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement#isNativeMethod <em>Native Method</em>}' attribute is set.
	 */
	boolean isSetNativeMethod();

}
