package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Schema</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Schema#getTables <em>Tables</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Schema#getViews <em>Views</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Schema#isVirtual <em>Virtual</em>}</li>
 * </ul>
 * </p>
 * 
 */
public interface Schema extends DbElement, ISchema {
    /**
     * Returns the value of the '<em><b>Tables</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Tables</em>' containment reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getSchema_Tables()
     * @model containment="true"
     * @generated
     */
    EList<Table> getTables();

    /**
     * Returns the value of the '<em><b>Views</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Views</em>' containment reference list.
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getSchema_Views()
     * @model containment="true"
     * @generated
     */
    EList<View> getViews();

    /**
     * Returns the value of the '<em><b>Virtual</b></em>' attribute. The default value is
     * <code>"false"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Virtual</em>' attribute.
     * @see #setVirtual(boolean)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getSchema_Virtual()
     * @model default="false"
     * @generated
     */
    boolean isVirtual();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Schema#isVirtual <em>Virtual</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Virtual</em>' attribute.
     * @see #isVirtual()
     * @generated
     */
    void setVirtual(boolean value);

    void setDbProvider(IDbProvider provider);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    String getQualifiedName(Table table);

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    String getDbName();

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @model required="true"
     * @generated
     */
    Table getTable(String logicalPath);

} // Schema
