/*
 * Defines the metadata interface of an EMF model that maps Ecore packages, classes and features
 * onto relational tables and columns. Each modeled class gets an integer class ID and each of its
 * features an integer feature ID, and the getters return the matching Ecore metaobjects. Feature
 * IDs of a subclass repeat those of its supertype and number its own features after the
 * supertype's feature count, so one ID selects the same feature in every subtype. The singleton
 * eINSTANCE comes from RdbmapPackageImpl.init(), and the nested Literals constants read their
 * metaobjects through that singleton.
 */
package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * As an EPackage, it is the entry point for reflective access to the mapping model's classes,
 * features and enums.
 */
public interface RdbmapPackage extends EPackage {
    String eNAME = "rdbmap";

    String eNS_URI = "com.ibm.team.repository.service.interanl.rdbMapping";

    String eNS_PREFIX = "rdbmap";

    /**
     * Set when the interface is first initialized, so any read of a constant in Literals forces
     * this call to run first.
     */
    RdbmapPackage eINSTANCE = RdbmapPackageImpl.init();

    /**
     * The root map type has zero features of its own, so every type derived from it starts
     * numbering its features at zero.
     */
    int MAP_ELEMENT = 1;

    int MAP_ELEMENT_FEATURE_COUNT = 0;

    /**
     * Class IDs are not in declaration order: this type is 0 while the map element it builds on is
     * 1.
     */
    int SCHEMA_MAP = 0;

    int SCHEMA_MAP__EPACKAGE = MAP_ELEMENT_FEATURE_COUNT + 0;

    int SCHEMA_MAP__SCHEMA = MAP_ELEMENT_FEATURE_COUNT + 1;

    int SCHEMA_MAP__ROOTS = MAP_ELEMENT_FEATURE_COUNT + 2;

    /**
     * With a base of zero, the schema map's three references take IDs 0, 1 and 2 and its count is
     * 3.
     */
    int SCHEMA_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

    /**
     * Its three containment-style lists (subclass contributions, feature maps, column maps) get
     * IDs 0 to 2, which every type below it reuses unchanged.
     */
    int ABSTRACT_OR_MAP = 4;

    int ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS = MAP_ELEMENT_FEATURE_COUNT + 0;

    int ABSTRACT_OR_MAP__FEATURE_MAPS = MAP_ELEMENT_FEATURE_COUNT + 1;

    int ABSTRACT_OR_MAP__COLUMN_MAPS = MAP_ELEMENT_FEATURE_COUNT + 2;

    int ABSTRACT_OR_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

    /**
     * Table map features continue from the abstract map's count of 3: table is 3, version table is
     * 4, depth is 5, and its count is 6.
     */
    int TABLE_MAP = 3;

    int TABLE_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

    int TABLE_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

    int TABLE_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

    int TABLE_MAP__TABLE = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

    int TABLE_MAP__VERSION_TABLE = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

    int TABLE_MAP__DEPTH = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

    int TABLE_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 3;

    /**
     * Item table map inherits IDs 0 to 5 from table map, then adds item class at 6 and kind at 7,
     * giving a count of 8.
     */
    int ITEM_TABLE_MAP = 2;

    int ITEM_TABLE_MAP__SUBCLASS_CONTRIBUTIONS = TABLE_MAP__SUBCLASS_CONTRIBUTIONS;

    int ITEM_TABLE_MAP__FEATURE_MAPS = TABLE_MAP__FEATURE_MAPS;

    int ITEM_TABLE_MAP__COLUMN_MAPS = TABLE_MAP__COLUMN_MAPS;

    int ITEM_TABLE_MAP__TABLE = TABLE_MAP__TABLE;

    int ITEM_TABLE_MAP__VERSION_TABLE = TABLE_MAP__VERSION_TABLE;

    int ITEM_TABLE_MAP__DEPTH = TABLE_MAP__DEPTH;

    int ITEM_TABLE_MAP__ITEM_CLASS = TABLE_MAP_FEATURE_COUNT + 0;

    int ITEM_TABLE_MAP__KIND = TABLE_MAP_FEATURE_COUNT + 1;

    int ITEM_TABLE_MAP_FEATURE_COUNT = TABLE_MAP_FEATURE_COUNT + 2;

    /**
     * Builds directly on the abstract map, not on table map, so its own features are sub class at
     * 3 and parent at 4, count 5.
     */
    int SUBCLASS_CONTRIBUTION_MAP = 5;

    int SUBCLASS_CONTRIBUTION_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

    int SUBCLASS_CONTRIBUTION_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

    int SUBCLASS_CONTRIBUTION_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

    int SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

    int SUBCLASS_CONTRIBUTION_MAP__PARENT = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

    int SUBCLASS_CONTRIBUTION_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

