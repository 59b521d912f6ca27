/*
 * Builds the Ecore metamodel of the database schema model: six concrete classes under the abstract
 * DbElement, with their attributes and references. init makes the package and registers it. The
 * build takes two steps that must run in order: createPackageContents creates each class and
 * feature with its id, then initializePackageContents names them and sets their types,
 * multiplicities, containment and opposites. The feature accessors look features up by their
 * position in each class's own feature list, so they depend on the creation order in
 * createPackageContents.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The metamodel of the database schema model: its classes and their features, built once and
 * registered under the package's namespace URI. The classifier and feature ids are those that
 * RdbPackage names.
 */
public class RdbPackageImpl extends EPackageImpl implements RdbPackage {

    /**
     * Each class field stays null until createPackageContents runs, so before that the class
     * accessors return null and the feature accessors throw NullPointerException.
     */
    private EClass columnEClass = null;
    private EClass schemaEClass = null;
    private EClass tableEClass = null;
    private EClass dbElementEClass = null;
    private EClass keyEClass = null;
    private EClass indexEClass = null;
    private EClass viewEClass = null;

    /**
     * Private, so packages come only from init; it passes the namespace URI and the shared factory
     * to EPackageImpl.
     */
    private RdbPackageImpl() {
        super(eNS_URI, RdbFactory.eINSTANCE);
    }

    /**
     * Static and never reset, so the package is built at most once per loaded class.
     */
    private static boolean isInited = false;

