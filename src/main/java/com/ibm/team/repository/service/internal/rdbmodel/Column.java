package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IColumn;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Column</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDbType <em>Db Type</em>}
 * </li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getTable <em>Table</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getJdbcType
 * <em>Jdbc Type</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmodel.Column#isNullable
 * <em>Nullable</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDefaultValueLiteral
 * <em>Default Value Literal</em>}</li>
 * </ul>
 * </p>
 * 
 */
public interface Column extends DbElement, IColumn {
    /**
     * Returns the value of the '<em><b>Db Type</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the value of the '<em>Db Type</em>' attribute.
     * @see #setDbType(String)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getColumn_DbType()
     * @model
     * @generated
     */
    String getDbType();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDbType <em>Db Type</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Db Type</em>' attribute.
     * @see #getDbType()
     * @generated
     */
    void setDbType(String value);

    /**
     * Returns the value of the '<em><b>Table</b></em>' container reference. It is bidirectional
     * and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmodel.Table#getColumns
     * <em>Columns</em>}'. <!-- begin-user-doc --> <!-- end-user-doc --> <!--
     * begin-model-doc --> The table this column belongs to. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Table</em>' container reference.
     * @see #setTable(Table)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getColumn_Table()
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getColumns
     * @model opposite="columns" required="true"
     * @generated
     */
    Table getTable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getTable <em>Table</em>}' container reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Table</em>' container reference.
     * @see #getTable()
     * @generated
     */
    void setTable(Table value);

    /**
     * Returns the value of the '<em><b>Jdbc Type</b></em>' attribute. The default value is
     * <code>"0"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Jdbc Type</em>' attribute.
     * @see #setJdbcType(int)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getColumn_JdbcType()
     * @model default="0"
     * @generated
     */
    int getJdbcType();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getJdbcType <em>Jdbc Type</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Jdbc Type</em>' attribute.
     * @see #getJdbcType()
     * @generated
     */
    void setJdbcType(int value);

    /**
     * Returns the value of the '<em><b>Nullable</b></em>' attribute. The default value is
     * <code>"true"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Nullable</em>' attribute.
     * @see #setNullable(boolean)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getColumn_Nullable()
     * @model default="true"
     * @generated
     */
    boolean isNullable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#isNullable <em>Nullable</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Nullable</em>' attribute.
     * @see #isNullable()
     * @generated
     */
    void setNullable(boolean value);

    /**
     * Returns the value of the '<em><b>Default Value Literal</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc --> <!-- begin-model-doc --> The default value for this
     * column. If not explicitly provided for a new entry in this table, this value will be inserted
     * into the column. <!-- end-model-doc -->
     * 
     * @return the value of the '<em>Default Value Literal</em>' attribute.
     * @see #setDefaultValueLiteral(String)
     * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getColumn_DefaultValueLiteral()
     * @model
     * @generated
     */
    String getDefaultValueLiteral();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDefaultValueLiteral <em>Default Value Literal</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Default Value Literal</em>' attribute.
     * @see #getDefaultValueLiteral()
     * @generated
     */
    void setDefaultValueLiteral(String value);

} // Column
