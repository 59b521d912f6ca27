package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta
 * objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.service.internal.rdbmodel.RdbFactory
 * @model kind="package" annotation="http://www.eclipse.org/emf/2002/GenModel rootExtendsInterface='http://www.eclipse.org/emf/2002/Ecore#//EObject' rootExtendsClass='http://www.eclipse.org/emf/2002/Ecore#//EObject' suppressEMFModelTags='true' rootImplementsInterface='org.eclipse.emf.ecore.EModelElement' suppressEqualityTester='true'"
 * 
 */
public interface RdbPackage extends EPackage {
    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "rdbmodel"; //$NON-NLS-1$

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "com.ibm.team.repository.internal.rdbmodel"; //$NON-NLS-1$

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "rdbmodel"; //$NON-NLS-1$

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    RdbPackage eINSTANCE = com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl
            .init();

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.DbElement <em>Db Element</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.DbElement
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getDbElement()
     * @generated
     */
    int DB_ELEMENT = 3;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DB_ELEMENT__DB_NAME = 0;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DB_ELEMENT__LOGICAL_NAME = 1;

    /**
     * The number of structural features of the '<em>Db Element</em>' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DB_ELEMENT_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.ColumnImpl <em>Column</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.ColumnImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getColumn()
     * @generated
     */
    int COLUMN = 0;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Db Type</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__DB_TYPE = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Table</b></em>' container reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__TABLE = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>Jdbc Type</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__JDBC_TYPE = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * The feature id for the '<em><b>Nullable</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__NULLABLE = DB_ELEMENT_FEATURE_COUNT + 3;

    /**
     * The feature id for the '<em><b>Default Value Literal</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN__DEFAULT_VALUE_LITERAL = DB_ELEMENT_FEATURE_COUNT + 4;

    /**
     * The number of structural features of the '<em>Column</em>' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int COLUMN_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 5;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.SchemaImpl <em>Schema</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.SchemaImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getSchema()
     * @generated
     */
    int SCHEMA = 1;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Tables</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA__TABLES = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Views</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA__VIEWS = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>Virtual</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA__VIRTUAL = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * The number of structural features of the '<em>Schema</em>' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SCHEMA_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 3;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.TableImpl <em>Table</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.TableImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getTable()
     * @generated
     */
    int TABLE = 2;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Columns</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__COLUMNS = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Schema</b></em>' container reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__SCHEMA = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>Primary Key</b></em>' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__PRIMARY_KEY = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * The feature id for the '<em><b>Indices</b></em>' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE__INDICES = DB_ELEMENT_FEATURE_COUNT + 3;

    /**
     * The number of structural features of the '<em>Table</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int TABLE_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 4;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.KeyImpl <em>Key</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.KeyImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getKey()
     * @generated
     */
    int KEY = 4;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int KEY__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int KEY__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Columns</b></em>' reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int KEY__COLUMNS = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Table</b></em>' container reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int KEY__TABLE = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The number of structural features of the '<em>Key</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int KEY_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.IndexImpl <em>Index</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.IndexImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getIndex()
     * @generated
     */
    int INDEX = 5;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Columns</b></em>' reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__COLUMNS = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Unique</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__UNIQUE = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>Table</b></em>' container reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__TABLE = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * The feature id for the '<em><b>Clustered</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX__CLUSTERED = DB_ELEMENT_FEATURE_COUNT + 3;

    /**
     * The number of structural features of the '<em>Index</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int INDEX_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 4;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.ViewImpl <em>View</em>}'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.ViewImpl
     * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getView()
     * @generated
     */
    int VIEW = 6;

