/*
 * Builds the savers and INSERT statement text that write an EObject's features into relational
 * rows. The public createSaveEObjectFeatures entry walks a class's feature maps. Each
 * single-valued feature registers its columns in the WriterCollector and adds a feature saver;
 * each multivalued feature becomes a collection saver. Single-valued references open a new
 * embedded scope on the collector and register the item id column, plus an optional discriminator
 * column, or recurse into a helper's own features, then pop the gathered savers into a
 * SaveEmbeddedEObject. Each collection gets a fresh WriterCollector, whose column list drives
 * createInsertStatement.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Holds only static factory methods; the protected constructor blocks direct instantiation outside
 * subclasses and the package.
 */
public class SaveObjectFactory implements IDataAccessConstants 
{
    static final String FEATURE_MSG =
    	Messages.getServerString("SaveObjectFactory.unknownFeature");  //$NON-NLS-1$
    
    /**
     * Looked up inside a reference's nested feature maps to find the column that stores the
     * referenced item's id.
     */
    static final EAttribute ITEM_ID_ATTR = 
        RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    static final EAttribute STATE_ID_ATTR = 
        RepositoryPackage.eINSTANCE.getItemHandle_StateId();
    /**
     * Cannot instantiate
     */
    protected SaveObjectFactory()
    {
    }
    
    /**
     * Adds to the collector the savers for the features of the
     * collector's EClass. Single-valued features are saved as
     * scalars; attributes and references of singular helper
     * features are inlined in the same relation.
     *  
     * @param collector collector receiving the columns and savers
     */
    public static void createSaveEObjectFeatures(
            WriterCollector collector) 
                throws InternalRepositoryException
    {
        // Uses the feature maps of the collector's own EClass; the private overload does the
        // per-feature work.
        List features = collector.getMap().getFeatureMaps(collector.getEClass());
        createSaveEObjectFeatures(features, collector);
    }
    
    /**
     *  Inlined helpers contribute their attributes and references to the table
     *  of the parent. Also, because we only inline singular helpers, we can hoist
     *  and collections and feature savers of the helper to the parent collection
     *  and feature list. This is because the helper's save object can share the
     *  parent's save object.
     * @param inlinedHelper
     * @param parentCollector parent's collector
     * @throws InternalRepositoryException
     */
    public static void createSaveEObjectFeatures(
            SingleValuedFeatureMap inlinedHelper, 
            WriterCollector parentCollector) throws InternalRepositoryException
    {
        // The helper's savers go to whichever scope is currently on top of the parent collector;
        // when called from createSaveScalarReference, that is the embedded scope pushed there, and
        // the helper's columns join the parent's column set.
        List features = inlinedHelper.getFeatureMaps();
        createSaveEObjectFeatures(features, parentCollector);
    }
        
    
    /*
     * For generating update statements, the position information for collections
     * and feature savers is irrelevant. Any needed position information must
     * be obtained from the collectors.
     */
    private static void createSaveEObjectFeatures(
            List featureMaps,
            WriterCollector collector) throws InternalRepositoryException 
    {
        FeatureMap featureMap = null;
        ISaveCollection collectionSaver = null;
        ISaveFeature featureSaver = null;
        // The casts assume that maps reporting isMany are MultivaluedFeatureMap and all others are
        // SingleValuedFeatureMap; any other map fails with ClassCastException.
        for (int i=0;i<featureMaps.size();i++)
        {
            featureMap = (FeatureMap)featureMaps.get(i);
            if (featureMap.isMany())
            {
                collectionSaver = createSaveCollection((MultivaluedFeatureMap)featureMap, collector);
                collector.addCollectionSaver(collectionSaver);
            }
            else
            {
                featureSaver = createSaveScalarFeature((SingleValuedFeatureMap)featureMap, collector);
                collector.addFeatureSaver(featureSaver);
            }
        }
    }
    protected static ISaveFeature createSaveScalarFeature(
            SingleValuedFeatureMap featureMap,
            WriterCollector collector) 
            throws InternalRepositoryException {
        // Only kind value 0 takes the attribute path; every other value, including the item
        // reference kinds and helpers, goes through the reference path.
        switch (featureMap.getKind().getValue())
        {
            case 0:
            // scalar attribute
                return createSaveScalarAttribute(featureMap, collector);
                        
            default:
                return createSaveScalarReference(featureMap, collector);
        }
    }
    