    /**
     * Also based on the abstract map: kind is 3, feature is 4, parent is 5, and the count of 6 is
     * the base for both feature map subtypes.
     */
    int FEATURE_MAP = 6;

    int FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS;

    int FEATURE_MAP__FEATURE_MAPS = ABSTRACT_OR_MAP__FEATURE_MAPS;

    int FEATURE_MAP__COLUMN_MAPS = ABSTRACT_OR_MAP__COLUMN_MAPS;

    int FEATURE_MAP__KIND = ABSTRACT_OR_MAP_FEATURE_COUNT + 0;

    int FEATURE_MAP__FEATURE = ABSTRACT_OR_MAP_FEATURE_COUNT + 1;

    int FEATURE_MAP__PARENT = ABSTRACT_OR_MAP_FEATURE_COUNT + 2;

    int FEATURE_MAP_FEATURE_COUNT = ABSTRACT_OR_MAP_FEATURE_COUNT + 3;

    /**
     * Column map extends only the root map element, so its column, kind and parent take IDs 0, 1
     * and 2 rather than continuing after the abstract map's lists.
     */
    int COLUMN_MAP = 7;

    int COLUMN_MAP__COLUMN = MAP_ELEMENT_FEATURE_COUNT + 0;

    int COLUMN_MAP__KIND = MAP_ELEMENT_FEATURE_COUNT + 1;

    int COLUMN_MAP__PARENT = MAP_ELEMENT_FEATURE_COUNT + 2;

    int COLUMN_MAP_FEATURE_COUNT = MAP_ELEMENT_FEATURE_COUNT + 3;

    /**
     * These two class IDs are declared here, but their feature IDs appear further down, after the
     * multivalued feature map.
     */
    int RELATIONSHIP = 9;

    int SINGLE_VALUED_FEATURE_MAP = 10;

    /**
     * Class ID 8 sits between column map (7) and relationship (9) even though it is declared after
     * both.
     */
    int MULTIVALUED_FEATURE_MAP = 8;

    int MULTIVALUED_FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = FEATURE_MAP__SUBCLASS_CONTRIBUTIONS;

    int MULTIVALUED_FEATURE_MAP__FEATURE_MAPS = FEATURE_MAP__FEATURE_MAPS;

    int MULTIVALUED_FEATURE_MAP__COLUMN_MAPS = FEATURE_MAP__COLUMN_MAPS;

    int MULTIVALUED_FEATURE_MAP__KIND = FEATURE_MAP__KIND;

    int MULTIVALUED_FEATURE_MAP__FEATURE = FEATURE_MAP__FEATURE;

    int MULTIVALUED_FEATURE_MAP__PARENT = FEATURE_MAP__PARENT;

    /**
     * Starting from the feature map count of 6, owning relationship is 6 and child table map is 7,
     * for a count of 8.
     */
    int MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP = FEATURE_MAP_FEATURE_COUNT + 0;

    int MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP = FEATURE_MAP_FEATURE_COUNT + 1;

    int MULTIVALUED_FEATURE_MAP_FEATURE_COUNT = FEATURE_MAP_FEATURE_COUNT + 2;

    /**
     * Relationship's feature IDs are plain literals 0 to 3, not offsets from the map element
     * count; both give the same numbers while that count is 0.
     */
    int RELATIONSHIP__PARENT_COLUMNS = 0;

    int RELATIONSHIP__CHILD_COLUMNS = 1;

    int RELATIONSHIP__PARENT = 2;

    int RELATIONSHIP__CHILD = 3;

    int RELATIONSHIP_FEATURE_COUNT = 4;

    int SINGLE_VALUED_FEATURE_MAP__SUBCLASS_CONTRIBUTIONS = FEATURE_MAP__SUBCLASS_CONTRIBUTIONS;

    int SINGLE_VALUED_FEATURE_MAP__FEATURE_MAPS = FEATURE_MAP__FEATURE_MAPS;

    int SINGLE_VALUED_FEATURE_MAP__COLUMN_MAPS = FEATURE_MAP__COLUMN_MAPS;

    int SINGLE_VALUED_FEATURE_MAP__KIND = FEATURE_MAP__KIND;

    int SINGLE_VALUED_FEATURE_MAP__FEATURE = FEATURE_MAP__FEATURE;

    int SINGLE_VALUED_FEATURE_MAP__PARENT = FEATURE_MAP__PARENT;

    /**
     * Adds no features, so its count equals the feature map count of 6.
     */
    int SINGLE_VALUED_FEATURE_MAP_FEATURE_COUNT = FEATURE_MAP_FEATURE_COUNT + 0;

    /**
     * Extends table map: feature map link is 6 and the count is 7, matching item table map's first
     * added ID even though the two features differ.
     */
    int CHILD_TABLE_MAP = 11;

