/*
 * Gathers what is needed to write rows of one table for one EClass: an ordered list of columns to
 * set, literal values keyed by column, and savers for features and collections. Savers go to the
 * top-level lists unless an embedded list has been pushed for an inlined feature; then they go to
 * the list on top of that stack until it is popped, so each push needs a matching pop. A column
 * can be added only once, and checkLiteralConsistency compares the literal count with the column
 * count. The getters hand out unmodifiable views of the top-level lists.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.EClass;

public class WriterCollector
{
    private final EClass eClass;
    
    private final TableMap tableMap;
    
    /**
     * Insertion order is kept; the value addColumnToSet returns is a column's one-based position
     * here.
     */
    private final List<ColumnMap> columnsToSet;
    
    private final List<ISaveFeature> featureSavers;
    
    private final List<ISaveCollection> collectionSavers;
    
    /**
     * Created on the first push; while non-empty, its top list receives new feature savers.
     */
    private Stack<List<ISaveFeature>> embeddedSavers;

    /**
     * Raw map from ColumnMap to literal value, created on the first addLiteral.
     */
    private Map literals;

    private Stack<List<ISaveCollection>> embeddedCollections;

    /**
     * Uses the feature's referenced type and the feature's own table mapping.
     */
    public WriterCollector(MultivaluedFeatureMap featureMap)
    {
        this(featureMap.getEReferenceType(), featureMap.getTableMap());
    }
    
    public WriterCollector(EClass eClass, TableMap map)
    {
        this.eClass = eClass;
        tableMap = map;
        
        columnsToSet = new ArrayList<ColumnMap>();
        featureSavers = new ArrayList<ISaveFeature>();
        collectionSavers = new ArrayList<ISaveCollection>();
    }
    
    /**
     * No literals always passes; otherwise only the counts are compared, so 3 literals with 2
     * columns throws and 2 literals with 3 columns passes.
     */
    public void checkLiteralConsistency() throws InternalRepositoryException
    {
        if(this.literals == null)
        {
            return;
        }
        //TODO make this more than just a count - check names
        if(this.columnsToSet.size() < this.literals.size())
        {
            throw new InternalRepositoryException(
                                                   NLS.bind("Wrong number of columns and literals for table \"{0}\".", 
                                                            this.tableMap.getQualifiedName()));                    
        }
    }
    
    /**
     * Creates the stack lazily and pushes an empty list that becomes the target of
     * addFeatureSaver.
     */
    public void pushEmbeddedSaversForInlinedFeature()
    {
        if(embeddedSavers == null)
        {
            embeddedSavers = new Stack<List<ISaveFeature>>();
        }
        embeddedSavers.push(new ArrayList<ISaveFeature>());
    }

    public void pushEmbeddedCollectionsForInlinedFeature()
    {
        if(embeddedCollections == null)
        {
            embeddedCollections = new Stack<List<ISaveCollection>>();
        }
        embeddedCollections.push(new ArrayList<ISaveCollection>());
    }
    
    /**
     * Meant to follow a matching push; returns the savers collected since then, and later savers
     * go to the list beneath or to the top-level list.
     */
    public List<ISaveFeature> popEmbeddedSavers()
    {
        return embeddedSavers.pop();
    }

    public List<ISaveCollection> popEmbeddedCollections()
    {
        return embeddedCollections.pop();
    }

    /**
     * Adds an entire list of columns, marking them appropriately as covered.
     * @param colMaps The columns to add.  May not be null or empty.
     * @return The column index of the last column added to the columns to set.
     * @throws InternalRepositoryException If one of the columns was already present.
     */
    public int addColumnsToSet(List colMaps) throws InternalRepositoryException
    {
        // An empty list throws before any column is added; a duplicate stops the loop, leaving
        // earlier columns in place. Adding two columns to an empty collector returns 2.
        if(colMaps.isEmpty())
        {
            throw new IllegalArgumentException("Expected at least one column.");
        }
        int counter = -1;
        for(int i = 0; i < colMaps.size(); ++i)
        {
            counter = addColumnToSet((ColumnMap)colMaps.get(i));
        }
        return counter;
        
    }

    /**
     * Adds the column, marking it as covered.
     * @param colMap The mapping for the column being added.  May not be null.
     * @return The column index of this column in the columns to set.
     * @throws InternalRepositoryException If the column has already been covered.
     */
    public int addColumnToSet(ColumnMap colMap) throws InternalRepositoryException
    {
        // Duplicates are found through ColumnMap.equals with a linear scan.
        if(columnsToSet.contains(colMap))
        {
            throw new InternalRepositoryException(
                                NLS.bind("{0}: column \"{1}\" is already in the list of columns to set.",
                                    colMap.computeFeaturePath(), colMap.getDbName()));
        }
        columnsToSet.add(colMap);
        // Size after the add makes the result one-based: the first column added returns 1.
        return columnsToSet.size();
    }

    public void addLiteral(ColumnMap colMap, Object literal)
    {
        if(this.literals == null)
        {
            // A later literal for the same column replaces the earlier one.
            this.literals = new HashMap(5);
        }
        this.literals.put(colMap, literal);
    }
    
    public Object getLiteral(ColumnMap colMap)
    {
        // Null means either no literals at all or none recorded for this column.
        if(this.literals == null)
        {
            return null;
        }
        return this.literals.get(colMap);
    }
    
    /**
     * Picks the innermost pushed embedded list, falling back to the top-level list when none is
     * pushed.
     */
    private List<ISaveFeature> getCurrentFeatureSavers()
    {
        if(embeddedSavers != null && !embeddedSavers.empty())
        {
            return embeddedSavers.peek();
        }
        return featureSavers;
    }
    
    private List<ISaveCollection> getCurrentCollectionSavers()
    {
        if(embeddedCollections != null && !embeddedCollections.empty())
        {
            return embeddedCollections.peek();
        }
        return collectionSavers;
    }
    
    public void addFeatureSaver(ISaveFeature saver)
    {
        if(saver == null)
        {
            throw new IllegalArgumentException("Feature saver cannot be null.");
        }
        getCurrentFeatureSavers().add(saver);
    }
    
    public void addCollectionSaver(ISaveCollection saver)
    {
        if(saver == null)
        {
            throw new IllegalArgumentException("Collection saver cannot be null.");
        }
        getCurrentCollectionSavers().add(saver);
    }
    
    public EClass getEClass()
    {
        return eClass;
    }
    
    public TableMap getMap()
    {
        return tableMap;
    }
    
    /**
     * Holds only savers added while no embedded list was pushed; popped embedded lists are
     * returned to their callers instead.
     */
    public List getCollectionSavers()
    {
        return Collections.unmodifiableList(collectionSavers);
    }
    
    public List<ColumnMap> getColumnsToSet()
    {
        return Collections.unmodifiableList(columnsToSet);
    }
    
    public List getFeatureSavers()
    {
        return Collections.unmodifiableList(featureSavers);
    }
}
