package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;

/**
 * Describes a column in a database table.
 */
public interface FieldDescriptor extends NamedDescriptor, IFieldDescriptor {
    /**
     * Returns the value of the '<em><b>Kind</b></em>' attribute.
     * The literals are from the enumeration {@link com.ibm.team.datawarehouse.common.internal.FieldDataKind}.
     * @return the value of the '<em>Kind</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.FieldDataKind
     * @see #isSetKind()
     * @see #unsetKind()
     * @see #setKind(FieldDataKind)
     */
    FieldDataKind getKind();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getKind <em>Kind</em>}' attribute.
     * @param value the new value of the '<em>Kind</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.FieldDataKind
     * @see #isSetKind()
     * @see #unsetKind()
     * @see #getKind()
     */
    void setKind(FieldDataKind value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getKind <em>Kind</em>}' attribute.
     * @see #isSetKind()
     * @see #getKind()
     * @see #setKind(FieldDataKind)
     */
    void unsetKind();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getKind <em>Kind</em>}' attribute is set.
     * @return whether the value of the '<em>Kind</em>' attribute is set.
     * @see #unsetKind()
     * @see #getKind()
     * @see #setKind(FieldDataKind)
     */
    boolean isSetKind();

    /**
     * Returns the value of the '<em><b>Db Kind</b></em>' attribute.
     * @return the value of the '<em>Db Kind</em>' attribute.
     * @see #isSetDbKind()
     * @see #unsetDbKind()
     * @see #setDbKind(String)
     */
    String getDbKind();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getDbKind <em>Db Kind</em>}' attribute.
     * @param value the new value of the '<em>Db Kind</em>' attribute.
     * @see #isSetDbKind()
     * @see #unsetDbKind()
     * @see #getDbKind()
     */
    void setDbKind(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getDbKind <em>Db Kind</em>}' attribute.
     * @see #isSetDbKind()
     * @see #getDbKind()
     * @see #setDbKind(String)
     */
    void unsetDbKind();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getDbKind <em>Db Kind</em>}' attribute is set.
     * @return whether the value of the '<em>Db Kind</em>' attribute is set.
     * @see #unsetDbKind()
     * @see #getDbKind()
     * @see #setDbKind(String)
     */
    boolean isSetDbKind();

    /**
     * Returns the value of the '<em><b>Size</b></em>' attribute.
     * @return the value of the '<em>Size</em>' attribute.
     * @see #isSetSize()
     * @see #unsetSize()
     * @see #setSize(long)
     */
    @Override
    long getSize();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getSize <em>Size</em>}' attribute.
     * @param value the new value of the '<em>Size</em>' attribute.
     * @see #isSetSize()
     * @see #unsetSize()
     * @see #getSize()
     */
    @Override
    void setSize(long value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getSize <em>Size</em>}' attribute.
     * @see #isSetSize()
     * @see #getSize()
     * @see #setSize(long)
     */
    void unsetSize();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getSize <em>Size</em>}' attribute is set.
     * @return whether the value of the '<em>Size</em>' attribute is set.
     * @see #unsetSize()
     * @see #getSize()
     * @see #setSize(long)
     */
    boolean isSetSize();

    /**
     * Returns the value of the '<em><b>Flags</b></em>' attribute.
     * @return the value of the '<em>Flags</em>' attribute.
     * @see #isSetFlags()
     * @see #unsetFlags()
     * @see #setFlags(int)
     */
    @Override
    int getFlags();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getFlags <em>Flags</em>}' attribute.
     * @param value the new value of the '<em>Flags</em>' attribute.
     * @see #isSetFlags()
     * @see #unsetFlags()
     * @see #getFlags()
     */
    @Override
    void setFlags(int value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getFlags <em>Flags</em>}' attribute.
     * @see #isSetFlags()
     * @see #getFlags()
     * @see #setFlags(int)
     */
    void unsetFlags();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getFlags <em>Flags</em>}' attribute is set.
     * @return whether the value of the '<em>Flags</em>' attribute is set.
     * @see #unsetFlags()
     * @see #getFlags()
     * @see #setFlags(int)
     */
    boolean isSetFlags();

    /**
     * Returns the value of the '<em><b>Aggregation</b></em>' attribute.
     * The literals are from the enumeration {@link com.ibm.team.datawarehouse.common.internal.FieldAggregationKind}.
     * @return the value of the '<em>Aggregation</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.FieldAggregationKind
     * @see #isSetAggregation()
     * @see #unsetAggregation()
     * @see #setAggregation(FieldAggregationKind)
     */
    FieldAggregationKind getAggregation();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getAggregation <em>Aggregation</em>}' attribute.
     * @param value the new value of the '<em>Aggregation</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.FieldAggregationKind
     * @see #isSetAggregation()
     * @see #unsetAggregation()
     * @see #getAggregation()
     */
    void setAggregation(FieldAggregationKind value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getAggregation <em>Aggregation</em>}' attribute.
     * @see #isSetAggregation()
     * @see #getAggregation()
     * @see #setAggregation(FieldAggregationKind)
     */
    void unsetAggregation();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getAggregation <em>Aggregation</em>}' attribute is set.
     * @return whether the value of the '<em>Aggregation</em>' attribute is set.
     * @see #unsetAggregation()
     * @see #getAggregation()
     * @see #setAggregation(FieldAggregationKind)
     */
    boolean isSetAggregation();

    /**
     * Returns the value of the '<em><b>Referenced Table</b></em>' reference.
     * @return the value of the '<em>Referenced Table</em>' reference.
     * @see #isSetReferencedTable()
     * @see #unsetReferencedTable()
     * @see #setReferencedTable(ITableDescriptor)
     */
    ITableDescriptor getReferencedTable();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getReferencedTable <em>Referenced Table</em>}' reference.
     * @param value the new value of the '<em>Referenced Table</em>' reference.
     * @see #isSetReferencedTable()
     * @see #unsetReferencedTable()
     * @see #getReferencedTable()
     */
    void setReferencedTable(ITableDescriptor value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getReferencedTable <em>Referenced Table</em>}' reference.
     * @see #isSetReferencedTable()
     * @see #getReferencedTable()
     * @see #setReferencedTable(ITableDescriptor)
     */
    void unsetReferencedTable();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor#getReferencedTable <em>Referenced Table</em>}' reference is set.
     * @return whether the value of the '<em>Referenced Table</em>' reference is set.
     * @see #unsetReferencedTable()
     * @see #getReferencedTable()
     * @see #setReferencedTable(ITableDescriptor)
     */
    boolean isSetReferencedTable();

} // FieldDescriptor
