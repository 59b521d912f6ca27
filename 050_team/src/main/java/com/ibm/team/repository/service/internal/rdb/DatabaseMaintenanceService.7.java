package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {
    
    /**
     * These messages are resolved once, when the class loads.
     */
    static final String ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionAttribRemoved"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotMakeAttribUnique"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsDefault"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsNonEmptyStringDefault"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoAttributeDescription"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoTypeDescription"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoVersionBump"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG = 
	Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNonZeroLowerBound"); //$NON-NLS-1$
    

    
    private void findIndexEvolutionsForSchema(ModelUpdateData updates, EPackage aPackage,
                                              Connection connection)
	throws TeamRepositoryException {
	
	// Only EClasses have tables; data types and enums are skipped.
	for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
		EClass aClass = (EClass) eClassifier;
		findIndexEvolutionsForEClass(updates, aClass, connection);
            }
	}
	
    }
    
    private void findIndexEvolutionsForEClass(ModelUpdateData updates, EClass aClass,
                                              Connection connection)
	throws TeamRepositoryException {
	
	// The contributor class is skipped here and in the removed-attribute check.
	if (isContributorClass(aClass))
	    return;

	ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
	if (classMap == null) {
	    return;
	}
	
	Table table = classMap.getTable();
	for (Iterator iterator = table.getIndices().iterator(); iterator.hasNext();) {
	    IIndex index = (IIndex) iterator.next();
	    // A missing index is only recorded in updates, not created here.
	    if (!getProvider().doesIndexExist(index, connection)) {
		updates.addUpdatedIndex(index);
	    } else {
		boolean modelIndexIsUnique = index.isUnique();
		boolean dbIndexIsUnique = getProvider().isIndexUnique(index, connection);
		// A non-unique index in the database may not become unique, because rows already stored
		// could hold duplicates. The opposite change, unique in the database but not in the model,
		// is applied at once by rebuilding the index.
		if (!dbIndexIsUnique && modelIndexIsUnique) {
		    // An existing index may not be made unique
		    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE, 
					  index.getName());
		    updates.addErrorMessage(msg);
		} else if (dbIndexIsUnique && !modelIndexIsUnique) {
		    // Drop must come before add because the rebuilt index keeps the same name.
		    dropIndex(index);
		    addIndex(index);
		}
	    }

	}
	
    }

    private boolean isContributorClass(EClass aClass) {
	if (aClass == RepositoryPackage.eINSTANCE.getContributor())
	    return true;
	return false;
    }

    private void findModelEvolutionsForEClass(ModelUpdateData updates,
                                              EClass aClass, EPackage aPackage, Connection connection,
                                              boolean findUpdatesOnly, boolean skipColumnNarrowing)
	throws TeamRepositoryException {
	
	ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
	if (classMap == null) {
	    return;
	}
	
	Table table = classMap.getTable();
	// Table evolutions run before collection evolutions because a missing table is recorded in the
	// new tables here, and findCollectionEvolutions reads that record.
	findTableEvolutions(updates, aPackage, table, aClass, connection, findUpdatesOnly, skipColumnNarrowing);
	
	for (ChildTableMap eachMap : getItemTableMapChildren(classMap, aClass)) {
	    if (eachMap.isReferenceCollection() || eachMap.isHelperCollection()) {
		findCollectionEvolutions(updates, aClass, aPackage, eachMap, table, connection,
					 skipColumnNarrowing);
	    }
	}
	
	findEClassesMadeConfigAware(updates, aClass, classMap, connection);	
	
    }

    private boolean findTableEvolutions(ModelUpdateData updates, EPackage aPackage,
                                        Table table, EClass eClass,
                                        Connection connection, boolean findUpdatesOnly,
                                        boolean skipColumnNarrowing)
	throws TeamRepositoryException {
	
	// Returns true only when the table is new and was queued for creation.
	if (getProvider().doesTableOrViewExist(table, connection, true)) {
	    // if table exists, go find the evolutions
	    
	    List<String> namesInDb = getProvider().getColumnNames(table, connection);
	    
	    // An attribute can't just be removed from an existing type
	    verifyNoAttributesRemoved(updates, namesInDb, table, eClass);
	    
	    AbstractORMap tableMap = getMappingService().getTableMapForEClass(eClass);

            for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {

		List<MapElement> mapElements = getMapsForFeature(feature, tableMap, false);
		for (MapElement mapElement : mapElements) {
		    findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb,
					     mapElement, skipColumnNarrowing);
		}
            }
		
	    // Primary key fixup changes the database, so it is skipped when only finding updates.
	    if (!findUpdatesOnly) {
		// Attempt primary key fixup on existing tables
		fixupPrimaryKeys(table, connection);
	    }
	    return false;
	} else {
	    // this is a new type
	
	    // first verify that the model has been declared
	    verifyModelHasIncremented(updates, aPackage);
	    
	    // Now we need to verify that the new table has been declared
	    verifyNewTableDeclaration(updates, eClass, aPackage.getNsURI());
	    updates.addNewTableForNewType(table, eClass);
	    
	    return true;
	}
	
    }
    
    private void verifyNoAttributesRemoved(ModelUpdateData updates, List<String> namesInDb, Table table, 
	    			EClass eClass) {
	
	if (isContributorClass(eClass))
	    return;
	
	// Every database column must still appear in the model table; extra model columns are
	// additions and pass. Names are matched by exact string equality.
	List<String> namesInModel = getColumnNamesFromModel(table);
	for (String nameInDb : namesInDb) {
	    if (!namesInModel.contains(nameInDb)) {
		// error. attribute removed from existing type
		String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG, 
				      nameInDb, eClass.getName());
		updates.addErrorMessage(msg);
	    }
	}
	
    }
    
    private List<String> getColumnNamesFromModel(ITable table) {
        
        // Presized to the column count.
        List<String> columnNames = new ArrayList<String>(table.getColumns().size());
        for (IColumn col : table.getColumns()) {
            columnNames.add(col.getName());
        }
        return columnNames;
        
    }
    
    private List<MapElement> getMapsForFeature(EStructuralFeature feature, 
						AbstractORMap tableMap, boolean lookingForMv)
	throws TeamRepositoryException {
	
	FeatureMap featureMap = tableMap.getFeatureMap(feature);
	if (featureMap == null) {
	    // This shared empty list is immutable; only lists from getMapsForFeatureMap may be added
	    // to.
	    return Collections.EMPTY_LIST;
	}
	
	return getMapsForFeatureMap(featureMap, lookingForMv);
    }
    
    private List<MapElement> getMapsForFeatureMap(FeatureMap featureMap, boolean lookingForMv)
	throws TeamRepositoryException {
	
	List<MapElement> mapElements = new ArrayList<MapElement>(2);
	
	if (featureMap.isItemRef()) {

	    // A many-valued item reference yields its table map. A single one yields its own columns
	    // plus the single column of its single sub-feature; any other shape throws.
	    if (featureMap.isMany()) {
		mapElements.add(featureMap.getTableMap());
	    } else {
		mapElements.addAll(featureMap.getColumnMaps());
		
		List<FeatureMap> subFeatures = featureMap.getFeatureMaps();
		if (subFeatures.size() != 1) {
		    throw new TeamRepositoryException("Unexpected subFeatures size(" +
						      subFeatures.size() + ") for featureMap " + featureMap);
		}
		FeatureMap subFeature = subFeatures.get(0);
		List<ColumnMap> locColumnMaps = subFeature.getColumnMaps();
		if (locColumnMaps.size() != 1) {
		    throw new TeamRepositoryException("Unexpected column maps size(" + locColumnMaps.size() + 
						      ") for featureMap " + featureMap);
		}
		mapElements.add(locColumnMaps.get(0));
	    }

	} else if (featureMap.isHelperRef()) {
	    
	    // Helper references are kept only when their multiplicity matches lookingForMv.
	    // findTableEvolutions passes false and sees single-valued helpers, while
	    // findCollectionEvolutions passes true and sees multi-valued ones, so no helper is handled
	    // twice.
	    if (featureMap.isMany() != lookingForMv) {
		return mapElements;
	    }

	    mapElements.add(featureMap.getTableMap());
	    
	    for (FeatureMap innerFeatureMap : featureMap.getFeatureMaps()) {
		
		if (innerFeatureMap.getColumnMaps().size() != 0) {
		    if (innerFeatureMap.isMany()) {
			mapElements.add(innerFeatureMap.getTableMap());
		    } else {
			if (innerFeatureMap.getColumnMaps().size() != 1) {
			    throw new TeamRepositoryException("Unexpected column maps size(" + 
							      innerFeatureMap.getColumnMaps().size() + ") for featureMap " + innerFeatureMap);
			}
			mapElements.add(innerFeatureMap.getColumnMaps().get(0));
		    }
		}
		if (!innerFeatureMap.isMany()) {
		    // might have nested children
		    for (FeatureMap innerInnerFeatureMap : innerFeatureMap.getFeatureMaps()) {
			// Nested children of single-valued helper features are always walked as single-valued.
			mapElements.addAll(getMapsForFeatureMap(innerInnerFeatureMap, false));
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
    
    private boolean verifyNullableSettingIsLegal(ModelUpdateData updates, EClass eClass,
						 IColumn column, EStructuralFeature structuralFeature,
						 EStructuralFeature containingFeature, boolean isDiscriminatorColumn) {
	// Nullability is legal if either the feature or its containing feature may be absent (lower
	// bound 0). A return of false means the column must be not-null, which needs a default.
	if (structuralFeature.getLowerBound() <= 0 || containingFeature.getLowerBound() <= 0) {
	    // lower bound can be declared
	    return true;
	}
	
	// need default
	if (!providesDefault(structuralFeature)) {
	    // Only non-discriminator columns report a missing default as an error.
	    if (!isDiscriminatorColumn) {
		// Discriminator columns are always not null, but we let the SQL generated
		// have a default.
		String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG, column.getName(), eClass.getName());
		updates.addErrorMessage(msg);
	    }
	}
	return false;
    }
    
    private void verifyNewStringAttributeDoesNotHaveEmptyDefault(ModelUpdateData updates, EClass eClass,
							 EStructuralFeature structuralFeature) {
	EClassifier featureType = structuralFeature.getEType();
	// Only String-typed features are checked. A null default passes; only the empty string is
	// rejected.
	if (!featureType.getInstanceTypeName().equals("java.lang.String")) {
	    return;
	}
	
	String defaultValue = (String) structuralFeature.getDefaultValue();
	if ("".equals(defaultValue)) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG, 
		    		  structuralFeature.getName(), eClass.getName());
	    updates.addErrorMessage(msg);
	}
	
    }
    
    private boolean providesDefault(EStructuralFeature structuralFeature) {
	
	// A null default counts as no default at all.
	if (structuralFeature.getDefaultValue() != null) {
	    return true;
	}
	return false;
    }
    
    private EStructuralFeature getContainedFeatureThatMightBeDeclared(EStructuralFeature feature, MapElement mapElement) {
	
	// For a containment reference, this climbs from the map element to the direct child of the
	// feature's own map and returns that child's feature. Every container passed must be a
	// FeatureMap beneath the given feature.
	if (isContainmentReference(feature)) {
	    EObject place;
	    if (mapElement instanceof ChildTableMap) {
		place = ((ChildTableMap)mapElement).getFeatureMap();
	    } else {
		place = ((ColumnMap)mapElement).getParent();
	    }
	    // climb up until the container is the map of the given feature
	    while (((FeatureMap)place.eContainer()).getFeature() != feature) {
		place = place.eContainer();
	    }
	    return ((FeatureMap)place).getFeature();
	} else {
	    return feature;
	}

    }
    
    private boolean columnNeedsDeclaration(ColumnMap map, EStructuralFeature feature,
	    				   List<String> namesInDb) {
	// A column needs declaration only if the column is newly created AND
	// that the column isn't for a newly created helper map. We know the column is newly
	// created if and only if its name isn't currently listed by the columns in the DB
	// table.
	
	FeatureMap featureMap = (FeatureMap)map.getParent();
	// A column under another feature's map belongs to a helper. If that helper is itself new, the
	// column needs no declaration of its own.
	if (!featureMap.getFeature().equals(feature)) {
	    // The featureMap is not for the given feature. So, check to see if
	    // the featureMap is pointing to a helper that is newly created.
	    // To find out whether it's newly created, we look at the column of one of its
	    // sub-features
	    if (helperIsNew(featureMap, namesInDb)) {
		return false;
	    }
	}
	
	// Columns whose kind value is 2 are exempt from declaration.
	if (map.getKind().getValue() == 2) {
	    // Columns of this kind don't need to be declared via verifyNewColumnDeclaration
	    return false;
	}
	
	return true;
    }
    
    private boolean helperIsNew(FeatureMap helperMap, List<String> namesInDb) {

	// The helper counts as new only if the column of its sibling "internalId" feature is absent
	// from the database. With no such sibling it is treated as existing. That sibling must have at
	// least one column map.
	for (FeatureMap helperChild : helperMap.getParent().getFeatureMaps()) {
	    if (helperChild.getFeature().getName().equals("internalId")) {
		// found the child holding the internalId column
		String colName = helperChild.getColumnMaps().get(0).getColumn().getName();
		if (namesInDb.contains(colName)) {
		    return false;
		} else {
		    return true;
		}
	    }
	}
	
	return false;
    }
    
    private boolean isNewAttributeDeclared(String modelURI, String className, String attribName) {
	
	// The component descriptor for the URI is used directly, so the URI must be registered.
	return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasAttributeEvolved(className, attribName);
    }
    
    
    /**
     * Declarations are looked up in this order: the feature within the helper, then the feature on
     * its declaring class, then the feature on eClass itself. The error names eClass's type.
     */
    private void verifyNewColumnDeclaration(ModelUpdateData updates, EStructuralFeature feature, 
					    EStructuralFeature featureWithinHelper, String modelURI,
					    EClass eClass) {
	
	if (featureWithinHelper != null) {
	    String attribName = featureWithinHelper.getName();
	    String className = featureWithinHelper.getEContainingClass().getInstanceTypeName();
	    boolean foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	    if (foundDeclaration) {
		return;
	    }
	}
	// check for column being declared on feature
	String attribName = feature.getName();
	String className = feature.getEContainingClass().getInstanceTypeName();
	boolean foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	if (foundDeclaration) {
	    return;
	}
	
	// if not found, look for column to be declared on subclass
	className = eClass.getInstanceTypeName();
	foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	
	if (!foundDeclaration) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG, attribName, className);
	    updates.addErrorMessage(msg);
	}
	
    }
    
    private void verifyNewMultiColumnIsLegal(ModelUpdateData updates, EStructuralFeature feature) {
	
	// New multi-valued features must be optional, since rows already stored have no entries in the
	// new collection.
	if (feature.getLowerBound() > 0) {
	    // New multi-valued features must have a lower bound of 0
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG, feature.getName());
	    updates.addErrorMessage(msg);
	}
	
    }

    private void verifyNewTableDeclaration(ModelUpdateData updates, EClass eClass, String modelURI) {
	
	// The lookup uses the instance class name, while the error message shows the instance type
	// name.
	boolean evolved = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasTypeEvolved(eClass.getInstanceClassName());
	if (!evolved) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG, eClass.getInstanceTypeName());
	    updates.addErrorMessage(msg);
	}
    }
    
    private List<ChildTableMap> getItemTableMapChildren(ItemTableMap map, EClass aClass) {
	
	// For the class that owns the item table, its child tables are filtered to its own features.
	// For a subclass sharing the table, only the subclass's child tables are collected.
	if (map.getItemClass().equals(aClass)) {
	    return getItemTableMapChildrenForClass(map, aClass);
	} else {
	    return getItemTableMapChildrenForSublcass(map, aClass);
	}
	
    }
    
    private List<ChildTableMap> getItemTableMapChildrenForClass(ItemTableMap map, EClass aClass) {

	List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
	map.collectAllChildTables(children);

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
    
    private void findCollectionEvolutions(ModelUpdateData updates, EClass aClass,
					  EPackage aPackage, ChildTableMap eachMap, Table table,
					  Connection connection, boolean skipColumnNarrowing)
	throws TeamRepositoryException {

	MultivaluedFeatureMap eachFeatureMap = eachMap.getFeatureMap();
	
	String featureName = eachFeatureMap.getFeature().getName();
	EStructuralFeature feature = aClass.getEStructuralFeature(featureName);
	
	List<MapElement> mapElements = Collections.emptyList();
	// In the normal case the feature is found by name on aClass and is the same object. Otherwise,
	// only a FeatureMap parent is handled; any other parent leaves mapElements empty.
	if (feature != null && feature.equals(eachFeatureMap.getFeature())) {
	    // this should be the normal usual case
	    AbstractORMap tableMap = getMappingService().getTableMapForEClass(aClass);
	    mapElements = getMapsForFeature(feature, tableMap, true);
	} else {
	    AbstractORMap parent = eachFeatureMap.getParent();
	    if (parent instanceof FeatureMap) {
		// this would be the typical case of helpers. The eachFeatureMap
		// maps the helper's easyIds, and the feature map is actually
		// for the container itself. So get the name of the containment
		// featuremap (i.e. the container) and lookup the feature in the model.
		FeatureMap featureMapParent = (FeatureMap) parent;
		// For helpers the collection maps the helper's ids, so the feature is looked up through
		// the containing feature map's name.
		featureName = featureMapParent.getFeature().getName();
		feature = aClass.getEStructuralFeature(featureName);
		mapElements = new ArrayList<MapElement>(1);
		// just pass the eachMap. That should be enough for the column
		// checks to work appropriately.
		mapElements.add(eachMap);
	    }
	}
	
	// A declaration is required only when the owning table is neither in the database nor already
	// queued as the table of a new type. A new type is checked through its type declaration
	// instead.
	if (!getProvider().doesTableExist(table, connection) && !updates.getNewTables().contains(table)) {
	    verifyNewColumnDeclaration(updates, feature, null, aPackage.getNsURI(), aClass);
	}

	// first search within the map of the sub-table that the collection represents
	Table childTable = eachMap.getTable();
	MultivaluedFeatureMap mvFeatureMap = eachMap.getFeatureMap();
	findCollectionTableEvolutions(updates, aPackage, childTable, aClass, feature,
				      mvFeatureMap, mapElements, connection, skipColumnNarrowing);
	
    }
    
    private void findEClassesMadeConfigAware(ModelUpdateData updates, EClass aClass,
					     ItemTableMap classMap,
					     Connection connection)
	throws TeamRepositoryException {
	
	Table versionTable = classMap.getVersionTable();
	if (versionTable == null) {
	    return;
	}

	// Abstract classes never get a version table; a version table is queued only when it is
	// missing from the database.
	if (!aClass.isAbstract() && !getProvider().doesTableExist(versionTable, connection)) {
	    updates.addNewVersionTable(classMap, aClass);
	}

    }
    
    private boolean mapMatchesClass(MultivaluedFeatureMap map, EClass eClass) {
	
	// first climb up until we find an ItemTableMap
	EObject place = map;
	// A child table belongs to eClass only if every step up to the first ItemTableMap is a
	// containment reference through FeatureMaps. Reaching the root without an ItemTableMap gives
	// false.
	while (true) {
	    EObject container = place.eContainer();
	    if (container == null) {
		return false;
	    }
	    if (container instanceof ItemTableMap) {
		EClass containingClass = ((ItemTableMap)container).getItemClass();
		return containingClass.equals(eClass);
	    } else {
		if (!isContainmentReference(((FeatureMap)place).getFeature())) {
		    return false;
		}
		if (!(container instanceof FeatureMap)) {
		    return false;
		}
		place = (FeatureMap)container;
	    }
	}
	
    }
    
    protected void addColumnForNewAttribute(IColumn newColumn, Object defaultValue, String defaultLiteral, boolean isNullable, Connection connection)
	throws TeamRepositoryException {
        // Only add the column if it doesn't already exist in the DB.
        if (!getProvider().getColumnNames(newColumn.getTable(), connection).contains(newColumn.getName())) {
            getProvider().addColumn(newColumn, defaultValue, defaultLiteral, isNullable, connection);
        } 
    }

    private void modifyColumnType(IColumn column, Connection connection)
	throws TeamRepositoryException {
	
	getProvider().modifyColumnType(column, connection);

    }

}