    int CHILD_TABLE_MAP__SUBCLASS_CONTRIBUTIONS = TABLE_MAP__SUBCLASS_CONTRIBUTIONS;

    int CHILD_TABLE_MAP__FEATURE_MAPS = TABLE_MAP__FEATURE_MAPS;

    int CHILD_TABLE_MAP__COLUMN_MAPS = TABLE_MAP__COLUMN_MAPS;

    int CHILD_TABLE_MAP__TABLE = TABLE_MAP__TABLE;

    int CHILD_TABLE_MAP__VERSION_TABLE = TABLE_MAP__VERSION_TABLE;

    int CHILD_TABLE_MAP__DEPTH = TABLE_MAP__DEPTH;

    int CHILD_TABLE_MAP__FEATURE_MAP = TABLE_MAP_FEATURE_COUNT + 0;

    int CHILD_TABLE_MAP_FEATURE_COUNT = TABLE_MAP_FEATURE_COUNT + 1;

    /**
     * The three enum IDs 12, 13 and 14 continue the class numbering 0 to 11, so classes and enums
     * share one ID space.
     */
    int FEATURE_KIND = 12;

    int COLUMN_KIND = 13;

    int ITEM_KIND = 14;

    /**
     * Each class getter returns the EClass whose class ID is declared above, and each feature
     * getter returns the feature at the listed feature ID within that class.
     */
    EClass getSchemaMap();

    EReference getSchemaMap_EPackage();

    EReference getSchemaMap_Schema();

    EReference getSchemaMap_Roots();

    EClass getMapElement();

    EClass getItemTableMap();

    EReference getItemTableMap_ItemClass();

    /**
     * Kind features are typed by the enums returned from getItemKind, getFeatureKind and
     * getColumnKind.
     */
    EAttribute getItemTableMap_Kind();

    EClass getTableMap();

    EReference getTableMap_Table();

    EReference getTableMap_VersionTable();

    EAttribute getTableMap_Depth();

    EClass getAbstractORMap();

    EReference getAbstractORMap_SubclassContributions();

    EReference getAbstractORMap_FeatureMaps();

    EReference getAbstractORMap_ColumnMaps();

    EClass getSubclassContributionMap();

    EReference getSubclassContributionMap_SubClass();

    EReference getSubclassContributionMap_Parent();

    EClass getFeatureMap();

    EAttribute getFeatureMap_Kind();

    EReference getFeatureMap_Feature();

    EReference getFeatureMap_Parent();

    EClass getColumnMap();

    EReference getColumnMap_Column();

    EAttribute getColumnMap_Kind();

    EReference getColumnMap_Parent();

    EClass getRelationship();

    /**
     * A relationship pairs the parent-side and child-side columns, plus the two ends it links.
     */
    EReference getRelationship_ParentColumns();

    EReference getRelationship_ChildColumns();

    EReference getRelationship_Parent();

    EReference getRelationship_Child();

    EClass getSingleValuedFeatureMap();

    EClass getMultivaluedFeatureMap();

    /**
     * These two references tie a multivalued feature to the relationship that owns it and to the
     * child table holding its values.
     */
    EReference getMultivaluedFeatureMap_OwningRelationship();

    EReference getMultivaluedFeatureMap_ChildTableMap();

    EClass getChildTableMap();

    EReference getChildTableMap_FeatureMap();

    EEnum getFeatureKind();

    EEnum getColumnKind();

    EEnum getItemKind();

    /**
     * Returns the factory that creates instances of the classes this package describes.
     */
    RdbmapFactory getRdbmapFactory();

    /**
     * Constants holding the metaobjects themselves, so callers can name a class or feature without
     * calling the getters each time.
     */
    public interface Literals {
        /**
         * Reading any of these fields initializes Literals, which in turn touches eINSTANCE; all
         * values therefore come from the single initialized package.
         */
        EClass SCHEMA_MAP = RdbmapPackage.eINSTANCE.getSchemaMap();

        EReference SCHEMA_MAP__EPACKAGE = RdbmapPackage.eINSTANCE.getSchemaMap_EPackage();

        EReference SCHEMA_MAP__SCHEMA = RdbmapPackage.eINSTANCE.getSchemaMap_Schema();

        EReference SCHEMA_MAP__ROOTS = RdbmapPackage.eINSTANCE.getSchemaMap_Roots();

        EClass MAP_ELEMENT = RdbmapPackage.eINSTANCE.getMapElement();

        EClass ITEM_TABLE_MAP = RdbmapPackage.eINSTANCE.getItemTableMap();

        EReference ITEM_TABLE_MAP__ITEM_CLASS = RdbmapPackage.eINSTANCE.getItemTableMap_ItemClass();

