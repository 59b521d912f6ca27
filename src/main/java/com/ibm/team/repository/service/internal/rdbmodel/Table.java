package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.ITable;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Table</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getColumns <em>Columns</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getSchema <em>Schema</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey
 * <em>Primary Key</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getIndices <em>Indices</em>}</li>
 * </ul>
 * </p>
 * 
 */
public interface Table extends DbElement, ITable {
    /**
     * Returns the value of the '<em><b>Columns</b></em>' containment reference list. The list
     * contents are of type
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column}. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getTable
     * <em>Table</em>}'. <!-- begin-user-doc --> <!-- end-user-doc --> <!--
     * begin-model-doc --> The set of columns in this table. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Columns</em>' containment reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getTable_Columns()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#getTable
     * @model opposite="table" containment="true"
     * @generated
     */
    EList<Column> getColumns();

    /**
     * Returns the value of the '<em><b>Schema</b></em>' container reference. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Schema#getTables <em>Tables</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc --> <!-- begin-model-doc --> The schema this table
     * belongs to. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Schema</em>' container reference.
     * @see #setSchema(Schema)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getTable_Schema()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Schema#getTables
     * @model opposite="tables" required="true"
     * @generated
     */
    Schema getSchema();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getSchema <em>Schema</em>}' container reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Schema</em>' container reference.
     * @see #getSchema()
     * @generated
     */
    void setSchema(Schema value);

    /**
     * Returns the value of the '<em><b>Primary Key</b></em>' containment reference. It is
     * bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Key#getTable
     * <em>Table</em>}'. <!-- begin-user-doc --> <!-- end-user-doc --> <!--
     * begin-model-doc --> The primary key for this table. NULL implies that no primary key is
     * defined for this table. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Primary Key</em>' containment reference.
     * @see #setPrimaryKey(Key)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getTable_PrimaryKey()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Key#getTable
     * @model opposite="table" containment="true"
     * @generated
     */
    Key getPrimaryKey();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey <em>Primary Key</em>}' containment reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Primary Key</em>' containment reference.
     * @see #getPrimaryKey()
     * @generated
     */
    void setPrimaryKey(Key value);

    /**
     * Returns the value of the '<em><b>Indices</b></em>' containment reference list. The list
     * contents are of type
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index}. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Index#getTable
     * <em>Table</em>}'. <!-- begin-user-doc --> <!-- end-user-doc --> <!--
     * begin-model-doc --> The collection of indices defined for this table. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Indices</em>' containment reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getTable_Indices()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index#getTable
     * @model opposite="table" containment="true"
     * @generated
     */
    EList<Index> getIndices();

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    String getQualifiedName();

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    String getColumnName(String propertyName);

    /**
     * Finds and returns the column with a specified name.
     * 
     * @param name
     *            the name of the column required
     */
    Column findColumn(String name);

    /**
     * Finds and returns the index with the given name, if it exists, and null if not.
     * 
     * @param name
     *            the name of the desired index
     */
    Index findIndex(String name);

} // Table
