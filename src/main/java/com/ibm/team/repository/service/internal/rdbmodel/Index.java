package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IIndex;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Index</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Index#getColumns <em>Columns</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Index#isUnique <em>Unique</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Index#getTable <em>Table</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Index#isClustered <em>Clustered</em>}</li>
 * </ul>
 * </p>
 * 
 */
public interface Index extends DbElement, IIndex {
    /**
     * Returns the value of the '<em><b>Columns</b></em>' reference list. The list contents are of
     * type
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column}. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Columns</em>' reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getIndex_Columns()
     * @model required="true"
     * @generated
     */
    EList<Column> getColumns();

    /**
     * Returns the value of the '<em><b>Unique</b></em>' attribute. The default value is
     * <code>"false"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Unique</em>' attribute.
     * @see #setUnique(boolean)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getIndex_Unique()
     * @model default="false"
     * @generated
     */
    boolean isUnique();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Index#isUnique <em>Unique</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Unique</em>' attribute.
     * @see #isUnique()
     * @generated
     */
    void setUnique(boolean value);

    /**
     * Returns the value of the '<em><b>Table</b></em>' container reference. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getIndices <em>Indices</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc --> <!-- begin-model-doc --> The table this index
     * belongs to. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Table</em>' container reference.
     * @see #setTable(Table)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getIndex_Table()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getIndices
     * @model opposite="indices" required="true"
     * @generated
     */
    Table getTable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Index#getTable <em>Table</em>}' container reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Table</em>' container reference.
     * @see #getTable()
     * @generated
     */
    void setTable(Table value);

    /**
     * Returns the value of the '<em><b>Clustered</b></em>' attribute. The default value is
     * <code>"false"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Clustered</em>' attribute.
     * @see #setClustered(boolean)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getIndex_Clustered()
     * @model default="false"
     * @generated
     */
    boolean isClustered();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Index#isClustered <em>Clustered</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Clustered</em>' attribute.
     * @see #isClustered()
     * @generated
     */
    void setClustered(boolean value);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model
     * @generated
     */
    String getQualifiedName();

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    boolean isSubsetOf(Index index);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    boolean isSubsetOf(Key key);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    boolean isUnorderedSubsetOf(Index index);

} // Index