    private static ISaveFeature createSaveScalarReference(
            SingleValuedFeatureMap featureMap,
            WriterCollector collector)
            throws InternalRepositoryException {
    	
        // The pushes must come before any saver is added so that everything created below lands in
        // a separate scope, which is popped further down; without a matching pop, nested savers
        // would stay in the parent's lists.
        collector.pushEmbeddedSaversForInlinedFeature();
        collector.pushEmbeddedCollectionsForInlinedFeature();
        
        switch (featureMap.getKind().getValue())
        {  
            case 1:
            case 2:
            case 3:
            // embedded item id column

                FeatureMap nestedItemId = featureMap.getFeatureMap(ITEM_ID_ATTR);
                // addColumnToSet returns an index, which is handed to the saver together with the
                // nested item id map.
                int index = 
                    collector.addColumnToSet(nestedItemId.getFirstAttributeColumn());
                ISaveFeature saveItemId = 
                    SaveFeatureFactory.createSaveAttribute(nestedItemId, index);
                collector.addFeatureSaver(saveItemId);

                // abstract reference types also store the type discriminator
                if (featureMap.isAbstractReferenceType())
                {
                    ColumnMap discriminator = featureMap.getReferenceDiscriminatorColumn();
                    index = collector.addColumnToSet(discriminator);
                    ISaveFeature saveType =
                        new SaveItemType(discriminator, index);
                    collector.addFeatureSaver(saveType);
                }
            break;
                                    
            default:
            // embedded helper, possibly a graph
                createSaveEObjectFeatures(featureMap, collector);
        }
        // These are the savers and collections gathered since the pushes above; they become the
        // children of the embedded saver.
        List<ISaveFeature> featureSavers = collector.popEmbeddedSavers();
        List<ISaveCollection> collectionSavers = collector.popEmbeddedCollections();
        
        return new SaveEmbeddedEObject(
                featureMap,
                featureSavers,
                collectionSavers);
    }
    
    private static ISaveFeature createSaveScalarAttribute(
            FeatureMap featureMap,
            WriterCollector collector)
            throws InternalRepositoryException {
        // Only the first attribute column of the feature map is registered and written.
        int index = 
            collector.addColumnToSet(featureMap.getFirstAttributeColumn());
        return SaveFeatureFactory.createSaveAttribute(featureMap, index);
    }

    public static ISaveCollection createSaveCollection(
            MultivaluedFeatureMap featureMap,
            WriterCollector collector)
                throws InternalRepositoryException 
    {
        IRowGenerator generator =
            createSaveCollectionGenerator(featureMap, collector);
        return new SaveCollection(featureMap, generator);
    }
    
    public static IRowGenerator createSaveCollectionGenerator(
            MultivaluedFeatureMap featureMap,
            WriterCollector collector) 
                throws InternalRepositoryException 
    {
        IRowGenerator collectionSaver;
        
        // Kind 4 builds helper rows with their own feature savers, kinds 1 to 3 build handle rows
        // from all mapped columns, kind 0 is rejected as unsupported, and any other value is an
        // illegal argument.
        switch (featureMap.getKind().getValue())
        {
            case 4:
            	collectionSaver = createSaveHelperCollectionGenerator(featureMap);
            	break;
            case 1:
            case 2:
            case 3:
            	collectionSaver = createSaveHandleCollectionGenerator(featureMap);
            	break;
            case 0:
            // RDBTOD: support collections of simple values?
            	throw new UnsupportedOperationException(Messages.getServerString("SaveObjectFactory.multivaluedAttributes")); //$NON-NLS-1$
            	
            default:
            	throw new IllegalArgumentException(FEATURE_MSG);
        }
        return collectionSaver;
    }
    
    private static IRowGenerator createSaveHandleCollectionGenerator(
            MultivaluedFeatureMap featureMap) throws InternalRepositoryException 
    {
        // A fresh collector bound to the multivalued map, so its column set and INSERT describe
        // the collection's table rather than the parent's.
        WriterCollector collector = new WriterCollector(featureMap);
        
        addAllColumns(featureMap, collector);
        
        String stmt = createInsertStatement(collector);

        IRowGenerator generator = new HandleRowGenerator(featureMap, stmt);
        return generator;
    }
    
