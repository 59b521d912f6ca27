package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;

import java.util.List;

/**
 * A representation of the model object '<em><b>Corrupt Configuration Report</b></em>'.
 */
public interface CorruptConfigurationReport extends ICorruptConfigurationReport {
	/**
	 * Returns the value of the '<em><b>Configuration Id</b></em>' attribute.
	 */
	UUID getConfigurationId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport#getConfigurationId <em>Configuration Id</em>}' attribute.
	 */
	void setConfigurationId(UUID value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport#getConfigurationId <em>Configuration Id</em>}' attribute.
	 */
	void unsetConfigurationId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport#getConfigurationId <em>Configuration Id</em>}' attribute is set.
	 */
	boolean isSetConfigurationId();

	/**
	 * Returns the value of the '<em><b>Deleted Versionables</b></em>' attribute list.
	 */
	List getDeletedVersionables();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport#getDeletedVersionables <em>Deleted Versionables</em>}' attribute list.
	 */
	void unsetDeletedVersionables();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport#getDeletedVersionables <em>Deleted Versionables</em>}' attribute list is set.
	 */
	boolean isSetDeletedVersionables();

}
