/*
 * Builds the save objects and INSERT SQL that write EMF objects into the tables described by
 * feature maps. A WriterCollector gathers three things: the columns to set, the feature savers and
 * the collection savers. Each scalar feature adds its column to the collector and gets a saver
 * that holds the parameter index returned for that column. Inlined references push fresh saver
 * lists, recurse, then pop them into a SaveEmbeddedEObject. Each multivalued feature gets its own
 * collector, row generator and insert statement. createInsertStatement turns a collector into
 * either a plain INSERT ... VALUES or an INSERT ... SELECT that skips rows whose primary key
 * already exists.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.juno.core.utils.StringUtils;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class SaveObjectFactory implements IDataAccessConstants {
	/**
	 * Used to find the feature map for a referenced item's id inside a handle reference, so that
	 * only that id is stored.
	 */
	static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
	static final EAttribute STATE_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
	static JazzLog log = JazzLog.getLog(SaveObjectFactory.class);
	
	/**
	 * Every method shown is static, and the protected constructor limits instance creation to the
	 * package and subclasses.
	 */
	protected SaveObjectFactory() {
	}

	/**
	 * Entry point for a collector's own table: it takes the feature maps of the collector's EClass
	 * from its table map and appends their savers to the same collector.
	 */
	public static void createSaveEObjectFeatures(
			WriterCollector collector, IDbProvider provider, boolean useUrlHashes) throws InternalRepositoryException {
			List features = collector.getMap().getFeatureMaps(collector.getEClass());
			createSaveEObjectFeatures(features, collector, provider, useUrlHashes);
	}
	
	/**
	 * Used for an inlined single-valued feature: its child feature maps are processed, but the
	 * savers land in the parent collector, which createSaveScalarReference has already pushed
	 * fresh embedded lists onto.
	 */
	public static void createSaveEObjectFeatures(
			SingleValuedFeatureMap inlinedHelper, WriterCollector parentCollector, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		List features = inlinedHelper.getFeatureMaps();
		createSaveEObjectFeatures(features, parentCollector, provider, useUrlHashes);
	}
	
	/**
	 * Savers are added in the order of featureMaps, and each column index comes from the
	 * collector, so this order decides the parameter order of the generated statement.
	 */
	private static void createSaveEObjectFeatures(
			List featureMaps, WriterCollector collector, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		FeatureMap featureMap = null;
		ISaveCollection collectionSaver = null;
		ISaveFeature featureSaver = null;
		
		for (int i = 0; i < featureMaps.size(); i++) {
			featureMap = (FeatureMap) featureMaps.get(i);
			
			if (featureMap.isMany()) {
				// Inside a configuration-aware item, the collection id column is added to the
				// owning row, and a SaveCollectionId saver fills it before the collection's own
				// saver is registered.
				if (isContainedInsideConfigurationAwareItem(featureMap)) {
					// insert the collection id in all collection rows
					int index = collector.addColumnToSet(((MultivaluedFeatureMap)featureMap).getCollectionIdColumn());
					ISaveFeature collectionIdSaver = new SaveCollectionId(index, featureMap);
					collector.addFeatureSaver(collectionIdSaver);
				}
				collectionSaver = createSaveCollection((MultivaluedFeatureMap)featureMap, provider, useUrlHashes);
				collector.addCollectionSaver(collectionSaver);
			} else {
				featureSaver = createSaveScalarFeature((SingleValuedFeatureMap) featureMap, collector, provider, useUrlHashes);
				collector.addFeatureSaver(featureSaver);
			}
		}
	}

	/**
	 * Both conditions must hold: the server as a whole and the given item class must each be
	 * configuration aware.
	 */
	private static boolean isConfigurationAware(EClass eClass) {
		if (SimpleServerDescription.INSTANCE.isConfigurationAware() && ItemUtil.isConfigurationAware(eClass)) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates whether the given feature maps points to a multivalued feature within the boundary of a 
	 *  configuration-aware item.
	 */
	private static boolean isContainedInsideConfigurationAwareItem(FeatureMap featureMap) {
		// Walks up through subordinate maps to the top-level map. Only an ItemTableMap root can
		// make the answer true; any other root gives false.
		AbstractORMap parent = featureMap.getParent();

		// if the helper is at the 2nd tier, no need to go up
		while (parent.isSubordinateMap()) {
			parent = parent.getSubordinateParent();
		}

		if (parent instanceof ItemTableMap) {
			return isConfigurationAware(((ItemTableMap)parent).getItemClass());
		} else {
			return false;
		}
	}

	protected static ISaveFeature createSaveScalarFeature(
			SingleValuedFeatureMap featureMap,
			WriterCollector collector, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		// Kind value 0 takes the attribute path; every other kind value is saved as a reference or
		// an embedded object.
		switch (featureMap.getKind().getValue()) {
		case 0:
			return createSaveScalarAttribute(featureMap, collector);
		default:
			return createSaveScalarReference(featureMap, collector, provider, useUrlHashes);
		}
	}

	private static ISaveFeature createSaveScalarReference(
			SingleValuedFeatureMap featureMap, WriterCollector collector, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {

		// Savers created between these pushes and the pops below become the embedded object's own
		// lists instead of the parent's. The pushes and pops must stay paired.
		collector.pushEmbeddedSaversForInlinedFeature();
		collector.pushEmbeddedCollectionsForInlinedFeature();

		switch (featureMap.getKind().getValue()) {
		case 1:
		case 2:
		case 3:
			// For kinds 1 to 3, only the referenced item's id column is written, not the
			// referenced object's other features.
			FeatureMap nestedItemId = featureMap.getFeatureMap(ITEM_ID_ATTR);
			int index = collector.addColumnToSet(nestedItemId.getFirstAttributeColumn());
			ISaveFeature saveItemId = SaveFeatureFactory.createSaveAttribute(nestedItemId, index);
			collector.addFeatureSaver(saveItemId);

			// When the reference type is abstract, a discriminator column is also written through
			// SaveItemType so that the concrete type can be told apart.
			if (featureMap.isAbstractReferenceType()) {
				// also add the discriminator
				ColumnMap discriminator = featureMap.getReferenceDiscriminatorColumn();
				index = collector.addColumnToSet(discriminator);
				ISaveFeature saveType = new SaveItemType(discriminator, index);
				collector.addFeatureSaver(saveType);
			}
			
			break;
		default:
			// Any other kind is an inlined object, so its own feature maps are recursed into
			// through the inlined-helper overload.
			createSaveEObjectFeatures(featureMap, collector, provider, useUrlHashes);
			break;
		}

		List<ISaveFeature> featureSavers = collector.popEmbeddedSavers();
		List<ISaveCollection> collectionSavers = collector.popEmbeddedCollections();

		return new SaveEmbeddedEObject(featureMap, featureSavers, collectionSavers);
	}

	/**
	 * Only the first attribute column of the feature is set, and the saver keeps its index so it
	 * binds the value to that parameter.
	 */
	private static ISaveFeature createSaveScalarAttribute(
			FeatureMap featureMap, WriterCollector collector)
			throws InternalRepositoryException {
		// TODO: add Enum discriminated attributs here
		int index = collector.addColumnToSet(featureMap.getFirstAttributeColumn());
		return SaveFeatureFactory.createSaveAttribute(featureMap, index);
	}
	
	/**
	 * The SaveCollection pairs the feature map with a row generator, and that generator carries
	 * its own insert statement for the collection table.
	 */
	public static ISaveCollection createSaveCollection(
			MultivaluedFeatureMap featureMap, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		IRowGenerator generator = createSaveCollectionGenerator(featureMap, provider, useUrlHashes);
		return new SaveCollection(featureMap, generator);
	}

	public static IRowGenerator createSaveCollectionGenerator(
			MultivaluedFeatureMap featureMap, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		// Kind 0 is rejected as unsupported, kinds 1 to 3 use handle rows, kind 4 uses helper
		// rows, and any other value throws IllegalArgumentException.
		switch (featureMap.getKind().getValue()) {
		case 0:
			// TODO: add support for multi-valued attributes
			throw new UnsupportedOperationException("Need to support multivalued attributes.");
		case 1:
		case 2:
		case 3:
			return createSaveHandleCollectionGenerator(featureMap, provider, useUrlHashes);
		case 4:
			return createSaveHelperCollectionGenerator(featureMap, provider, useUrlHashes);
		default:
			throw new IllegalArgumentException("Unknown feature kind.");
		}
	}

	private static IRowGenerator createSaveHandleCollectionGenerator(
			MultivaluedFeatureMap featureMap, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		// A fresh collector scoped to the collection's table, so its column indices start
		// independently of the owning row's.
		WriterCollector collector = new WriterCollector(featureMap);
		addAllColumns(featureMap, collector);

		//ignoreDuplicates is true when an import is in progress, and the feature map is inside a
		//	configuration-aware item.
		boolean ignoreDuplicates = Boolean.getBoolean("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress") 
			&& isContainedInsideConfigurationAwareItem(featureMap);
	    String stmt = createInsertStatement(collector, provider, useUrlHashes, ignoreDuplicates);
	    IRowGenerator generator = isContainedInsideConfigurationAwareItem(featureMap) ? 
	    		new ConfigurationAwareHandleRowGenerator(featureMap, stmt) : new HandleRowGenerator(featureMap, stmt);
	    
		return generator;
	}

	/**
	 * Registers columns only and creates no savers: first the map's own columns, then each child
	 * map's columns in list order.
	 */
	private static void addAllColumns(MultivaluedFeatureMap featureMap,
			WriterCollector collector) throws InternalRepositoryException {
		List columns = featureMap.getColumnMaps();
		collector.addColumnsToSet(columns);
		
		List childMaps = featureMap.getFeatureMaps(collector.getEClass());
		FeatureMap childMap = null;
		
		for (int i = 0; i < childMaps.size(); i++) {
			childMap = (FeatureMap) childMaps.get(i);
			collector.addColumnsToSet(childMap.getColumnMaps());
		}
	}

	private static IRowGenerator createSaveHelperCollectionGenerator(
			MultivaluedFeatureMap featureMap, IDbProvider provider, boolean useUrlHashes)
			throws InternalRepositoryException {
		WriterCollector collector = new WriterCollector(featureMap);
		
		// The parent key column always takes the first index. The root and position columns are
		// optional, and their index stays -1 when the table has none; that -1 is passed on to the
		// generator.
		int parentIdIndex = collector.addColumnToSet(featureMap.getChildTableMap().getParentKeyColumn());
		
		ColumnMap rootColumn = featureMap.getChildTableMap().getRootKeyColumn();
		int rootIdIndex = -1;
		if (rootColumn != null)
			rootIdIndex = collector.addColumnToSet(rootColumn);
		
		int positionIndex = -1;
		ColumnMap positionColumn = featureMap.getChildTableMap().getPositionColumn();
		if (positionColumn != null)
			positionIndex = collector.addColumnToSet(positionColumn);
		
		// The element's feature savers are added after the key columns, so their parameter indices
		// follow the parent, root and position slots.
		createSaveEObjectFeatures(collector, provider, useUrlHashes);
		
		//ignoreDuplicates is true when an import is in progress, and the feature map is inside a
		//	configuration-aware item.
		boolean ignoreDuplicates = Boolean.getBoolean("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress") 
			&& isContainedInsideConfigurationAwareItem(featureMap);
	    String sql = createInsertStatement(collector, provider, useUrlHashes, ignoreDuplicates);
	    IRowGenerator generator = isContainedInsideConfigurationAwareItem(featureMap) ? 
	    		new ConfigurationAwareHelperRowGenerator(sql, featureMap, collector.getFeatureSavers(), collector.getCollectionSavers(), 
	    								parentIdIndex,	rootIdIndex, positionIndex) : 
	    		new HelperRowGenerator(sql, featureMap, collector.getFeatureSavers(), collector.getCollectionSavers(), 
	    								parentIdIndex, rootIdIndex, positionIndex);
		return generator;
	}

	/**
	 * Convenience form that never ignores duplicates, so it always yields the INSERT ... VALUES
	 * shape.
	 */
	protected static String createInsertStatement(
			WriterCollector collector, IDbProvider provider, boolean useUrlHashes) 
			throws InternalRepositoryException {
		return createInsertStatement(collector, provider, useUrlHashes, false);
	}

	protected static String createInsertStatement(
			WriterCollector collector, IDbProvider provider, boolean useUrlHashes,
			boolean ignoreDuplicates) 
			throws InternalRepositoryException {
		// Run before any literal is read, so the literals used below have already been checked by
		// the collector.
		collector.checkLiteralConsistency();
		
		List<ColumnMap> columnsToSet = collector.getColumnsToSet();
		TableMap tm = collector.getMap();
		// Provider names are compared ignoring case. Any provider not named here falls into the
		// default branches below.
		boolean isOracle = provider.getName().equalsIgnoreCase("ORACLE");  //$NON-NLS-1$
		boolean isSqlServer = provider.getName().equalsIgnoreCase("SQLSERVER"); //$NON-NLS-1$
		boolean isDerby = provider.getName().equalsIgnoreCase("DERBY"); //$NON-NLS-1$
		boolean isDb2i = provider.getName().equalsIgnoreCase("DB2I"); //$NON-NLS-1$		
		boolean isDb2z = provider.getName().equalsIgnoreCase("DB2Z"); //$NON-NLS-1$		
		// Insertion order is kept, so the column list and the value list line up. Two columns with
		// the same db name would merge into one entry holding the last value.
		LinkedHashMap<String /*col name*/, String /*dml value*/> colValMap = new LinkedHashMap<String, String>();
		for (ColumnMap cm : columnsToSet) {
			// A literal registered on the collector is used as is; a null literal becomes a "?"
			// parameter that is bound later.
			String value = (String)collector.getLiteral(cm);
			// For hashed URL columns, the provider's hash expression around "?" replaces any
			// literal value.
			if (useUrlHashes && isURLColumnThatNeedsHashing(cm)) {
				value = provider.getSqlConvertToHash("?", true); //$NON-NLS-1$
			}
			if (value == null)
				value = "?"; //$NON-NLS-1$
			// On Derby, DB2 for i and DB2 for z, a bare parameter inside the SELECT list needs a
			// type, so it becomes "cast(? as <column db type>)". This happens only when ignoring
			// duplicates.
			if (value.equals("?") && (isDerby || isDb2i || isDb2z) &&ignoreDuplicates) { //$NON-NLS-1$
				value = new StringBuilder("cast(? as ").append(cm.getColumn().getDbType()).append(")").toString();//$NON-NLS-1$ //$NON-NLS-2$
			}
			colValMap.put(cm.getDbName(), value);
		}
		StringBuilder sb = new StringBuilder(128);
		sb.append("INSERT INTO ").append(tm.getQualifiedName()).append("("); //$NON-NLS-1$ //$NON-NLS-2$
		StringUtils.join(colValMap.keySet(), ", ", sb); //$NON-NLS-1$
		sb.append(")"); //$NON-NLS-1$
		// Example with columns A and B, key A, on Derby: INSERT INTO T(A, B) select * from (select
		// cast(? as t1), cast(? as t2) from SYSIBM.SYSDUMMY1) as X(A, B) where not exists (select
		// 1 from T Y where X.A=Y.A).
		if (ignoreDuplicates) {
			//build the SELECT clause and append to insert statement
			sb.append(" select * from (select "); //$NON-NLS-1$
			int i = 0;
			for (Map.Entry<String, String> e : colValMap.entrySet()) {
				if (i++ != 0)
					sb.append(", "); //$NON-NLS-1$
				sb.append(e.getValue());
				if (isOracle)
					sb.append(" as ").append(e.getKey()); //$NON-NLS-1$

			}
			// Oracle selects from DUAL, SQL Server needs no FROM clause, and every other provider
			// uses SYSIBM.SYSDUMMY1.
			if (isOracle) 
				sb.append(" from DUAL) X"); //$NON-NLS-1$
			else
				if (isSqlServer)
					sb.append(") as X"); //$NON-NLS-1$
				else
					sb.append(" from SYSIBM.SYSDUMMY1) as X"); //$NON-NLS-1$
			
			//Oracle names the columns with "select xyz as <col-name>" above; the other
			// databases name them with this column list on the derived table.
			if (!isOracle) {
				sb.append("("); //$NON-NLS-1$
				StringUtils.join(colValMap.keySet(), ", ", sb); //$NON-NLS-1$
				sb.append(")"); //$NON-NLS-1$						
			}
			
			// Get PK columns verify that we don't have a PK conflict
			List<ColumnMap> l = tm.getPrimaryKeyColumns();
			// If the table has no primary key columns, no NOT EXISTS guard is added, and the row
			// is always inserted.
			if (l.size() > 0) {
				sb.append(" where not exists (select 1 from ").append(tm.getQualifiedName()).append(" Y"); //$NON-NLS-1$ //$NON-NLS-2$
				i = 0;
				for (ColumnMap cm : l) {
					String n = cm.getDbName();
					if (i++ == 0)
						sb.append(" where "); //$NON-NLS-1$
					else
						sb.append(" and "); //$NON-NLS-1$
					sb.append("X.").append(n).append("=").append("Y.").append(n); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sb.append(")"); //$NON-NLS-1$								
			}
		} else {
			// Plain form: the values are given in the same order as the column names above.
			sb.append(" values ("); //$NON-NLS-1$
			StringUtils.join(colValMap.values(), ", ", sb); //$NON-NLS-1$
			sb.append(")"); //$NON-NLS-1$			
		}
		return sb.toString();
	}

	/**
	 * Only a column whose EMF container is a FeatureMap flagged as a URL string attribute to hash
	 * qualifies.
	 */
	private static boolean isURLColumnThatNeedsHashing(ColumnMap aCol) {
		EObject container = aCol.eContainer();
		if (container == null) {
			//a column snapshot with no parent, so can't check for URL hashable String 
			//	attribute, so just assume we don't know enough to be able to hash it.
			return false;
		}
		if (!(container instanceof FeatureMap)) {
			return false;
		}
		FeatureMap aFeature = (FeatureMap) container;
		return aFeature.isURLStringAttributeToHash();
	}
}
