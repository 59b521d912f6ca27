package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The metamodel of the object-relational mapping model: how the classes of an Ecore package map
 * onto the tables and columns of a database schema model. Built once and registered under the
 * package's namespace URI; the classifier and feature ids are those that RdbmapPackage names, and
 * the feature ids of each class are the ones its implementation class switches on.
 */
public class RdbmapPackageImpl extends EPackageImpl implements RdbmapPackage {

    private EClass schemaMapEClass = null;
    private EClass mapElementEClass = null;
    private EClass itemTableMapEClass = null;
    private EClass tableMapEClass = null;
    private EClass abstractORMapEClass = null;
    private EClass subclassContributionMapEClass = null;
    private EClass featureMapEClass = null;
    private EClass columnMapEClass = null;
    private EClass multivaluedFeatureMapEClass = null;
    private EClass relationshipEClass = null;
    private EClass singleValuedFeatureMapEClass = null;
    private EClass childTableMapEClass = null;
    private EEnum featureKindEEnum = null;
    private EEnum columnKindEEnum = null;
    private EEnum itemKindEEnum = null;

    private RdbmapPackageImpl() {
        super(eNS_URI, RdbmapFactory.eINSTANCE);
    }

    private static boolean isInited = false;

    /**
     * Builds and registers the package the first time; returns the registered package.
     */
    public static RdbmapPackage init() {
        if (isInited) {
            return (RdbmapPackage) EPackage.Registry.INSTANCE.getEPackage(RdbmapPackage.eNS_URI);
        }
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        RdbmapPackageImpl theRdbmapPackage = registered instanceof RdbmapPackageImpl ? (RdbmapPackageImpl) registered : new RdbmapPackageImpl();
        isInited = true;
        // The database schema model must be there first: its Schema, Table and Column are the
        // types of the maps' references.
        RdbPackage.eINSTANCE.eClass();
        theRdbmapPackage.createPackageContents();
        theRdbmapPackage.initializePackageContents();
        theRdbmapPackage.freeze();
        EPackage.Registry.INSTANCE.put(RdbmapPackage.eNS_URI, theRdbmapPackage);
        return theRdbmapPackage;
    }

    public EClass getSchemaMap() {
        return schemaMapEClass;
    }

