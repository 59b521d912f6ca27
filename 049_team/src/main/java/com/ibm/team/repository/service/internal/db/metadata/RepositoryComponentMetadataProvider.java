/*
 * Customizes the component ORM provider for the repository package in three ways: it wraps the
 * mediator service for the ChangeEvent class, adds two composite indices on the ChangeEvent item
 * table, and defines six fixed tables under the REPOSITORY logical schema. The index helpers find
 * each column through the item table map's feature maps, going from a ChangeEvent reference or
 * attribute to its mapped column. They reject any feature not mapped as single valued. Each custom
 * table is created through createQualifiedTable, which first checks that the schema part of the
 * name matches the logical schema of the current schema map.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.ComponentORMProvider;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

public class RepositoryComponentMetadataProvider extends ComponentORMProvider {
	
	/**
	 * EMF metadata handles are looked up once from the package singletons; addCustomIndices
	 * compares the given EClass to CHANGE_EVENT by identity, so only this exact instance matches
	 * there.
	 */
	private static final EClass CHANGE_EVENT = RepositoryPackage.eINSTANCE.getChangeEvent();

	private static final EReference CHANGE_EVENT_ITEM = RepositoryPackage.eINSTANCE.getChangeEvent_Item();

	private static final EReference CHANGE_EVENT_PROCESS_AREA = RepositoryPackage.eINSTANCE.getChangeEvent_EventProcessArea();

	private static final EReference CHANGE_EVENT_AUTHOR = RepositoryPackage.eINSTANCE.getChangeEvent_EventAuthor();

	private static final EAttribute ITEM_ID = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

	private static final EAttribute MODIFIED = RepositoryPackage.eINSTANCE.getItem_Modified();

	/**
	 * Matches exactly two runs of word characters joined by one dot: "REPOSITORY.ALL_TYPES" yields
	 * group 1 "REPOSITORY" and group 2 "ALL_TYPES", while names with three parts, spaces or
	 * hyphens fail matches().
	 */
	private static Pattern TABLE_PATTERN = Pattern.compile("(\\w+)\\.(\\w+)");
	
	/**
	 * Both constructors only forward to the superclass, one with a resolved EPackage and one with
	 * a package URI.
	 */
	public RepositoryComponentMetadataProvider(
			IComponentMetadataProviderManagerService cmpms,
			IMappingService mappingService, EPackage epackage) {
		super(cmpms, mappingService, epackage);
	}

	public RepositoryComponentMetadataProvider(
			IComponentMetadataProviderManagerService cmpms,
			IMappingService mappingService, String packageURI) {
		super(cmpms, mappingService, packageURI);
	}
	
	@Override
	public IMediatorService getMediatorService(EClass eClass) {
		// Chooses by simple class name, so any EClass named ChangeEvent gets the wrapped service;
		// every other class gets the superclass result unchanged.
		if (eClass.getName().equals("ChangeEvent")) {
			return createChangeEventMediatorService(eClass);
		}
		return super.getMediatorService(eClass);
	}
	
	private IMediatorService createChangeEventMediatorService(EClass eClass) {
		IMediatorService standardService = super.getMediatorService(eClass);
		// Without a generic MediatorService for eClass there is nothing to
		// wrap, so just return null
		if (standardService == null ) return null;
		// The standard service is passed to the wrapper's constructor, so the wrapper is built
		// around the generic service for the same EClass.
		return new ChangeEventMediatorService(standardService);
	}

	
	// Custom-indices for ChangeEvent
	@Override
	protected void addCustomIndices(EClass eClass, AbstractORMap parentMap) {
		// Classes other than ChangeEvent get no custom indices from this override.
		if( eClass == CHANGE_EVENT ) {
			addChangeEventCustomIndices(parentMap);
		}
	}

	private void addChangeEventCustomIndices(AbstractORMap parentMap) {
		// The cast below needs an item table map; a non-item map is rejected with
		// IllegalArgumentException before any index is added.
		if( !parentMap.getTableMap().isItem()) {
			throw new IllegalArgumentException("Parent Map must reference an item map");
		}
		ItemTableMap itemTableMap = (ItemTableMap) parentMap.getTableMap();
		// Both indices use the same ItemTableMap; if a column lookup throws while building the
		// first, the second is never added.
		addChangeEventByTypeIndex1(itemTableMap);
		addChangeEventByTypeIndex2(itemTableMap);
	}

	private void addChangeEventByTypeIndex1(ItemTableMap tableMap) {
		ColumnMap itemIdCol 	= getSubColumn(tableMap, CHANGE_EVENT_ITEM, ITEM_ID);		// last key
		ColumnMap typeCol 		= getDiscriminatorColumn(tableMap, CHANGE_EVENT_ITEM);
		ColumnMap modifiedCol 	= getColumn(tableMap, MODIFIED);

		// Index column order is the array order: the referenced item's type discriminator, then
		// the modified timestamp, then the referenced item's id.
		ColumnMap[] cols = new ColumnMap[]{typeCol, modifiedCol, itemIdCol};
		addIndex( tableMap, cols, "CHANGE_EVENT_BY_TYPE1", false );
	}
	
	private void addChangeEventByTypeIndex2(ItemTableMap tableMap) {
		ColumnMap itemIdCol 		= getSubColumn(tableMap, CHANGE_EVENT_ITEM, ITEM_ID);
		ColumnMap typeCol 			= getDiscriminatorColumn(tableMap, CHANGE_EVENT_ITEM);
		ColumnMap processAreaCol 	= getSubColumn(tableMap, CHANGE_EVENT_PROCESS_AREA, ITEM_ID);
		ColumnMap authorCol 		= getSubColumn(tableMap, CHANGE_EVENT_AUTHOR, ITEM_ID);
		ColumnMap modifiedCol 	= getColumn(tableMap, MODIFIED);

		// The three columns of CHANGE_EVENT_BY_TYPE1, in the same order, preceded by the process
		// area id and the author id, for five columns in all.
		ColumnMap[] cols = new ColumnMap[]{processAreaCol, authorCol, typeCol, modifiedCol, itemIdCol};
		addIndex( tableMap, cols, "CHANGE_EVENT_BY_TYPE2", false );
	}
	
	protected Table createQualifiedTable(String qualifiedTableName) throws MappingException {
		Matcher matcher = TABLE_PATTERN.matcher(qualifiedTableName);
		if (!matcher.matches()) {
			// For example "REPOSITORY" alone, or "A.B.C", fails here and reports the whole given
			// name.
			String message = NLS.bind("The table \"{0}\" is not match the required pattern",
					new Object[]{qualifiedTableName});
			throw new MappingException(message);
		}
		String logicalSchema = matcher.group(1);
		String logicalTable = matcher.group(2);
		String currentLogicalSchema = getSchemaMap().getSchema().getLogicalName();
		// The comparison ignores case, so "repository.ITEM_STATES" passes when the current logical
		// schema is named "REPOSITORY"; "OTHER.X" throws and names both schemas.
		if (!logicalSchema.equalsIgnoreCase(currentLogicalSchema)) {
			String message = NLS.bind("The table was qualified with the \"{0}\" logical schema but was being put in the \"{1}\" logical schema",
					new Object[]{logicalSchema, currentLogicalSchema});
			throw new MappingException(message);
		}
		// Only the table part is passed on, so "REPOSITORY.ITEM_STATES" creates a table named
		// "ITEM_STATES".
		return createNewTable(logicalTable);
	}
	
	@Override
	protected void addCustomTables() throws MappingException {
		// Tables are defined in this fixed order, and a MappingException from any of them stops
		// the ones after it from being defined.
		defineAllTypesTable();
		defineDeletedItemsTable();
		defineItemToTypesTable();
		defineCurrentsTable();
		defineItemStatesTable();
		defineContentStorageTable();
	}

	// create 'REPOSITORY.ALL_TYPES' table
	private void defineAllTypesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ALL_TYPES");
		Column dbidCol = createColumn( table, EcorePackage.eINSTANCE.getEInt(), "DBID", false );
		createStringColumn( table, "ITEM_TYPE", 1000, false );
		// DBID alone is the primary key, so each type number appears once.
		addPrimaryKey(table, new Column[]{dbidCol});
	}

	// create 'REPOSITORY.DELETED_ITEMS' table
	private void defineDeletedItemsTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.DELETED_ITEMS");
		Column uuidColumn =  createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false );
		createColumn( table, RepositoryPackage.eINSTANCE.getTimestamp(), "DELETED_WHEN", false );
		createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "DELETED_BY", false );
		createColumn( table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false );
		createColumn( table, EcorePackage.eINSTANCE.getEBoolean(), "CONTENT_DELETED", false );
		createColumn( table, EcorePackage.eINSTANCE.getEBoolean(), "STATES_DELETED", false );
		// Keyed by the item UUID alone, so there is one row per deleted item.
		addPrimaryKey(table, new Column[]{uuidColumn});
	}

	// create 'REPOSITORY.ITEM_TYPES' table
	private void defineItemToTypesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_TYPES");
		Column uuidColumn =  createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false );
		Column dbidColumn =  createColumn( table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false );
		// Each item UUID maps to one type DBID; the ITEM_TYPES_IT index serves lookups by type.
		addPrimaryKey(table, new Column[]{uuidColumn});
		addIndex(table, new Column[]{dbidColumn}, "ITEM_TYPES_IT", false);

	}

	// create 'REPOSITORY.ITEM_CURRENTS' table
	private void defineCurrentsTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_CURRENTS");
		Column itemColumn =  createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false );
		createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "STATE_UUID", false );
		// Keyed by item UUID, so each item has at most one current STATE_UUID row.
		addPrimaryKey(table, new Column[]{itemColumn});

	}

	// create 'REPOSITORY.ITEM_STATES' table
	private void defineItemStatesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_STATES");
		Column itemColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false);
		Column keyColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "KEY_UUID", false);
		Column modifiedColumn = createColumn( table, RepositoryPackage.eINSTANCE.getTimestamp(), "MODIFIED", false );
		Column dbidColumn = createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false);
		createColumn( table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", false );
		createColumn( table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false );
		// The key is KEY_UUID rather than ITEM_UUID, so one item may have many state rows;
		// ITEM_STATES_MOD orders by type, modified time and item, and ITEM_STATES_ITEMID finds all
		// states of one item.
		addPrimaryKey(table, new Column[]{keyColumn});
		addIndex(table, new Column[]{dbidColumn, modifiedColumn, itemColumn}, "ITEM_STATES_MOD", false);
		addIndex(table, new Column[]{itemColumn}, "ITEM_STATES_ITEMID", false);

	}

	// create 'REPOSITORY.CONTENT_STORAGE' table
	private void defineContentStorageTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.CONTENT_STORAGE");
		// Column names in this table are lowercase, unlike the other custom tables; they are
		// passed through as written.
		Column uuidColumn =  createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "uuid", false );
		Column ownerColumn =  createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "owner_item_uuid", false );
		createColumn( table, EcorePackage.eINSTANCE.getELong(), "file_size", false );
		createStringColumn( table, "mime_type", 255, true );
		createColumn( table, RepositoryPackage.eINSTANCE.getTimestamp(), "modified", false );
		createColumn( table, RepositoryPackage.eINSTANCE.getUUID(), "delta_parent", true );
		createColumn( table, EcorePackage.eINSTANCE.getEInt(), "compression_method", false );
		createColumn( table, EcorePackage.eINSTANCE.getEByteArray(), "content_bytes", true);
		createColumn( table, EcorePackage.eINSTANCE.getEInt(), "line_delimiter", false );
		createColumn( table, EcorePackage.eINSTANCE.getELong(), "content_hash_code", false );
		createStringColumn( table, "character_encoding", 255, true );
		addPrimaryKey(table, new Column[]{uuidColumn});
		// The content_of_item index on owner_item_uuid serves lookups of content rows by owning
		// item.
		addIndex(table, new Column[]{ownerColumn}, "content_of_item", false);
	}

	/**
	 * Returns the column that holds the referenced object's type, not its id; a null or
	 * multi-valued feature map fails instanceof and reaches the exception.
	 */
	private ColumnMap getDiscriminatorColumn(ItemTableMap map, EReference feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return featureMap.getReferenceDiscriminatorColumn();
		}
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}

	/**
	 * Returns the first attribute column of the attribute's feature map, such as the one column
	 * for Item.modified.
	 */
	private ColumnMap getColumn(ItemTableMap map, EAttribute feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return featureMap.getFirstAttributeColumn();
		}
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}

	/**
	 * Two-level lookup: first the reference's feature map, then the sub-feature's map inside it,
	 * e.g. CHANGE_EVENT_ITEM then ITEM_ID yields the id column of the referenced item.
	 */
	private ColumnMap getSubColumn(ItemTableMap map, EReference ref, EAttribute subFeature) {
		FeatureMap featureMap = map.getFeatureMap(ref);
		FeatureMap subFeatureMap = featureMap.getFeatureMap(subFeature);
		// Only the inner map is checked for being single valued; if it is not, the same exception
		// as the other helpers is thrown.
		if (subFeatureMap instanceof SingleValuedFeatureMap) {
			return subFeatureMap.getFirstAttributeColumn();
		}
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}

}
