package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;

/**
 * A representation of the model object '<em><b>Component Entry Footprint Report</b></em>'.
 */
public interface ComponentEntryFootprintReport extends IComponentEntryFootprintReport {
	/**
	 * Returns the value of the '<em><b>Total Content Uncompressed</b></em>' attribute.
	 */
	long getTotalContentUncompressed();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentUncompressed <em>Total Content Uncompressed</em>}' attribute.
	 */
	void setTotalContentUncompressed(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentUncompressed <em>Total Content Uncompressed</em>}' attribute.
	 */
	void unsetTotalContentUncompressed();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentUncompressed <em>Total Content Uncompressed</em>}' attribute is set.
	 */
	boolean isSetTotalContentUncompressed();

	/**
	 * Returns the value of the '<em><b>Num Items</b></em>' attribute.
	 */
	long getNumItems();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getNumItems <em>Num Items</em>}' attribute.
	 */
	void setNumItems(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getNumItems <em>Num Items</em>}' attribute.
	 */
	void unsetNumItems();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getNumItems <em>Num Items</em>}' attribute is set.
	 */
	boolean isSetNumItems();

	/**
	 * Returns the value of the '<em><b>Component Id</b></em>' attribute.
	 */
	UUID getComponentId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getComponentId <em>Component Id</em>}' attribute.
	 */
	void setComponentId(UUID value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getComponentId <em>Component Id</em>}' attribute.
	 */
	void unsetComponentId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getComponentId <em>Component Id</em>}' attribute is set.
	 */
	boolean isSetComponentId();

	/**
	 * Returns the value of the '<em><b>Total Content Compressed</b></em>' attribute.
	 */
	long getTotalContentCompressed();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentCompressed <em>Total Content Compressed</em>}' attribute.
	 */
	void setTotalContentCompressed(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentCompressed <em>Total Content Compressed</em>}' attribute.
	 */
	void unsetTotalContentCompressed();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport#getTotalContentCompressed <em>Total Content Compressed</em>}' attribute is set.
	 */
	boolean isSetTotalContentCompressed();

}
