package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.IKeyDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;

import java.util.List;
import java.util.Map;

/**
 * A specification of a table, shared by view and item tables.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getSnapshot <em>Snapshot</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getFields <em>Fields</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getKey_2 <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getOrderBy <em>Order By</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#isComplex <em>Complex</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getIndices <em>Indices</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getProvider <em>Provider</em>}</li>
 * </ul>
 * </p>
 */
public interface TableDescriptor extends NamedDescriptor, ITableDescriptor {
    /**
     * Returns the value of the '<em><b>Snapshot</b></em>' attribute.
     * @return the value of the '<em>Snapshot</em>' attribute.
     * @see #isSetSnapshot()
     * @see #unsetSnapshot()
     * @see #setSnapshot(String)
     */
    String getSnapshot();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getSnapshot <em>Snapshot</em>}' attribute.
     * @param value the new value of the '<em>Snapshot</em>' attribute.
     * @see #isSetSnapshot()
     * @see #unsetSnapshot()
     * @see #getSnapshot()
     */
    void setSnapshot(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getSnapshot <em>Snapshot</em>}' attribute.
     * @see #isSetSnapshot()
     * @see #getSnapshot()
     * @see #setSnapshot(String)
     */
    void unsetSnapshot();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getSnapshot <em>Snapshot</em>}' attribute is set.
     * @return whether the value of the '<em>Snapshot</em>' attribute is set.
     * @see #unsetSnapshot()
     * @see #getSnapshot()
     * @see #setSnapshot(String)
     */
    boolean isSetSnapshot();

    /**
     * Returns the value of the '<em><b>Fields</b></em>' list.
     * @return the value of the '<em>Fields</em>' list.
     * @see #isSetFields()
     * @see #unsetFields()
     */
    List getFields();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getFields <em>Fields</em>}' list.
     * @see #isSetFields()
     * @see #getFields()
     */
    void unsetFields();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getFields <em>Fields</em>}' list is set.
     * @return whether the value of the '<em>Fields</em>' list is set.
     * @see #unsetFields()
     * @see #getFields()
     */
    boolean isSetFields();

    /**
     * Returns the value of the '<em><b>Key</b></em>' reference.
     * The primary key for this table.
     * @return the value of the '<em>Key</em>' reference.
     * @see #isSetKey()
     * @see #unsetKey()
     * @see #setKey(IKeyDescriptor)
     */
    IKeyDescriptor getKey_2();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getKey_2 <em>Key</em>}' reference.
     * @param value the new value of the '<em>Key</em>' reference.
     * @see #isSetKey()
     * @see #unsetKey()
     * @see #getKey_2()
     */
    void setKey(IKeyDescriptor value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getKey_2 <em>Key</em>}' reference.
     * @see #isSetKey()
     * @see #getKey_2()
     * @see #setKey(IKeyDescriptor)
     */
    void unsetKey();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getKey_2 <em>Key</em>}' reference is set.
     * @return whether the value of the '<em>Key</em>' reference is set.
     * @see #unsetKey()
     * @see #getKey_2()
     * @see #setKey(IKeyDescriptor)
     */
    boolean isSetKey();

    /**
     * Returns the value of the '<em><b>Order By</b></em>' map.
     * @return the value of the '<em>Order By</em>' map.
     * @see #isSetOrderBy()
     * @see #unsetOrderBy()
     */
    Map getOrderBy();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getOrderBy <em>Order By</em>}' map.
     * @see #isSetOrderBy()
     * @see #getOrderBy()
     */
    void unsetOrderBy();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getOrderBy <em>Order By</em>}' map is set.
     * @return whether the value of the '<em>Order By</em>' map is set.
     * @see #unsetOrderBy()
     * @see #getOrderBy()
     */
    boolean isSetOrderBy();


	/**
     * Returns the value of the '<em><b>Complex</b></em>' attribute.
     * @return the value of the '<em>Complex</em>' attribute.
     * @see #isSetComplex()
     * @see #unsetComplex()
     * @see #setComplex(boolean)
     */
    @Override
    boolean isComplex();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#isComplex <em>Complex</em>}' attribute.
     * @param value the new value of the '<em>Complex</em>' attribute.
     * @see #isSetComplex()
     * @see #unsetComplex()
     * @see #isComplex()
     */
    @Override
    void setComplex(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#isComplex <em>Complex</em>}' attribute.
     * @see #isSetComplex()
     * @see #isComplex()
     * @see #setComplex(boolean)
     */
    void unsetComplex();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#isComplex <em>Complex</em>}' attribute is set.
     * @return whether the value of the '<em>Complex</em>' attribute is set.
     * @see #unsetComplex()
     * @see #isComplex()
     * @see #setComplex(boolean)
     */
    boolean isSetComplex();

    /**
     * Returns the value of the '<em><b>Indices</b></em>' list.
     * @return the value of the '<em>Indices</em>' list.
     * @see #isSetIndices()
     * @see #unsetIndices()
     */
    List getIndices();

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getIndices <em>Indices</em>}' list.
     * @see #isSetIndices()
     * @see #getIndices()
     */
    void unsetIndices();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getIndices <em>Indices</em>}' list is set.
     * @return whether the value of the '<em>Indices</em>' list is set.
     * @see #unsetIndices()
     * @see #getIndices()
     */
    boolean isSetIndices();


	/**
     * Returns the value of the '<em><b>Provider</b></em>' attribute.
     * The literals are from the enumeration {@link com.ibm.team.datawarehouse.common.internal.DbProviderKind}.
     * @return the value of the '<em>Provider</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.DbProviderKind
     * @see #isSetProvider()
     * @see #unsetProvider()
     * @see #setProvider(DbProviderKind)
     */
    DbProviderKind getProvider();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getProvider <em>Provider</em>}' attribute.
     * @param value the new value of the '<em>Provider</em>' attribute.
     * @see com.ibm.team.datawarehouse.common.internal.DbProviderKind
     * @see #isSetProvider()
     * @see #unsetProvider()
     * @see #getProvider()
     */
    void setProvider(DbProviderKind value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getProvider <em>Provider</em>}' attribute.
     * @see #isSetProvider()
     * @see #getProvider()
     * @see #setProvider(DbProviderKind)
     */
    void unsetProvider();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.TableDescriptor#getProvider <em>Provider</em>}' attribute is set.
     * @return whether the value of the '<em>Provider</em>' attribute is set.
     * @see #unsetProvider()
     * @see #getProvider()
     * @see #setProvider(DbProviderKind)
     */
    boolean isSetProvider();

} // TableDescriptor