        EAttribute ITEM_TABLE_MAP__KIND = RdbmapPackage.eINSTANCE.getItemTableMap_Kind();

        EClass TABLE_MAP = RdbmapPackage.eINSTANCE.getTableMap();

        EReference TABLE_MAP__TABLE = RdbmapPackage.eINSTANCE.getTableMap_Table();

        EReference TABLE_MAP__VERSION_TABLE = RdbmapPackage.eINSTANCE.getTableMap_VersionTable();

        EAttribute TABLE_MAP__DEPTH = RdbmapPackage.eINSTANCE.getTableMap_Depth();

        EClass ABSTRACT_OR_MAP = RdbmapPackage.eINSTANCE.getAbstractORMap();

        /**
         * Inherited features have no separate constants here; subtypes such as table map use these
         * same objects for their subclass contribution, feature map and column map lists.
         */
        EReference ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS = RdbmapPackage.eINSTANCE
                .getAbstractORMap_SubclassContributions();

        EReference ABSTRACT_OR_MAP__FEATURE_MAPS = RdbmapPackage.eINSTANCE.getAbstractORMap_FeatureMaps();

        EReference ABSTRACT_OR_MAP__COLUMN_MAPS = RdbmapPackage.eINSTANCE.getAbstractORMap_ColumnMaps();

        EClass SUBCLASS_CONTRIBUTION_MAP = RdbmapPackage.eINSTANCE.getSubclassContributionMap();

        EReference SUBCLASS_CONTRIBUTION_MAP__SUB_CLASS = RdbmapPackage.eINSTANCE
                .getSubclassContributionMap_SubClass();

        EReference SUBCLASS_CONTRIBUTION_MAP__PARENT = RdbmapPackage.eINSTANCE
                .getSubclassContributionMap_Parent();

        EClass FEATURE_MAP = RdbmapPackage.eINSTANCE.getFeatureMap();

        EAttribute FEATURE_MAP__KIND = RdbmapPackage.eINSTANCE.getFeatureMap_Kind();

        EReference FEATURE_MAP__FEATURE = RdbmapPackage.eINSTANCE.getFeatureMap_Feature();

        EReference FEATURE_MAP__PARENT = RdbmapPackage.eINSTANCE.getFeatureMap_Parent();

        EClass COLUMN_MAP = RdbmapPackage.eINSTANCE.getColumnMap();

        EReference COLUMN_MAP__COLUMN = RdbmapPackage.eINSTANCE.getColumnMap_Column();

        EAttribute COLUMN_MAP__KIND = RdbmapPackage.eINSTANCE.getColumnMap_Kind();

        EReference COLUMN_MAP__PARENT = RdbmapPackage.eINSTANCE.getColumnMap_Parent();

        EClass RELATIONSHIP = RdbmapPackage.eINSTANCE.getRelationship();

        EReference RELATIONSHIP__PARENT_COLUMNS = RdbmapPackage.eINSTANCE.getRelationship_ParentColumns();

        EReference RELATIONSHIP__CHILD_COLUMNS = RdbmapPackage.eINSTANCE.getRelationship_ChildColumns();

        EReference RELATIONSHIP__PARENT = RdbmapPackage.eINSTANCE.getRelationship_Parent();

        EReference RELATIONSHIP__CHILD = RdbmapPackage.eINSTANCE.getRelationship_Child();

        /**
         * No feature constants follow for the single-valued feature map because it declares no
         * features of its own.
         */
        EClass SINGLE_VALUED_FEATURE_MAP = RdbmapPackage.eINSTANCE.getSingleValuedFeatureMap();

        EClass MULTIVALUED_FEATURE_MAP = RdbmapPackage.eINSTANCE.getMultivaluedFeatureMap();

        EReference MULTIVALUED_FEATURE_MAP__OWNING_RELATIONSHIP = RdbmapPackage.eINSTANCE
                .getMultivaluedFeatureMap_OwningRelationship();

        EReference MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP = RdbmapPackage.eINSTANCE
                .getMultivaluedFeatureMap_ChildTableMap();

        EClass CHILD_TABLE_MAP = RdbmapPackage.eINSTANCE.getChildTableMap();

        EReference CHILD_TABLE_MAP__FEATURE_MAP = RdbmapPackage.eINSTANCE.getChildTableMap_FeatureMap();

        /**
         * The enum metaobjects for feature, column and item kinds, matching enum IDs 12 to 14.
         */
        EEnum FEATURE_KIND = RdbmapPackage.eINSTANCE.getFeatureKind();

        EEnum COLUMN_KIND = RdbmapPackage.eINSTANCE.getColumnKind();

        EEnum ITEM_KIND = RdbmapPackage.eINSTANCE.getItemKind();
    }

}
