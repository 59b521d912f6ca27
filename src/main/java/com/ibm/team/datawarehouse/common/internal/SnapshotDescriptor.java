package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;

import java.util.List;

/**
 * A named group of table descriptors that make up a snapshot.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getTables <em>Tables</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#isVirtual <em>Virtual</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getVersion <em>Version</em>}</li>
 * </ul>
 * </p>
 */
public interface SnapshotDescriptor extends NamedDescriptor, ISnapshotDescriptor {
	/**
     * Returns the value of the '<em><b>Tables</b></em>' list.
     * @return the value of the '<em>Tables</em>' list.
     * @see #isSetTables()
     * @see #unsetTables()
     */
    List getTables();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getTables <em>Tables</em>}' list.
     * @see #isSetTables()
     * @see #getTables()
     */
    void unsetTables();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getTables <em>Tables</em>}' list is set.
     * @return whether the value of the '<em>Tables</em>' list is set.
     * @see #unsetTables()
     * @see #getTables()
     */
    boolean isSetTables();

    /**
     * Returns the value of the '<em><b>Virtual</b></em>' attribute.
     * @return the value of the '<em>Virtual</em>' attribute.
     * @see #isSetVirtual()
     * @see #unsetVirtual()
     * @see #setVirtual(boolean)
     */
    @Override
    boolean isVirtual();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#isVirtual <em>Virtual</em>}' attribute.
     * @param value the new value of the '<em>Virtual</em>' attribute.
     * @see #isSetVirtual()
     * @see #unsetVirtual()
     * @see #isVirtual()
     */
    @Override
    void setVirtual(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#isVirtual <em>Virtual</em>}' attribute.
     * @see #isSetVirtual()
     * @see #isVirtual()
     * @see #setVirtual(boolean)
     */
    void unsetVirtual();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#isVirtual <em>Virtual</em>}' attribute is set.
     * @return whether the value of the '<em>Virtual</em>' attribute is set.
     * @see #unsetVirtual()
     * @see #isVirtual()
     * @see #setVirtual(boolean)
     */
    boolean isSetVirtual();

	/**
     * Returns the value of the '<em><b>Version</b></em>' attribute.
     * @return the value of the '<em>Version</em>' attribute.
     * @see #isSetVersion()
     * @see #unsetVersion()
     * @see #setVersion(String)
     */
    @Override
    String getVersion();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getVersion <em>Version</em>}' attribute.
     * @param value the new value of the '<em>Version</em>' attribute.
     * @see #isSetVersion()
     * @see #unsetVersion()
     * @see #getVersion()
     */
    @Override
    void setVersion(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getVersion <em>Version</em>}' attribute.
     * @see #isSetVersion()
     * @see #getVersion()
     * @see #setVersion(String)
     */
    void unsetVersion();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor#getVersion <em>Version</em>}' attribute is set.
     * @return whether the value of the '<em>Version</em>' attribute is set.
     * @see #unsetVersion()
     * @see #getVersion()
     * @see #setVersion(String)
     */
    boolean isSetVersion();

} // SnapshotDescriptor