    /**
     * Builds and registers the package the first time; returns the registered package.
     */
    public static RdbPackage init() {
        // Later calls build nothing and return whatever the registry holds under the namespace
        // URI.
        if (isInited) {
            return (RdbPackage) EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI);
        }
        // An RdbPackageImpl already in the registry is reused and filled in. Anything else there,
        // such as a descriptor, is replaced by the new package when it is put below.
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        RdbPackageImpl theRdbPackage = registered instanceof RdbPackageImpl ? (RdbPackageImpl) registered : new RdbPackageImpl();
        // The flag is set before building, so a call to init made during the build does not build
        // a second package.
        isInited = true;
        // Creation must come first, because initializePackageContents reads the class fields and
        // looks features up by index.
        theRdbPackage.createPackageContents();
        theRdbPackage.initializePackageContents();
        // The package is frozen once it is complete, and only then registered.
        theRdbPackage.freeze();
        EPackage.Registry.INSTANCE.put(RdbPackage.eNS_URI, theRdbPackage);
        return theRdbPackage;
    }

    public EClass getColumn() {
        return columnEClass;
    }

    /**
     * Index 0 because dbType is the first feature created for Column in createPackageContents.
     * Every accessor below uses its feature's position the same way, counting only the class's own
     * features and not those inherited from DbElement.
     */
    public EAttribute getColumn_DbType() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(0);
    }

    public EReference getColumn_Table() {
        return (EReference) columnEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getColumn_JdbcType() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getColumn_Nullable() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Column's order is dbType 0, table 1, jdbcType 2, nullable 3, defaultValueLiteral 4.
     * Inserting a feature in createPackageContents shifts every later index, and the cast here
     * then throws ClassCastException or returns the wrong feature.
     */
    public EAttribute getColumn_DefaultValueLiteral() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(4);
    }

    public EClass getSchema() {
        return schemaEClass;
    }

    public EReference getSchema_Tables() {
        return (EReference) schemaEClass.getEStructuralFeatures().get(0);
    }

    public EReference getSchema_Views() {
        return (EReference) schemaEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getSchema_Virtual() {
        return (EAttribute) schemaEClass.getEStructuralFeatures().get(2);
    }

    public EClass getTable() {
        return tableEClass;
    }

    public EReference getTable_Columns() {
        return (EReference) tableEClass.getEStructuralFeatures().get(0);
    }

    public EReference getTable_Schema() {
        return (EReference) tableEClass.getEStructuralFeatures().get(1);
    }

    public EReference getTable_PrimaryKey() {
        return (EReference) tableEClass.getEStructuralFeatures().get(2);
    }

    public EReference getTable_Indices() {
        return (EReference) tableEClass.getEStructuralFeatures().get(3);
    }

    public EClass getDbElement() {
        return dbElementEClass;
    }

    /**
     * DbElement's own list also starts at 0, even though each concrete class inherits these two
     * features through its supertype.
     */
    public EAttribute getDbElement_DbName() {
        return (EAttribute) dbElementEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDbElement_LogicalName() {
        return (EAttribute) dbElementEClass.getEStructuralFeatures().get(1);
    }

    public EClass getKey() {
        return keyEClass;
    }

    public EReference getKey_Columns() {
        return (EReference) keyEClass.getEStructuralFeatures().get(0);
    }

    public EReference getKey_Table() {
        return (EReference) keyEClass.getEStructuralFeatures().get(1);
    }

    public EClass getIndex() {
        return indexEClass;
    }

    public EReference getIndex_Columns() {
        return (EReference) indexEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getIndex_Unique() {
        return (EAttribute) indexEClass.getEStructuralFeatures().get(1);
    }

    public EReference getIndex_Table() {
        return (EReference) indexEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getIndex_Clustered() {
        return (EAttribute) indexEClass.getEStructuralFeatures().get(3);
    }

    public EClass getView() {
        return viewEClass;
    }

    public EAttribute getView_DbSelect() {
        return (EAttribute) viewEClass.getEStructuralFeatures().get(0);
    }

    public EReference getView_Schema() {
        return (EReference) viewEClass.getEStructuralFeatures().get(1);
    }

    /**
     * The factory given to the constructor, cast back to RdbFactory.
     */
    public RdbFactory getRdbFactory() {
        return (RdbFactory) getEFactoryInstance();
    }

    /**
     * Guard that makes a second call to createPackageContents do nothing.
     */
    private boolean isCreated = false;

    /**
     * Creates the classes and features, in the order of their ids.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        isCreated = true;

        // Each class and feature gets the id passed in. The features of a class take indexes 0, 1,
        // 2 and so on in call order, which the accessors above rely on.
        columnEClass = createEClass(COLUMN);
        createEAttribute(columnEClass, COLUMN__DB_TYPE);
        createEReference(columnEClass, COLUMN__TABLE);
        createEAttribute(columnEClass, COLUMN__JDBC_TYPE);
        createEAttribute(columnEClass, COLUMN__NULLABLE);
        createEAttribute(columnEClass, COLUMN__DEFAULT_VALUE_LITERAL);

        schemaEClass = createEClass(SCHEMA);
        createEReference(schemaEClass, SCHEMA__TABLES);
        createEReference(schemaEClass, SCHEMA__VIEWS);
        createEAttribute(schemaEClass, SCHEMA__VIRTUAL);

        tableEClass = createEClass(TABLE);
        createEReference(tableEClass, TABLE__COLUMNS);
        createEReference(tableEClass, TABLE__SCHEMA);
        createEReference(tableEClass, TABLE__PRIMARY_KEY);
        createEReference(tableEClass, TABLE__INDICES);

        // DbElement is created after Column, Schema and Table even though it is their supertype.
        // That is fine because supertypes are linked only in initializePackageContents, once every
        // class exists.
        dbElementEClass = createEClass(DB_ELEMENT);
        createEAttribute(dbElementEClass, DB_ELEMENT__DB_NAME);
        createEAttribute(dbElementEClass, DB_ELEMENT__LOGICAL_NAME);

        keyEClass = createEClass(KEY);
        createEReference(keyEClass, KEY__COLUMNS);
        createEReference(keyEClass, KEY__TABLE);

        indexEClass = createEClass(INDEX);
        createEReference(indexEClass, INDEX__COLUMNS);
        createEAttribute(indexEClass, INDEX__UNIQUE);
        createEReference(indexEClass, INDEX__TABLE);
        createEAttribute(indexEClass, INDEX__CLUSTERED);

        viewEClass = createEClass(VIEW);
        createEAttribute(viewEClass, VIEW__DB_SELECT);
        createEReference(viewEClass, VIEW__SCHEMA);
    }

    /**
     * Guard that makes a second call do nothing; this step needs the classes and features from
     * createPackageContents to exist already.
     */
    private boolean isInitialized = false;

    /**
     * Names the package, sets the supertypes and gives every feature its name, type,
     * multiplicity and opposite. A schema contains its tables and views, a table its columns,
     * primary key and indices.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // All six concrete classes get DbElement as supertype, so each carries dbName and
        // logicalName.
        columnEClass.getESuperTypes().add(getDbElement());
        schemaEClass.getESuperTypes().add(getDbElement());
        tableEClass.getESuperTypes().add(getDbElement());
        keyEClass.getESuperTypes().add(getDbElement());
        indexEClass.getESuperTypes().add(getDbElement());
        viewEClass.getESuperTypes().add(getDbElement());

        initEClass(columnEClass, Column.class, "Column", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Attributes have no default literal and a multiplicity of 0..1. They are neither
        // transient nor volatile, so their values are stored in the object and saved with it.
        initEAttribute(getColumn_DbType(), ecorePackage.getEString(), "dbType", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Column.table and Table.columns name each other as opposites, and Table.columns is the
        // containment end. Setting either end updates the other, and a column lives inside its
        // table.
        initEReference(getColumn_Table(), getTable(), getTable_Columns(), "table", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumn_JdbcType(), ecorePackage.getEInt(), "jdbcType", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumn_Nullable(), ecorePackage.getEBoolean(), "nullable", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumn_DefaultValueLiteral(), ecorePackage.getEString(), "defaultValueLiteral", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(schemaEClass, Schema.class, "Schema", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // An upper bound of -1 means many. With IS_COMPOSITE the schema contains its tables and
        // views, and Table.schema and View.schema are the container ends.
        initEReference(getSchema_Tables(), getTable(), getTable_Schema(), "tables", null, 0, -1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getSchema_Views(), getView(), getView_Schema(), "views", null, 0, -1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getSchema_Virtual(), ecorePackage.getEBoolean(), "virtual", null, 0, 1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(tableEClass, Table.class, "Table", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getTable_Columns(), getColumn(), getColumn_Table(), "columns", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getTable_Schema(), getSchema(), getSchema_Tables(), "schema", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // A table has at most one primary key; it contains the key, and Key.table is the opposite
        // end.
        initEReference(getTable_PrimaryKey(), getKey(), getKey_Table(), "primaryKey", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getTable_Indices(), getIndex(), getIndex_Table(), "indices", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        // Abstract, so the model cannot instantiate it, and the factory has no case for it.
        initEClass(dbElementEClass, DbElement.class, "DbElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getDbElement_DbName(), ecorePackage.getEString(), "dbName", null, 0, 1, DbElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getDbElement_LogicalName(), ecorePackage.getEString(), "logicalName", null, 0, 1, DbElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(keyEClass, Key.class, "Key", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Key and index columns are plain references with no opposite. They point at columns that
        // their table contains, and a column does not list the keys or indices that use it. The
        // lists are unique and ordered, so a column appears at most once and keeps its position.
        initEReference(getKey_Columns(), getColumn(), null, "columns", null, 0, -1, Key.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getKey_Table(), getTable(), getTable_PrimaryKey(), "table", null, 0, 1, Key.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(indexEClass, Index.class, "Index", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getIndex_Columns(), getColumn(), null, "columns", null, 0, -1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getIndex_Unique(), ecorePackage.getEBoolean(), "unique", null, 0, 1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getIndex_Table(), getTable(), getTable_Indices(), "table", null, 0, 1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getIndex_Clustered(), ecorePackage.getEBoolean(), "clustered", null, 0, 1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(viewEClass, View.class, "View", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getView_DbSelect(), ecorePackage.getEString(), "dbSelect", null, 0, 1, View.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getView_Schema(), getSchema(), getSchema_Views(), "schema", null, 0, 1, View.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        // Places the finished package in a resource whose URI is the namespace URI.
        createResource(eNS_URI);
    }

} // RdbPackageImpl
