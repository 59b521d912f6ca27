package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Compares the mapped model against the existing schema. Evolution errors and the new tables and
 * columns it finds are recorded in ModelUpdateData.
 */
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {
    static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsDefault");
    static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsNonEmptyStringDefault");
    static final String ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoAttributeDescription");
    static final String ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoTypeDescription");
    static final String ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoVersionBump");
    static final String ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNonZeroLowerBound");
    /**
     * The logger name is built from AbstractDatabaseService, not this class, with
     * ".modelEvolution" appended.
     */
    private static Log modelEvolutionLogger = LogFactory.getLog(new StringBuilder(String.valueOf(AbstractDatabaseService.class
            .getName())).append(".modelEvolution").toString());

    /**
     * Collects the columns and tables that hold a feature. lookingForMv selects which helper
     * references count, and a helper whose multiplicity differs contributes nothing. A
     * single-valued item reference must have exactly one sub-feature with exactly one column, or
     * this throws.
     */
    private List<MapElement> getMapsForFeatureMap(FeatureMap featureMap, boolean lookingForMv)
            throws TeamRepositoryException {

        List<MapElement> mapElements = new ArrayList<MapElement>(2);

        if (featureMap.isItemRef()) {
            if (featureMap.isMany()) {
                mapElements.add(featureMap.getTableMap());
            } else {
                mapElements.addAll(featureMap.getColumnMaps());
                List<FeatureMap> subFeatures = featureMap.getFeatureMaps();
                if (subFeatures.size() != 1) {
                    throw new TeamRepositoryException(
                            new StringBuilder("Unexpected subFeatures size(").append(subFeatures.size()).append(
                                    ") for featureMap ").append(featureMap).toString());
                }
                FeatureMap subFeature = subFeatures.get(0);
                List<ColumnMap> locColumnMaps = subFeature.getColumnMaps();
                if (locColumnMaps.size() != 1) {
                    throw new TeamRepositoryException(new StringBuilder("Unexpected column maps size(").append(
                            locColumnMaps.size()).append(") for featureMap ").append(featureMap).toString());
                }
                mapElements.add(locColumnMaps.get(0));
            }
        } else if (featureMap.isHelperRef()) {
            if (featureMap.isMany() == lookingForMv) {
                mapElements.add(featureMap.getTableMap());

                for (FeatureMap innerFeatureMap : featureMap.getFeatureMaps()) {
                    if (innerFeatureMap.getColumnMaps().size() == 0) {
                        // do nothing; a feature map without columns adds no map element
                    } else if (innerFeatureMap.isMany()) {
                        mapElements.add(innerFeatureMap.getTableMap());
                    } else {
                        if (innerFeatureMap.getColumnMaps().size() != 1) {
                            throw new TeamRepositoryException(new StringBuilder("Unexpected column maps size(").append(
                                    innerFeatureMap.getColumnMaps().size()).append(") for featureMap ").append(
                                            innerFeatureMap).toString());
                        }
                        mapElements.add(innerFeatureMap.getColumnMaps().get(0));
                    }
                    // Nested helpers are followed only through single-valued inner maps. The
                    // recursion passes false, so a multi-valued helper nested there adds nothing.
                    if (!innerFeatureMap.isMany()) {
                        // look for nested helpers
                        for (FeatureMap innerInnerFeatureMap : innerFeatureMap.getFeatureMaps()) {
                            mapElements.addAll(getMapsForFeatureMap(innerInnerFeatureMap, false));
                        }
                    }
                }
            }
        } else {
            // A plain attribute contributes only its first attribute column.
            mapElements.add(featureMap.getFirstAttributeColumn());
        }
        return mapElements;
    }

    private void verifyModelHasIncremented(ModelUpdateData updates, EPackage pkg) {
        String uri = pkg.getNsURI();
        if (!updates.hasServerVersionRecordIncremented(uri)) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG, uri);
            updates.addErrorMessage(msg);
        }
    }

    /**
     * Returns whether the new column may be nullable. It is non-nullable only when both the
     * feature and its containing feature have a lower bound above zero. In that case a default is
     * required unless the column is a discriminator, and false is returned even after an error is
     * recorded.
     */
    private boolean verifyNullableSettingIsLegal(ModelUpdateData updates, EClass eClass, IColumn column,
            EStructuralFeature structuralFeature, EStructuralFeature containingFeature, boolean isDiscriminatorColumn) {

        // complicated test, but only require settings that cannot be null to have a default value.
        if (structuralFeature.getLowerBound() > 0 && containingFeature.getLowerBound() > 0) {
            if (!providesDefault(structuralFeature) && !isDiscriminatorColumn) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG, column.getName(),
                        eClass.getName());
                updates.addErrorMessage(msg);
            }
            return false;
        }
        return true;
    }

    /**
     * Only an empty-string default is flagged here. A null default is already covered by
     * providesDefault.
     */
    private void verifyNewStringAttributeDoesNotHaveEmptyDefault(ModelUpdateData updates, EClass eClass,
            EStructuralFeature structuralFeature) {
        EClassifier featureType = structuralFeature.getEType();
        if (featureType.getInstanceTypeName().equals("java.lang.String")) {
            String defaultValue = (String) structuralFeature.getDefaultValue();
            if ("".equals(defaultValue)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG,
                        structuralFeature.getName(), eClass.getName());
                updates.addErrorMessage(msg);
            }
        }
    }

    /**
     * Any non-null default counts, including an empty string, which is checked separately.
     */
    private boolean providesDefault(EStructuralFeature structuralFeature) {
        if (structuralFeature.getDefaultValue() != null) {
            return true;
        }
        return false;
    }

    /**
     * Walks up from the map element's feature map until the next container's feature is the given
     * feature, and returns the feature of the map just below it. For feature -> helper -> helper
     * -> column, this yields the outer helper's feature. The given feature must appear in the
     * container chain, and the element must be a ChildTableMap or ColumnMap, or a cast fails.
     */
    private EStructuralFeature getContainedFeatureThatMightBeDeclared(EStructuralFeature feature,
            MapElement mapElement) {

        // want pointer to the feature that is contained.
        // if four levels: feature -> helper -> helper -> column
        // then we want child map with featuremap of helper
        if (isContainmentReference(feature)) {

            EObject place;
            if (mapElement instanceof ChildTableMap) {
                place = ((ChildTableMap) mapElement).getFeatureMap();
            } else {
                place = ((ColumnMap) mapElement).getParent();
            }

            while (((FeatureMap) place.eContainer()).getFeature() != feature) {
                place = place.eContainer();
            }
            return ((FeatureMap) place).getFeature();
        }
        return feature;
    }

    /**
     * Columns of a newly added declared helper need no declaration of their own. The feature
     * differs from the column's feature map feature only when the column sits in a helper. Helpers
     * that already existed in the database still need declaring.
     */
    private boolean columnNeedsDeclaration(ColumnMap map, EStructuralFeature feature, List<String> namesInDb) {
        FeatureMap featureMap = (FeatureMap) map.getParent();

        // if a column is in a helper map, we should ignore it,
        // if it was a declared helper and it was recently added.
        // However, we need to return true for a declared helper that existed previously.
        // The feature and featuremap's feature will be the same if declared.
        if (!featureMap.getFeature().equals(feature) && helperIsNew(featureMap, namesInDb)) {
            return false;
        }

        if (map.getKind().getValue() == 2) {
            // discriminator columns are never declared
            return false;
        }
        return true;
    }

    /**
     * A helper counts as new when its sibling "internalId" column is not yet in the database. If
     * no internalId feature map is found, the helper is treated as existing. Only the first column
     * map of internalId is checked.
     */
    private boolean helperIsNew(FeatureMap helperMap, List<String> namesInDb) {
        // find the definition for internalId
        FeatureMap helperChild;
        for (Iterator iterator = helperMap.getParent().getFeatureMaps().iterator(); iterator.hasNext();) {
            helperChild = (FeatureMap) iterator.next();
            if (helperChild.getFeature().getName().equals("internalId")) {
                String colName = ((ColumnMap) helperChild.getColumnMaps().get(0)).getColumn().getName();
                if (namesInDb.contains(colName)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    private boolean isNewAttributeDeclared(String modelURI, String className, String attribName) {
        return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasAttributeEvolved(
                className, attribName);
    }

    /**
     * Looks for a declaration in up to three places and stops at the first hit: the feature inside
     * the helper, the feature's declaring class, then the concrete class. An error naming the
     * concrete class is recorded only if all of them miss.
     */
    private void verifyNewColumnDeclaration(ModelUpdateData updates, EStructuralFeature feature,
            EStructuralFeature featureWithinHelper, String modelURI, EClass eClass) {

        boolean foundDeclaration;

        if (featureWithinHelper != null) {
            // we found helper, so first check there
            String attribName = featureWithinHelper.getName();
            String className = featureWithinHelper.getEContainingClass().getInstanceTypeName();
            foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
            if (foundDeclaration) {
                return;
            }
        }

        String attribName = feature.getName();
        String className = feature.getEContainingClass().getInstanceTypeName();
        foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
        if (foundDeclaration) {
            return;
        }

        // Same attribute name as above, now looked up under the concrete class, which may inherit
        // the feature.
        className = eClass.getInstanceTypeName();
        foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
        if (!foundDeclaration) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG, attribName, className);
            updates.addErrorMessage(msg);
        }
    }

    private void verifyNewMultiColumnIsLegal(ModelUpdateData updates, EStructuralFeature feature) {
        if (feature.getLowerBound() > 0) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG, feature.getName());
            updates.addErrorMessage(msg);
        }
    }

    /**
     * The type is looked up by instance class name, but the error message uses the instance type
     * name.
     */
    private void verifyNewTableDeclaration(ModelUpdateData updates, EClass eClass, String modelURI) {
        boolean evolved = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI)
                .getModelElementDescriptor().hasTypeEvolved(eClass.getInstanceClassName());
        if (!evolved) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG, eClass.getInstanceTypeName());
            updates.addErrorMessage(msg);
        }
    }

    /**
     * For the map's own class, all child tables are collected and then filtered to features of
     * that class. For a subclass, only the subclass's child tables are collected.
     */
    private List<ChildTableMap> getItemTableMapChildren(ItemTableMap map, EClass aClass) {

        if (map.getItemClass().equals(aClass)) {
            return getItemTableMapChildrenForClass(map, aClass);
        }
        return getItemTableMapChildrenForSublcass(map, aClass);
    }

    private List<ChildTableMap> getItemTableMapChildrenForClass(ItemTableMap map, EClass aClass) {

        List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
        map.collectAllChildTables(children);

        // only check subset for matching class (excluding values owned by super class)
        List<ChildTableMap> excludingSuperclassFeatures = new ArrayList<ChildTableMap>(children.size());
        for (ChildTableMap child : children) {
            MultivaluedFeatureMap childFeatureMap = child.getFeatureMap();
            if (mapMatchesClass(childFeatureMap, aClass)) {
                excludingSuperclassFeatures.add(child);
            }
        }
        return excludingSuperclassFeatures;
    }

    private List<ChildTableMap> getItemTableMapChildrenForSublcass(ItemTableMap map, EClass aClass) {

        List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
        map.collectSubclassChildTables(children, aClass);
        return children;
    }

    private void findCollectionEvolutions(ModelUpdateData updates, EClass aClass, EPackage aPackage,
            ChildTableMap eachMap, Table table, Connection connection) throws TeamRepositoryException
    {
        EStructuralFeature feature;
        List<MapElement> mapElements = null;

        MultivaluedFeatureMap eachFeatureMap = eachMap.getFeatureMap();
        String featureName = eachFeatureMap.getFeature().getName();

        feature = aClass.getEStructuralFeature(featureName);
        // A name match alone is not enough. The feature found on the class must be the same object
        // as the one the child table maps, or it may be a different feature with the same name.
        if (feature != null && feature.equals(eachFeatureMap.getFeature())) {
            AbstractORMap tableMap = getMappingService().getTableMapForEClass(aClass);
            mapElements = getMapsForFeature(feature, tableMap, true);
        }
        else {
            // not directly declared. Maybe defined in helper
            AbstractORMap parent = eachFeatureMap.getParent();
            if (parent instanceof FeatureMap) {

                FeatureMap featureMapParent = (FeatureMap) parent;
                featureName = featureMapParent.getFeature().getName();
                feature = aClass.getEStructuralFeature(featureName);
                mapElements = new ArrayList<MapElement>(1);
                mapElements.add(eachMap);
            }
        }

        // check that it was a part of the collection
        if (!getProvider().doesTableExist(table, connection)) {
            if (!updates.getNewTables().contains(table)) {
                verifyNewColumnDeclaration(updates, feature, null, aPackage.getNsURI(), aClass);
            }
        }

        Table childTable = eachMap.getTable();
        MultivaluedFeatureMap mvFeatureMap = eachMap.getFeatureMap();
        findCollectionTableEvolutions(updates, aPackage, childTable, aClass, feature, mvFeatureMap,
                mapElements, connection);

    }

    private void findEClassesMadeConfigAware(ModelUpdateData updates, EClass aClass, ItemTableMap classMap,
            Connection connection)
            throws TeamRepositoryException {

        // Only configuration-aware classes have a version table. It is required only for concrete
        // classes, so abstract ones never get a new version table.
        Table versionTable = classMap.getVersionTable();
        if (versionTable == null) {
            // not configuration aware
            return;
        }

        // The version table needs to exist for concrete classes.
        if (!aClass.isAbstract()) {
            if (!getProvider().doesTableExist(versionTable, connection)) {
                updates.addNewVersionTable(classMap, aClass);
            }
        }
    }

    /**
     * Return true if the FeatureMap belongs to the given class.
     * The map may represent a feature defined in a super class.
     */
    private boolean mapMatchesClass(MultivaluedFeatureMap map, EClass eClass) {

        // Climbs only through containment references. The first ItemTableMap reached decides the
        // match; any other break in the chain means no match.
        FeatureMap place = map;
        for (;;) {
            EObject container = place.eContainer();
            if (container == null) {
                return false;
            }

            if (container instanceof ItemTableMap) {
                EClass containingClass = ((ItemTableMap) container).getItemClass();
                return containingClass.equals(eClass);
            }

            if (!isContainmentReference(place.getFeature())) {
                return false;
            }
            if (!(container instanceof FeatureMap)) {
                return false;
            }
            place = (FeatureMap) container;
        }
    }

    /**
     * Protected, so a subclass may override how a new column is added.
     */
    protected void addColumnForNewAttribute(IColumn newColumn, Object defaultValue, String defaultLiteral,
            boolean isNullable, Connection connection)
            throws TeamRepositoryException {
        getProvider().addColumn(newColumn, defaultValue, defaultLiteral, isNullable, connection);
    }

    private void modifyColumnType(IColumn column, Connection connection) throws TeamRepositoryException {
        getProvider().modifyColumnType(column, connection);
    }

    private void findCollectionTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table,
            EClass eClass, EStructuralFeature feature, MultivaluedFeatureMap featureMap,
            List<MapElement> mapElements, Connection connection) throws TeamRepositoryException {

        if (getProvider().doesTableExist(table, connection)) {

            // check to see if we need to add in new columns (iterate over mapelements)
            List<String> namesInDb = getProvider().getColumnNames(table, connection);

            for (MapElement mapElement : mapElements) {
                // if columnname doesn't already exist, add it to the list.
                // detect any changes to nullable attribute.
                findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement);
            }

        } else {

            // For configuration-aware types, the collection id column is also registered. This
            // happens only if its table already exists, since a new table is created with its
            // columns. It is registered as not needing declaration, nullable and with no default.
            updates.addNewTableForNewCollection(table, feature, eClass);
            // config aware, needs flagged for cross table versioning
            if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                IColumn column = featureMap.getCollectionIdColumn().getColumn();
                if (getProvider().doesTableExist(column.getTable(), connection)) {
                    updates.addNewColumn(column, eClass, feature, false, true, null);
                }
            }
        }
    }

    /**
     * True only when the column's feature map is nested in another feature map whose feature is
     * declared as evolved.
     */
    boolean isDeclaredInParentHelper(ColumnMap columnMap, String nsUri) {
        AbstractORMap parentMap = columnMap.getParent();
        if (parentMap instanceof FeatureMap) {
            EObject parentContainer = parentMap.eContainer();
            if (parentContainer instanceof FeatureMap) {
                // look for declaration in parent
                EStructuralFeature parentFeature = ((FeatureMap) parentContainer).getFeature();
                String attribName = parentFeature.getName();
                String className = parentFeature.getEContainingClass().getInstanceTypeName();
                if (isNewAttributeDeclared(nsUri, className, attribName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findMapElementEvolutions(ModelUpdateData updates, EPackage aPackage, EClass eClass,
            EStructuralFeature feature, Connection connection, List<String> namesInDb, MapElement mapElement)
            throws TeamRepositoryException {

        if (mapElement instanceof ColumnMap) {

            ColumnMap columnMap = (ColumnMap) mapElement;
            Column column = columnMap.getColumn();

            // mapElement is inside of the features, or nested helpers.
            EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);

            if (namesInDb.contains(column.getName())) {
                // need to check for nullable change, data size changes.

                boolean columnIsNullable;
                // For multi-valued containment, nullability comes from the contained feature's
                // lower bound; otherwise from the feature's own.
                if (isContainmentReference(feature) && feature.isMany()) {
                    columnIsNullable = actualFeature.getLowerBound() == 0;
                } else {
                    columnIsNullable = feature.getLowerBound() == 0;
                }
                boolean dbColumnIsNullable = getProvider().isColumnNullable(column, connection);
                // A nullability mismatch on an existing column is only logged at debug level. It
                // adds no error, so it never blocks the update.
                if (dbColumnIsNullable != columnIsNullable) {
                    String msg = NLS.bind(
                            "The attribute \"{0}\" in class \"{1}\" was illegally changed to be non nullable.", //NON-NLS-1$
                            feature.getName(), eClass.getName());
                    modelEvolutionLogger.debug(msg);
                }
                processStringSizeChanges(updates, column, feature, aPackage.getNsURI(), connection);
            } else {

                // A new column requires the model version to have been incremented,
                // except for discriminator columns, which are always added.
                boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                if (!isDiscriminatorColumn) {
                    verifyModelHasIncremented(updates, aPackage);
                }

                boolean columnIsNullable;
                // Both branches apply the same nullability rule. For multi-valued containment, the
                // empty-string default is checked on the contained feature; otherwise on the
                // feature itself.
                if (isContainmentReference(feature) && feature.isMany()) {
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, actualFeature);
                    }
                } else {
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, feature);
                    }
                }

                // needsDeclaration is recorded on the new column even when a parent helper's
                // declaration makes verification unnecessary.
                boolean needsDeclaration = columnNeedsDeclaration(columnMap, feature, namesInDb);

                boolean parentDeclared = isDeclaredInParentHelper(columnMap, aPackage.getNsURI());

                // a declaration in the parent helper is enough
                if (needsDeclaration && !parentDeclared) {
                    verifyNewColumnDeclaration(updates, actualFeature, null, aPackage.getNsURI(), eClass);
                }

                Object defaultValue;
                // Only discriminator columns get a default value on creation.
                if (isDiscriminatorColumn) {
                    defaultValue = getDiscriminatorValue(eClass, actualFeature, aPackage.getNsURI());
                } else {
                    defaultValue = null;
                }

                updates.addNewColumn(column, eClass, actualFeature, needsDeclaration, columnIsNullable, defaultValue);
            }
        } else {
            // - if added table name doesn't exist in db, add its columns to db.
            // - also flag for cross table versioning
            Table thisTable = ((TableMap) mapElement).getTable();

            // A new collection table requires a version bump, a zero lower bound and a
            // declaration; the helper's feature is checked first.
            if (!getProvider().doesTableExist(thisTable, connection)) {

                verifyModelHasIncremented(updates, aPackage);

                verifyNewMultiColumnIsLegal(updates, feature);
                EStructuralFeature featureWithinHelper = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                verifyNewColumnDeclaration(updates, feature, featureWithinHelper, aPackage.getNsURI(), eClass);

                // Only tables at depth 3 or more are recorded here as new collection tables.
                // Shallower ones are still verified above but not recorded in this method. The
                // cast below assumes these are ChildTableMaps.
                if (((TableMap) mapElement).getDepth() >= 3) {
                    EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                    updates.addNewTableForNewCollection(thisTable, actualFeature, eClass);

                    // config aware, needs flagged for cross table versioning
                    if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                        MultivaluedFeatureMap featureMap = ((ChildTableMap) mapElement).getFeatureMap();
                        IColumn column = featureMap.getCollectionIdColumn().getColumn();
                        if (getProvider().doesTableExist(column.getTable(), connection)) {
                            updates.addNewColumn(column, eClass, feature, false, true, null);
                        }
                    }
                }
            }
        }
    }

}