    /**
     * The feature id for the '<em><b>Db Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VIEW__DB_NAME = DB_ELEMENT__DB_NAME;

    /**
     * The feature id for the '<em><b>Logical Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VIEW__LOGICAL_NAME = DB_ELEMENT__LOGICAL_NAME;

    /**
     * The feature id for the '<em><b>Db Select</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VIEW__DB_SELECT = DB_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Schema</b></em>' container reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VIEW__SCHEMA = DB_ELEMENT_FEATURE_COUNT + 1;

    /**
     * The number of structural features of the '<em>View</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VIEW_FEATURE_COUNT = DB_ELEMENT_FEATURE_COUNT + 2;

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column <em>Column</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Column</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column
     * @generated
     */
    EClass getColumn();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDbType <em>Db Type</em>}
     * '. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Db Type</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#getDbType()
     * @see #getColumn()
     * @generated
     */
    EAttribute getColumn_DbType();

    /**
     * Returns the meta object for the container reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#getTable <em>Table</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the container reference '<em>Table</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#getTable()
     * @see #getColumn()
     * @generated
     */
    EReference getColumn_Table();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#getJdbcType
     * <em>Jdbc Type</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Jdbc Type</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#getJdbcType()
     * @see #getColumn()
     * @generated
     */
    EAttribute getColumn_JdbcType();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#isNullable <em>Nullable</em>}
     * '. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Nullable</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#isNullable()
     * @see #getColumn()
     * @generated
     */
    EAttribute getColumn_Nullable();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Column#getDefaultValueLiteral
     * <em>Default Value Literal</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Default Value Literal</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Column#getDefaultValueLiteral()
     * @see #getColumn()
     * @generated
     */
    EAttribute getColumn_DefaultValueLiteral();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Schema <em>Schema</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Schema</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Schema
     * @generated
     */
    EClass getSchema();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Schema#getTables <em>Tables</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Tables</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Schema#getTables()
     * @see #getSchema()
     * @generated
     */
    EReference getSchema_Tables();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Schema#getViews <em>Views</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Views</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Schema#getViews()
     * @see #getSchema()
     * @generated
     */
    EReference getSchema_Views();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Schema#isVirtual <em>Virtual</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Virtual</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Schema#isVirtual()
     * @see #getSchema()
     * @generated
     */
    EAttribute getSchema_Virtual();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Table <em>Table</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Table</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table
     * @generated
     */
    EClass getTable();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Table#getColumns <em>Columns</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Columns</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getColumns()
     * @see #getTable()
     * @generated
     */
    EReference getTable_Columns();

    /**
     * Returns the meta object for the container reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Table#getSchema <em>Schema</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the container reference '<em>Schema</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getSchema()
     * @see #getTable()
     * @generated
     */
    EReference getTable_Schema();

    /**
     * Returns the meta object for the containment reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey
     * <em>Primary Key</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Primary Key</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getPrimaryKey()
     * @see #getTable()
     * @generated
     */
    EReference getTable_PrimaryKey();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Table#getIndices <em>Indices</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Indices</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Table#getIndices()
     * @see #getTable()
     * @generated
     */
    EReference getTable_Indices();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.DbElement <em>Db Element</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Db Element</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.DbElement
     * @generated
     */
    EClass getDbElement();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.DbElement#getDbName
     * <em>Db Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Db Name</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.DbElement#getDbName()
     * @see #getDbElement()
     * @generated
     */
    EAttribute getDbElement_DbName();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.DbElement#getLogicalName
     * <em>Logical Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Logical Name</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.DbElement#getLogicalName()
     * @see #getDbElement()
     * @generated
     */
    EAttribute getDbElement_LogicalName();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Key <em>Key</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Key</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Key
     * @generated
     */
    EClass getKey();

    /**
     * Returns the meta object for the reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Key#getColumns <em>Columns</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>Columns</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Key#getColumns()
     * @see #getKey()
     * @generated
     */
    EReference getKey_Columns();

    /**
     * Returns the meta object for the container reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Key#getTable <em>Table</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the container reference '<em>Table</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Key#getTable()
     * @see #getKey()
     * @generated
     */
    EReference getKey_Table();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index <em>Index</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Index</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index
     * @generated
     */
    EClass getIndex();

    /**
     * Returns the meta object for the reference list '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index#getColumns <em>Columns</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the reference list '<em>Columns</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index#getColumns()
     * @see #getIndex()
     * @generated
     */
    EReference getIndex_Columns();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index#isUnique <em>Unique</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Unique</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index#isUnique()
     * @see #getIndex()
     * @generated
     */
    EAttribute getIndex_Unique();

    /**
     * Returns the meta object for the container reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index#getTable <em>Table</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the container reference '<em>Table</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index#getTable()
     * @see #getIndex()
     * @generated
     */
    EReference getIndex_Table();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.Index#isClustered <em>Clustered</em>}
     * '. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Clustered</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.Index#isClustered()
     * @see #getIndex()
     * @generated
     */
    EAttribute getIndex_Clustered();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.View <em>View</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>View</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.View
     * @generated
     */
    EClass getView();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.View#getDbSelect <em>Db Select</em>}'
     * . <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Db Select</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.View#getDbSelect()
     * @see #getView()
     * @generated
     */
    EAttribute getView_DbSelect();

    /**
     * Returns the meta object for the container reference '
     * {@link com.ibm.team.repository.service.internal.rdbmodel.View#getSchema <em>Schema</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the container reference '<em>Schema</em>'.
     * @see com.ibm.team.repository.service.internal.rdbmodel.View#getSchema()
     * @see #getView()
     * @generated
     */
    EReference getView_Schema();

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    RdbFactory getRdbFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.ColumnImpl <em>Column</em>}
         * ' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.ColumnImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getColumn()
         * @generated
         */
        EClass COLUMN = eINSTANCE.getColumn();

        /**
         * The meta object literal for the '<em><b>Db Type</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute COLUMN__DB_TYPE = eINSTANCE.getColumn_DbType();

        /**
         * The meta object literal for the '<em><b>Table</b></em>' container reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference COLUMN__TABLE = eINSTANCE.getColumn_Table();

        /**
         * The meta object literal for the '<em><b>Jdbc Type</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute COLUMN__JDBC_TYPE = eINSTANCE.getColumn_JdbcType();

        /**
         * The meta object literal for the '<em><b>Nullable</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute COLUMN__NULLABLE = eINSTANCE.getColumn_Nullable();

        /**
         * The meta object literal for the '<em><b>Default Value Literal</b></em>' attribute
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute COLUMN__DEFAULT_VALUE_LITERAL = eINSTANCE.getColumn_DefaultValueLiteral();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.SchemaImpl <em>Schema</em>}
         * ' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.SchemaImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getSchema()
         * @generated
         */
        EClass SCHEMA = eINSTANCE.getSchema();

        /**
         * The meta object literal for the '<em><b>Tables</b></em>' containment reference list
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference SCHEMA__TABLES = eINSTANCE.getSchema_Tables();

        /**
         * The meta object literal for the '<em><b>Views</b></em>' containment reference list
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference SCHEMA__VIEWS = eINSTANCE.getSchema_Views();

        /**
         * The meta object literal for the '<em><b>Virtual</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute SCHEMA__VIRTUAL = eINSTANCE.getSchema_Virtual();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.TableImpl <em>Table</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.TableImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getTable()
         * @generated
         */
        EClass TABLE = eINSTANCE.getTable();

        /**
         * The meta object literal for the '<em><b>Columns</b></em>' containment reference list
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference TABLE__COLUMNS = eINSTANCE.getTable_Columns();

        /**
         * The meta object literal for the '<em><b>Schema</b></em>' container reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference TABLE__SCHEMA = eINSTANCE.getTable_Schema();

        /**
         * The meta object literal for the '<em><b>Primary Key</b></em>' containment reference
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference TABLE__PRIMARY_KEY = eINSTANCE.getTable_PrimaryKey();

        /**
         * The meta object literal for the '<em><b>Indices</b></em>' containment reference list
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference TABLE__INDICES = eINSTANCE.getTable_Indices();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.DbElement <em>Db Element</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.DbElement
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getDbElement()
         * @generated
         */
        EClass DB_ELEMENT = eINSTANCE.getDbElement();

        /**
         * The meta object literal for the '<em><b>Db Name</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute DB_ELEMENT__DB_NAME = eINSTANCE.getDbElement_DbName();

        /**
         * The meta object literal for the '<em><b>Logical Name</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute DB_ELEMENT__LOGICAL_NAME = eINSTANCE.getDbElement_LogicalName();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.KeyImpl <em>Key</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.KeyImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getKey()
         * @generated
         */
        EClass KEY = eINSTANCE.getKey();

        /**
         * The meta object literal for the '<em><b>Columns</b></em>' reference list feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference KEY__COLUMNS = eINSTANCE.getKey_Columns();

        /**
         * The meta object literal for the '<em><b>Table</b></em>' container reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference KEY__TABLE = eINSTANCE.getKey_Table();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.IndexImpl <em>Index</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.IndexImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getIndex()
         * @generated
         */
        EClass INDEX = eINSTANCE.getIndex();

        /**
         * The meta object literal for the '<em><b>Columns</b></em>' reference list feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference INDEX__COLUMNS = eINSTANCE.getIndex_Columns();

        /**
         * The meta object literal for the '<em><b>Unique</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute INDEX__UNIQUE = eINSTANCE.getIndex_Unique();

        /**
         * The meta object literal for the '<em><b>Table</b></em>' container reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference INDEX__TABLE = eINSTANCE.getIndex_Table();

        /**
         * The meta object literal for the '<em><b>Clustered</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute INDEX__CLUSTERED = eINSTANCE.getIndex_Clustered();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.service.internal.rdbmodel.impl.ViewImpl <em>View</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.ViewImpl
         * @see com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl#getView()
         * @generated
         */
        EClass VIEW = eINSTANCE.getView();

        /**
         * The meta object literal for the '<em><b>Db Select</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VIEW__DB_SELECT = eINSTANCE.getView_DbSelect();

        /**
         * The meta object literal for the '<em><b>Schema</b></em>' container reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference VIEW__SCHEMA = eINSTANCE.getView_Schema();

    }

} // RdbPackage
