package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IScmSanityReport;

import java.util.List;

/**
 * A representation of the model object '<em><b>Scm Sanity Report</b></em>'.
 */
public interface ScmSanityReport extends IScmSanityReport {
	/**
	 * Returns the value of the '<em><b>Corrupt Configurations</b></em>' attribute list.
	 */
	List getCorruptConfigurations();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptConfigurations <em>Corrupt Configurations</em>}' attribute list.
	 */
	void unsetCorruptConfigurations();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptConfigurations <em>Corrupt Configurations</em>}' attribute list is set.
	 */
	boolean isSetCorruptConfigurations();

	/**
	 * Returns the value of the '<em><b>Corrupt Versionables</b></em>' attribute list.
	 */
	List getCorruptVersionables();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptVersionables <em>Corrupt Versionables</em>}' attribute list.
	 */
	void unsetCorruptVersionables();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptVersionables <em>Corrupt Versionables</em>}' attribute list is set.
	 */
	boolean isSetCorruptVersionables();

	/**
	 * Returns the value of the '<em><b>Corrupt Content Claims</b></em>' attribute list.
	 */
	List getCorruptContentClaims();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptContentClaims <em>Corrupt Content Claims</em>}' attribute list.
	 */
	void unsetCorruptContentClaims();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport#getCorruptContentClaims <em>Corrupt Content Claims</em>}' attribute list is set.
	 */
	boolean isSetCorruptContentClaims();

}
