package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;

/**
 * A representation of the model object '<em><b>Item Type Footprint Report</b></em>'.
 */
public interface ItemTypeFootprintReport extends IItemTypeFootprintReport {
	/**
	 * Returns the value of the '<em><b>Namespace</b></em>' attribute.
	 */
	String getNamespace();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNamespace <em>Namespace</em>}' attribute.
	 */
	void setNamespace(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNamespace <em>Namespace</em>}' attribute.
	 */
	void unsetNamespace();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNamespace <em>Namespace</em>}' attribute is set.
	 */
	boolean isSetNamespace();

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getName <em>Name</em>}' attribute.
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getName <em>Name</em>}' attribute.
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getName <em>Name</em>}' attribute is set.
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Num States</b></em>' attribute.
	 */
	long getNumStates();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumStates <em>Num States</em>}' attribute.
	 */
	void setNumStates(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumStates <em>Num States</em>}' attribute.
	 */
	void unsetNumStates();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumStates <em>Num States</em>}' attribute is set.
	 */
	boolean isSetNumStates();

	/**
	 * Returns the value of the '<em><b>Num Items</b></em>' attribute.
	 */
	long getNumItems();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumItems <em>Num Items</em>}' attribute.
	 */
	void setNumItems(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumItems <em>Num Items</em>}' attribute.
	 */
	void unsetNumItems();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getNumItems <em>Num Items</em>}' attribute is set.
	 */
	boolean isSetNumItems();

	/**
	 * Returns the value of the '<em><b>Size</b></em>' attribute.
	 */
	long getSize();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getSize <em>Size</em>}' attribute.
	 */
	void setSize(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getSize <em>Size</em>}' attribute.
	 */
	void unsetSize();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getSize <em>Size</em>}' attribute is set.
	 */
	boolean isSetSize();

	/**
	 * Returns the value of the '<em><b>Content Size</b></em>' attribute.
	 */
	long getContentSize();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getContentSize <em>Content Size</em>}' attribute.
	 */
	void setContentSize(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getContentSize <em>Content Size</em>}' attribute.
	 */
	void unsetContentSize();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getContentSize <em>Content Size</em>}' attribute is set.
	 */
	boolean isSetContentSize();

	/**
	 * Returns the value of the '<em><b>Orm Size</b></em>' attribute.
	 */
	long getOrmSize();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getOrmSize <em>Orm Size</em>}' attribute.
	 */
	void setOrmSize(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getOrmSize <em>Orm Size</em>}' attribute.
	 */
	void unsetOrmSize();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getOrmSize <em>Orm Size</em>}' attribute is set.
	 */
	boolean isSetOrmSize();

	/**
	 * Returns the value of the '<em><b>Persisted Content Size</b></em>' attribute.
	 */
	long getPersistedContentSize();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getPersistedContentSize <em>Persisted Content Size</em>}' attribute.
	 */
	void setPersistedContentSize(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getPersistedContentSize <em>Persisted Content Size</em>}' attribute.
	 */
	void unsetPersistedContentSize();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport#getPersistedContentSize <em>Persisted Content Size</em>}' attribute is set.
	 */
	boolean isSetPersistedContentSize();

}
