package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IPrimaryKey;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Key</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Key#getColumns <em>Columns</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Key#getTable <em>Table</em>}</li>
 * </ul>
 * </p>
 * 
 */
public interface Key extends DbElement, IPrimaryKey {
    /**
     * Returns the value of the '<em><b>Columns</b></em>' reference list. The list contents are of
     * type
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column}. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Columns</em>' reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getKey_Columns()
     * @model required="true"
     * @generated
     */
    EList<Column> getColumns();

    /**
     * Returns the value of the '<em><b>Table</b></em>' container reference. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey
     * <em>Primary Key</em>}'. <!-- begin-user-doc --> <!-- end-user-doc --> <!--
     * begin-model-doc --> The table this primary key belongs to. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Table</em>' container reference.
     * @see #setTable(Table)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getKey_Table()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey
     * @model opposite="primaryKey" required="true"
     * @generated
     */
    Table getTable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Key#getTable <em>Table</em>}' container reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Table</em>' container reference.
     * @see #getTable()
     * @generated
     */
    void setTable(Table value);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    boolean isUnorderedSubsetOf(Index index);

} // Key