    public EReference getSchemaMap_EPackage() {
        return (EReference) schemaMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getSchemaMap_Schema() {
        return (EReference) schemaMapEClass.getEStructuralFeatures().get(1);
    }

    public EReference getSchemaMap_Roots() {
        return (EReference) schemaMapEClass.getEStructuralFeatures().get(2);
    }

    public EClass getMapElement() {
        return mapElementEClass;
    }

    public EClass getItemTableMap() {
        return itemTableMapEClass;
    }

    public EReference getItemTableMap_ItemClass() {
        return (EReference) itemTableMapEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getItemTableMap_Kind() {
        return (EAttribute) itemTableMapEClass.getEStructuralFeatures().get(1);
    }

    public EClass getTableMap() {
        return tableMapEClass;
    }

    public EReference getTableMap_Table() {
        return (EReference) tableMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getTableMap_VersionTable() {
        return (EReference) tableMapEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getTableMap_Depth() {
        return (EAttribute) tableMapEClass.getEStructuralFeatures().get(2);
    }

    public EClass getAbstractORMap() {
        return abstractORMapEClass;
    }

    public EReference getAbstractORMap_SubclassContributions() {
        return (EReference) abstractORMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getAbstractORMap_FeatureMaps() {
        return (EReference) abstractORMapEClass.getEStructuralFeatures().get(1);
    }

    public EReference getAbstractORMap_ColumnMaps() {
        return (EReference) abstractORMapEClass.getEStructuralFeatures().get(2);
    }

    public EClass getSubclassContributionMap() {
        return subclassContributionMapEClass;
    }

    public EReference getSubclassContributionMap_SubClass() {
        return (EReference) subclassContributionMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getSubclassContributionMap_Parent() {
        return (EReference) subclassContributionMapEClass.getEStructuralFeatures().get(1);
    }

    public EClass getFeatureMap() {
        return featureMapEClass;
    }

    public EAttribute getFeatureMap_Kind() {
        return (EAttribute) featureMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getFeatureMap_Feature() {
        return (EReference) featureMapEClass.getEStructuralFeatures().get(1);
    }

    public EReference getFeatureMap_Parent() {
        return (EReference) featureMapEClass.getEStructuralFeatures().get(2);
    }

    public EClass getColumnMap() {
        return columnMapEClass;
    }

    public EReference getColumnMap_Column() {
        return (EReference) columnMapEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getColumnMap_Kind() {
        return (EAttribute) columnMapEClass.getEStructuralFeatures().get(1);
    }

    public EReference getColumnMap_Parent() {
        return (EReference) columnMapEClass.getEStructuralFeatures().get(2);
    }

    public EClass getRelationship() {
        return relationshipEClass;
    }

    public EReference getRelationship_ParentColumns() {
        return (EReference) relationshipEClass.getEStructuralFeatures().get(0);
    }

    public EReference getRelationship_ChildColumns() {
        return (EReference) relationshipEClass.getEStructuralFeatures().get(1);
    }

    public EReference getRelationship_Parent() {
        return (EReference) relationshipEClass.getEStructuralFeatures().get(2);
    }

    public EReference getRelationship_Child() {
        return (EReference) relationshipEClass.getEStructuralFeatures().get(3);
    }

    public EClass getSingleValuedFeatureMap() {
        return singleValuedFeatureMapEClass;
    }

    public EClass getMultivaluedFeatureMap() {
        return multivaluedFeatureMapEClass;
    }

    public EReference getMultivaluedFeatureMap_OwningRelationship() {
        return (EReference) multivaluedFeatureMapEClass.getEStructuralFeatures().get(0);
    }

    public EReference getMultivaluedFeatureMap_ChildTableMap() {
        return (EReference) multivaluedFeatureMapEClass.getEStructuralFeatures().get(1);
    }

    public EClass getChildTableMap() {
        return childTableMapEClass;
    }

    public EReference getChildTableMap_FeatureMap() {
        return (EReference) childTableMapEClass.getEStructuralFeatures().get(0);
    }

    public EEnum getFeatureKind() {
        return featureKindEEnum;
    }

    public EEnum getColumnKind() {
        return columnKindEEnum;
    }

    public EEnum getItemKind() {
        return itemKindEEnum;
    }

    public RdbmapFactory getRdbmapFactory() {
        return (RdbmapFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the classes, their own features and the enums, in the order of their ids. A class's
     * own features come in the order its getters above read them.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        isCreated = true;

        schemaMapEClass = createEClass(SCHEMA_MAP);
        createEReference(schemaMapEClass, SCHEMA_MAP__EPACKAGE);
        createEReference(schemaMapEClass, SCHEMA_MAP__SCHEMA);
        createEReference(schemaMapEClass, SCHEMA_MAP__ROOTS);

        mapElementEClass = createEClass(MAP_ELEMENT);

        itemTableMapEClass = createEClass(ITEM_TABLE_MAP);
        createEReference(itemTableMapEClass, ITEM_TABLE_MAP__ITEM_CLASS);
        createEAttribute(itemTableMapEClass, ITEM_TABLE_MAP__KIND);

        tableMapEClass = createEClass(TABLE_MAP);
        createEReference(tableMapEClass, TABLE_MAP__TABLE);
        createEReference(tableMapEClass, TABLE_MAP__VERSION_TABLE);
        createEAttribute(tableMapEClass, TABLE_MAP__DEPTH);

        abstractORMapEClass = createEClass(ABSTRACT_OR_MAP);
        createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS);
        createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__FEATURE_MAPS);
        createEReference(abstractORMapEClass, ABSTRACT_OR_MAP__COLUMN_MAPS);

        subclassContributionMapEClass = createEClass(SUBCLASS_CONTRIBUTION_MAP);
        createEReference(subclassContributionMapEClass, SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS);
        createEReference(subclassContributionMapEClass, SUBCLASS_CONTRIBUTION_MAP__PARENT);

        featureMapEClass = createEClass(FEATURE_MAP);
        createEAttribute(featureMapEClass, FEATURE_MAP__KIND);
        createEReference(featureMapEClass, FEATURE_MAP__FEATURE);
        createEReference(featureMapEClass, FEATURE_MAP__PARENT);

        columnMapEClass = createEClass(COLUMN_MAP);
        createEReference(columnMapEClass, COLUMN_MAP__COLUMN);
        createEAttribute(columnMapEClass, COLUMN_MAP__KIND);
        createEReference(columnMapEClass, COLUMN_MAP__PARENT);

        multivaluedFeatureMapEClass = createEClass(MULTIVALUED_FEATURE_MAP);
        createEReference(multivaluedFeatureMapEClass, MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP);
        createEReference(multivaluedFeatureMapEClass, MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP);

        relationshipEClass = createEClass(RELATIONSHIP);
        createEReference(relationshipEClass, RELATIONSHIP__PARENT_COLUMNS);
        createEReference(relationshipEClass, RELATIONSHIP__CHILD_COLUMNS);
        createEReference(relationshipEClass, RELATIONSHIP__PARENT);
        createEReference(relationshipEClass, RELATIONSHIP__CHILD);

        singleValuedFeatureMapEClass = createEClass(SINGLE_VALUED_FEATURE_MAP);

        childTableMapEClass = createEClass(CHILD_TABLE_MAP);
        createEReference(childTableMapEClass, CHILD_TABLE_MAP__FEATURE_MAP);

        featureKindEEnum = createEEnum(FEATURE_KIND);
        columnKindEEnum = createEEnum(COLUMN_KIND);
        itemKindEEnum = createEEnum(ITEM_KIND);
    }

    private boolean isInitialized = false;

    /**
     * Names the package, sets the supertypes and gives every feature its name, type, multiplicity
     * and opposite. A schema map contains the database schema and the item table maps; a map
     * contains its subclass contributions, feature maps and column maps, which point back to it
     * as their parent; a multivalued feature map contains the table map of its child table.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        RdbPackage theRdbPackage = (RdbPackage) EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI);

        schemaMapEClass.getESuperTypes().add(getMapElement());
        itemTableMapEClass.getESuperTypes().add(getTableMap());
        tableMapEClass.getESuperTypes().add(getAbstractORMap());
        abstractORMapEClass.getESuperTypes().add(getMapElement());
        subclassContributionMapEClass.getESuperTypes().add(getAbstractORMap());
        featureMapEClass.getESuperTypes().add(getAbstractORMap());
        columnMapEClass.getESuperTypes().add(getMapElement());
        multivaluedFeatureMapEClass.getESuperTypes().add(getFeatureMap());
        singleValuedFeatureMapEClass.getESuperTypes().add(getFeatureMap());
        childTableMapEClass.getESuperTypes().add(getTableMap());

        initEClass(schemaMapEClass, SchemaMap.class, "SchemaMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getSchemaMap_EPackage(), ecorePackage.getEPackage(), null, "ePackage", null, 0, 1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getSchemaMap_Schema(), theRdbPackage.getSchema(), null, "schema", null, 0, 1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getSchemaMap_Roots(), getItemTableMap(), null, "roots", null, 0, -1, SchemaMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(mapElementEClass, MapElement.class, "MapElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(itemTableMapEClass, ItemTableMap.class, "ItemTableMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getItemTableMap_ItemClass(), ecorePackage.getEClass(), null, "itemClass", null, 0, 1, ItemTableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getItemTableMap_Kind(), getItemKind(), "kind", "AUDITABLE", 0, 1, ItemTableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

        initEClass(tableMapEClass, TableMap.class, "TableMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getTableMap_Table(), theRdbPackage.getTable(), null, "table", null, 0, 1, TableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getTableMap_VersionTable(), theRdbPackage.getTable(), null, "versionTable", null, 0, 1, TableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getTableMap_Depth(), ecorePackage.getEInt(), "depth", null, 0, 1, TableMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(abstractORMapEClass, AbstractORMap.class, "AbstractORMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getAbstractORMap_SubclassContributions(), getSubclassContributionMap(), getSubclassContributionMap_Parent(), "subclassContributions", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getAbstractORMap_FeatureMaps(), getFeatureMap(), getFeatureMap_Parent(), "featureMaps", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getAbstractORMap_ColumnMaps(), getColumnMap(), getColumnMap_Parent(), "columnMaps", null, 0, -1, AbstractORMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(subclassContributionMapEClass, SubclassContributionMap.class, "SubclassContributionMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getSubclassContributionMap_SubClass(), ecorePackage.getEClass(), null, "subClass", null, 0, 1, SubclassContributionMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getSubclassContributionMap_Parent(), getAbstractORMap(), getAbstractORMap_SubclassContributions(), "parent", null, 0, 1, SubclassContributionMap.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(featureMapEClass, FeatureMap.class, "FeatureMap", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getFeatureMap_Kind(), getFeatureKind(), "kind", "ATTRIBUTE", 0, 1, FeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEReference(getFeatureMap_Feature(), ecorePackage.getEStructuralFeature(), null, "feature", null, 1, 1, FeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getFeatureMap_Parent(), getAbstractORMap(), getAbstractORMap_FeatureMaps(), "parent", null, 0, 1, FeatureMap.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(columnMapEClass, ColumnMap.class, "ColumnMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getColumnMap_Column(), theRdbPackage.getColumn(), null, "column", null, 0, 1, ColumnMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumnMap_Kind(), getColumnKind(), "kind", "ATTRIBUTE", 0, 1, ColumnMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
        initEReference(getColumnMap_Parent(), getAbstractORMap(), getAbstractORMap_ColumnMaps(), "parent", null, 0, 1, ColumnMap.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(multivaluedFeatureMapEClass, MultivaluedFeatureMap.class, "MultivaluedFeatureMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getMultivaluedFeatureMap_OwningRelationship(), getRelationship(), null, "owningRelationship", null, 0, 1, MultivaluedFeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getMultivaluedFeatureMap_ChildTableMap(), getChildTableMap(), getChildTableMap_FeatureMap(), "childTableMap", null, 0, 1, MultivaluedFeatureMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(relationshipEClass, Relationship.class, "Relationship", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getRelationship_ParentColumns(), getColumnMap(), null, "parentColumns", null, 0, -1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getRelationship_ChildColumns(), getColumnMap(), null, "childColumns", null, 0, -1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getRelationship_Parent(), getTableMap(), null, "parent", null, 0, 1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getRelationship_Child(), getTableMap(), null, "child", null, 0, 1, Relationship.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(singleValuedFeatureMapEClass, SingleValuedFeatureMap.class, "SingleValuedFeatureMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(childTableMapEClass, ChildTableMap.class, "ChildTableMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEReference(getChildTableMap_FeatureMap(), getMultivaluedFeatureMap(), getMultivaluedFeatureMap_ChildTableMap(), "featureMap", null, 0, 1, ChildTableMap.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEEnum(featureKindEEnum, FeatureKind.class, "FeatureKind"); //$NON-NLS-1$
        for (Object literal : FeatureKind.VALUES) {
            addEEnumLiteral(featureKindEEnum, (Enumerator) literal);
        }

        initEEnum(columnKindEEnum, ColumnKind.class, "ColumnKind"); //$NON-NLS-1$
        for (Object literal : ColumnKind.VALUES) {
            addEEnumLiteral(columnKindEEnum, (Enumerator) literal);
        }

        initEEnum(itemKindEEnum, ItemKind.class, "ItemKind"); //$NON-NLS-1$
        for (Object literal : ItemKind.VALUES) {
            addEEnumLiteral(itemKindEEnum, (Enumerator) literal);
        }

        createResource(eNS_URI);
    }

} // RdbmapPackageImpl
