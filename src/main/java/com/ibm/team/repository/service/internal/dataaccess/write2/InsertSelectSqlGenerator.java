package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A final step or generator; given a WriterCollector and an item, this class will
 * attempt to generate an insert from select statement.  This statement inserts most items
 * directly from a select, except for any parameters that are true inserts (the vi# column and
 * any new collections), which will require parameter substitution.
 * 
 * We don't want to force calling code to deal exception, so if we encounter any problem, we will simply return null
 * 
 */
public class InsertSelectSqlGenerator {

    private final Map<String, EStructuralFeature> collectionFeatures;
    private final WriterCollector collector;
    private final IDbProvider provider;
    private final boolean useUrlHashes;
    
    
	public InsertSelectSqlGenerator(WriterCollector collector, IDbProvider provider, boolean setUrlHashes) {
		this.collector = collector;
		
		// setup our collection feature list
		List<ISaveCollection> saveCollections = collector.getCollectionSavers();
		// Sized for the default 0.75 load factor. For example, 6 collections give capacity 8 and a
		// threshold of 6, so no resize occurs before embedded collections are added.
		collectionFeatures = new HashMap<String, EStructuralFeature>((saveCollections.size()*4)/3);
		for(ISaveCollection saveCollection: saveCollections)
		{
			// Every collection saver must be a SaveCollection, or this cast throws.
			SaveCollection sc = (SaveCollection)saveCollection;
			String key = sc.featureMap.getCollectionIdColumn().getColumn().getLogicalName();
			EStructuralFeature feature = sc.featureMap.getFeature();
			collectionFeatures.put(key, feature);
		}
		
		List<ISaveFeature> saveFeatures = collector.getFeatureSavers();
		
		for(ISaveFeature saveFeature: saveFeatures)
		{
			ISaveCollection[] embeddedCollections = saveFeature.getEmbeddedCollections();
			for(ISaveCollection embeddedCollection: embeddedCollections)
			{
				SaveCollection ec = (SaveCollection) embeddedCollection;

				String key = ec.featureMap.getCollectionIdColumn().getColumn().getLogicalName();
				EStructuralFeature feature = ec.featureMap.getFeature();
				// Keys are logical column names. An embedded collection put here replaces a
				// top-level entry with the same name.
				collectionFeatures.put(key, feature);
			}
		}
		
		this.provider = provider;
		this.useUrlHashes = setUrlHashes;
	}

	/**
	 * using a previousstate as a target state, this function will generate an insert-from-select statement.
	 * since the item may contain (a) new collections and/or (a) a new version, the values of the collection ids
	 * and the version id are parameterized.
	 * 
	 * DEBT the given list of collectionsets may be a more simplified model: if the ordinal is not set on a given collectionId,
	 *       then it is a new collection.  If -1, then the same as the old.
	 */
	public String generateSql(Item item, UUID previousStateId) {
		// Every rejection returns null rather than throwing. Callers must treat null as no
		// insert-select statement.
		if(previousStateId == null)
		{
			// no target state !=> no insert
			return null;
		}
		
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware())
		{
			return null;
		}
		
		if(!item.isConfigurationAware())
		{
			return null;
		}
		
		IConfigurationAwareItem configAwareItem = (IConfigurationAwareItem) item;
		
		StringBuilder sb = new StringBuilder();
		// The column list here and the select list below both walk getColumnsToSet in the same
		// order. They must stay in step so each expression lands in its column.
		sb.append("insert into ").append(collector.getMap().getQualifiedName()).append(" (");
		
		boolean first = true;
		for(ColumnMap columnToSet: collector.getColumnsToSet())
		{
			String columnName = columnToSet.getDbName();
			if(!first)
			{
				sb.append(", ");
			}
			else {
				first = false;
			}
			sb.append(columnName);
		}
		
		sb.append(") select ");
		
		first = true;
		String literal = null;
		for(ColumnMap aCol: collector.getColumnsToSet())
		{
			literal = (String) collector.getLiteral(aCol);

			if(!first)
			{
				sb.append(", ");
			}
			else {
				first = false;
			}
			
			// any collection column that isn't for a new collection gets carried forward
			if(isUntouchedCollectionColumn(aCol, configAwareItem))
			{
				sb.append(aCol.getDbName());
			}
            else if(useUrlHashes && isURLColumnThatNeedsHashing(aCol)) {
                    String convertToHashSql = provider.getSqlConvertToHash("?",true);
                    sb.append(convertToHashSql);
                } 
			// if the literal wasn't set, it is because we need to set a parameter
			else if(literal == null)
			{
				// A missing literal means the value is bound later, with a cast where the provider
				// needs one.
				sb.append(provider.getArgumentWithCastIfNecessary(aCol.getColumn().getDbType()));
			}
			else {
				sb.append(literal);
			}
			
		}
		
		// STATE_ID is the last placeholder, after every placeholder in the select list.
		sb.append(" from ").append(collector.getMap().getQualifiedName()).append(" where STATE_ID=?");
		
		return sb.toString();		
	}

    /**
     * Only a column contained directly in a FeatureMap can qualify for hashing.
     */
    private boolean isURLColumnThatNeedsHashing(ColumnMap aCol) {
        EObject container = aCol.eContainer();
        if(container == null)
        {
            // feature must be encluded
            return false;
        }
        if(!(container instanceof FeatureMap))
        {
            // should be a feature map
            return false;
        }
        
        FeatureMap aFeature = (FeatureMap) container;
        return aFeature.isURLStringAttributeToHash();
    }

	/**
	 * True only when the column is a known collection id column and the item has no new collection
	 * id for that feature.
	 */
	private boolean isUntouchedCollectionColumn(ColumnMap aCol,
			IConfigurationAwareItem configAwareItem) {
		EObject container = aCol.eContainer();
		if(container == null)
		{
			// feature must be encluded
			return false;
		}
		
		String name = aCol.getColumn().getLogicalName();
		EStructuralFeature feature = collectionFeatures.get(name);
		
		if(feature == null)
		{
			return false;
		}
		
		if(configAwareItem.getCollectionIdForFeature(feature) == null)
		{
			// no new collection id, so the existing one is carried forward
			return true;
		}
		return false;
	}
	

}
