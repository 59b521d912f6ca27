package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * An "operation factory" for making the concrete modifiers that "do" the save (insert).
 * 
 *
 */
public class SaveObjectFactory implements IDataAccessConstants { // TODO: clean this up.  Remaining content should go with other factories in the same package.
	
	/**
	 * Used to locate the item id map inside an item reference.
	 */
	static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
	static final EAttribute STATE_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
	
	/**
	 * Protected, so the class is used through its static helpers or subclasses.
	 */
	protected SaveObjectFactory(){}

	/**
	 * Add object savers for an item.
	 * @param collector
	 * @param dbProvider
	 * @param useUrlHashes
	 * @throws InternalRepositoryException 
	 */
	public static void createSaveEObjectFeatures(WriterCollector collector,
			IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {
		List features = collector.getMap().getFeatureMaps(collector.getEClass());
		createSaveEObjectFeatures(features, collector, dbProvider, useUrlHashes);
	}

	/**
	 * Add object savers for an embedded attribute.
	 * @param featureMap
	 * @param parentCollector
	 * @param dbProvider 
	 * @param useUrlHashes 
	 * @throws InternalRepositoryException 
	 */
	public static void createSaveEObjectFeatures(SingleValuedFeatureMap featureMap, WriterCollector parentCollector, 
			IDbProvider dbProvider, boolean useUrlHashes
	) throws InternalRepositoryException {
		// The embedded object's columns go into the parent's collector, so they are written in the
		// same row and INSERT as the parent.
		List features = featureMap.getFeatureMaps();
		createSaveEObjectFeatures(features, parentCollector, dbProvider, useUrlHashes);
		return;
	}

	/**
	 * Create savers for collections and scalar features and put them on the collector.
	 * @param featureMaps
	 * @param collector
	 * @param dbProvider 
	 * @param useUrlHashes 
	 * @throws InternalRepositoryException 
	 */
	private static void createSaveEObjectFeatures(
			List featureMaps, WriterCollector collector, IDbProvider dbProvider, boolean useUrlHashes
	) throws InternalRepositoryException {
		FeatureMap featureMap = null;
		ISaveCollection collectionSaver = null;
		ISaveFeature featureSaver = null;
		// Order matters. Each addColumnToSet hands out the next parameter index, so savers must be
		// created in the order their columns appear in the INSERT.
		for (int i = 0; i < featureMaps.size(); i++) {
			featureMap = (FeatureMap) featureMaps.get(i);
			
			if (featureMap.isMany()) {
				// We have a multi-valued feature.
				if (isContainedInsideConfigurationAwareItem(featureMap)) {
					// If it is contained in a configuration aware item, we need to add the discriminating collectionId to the write collector
					int index = collector.addColumnToSet( ((MultivaluedFeatureMap)featureMap).getCollectionIdColumn());
					ISaveFeature collectionIdSaver = new SaveCollectionId(index, featureMap);
					collector.addFeatureSaver(collectionIdSaver);
					
				}
				// Generate the "saver"
				collectionSaver = createSaveCollection(
						(MultivaluedFeatureMap) featureMap, dbProvider, useUrlHashes
				);
				// And stash it away on the collector
				collector.addCollectionSaver(collectionSaver);
				// A many-valued feature gets no scalar saver. Its values are written by the
				// collection saver into a separate table.
				continue;
			}
			// We have a single-valued feature.
			featureSaver =
				createSaveScalarFeature((SingleValuedFeatureMap) featureMap, collector, dbProvider, useUrlHashes);
			collector.addFeatureSaver(featureSaver);
		}
	}

	private static boolean isConfigurationAware(EClass eClass) {
		// Only configuration aware if both the server and the EClass are configuration aware.
		if (SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			ItemType itemType = ItemUtil.itemTypeFor(eClass);
			if (itemType != null && itemType.isConfigurationAware()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isContainedInsideConfigurationAwareItem(FeatureMap featureMap) {
		// remember that for collections the parent map is where the multi-valued
		// feature is owned, however, there may be a subordinate map (when the multi-valued
		// feature is a reference as opposed to an attribute, or is the reverse side
		// of an opposite feature map)
		AbstractORMap parent = featureMap.getParent();
		// Subordinate maps are walked up to the map that owns the feature. An owner that is not an
		// item table counts as not configuration-aware.
		while (parent.isSubordinateMap())
			parent = parent.getSubordinateParent();
		if (parent instanceof ItemTableMap)
			return isConfigurationAware(((ItemTableMap)parent).getItemClass());
		return false;
	}
	protected static ISaveFeature createSaveScalarFeature(SingleValuedFeatureMap featureMap,
			WriterCollector collector, IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {
		
		// Kind 0 is the simple attribute case. Every other kind goes to reference handling.
		switch(featureMap.getKind().getValue()) {
			case 0 :
				// Simple attribute.
				return createSaveScalarAttribute(featureMap, collector);
			default : 
				return createSaveScalarReference(featureMap, collector, dbProvider, useUrlHashes);			
		}
	}

	private static ISaveFeature createSaveScalarReference(
			SingleValuedFeatureMap featureMap, WriterCollector collector, IDbProvider dbProvider, boolean useUrlHashes
			) 
	throws InternalRepositoryException {
		// Savers created below go to a separate embedded list, which is popped again at the end
		// and wrapped in one SaveEmbeddedEObject. Their columns still join the same row. The
		// pushes and pops must stay paired.
		collector.pushEmbeddedSaversForInlinedFeature();
		collector.pushEmbeddedCollectionsForInlinedFeature();
		// First assemble information about the reference ...
		switch(featureMap.getKind().getValue()) {
			case 1 :
			case 2 :
			case 3 :
				// For kinds 1 to 3 only the referenced item id is stored, plus a type
				// discriminator when the reference type is abstract, so the concrete type can be
				// stored with the id.
				FeatureMap itemIdMap = featureMap.getFeatureMap(ITEM_ID_ATTR);
				int index = collector.addColumnToSet(itemIdMap.getFirstAttributeColumn());
				ISaveFeature saveItemId = SaveFeatureFactory.createSaveAttribute(itemIdMap, index);
				collector.addFeatureSaver(saveItemId);
				
				if (featureMap.isAbstractReferenceType()) {
					ColumnMap discriminator = featureMap.getReferenceDiscriminatorColumn();
					index = collector.addColumnToSet(discriminator);
					ISaveFeature saveType = new SaveItemType(discriminator, index);
					collector.addFeatureSaver(saveType);
				}				
				break;
				
				
			// Any other kind is an embedded object, whose features are inlined recursively into
			// this row.
			default : // EOBject.
				createSaveEObjectFeatures(featureMap, collector, dbProvider, useUrlHashes);
			
		}		
		
		List<ISaveFeature> featureSavers = collector.popEmbeddedSavers();
		List<ISaveCollection> collectionSavers = collector.popEmbeddedCollections();
		return new SaveEmbeddedEObject(featureMap, featureSavers, collectionSavers);
	}

	private static ISaveFeature createSaveScalarAttribute(
			FeatureMap featureMap,  WriterCollector collector)
	throws InternalRepositoryException {
		// The column is registered before the saver is created, so the saver receives that
		// column's parameter index.
		int index = collector.addColumnToSet(featureMap.getFirstAttributeColumn());

		return SaveFeatureFactory.createSaveAttribute(featureMap, index);
	}

	public static ISaveCollection createSaveCollection(
			MultivaluedFeatureMap featureMap, IDbProvider dbProvider, boolean useUrlHashes
	) throws InternalRepositoryException {
		IRowGenerator rowGen = createSaveCollectionGenerator(featureMap, dbProvider, useUrlHashes);
		return new SaveCollection(featureMap, rowGen);
	}

	public static IRowGenerator createSaveCollectionGenerator(MultivaluedFeatureMap featureMap,
			IDbProvider dbProvider, boolean useUrlHashes)
		throws InternalRepositoryException {
		// Kind 0 is not supported for collections and throws. Kinds above 4 throw
		// IllegalArgumentException.
		switch(featureMap.getKind().getValue()) {
			case 0 :
				// TODO: Need to support multi-valued attributes
				throw new UnsupportedOperationException("Need to support multivalued attributes."); //$NON-NLS-1$
			case 1 :
			case 2 :
			case 3 :
				return createSaveHandleCollectionGenerator(featureMap, dbProvider, useUrlHashes);
			case 4 :
				return createSaveHelperCollectionGenerator(featureMap, dbProvider, useUrlHashes);
			default :
				throw new IllegalArgumentException("Unknown feature kind.");  //$NON-NLS-1$
		}
	}

	private static IRowGenerator createSaveHandleCollectionGenerator(
			MultivaluedFeatureMap featureMap, IDbProvider dbProvider, boolean useUrlHashes) 
	throws InternalRepositoryException {

		// A collection gets its own collector and INSERT for its own table, and the row generator
		// writes one row per element.
		WriterCollector collector = new WriterCollector(featureMap);
		SaveObjectFactory.addAllColumns(featureMap, collector);
		String stmt = createInsertStatement( collector, dbProvider, useUrlHashes);

		// Passing the feature rather than tableMap and eClass is less than perfect.  TODO - clean this up.
		IRowGenerator gen =  (isContainedInsideConfigurationAwareItem(featureMap)) 
			? new ConfigurationAwareHandleRowGenerator(featureMap, stmt)
			: new HandleRowGenerator(featureMap, stmt);
		
		return gen;
	}

	/**
	 * The map's own columns come first, then each child feature's columns. This fixes the column
	 * order of the generated INSERT.
	 */
	private static void addAllColumns(MultivaluedFeatureMap featureMap, WriterCollector collector) 
	throws InternalRepositoryException {
		List columns = featureMap.getColumnMaps(); 
		collector.addColumnsToSet( columns );
		List childMaps = featureMap.getFeatureMaps(collector.getEClass());
		FeatureMap childMap = null;
		for(int i = 0; i < childMaps.size(); i++) {
			childMap = (FeatureMap) childMaps.get(i);
			collector.addColumnsToSet(childMap.getColumnMaps());
		}
	}

	private static IRowGenerator createSaveHelperCollectionGenerator(
			MultivaluedFeatureMap featureMap, IDbProvider dbProvider, boolean useUrlHashes
			) 
	throws InternalRepositoryException {
		WriterCollector collector = new WriterCollector(featureMap);
		
		// Add columns for the parent and position
		int parentIdIndex = collector.addColumnToSet(featureMap.getChildTableMap().getParentKeyColumn());
		ColumnMap rootColumn = featureMap.getChildTableMap().getRootKeyColumn();
		int rootIdIndex = -1;
		if (rootColumn != null) {
			rootIdIndex = collector.addColumnToSet(rootColumn);
		}
		
		int positionIndex = -1;
		ColumnMap positionColumn = featureMap.getChildTableMap().getPositionColumn();
		if (positionColumn != null) {
			positionIndex = collector.addColumnToSet(positionColumn);
		}
		
		createSaveEObjectFeatures(collector, dbProvider, useUrlHashes);
		String sql = createInsertStatement(collector, dbProvider, useUrlHashes);
		
		// Passing the feature rather than tableMap and eClass is less than perfect.  TODO - clean this up.
		IRowGenerator gen =  (isContainedInsideConfigurationAwareItem(featureMap)) 
			? new ConfigurationAwareHelperRowGenerator(sql, featureMap, collector.getFeatureSavers(), 
				collector.getCollectionSavers(), parentIdIndex, rootIdIndex, positionIndex)
			: new HelperRowGenerator(sql, featureMap, collector.getFeatureSavers(), 
				collector.getCollectionSavers(), parentIdIndex, rootIdIndex, positionIndex);
		
		return gen;
		
	}
	
	/*
	 * Builds the INSERT statement for the collector's columns. Columns with a
	 * literal (such as the inheritance discriminator) get the literal value,
	 * URL columns that need hashing get the provider's hash conversion, and all
	 * other columns get a parameter marker.
	 */
	protected static String createInsertStatement(WriterCollector pb, IDbProvider dbProvider, boolean useUrlHashes) 
	throws InternalRepositoryException {
		// Literal consistency is checked before any SQL is built.
		pb.checkLiteralConsistency();
		
		List columnsToSet = pb.getColumnsToSet();
				
		StringBuffer stmt = new StringBuffer(128);
		// For example, columns A, B and C, where B has literal 7 and C is a URL to hash, give
		// INSERT INTO T (A, B, C) VALUES (?, 7, hash(?)), with the hash wrapper supplied by the
		// provider.
		stmt.append("INSERT INTO ").append(pb.getMap().getQualifiedName()).append(" ").append("(");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		boolean first = true;
		for(int i = 0; i < columnsToSet.size(); i++) {
			String columnName = ((ColumnMap) columnsToSet.get(i)).getDbName();
			if ( ! first) {
				stmt.append(", "); //$NON-NLS-1$
			} else {
				first = false;
			}
			stmt.append(columnName); 
		}
		
		stmt.append(") VALUES ("); //$NON-NLS-1$
		first = true;
		ColumnMap aCol = null;
		String literal = null;
		for(int i = 0; i < columnsToSet.size(); i++) {
			aCol = (ColumnMap) columnsToSet.get(i);
			literal = (String) pb.getLiteral(aCol);
			if (! first) {
				stmt.append(", "); //$NON-NLS-1$
			} else {
				first = false;
			}
			// The hash test comes before the literal test, so a hashed URL column always takes a
			// parameter. The wrapped marker still uses exactly one parameter, so saver indices are
			// unchanged.
			if (useUrlHashes && isURLColumnThatNeedsHashing(aCol)) {
				// the value should be a hash
				String convertToHashSql = dbProvider.getSqlConvertToHash("?", true); //$NON-NLS-1$
				stmt.append(convertToHashSql);
			} else if (literal == null) {
				stmt.append("?"); //$NON-NLS-1$
			} else {	
				// The literal is appended verbatim, without quoting, so it must already be valid
				// SQL text.
				stmt.append(literal);
			}
		} 
		stmt.append(")");  //$NON-NLS-1$

		return stmt.toString();
	}

	/**
	 * Only columns owned directly by a FeatureMap can be hashed. Any other owner, or none, yields
	 * false.
	 */
	private static boolean isURLColumnThatNeedsHashing(ColumnMap aCol) {
		EObject container = aCol.eContainer();
		if (container == null)
			return false;
		if (! (container instanceof FeatureMap))
			return false;
		FeatureMap aFeature = (FeatureMap) container;
		return aFeature.isURLStringAttributeToHash();
	}
	

}