    private  static void addAllColumns(MultivaluedFeatureMap featureMap, 
            WriterCollector collector) throws InternalRepositoryException
    {
        // The collection's own columns come first, then each child map's columns in list order;
        // this order is the column order of the generated INSERT.
        List columns = featureMap.getColumnMaps();
        collector.addColumnsToSet(columns);
        List childMaps = featureMap.getFeatureMaps(collector.getEClass());
        FeatureMap childMap = null;
        for (int i=0;i<childMaps.size(); i++)
        {
        	childMap = (FeatureMap)childMaps.get(i);
        	collector.addColumnsToSet(childMap.getColumnMaps());
        }
        
    }
    
    // pre: collectionGenerator does not contain any helper collections
    private static IRowGenerator createSaveHelperCollectionGenerator(
            MultivaluedFeatureMap featureMap) throws InternalRepositoryException 
    {
        WriterCollector collector = new WriterCollector(featureMap);

        // The parent key column is always registered first. The root and position columns are
        // added only when the child table defines them; otherwise their index stays -1 and
        // HelperRowGenerator receives -1.
        int parentIdIndex = 
        	collector.addColumnToSet(featureMap.getChildTableMap().getParentKeyColumn()); 
        ColumnMap rootColumn = featureMap.getChildTableMap().getRootKeyColumn();
        int rootIdIndex = -1;
        if (rootColumn != null)
        {
        	rootIdIndex = collector.addColumnToSet(rootColumn);
        }
        
        int positionIndex = -1;
        ColumnMap positionColumn = featureMap.getChildTableMap().getPositionColumn();
        if (positionColumn != null)
        {
        	positionIndex = collector.addColumnToSet(positionColumn);
        }

        // Adds the helper's features after the key columns through the collector-based overload,
        // which reads the EClass and map from this new collector.
        createSaveEObjectFeatures(collector);
        
        String sql = createInsertStatement(collector);

        IRowGenerator generator = new HelperRowGenerator(sql, 
        		featureMap, collector.getFeatureSavers(), 
        		collector.getCollectionSavers(), parentIdIndex, rootIdIndex, positionIndex);
        return generator;
    }

    protected static String createInsertStatement(WriterCollector collector) 
            throws InternalRepositoryException 
    {
    	// Checked before any text is built, so the statement is produced only when the checked
    	// literals pass.
    	collector.checkLiteralConsistency();
        
        // Both loops walk this same list, so column names and values line up by position; for
        // example, columns A and B where only B has literal 0 give INSERT INTO T (A, B) VALUES (?,
        // 0). An empty list gives empty parentheses on both sides.
        List columnsToSet = collector.getColumnsToSet();
                
        // RDBTODO: compile Prepared statement
        StringBuffer stmt = new StringBuffer(128);
        
        String columnName = null;
        stmt.append("INSERT INTO ")  //$NON-NLS-1$
            .append(collector.getMap().getQualifiedName())
            .append(" ") //$NON-NLS-1$
            .append("(");  //$NON-NLS-1$

        // The first flag suppresses the separator before the first entry.
        boolean first = true;
        for (int i=0; i<columnsToSet.size(); i++)
        {
        	columnName = ((ColumnMap)columnsToSet.get(i)).getDbName();
        	if (!first)
            {
                stmt.append(", "); //$NON-NLS-1$
            }
            else
            {
                first = false;
            }
        	stmt.append(columnName);
        }

        stmt.append(") VALUES ("); //$NON-NLS-1$

        first = true;
        ColumnMap aCol = null;
        String literal = null;
        for (int i=0; i<columnsToSet.size(); i++)
        {
        	aCol = (ColumnMap)columnsToSet.get(i);
        	literal = (String)collector.getLiteral(aCol);
            if (!first)
            {
                stmt.append(", "); //$NON-NLS-1$
            }
            else
            {
                first = false;
            }
            // A column without a literal becomes a ? placeholder to be bound later; a literal is
            // appended verbatim into the SQL text.
            if (literal == null)
            {
                stmt.append("?"); //$NON-NLS-1$
            }
            else
            {
            	stmt.append(literal);
            }
        }
        
        stmt.append(")"); //$NON-NLS-1$
        
        return stmt.toString();
    }
}
