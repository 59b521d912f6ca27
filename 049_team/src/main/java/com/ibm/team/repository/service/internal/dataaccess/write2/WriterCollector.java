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

/**
 * Class for collecting information needed to generate the code
 * to perform an INSERT or UPDATE operation. There is one of these
 * for each table.
 */
public class WriterCollector {
    
    // Error Message Strings
    static final String WRONG_NUMBER_MSG = Messages.getServerString("WriterCollector.wrongNumber"); //$NON-NLS-1$
    static final String LEAST_ONE_MSG = Messages.getServerString("WriterCollector.expectedAtLeastOne"); //$NON-NLS-1$
    static final String COLUMN_ALREADY_IN_LIST_MSG = Messages.getServerString("WriterCollector.columnAlreadInList"); //$NON-NLS-1$
    static final String FEATURE_CANNOT_BE_NULL_MSG = Messages.getServerString("WriterCollector.featureCannotBeNull"); //$NON-NLS-1$
    static final String COLLECITON_CANNOT_BE_NULL_MSG = Messages.getServerString("WriterCollector.collectionCannotBeNull"); //$NON-NLS-1$

    private final EClass eClass;
    private final TableMap tableMap;

    private final List columnsToSet;
    private final List<ISaveFeature> featureSavers;
    private final List<ISaveCollection> collectionSavers;
    // Handle the case where we extract data from
    // an inlined multi-valued feature
    private Stack<List<ISaveFeature>> embeddedSavers;
    private Map literals;
    private Stack<List<ISaveCollection>> embeddedCollections;

    public WriterCollector(MultivaluedFeatureMap featureMap) {
        this(featureMap.getEReferenceType(), featureMap.getTableMap());
    }

    /**
     * Savers are added to the top-level lists unless an embedded list has been pushed for an
     * inlined multi-valued feature. In that case they go to the top of that stack.
     */
    public WriterCollector(EClass eClass, TableMap map) {
        this.eClass = eClass;
        this.tableMap = map;
        this.columnsToSet = new ArrayList();
        this.featureSavers = new ArrayList<ISaveFeature>();
        this.collectionSavers = new ArrayList<ISaveCollection>();
    }

    /**
     * Only enforced once a literal has been added. Each literal is keyed by a ColumnMap, so there
     * cannot be more literals than columns to set.
     */
    public void checkLiteralConsistency() throws InternalRepositoryException {
        if (literals == null) {
            return;
        }
        // There should be one or more columns for every literal
        if (columnsToSet.size() < literals.size()) {
            throw new InternalRepositoryException(NLS.bind(WRONG_NUMBER_MSG, new Object[]{tableMap.getQualifiedName()}));
        }
    }

    /**
     * Must be paired with popEmbeddedSavers. Until the pop, every addFeatureSaver goes into this
     * new list and not the top-level one.
     */
    public void pushEmbeddedSaversForInlinedFeature() {
        if (embeddedSavers == null) {
            embeddedSavers = new Stack<List<ISaveFeature>>();
        }
        embeddedSavers.push(new ArrayList<ISaveFeature>());
    }

    public void pushEmbeddedCollectionsForInlinedFeature() {
        if (embeddedCollections == null) {
            embeddedCollections = new Stack<List<ISaveCollection>>();
        }
        embeddedCollections.push(new ArrayList<ISaveCollection>());
    }

    /**
     * Throws NullPointerException if no push ever happened, and EmptyStackException once every
     * push has been popped.
     */
    public List<ISaveFeature> popEmbeddedSavers() {
        return embeddedSavers.pop();
    }

    public List<ISaveCollection> popEmbeddedCollections() {
        return embeddedCollections.pop();
    }

    /**
     * Returns the size of columnsToSet after the last add, e.g. 3 when two columns are added to a
     * list that held one. If a duplicate is found part way, the columns before it stay added.
     */
    public int addColumnsToSet(List colMaps) throws InternalRepositoryException {
        if (colMaps.isEmpty()) {
            throw new IllegalArgumentException(LEAST_ONE_MSG);
        }
        int counter = -1;
        for (int i = 0; i < colMaps.size(); i++) {
            counter = addColumnToSet((ColumnMap) colMaps.get(i));
        }
        return counter;
    }

    /**
     * We need to use the column information later to generate the
     * INSERT/UPDATE statement.  This class isolates the collection of
     * the information from the code that generates the SQL statements
     *
     * Internal Utility Method
     *
     * @param colMap
     */
    public int addColumnToSet(ColumnMap colMap) throws InternalRepositoryException {
        // Duplicates are rejected because each column may appear only once in the generated
        // INSERT/UPDATE.
        if (columnsToSet.contains(colMap)) {
            throw new InternalRepositoryException(NLS.bind(COLUMN_ALREADY_IN_LIST_MSG,
                    new Object[]{colMap.computeFeaturePath(), colMap.getDbName()}));
        }
        columnsToSet.add(colMap);
        return columnsToSet.size();
    }

    /**
     * Adding a second literal for the same column replaces the first.
     */
    public void addLiteral(ColumnMap colMap, Object literal) {
        if (literals == null) {
            literals = new HashMap(5);
        }
        literals.put(colMap, literal);
    }

    /**
     * Returns null both when the column has no literal and when the literal itself is null.
     */
    public Object getLiteral(ColumnMap colMap) {
        if (literals == null) {
            return null;
        }
        return literals.get(colMap);
    }

    private List<ISaveFeature> getCurrentFeatureSavers() {
        // Return the inline list if one is available
        if (embeddedSavers != null && !embeddedSavers.empty()) {
            return embeddedSavers.peek();
        } else {
            return featureSavers;
        }
    }

    private List<ISaveCollection> getCurrentCollectionSavers() {
        // Return the inline list if one is available
        if (embeddedCollections != null && !embeddedCollections.empty()) {
            return embeddedCollections.peek();
        } else {
            return collectionSavers;
        }
    }

    public void addFeatureSaver(ISaveFeature saver) {
        if (saver == null) {
            throw new IllegalArgumentException(FEATURE_CANNOT_BE_NULL_MSG);
        }
        getCurrentFeatureSavers().add(saver);
    }

    public void addCollectionSaver(ISaveCollection saver) {
        if (saver == null) {
            throw new IllegalArgumentException(COLLECITON_CANNOT_BE_NULL_MSG);
        }
        // Have to handle the case where the multi-valued
        // feature is embedded in a single-valued feature

        getCurrentCollectionSavers().add(saver);
    }

    public EClass getEClass() {
        return eClass;
    }

    public TableMap getMap() {
        return tableMap;
    }

    /**
     * These views show only the top-level lists, not lists still on the embedded stacks. They
     * reflect later additions.
     */
    public List getCollectionSavers() {
        return Collections.unmodifiableList(collectionSavers);
    }

    public List getColumnsToSet() {
        return Collections.unmodifiableList(columnsToSet);
    }

    public List getFeatureSavers() {
        return Collections.unmodifiableList(featureSavers);
    }
}
