/*
 * Turns one AstQuery into the text of an SQL select statement and reports the JDBC types of its
 * result columns. toSqlOn writes "select", an optional "distinct" and the projection. It then
 * hands the from, where, group/order-by and having parts to separate generators. Those generators
 * share this object's table joins and argument position map. An empty select list makes an item
 * query, which projects the item id, the state id and, for inheritance hierarchies, a
 * discriminator column; otherwise each select element is projected. The itemProjection set links
 * the projection to the later distinct order-by and group-by checks.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.OrderBy;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class QueryGenerator extends AbstractSqlGenerator {	
    /**
     * Lazily built set holding either the FeaturePath path strings of a data query's select list
     * or the qualified id and state id column names of an item query; membership is tested with
     * contains.
     */
    private HashSet                             fItemProjection;

	static final String GROUP_BY_ERROR_MSG =  Messages.getServerString("QueryGenerator.DataQueryWithGroupBys"); //$NON-NLS-1$
	
	public QueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery aQuery) {
		super(cmpms, mappingService, aQuery);
	}
	
	/**
	 * Builds the set from the select list on the first call and then returns that same mutable
	 * set, which createItemProjectionClause adds to.
	 */
	public HashSet itemProjection() {
		if (fItemProjection == null) {
			fItemProjection = defaultItemProjection();
		}
		return fItemProjection;
	}	
	
	public String toSqlQuery() throws InternalRepositoryException {
		StringBuffer b = new StringBuffer();
		toSqlOn(b);
		return b.toString();
	}
	
	/**
	 * An empty select list means an item query, so the types come from the root or target item
	 * table rather than from select elements.
	 */
	public List outputTypes() throws InternalRepositoryException {
		if (query().getSelectList().isEmpty()) return outputTypesForItemQuery();
		return outputTypesForDataQuery();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.query.sqlgen.AbstractSqlGenerator#toSqlOn(java.lang.StringBuffer)
	 */
	@Override
	public void toSqlOn(StringBuffer b) throws InternalRepositoryException {
		// A fresh TableJoins is installed on every call, replacing any built lazily by
		// tableJoins(), so repeated calls do not carry join state over.
		tableJoins(new TableJoins(mappingService, query()));
		b.append("select "); //$NON-NLS-1$
		if (query().isDistinct()) {
			b.append("distinct "); //$NON-NLS-1$
		}
		// Aliases gathered while writing the projection are read by setInnerOuterJoins, so that
		// call must come after the projection and before the second reset clears them.
		resetAliasesUsed(); // gather aliases used in the select list
		createProjectionClause(b);
		setInnerOuterJoins();
		resetAliasesUsed(); // gather aliases used in the from clause
		FromClauseGenerator f = new FromClauseGenerator(cmpms, mappingService, query(), tableJoins());
		f.toSqlOn(b);		
		WhereClauseGenerator w = new WhereClauseGenerator(cmpms, mappingService, query(), tableJoins(), argPositionMap());
		w.toSqlOn(b);
		(new GroupAndOrderByClauseGenerator(cmpms, mappingService, query(), tableJoins())).toSqlOn(b);
        addHavingClause(b);
	}
    
    private void addHavingClause(StringBuffer b) throws InternalRepositoryException {
        // Nothing is written when the query has no having predicate.
        if (query().getHaving() == null) return;
        b.append(" having "); //$NON-NLS-1$
        (new PredicateGenerator(cmpms, mappingService, query(), tableJoins(), argPositionMap(), query().getHaving())).toSqlOn(b);
    }    

	/**
	 * Only data queries adjust joins. min starts at the last alias index and drops to the lowest
	 * index of any alias used in the select list. For example, aliases [a0,a1,a2,a3] with only a2
	 * used give min 2, so the first three joins become inner. A single alias, or a used alias at
	 * index 0, leaves all joins unchanged. An alias not in the list gives indexOf -1, so no join
	 * is marked.
	 */
	private void setInnerOuterJoins() throws InternalRepositoryException {
		if (query().getSelectList().isEmpty()) return;
		List aliases = tableJoins().aliases();
		int min = aliases.size() - 1;
		if (min == 0) return;
		for (Iterator it = aliasesUsed().iterator(); it.hasNext();) {
			String each = (String) it.next();
			min = Math.min(min, aliases.indexOf(each));
			if (min == 0) return;
		}
		for (int i = 0; i < min + 1; i++) { // mark the joins up to the
            // min as inner
			((IJoinStep) tableJoins().joins().get(i)).setToInnerJoin();
		}
	}

    private void createProjectionClause(StringBuffer b) throws InternalRepositoryException {
		if (query().getSelectList().isEmpty()) {
			createItemProjectionClause(b);
		} else {
			createDataProjectionClause(b);
		}
        // Runs after the item projection is written, because the item branch of
        // addExtraOrderByColumns compares against the qualified names that
        // createItemProjectionClause put into itemProjection.
        addExtraOrderByColumns(b);
		checkGroupByColumns();
	}
    
    /**
     * Under distinct, each order-by field missing from itemProjection is appended after a comma,
     * so the sort columns also appear in the projection. Item queries compare qualified column
     * names and data queries compare the field's path string. The discriminator column is never in
     * itemProjection, and these extra columns get no entry in outputTypes.
     */
    private void addExtraOrderByColumns(StringBuffer b) throws InternalRepositoryException {
        if (query().isDistinct() && !query().getOrderBys().isEmpty()) {
            // add order by columns that are missing from the distinct select list
            for (Iterator it = query().getOrderBys().iterator(); it.hasNext();) {
                if (query().getSelectList().isEmpty()) {
                    OrderBy eachOrderBy = (OrderBy) it.next();
                    String alias = getAlias(eachOrderBy.getField().getPath());
                    String qualifiedCol = toQualifiedName(alias, getColumnName(eachOrderBy.getField().getPath()));
                    if (!itemProjection().contains(qualifiedCol)) {
                        b.append(", ").append(qualifiedCol); //$NON-NLS-1$
                    }
                } else {
                    OrderBy eachOrderBy = (OrderBy) it.next();
                    if (!itemProjection().contains(eachOrderBy.getField().getPath())) { 
                        b.append(", ");                         //$NON-NLS-1$
                        addQueryDataElement(eachOrderBy.getField(), b);                       
                    }                               
                }                            
            }
        }
    }

    /**
     * Applies to data queries only: every group-by path must equal the path of a FeaturePath in
     * the select list, otherwise GROUP_BY_ERROR_MSG is thrown. Item queries and queries without
     * group-bys pass unchecked.
     */
    private void checkGroupByColumns() throws InternalRepositoryException {
		if (query().getGroupBys().isEmpty())
			return;
		if (!query().getSelectList().isEmpty()) {
			for (Iterator it = query().getGroupBys().iterator(); it.hasNext();) {
				FeaturePath eachPath = (FeaturePath) it.next();
				if (!itemProjection().contains(eachPath.getPath())) {
					throw new InternalRepositoryException(GROUP_BY_ERROR_MSG);
				}
			}
		}
	}
	
	/**
	 * Select elements that are not FeaturePath are skipped, so a group-by path that appears only
	 * through another element kind fails checkGroupByColumns.
	 */
	private HashSet defaultItemProjection() {
		HashSet set = new HashSet();
		for (Iterator it = query().getSelectList().iterator(); it.hasNext();) {
			Object each = it.next();
			if (each instanceof FeaturePath) {
				set.add(((FeaturePath) each).getPath());
			}
		}
		return set;
	}
	
	/**
	 * Elements are separated by commas with none after the last; this method is only reached with
	 * a non-empty list.
	 */
	private void createDataProjectionClause(StringBuffer b) throws InternalRepositoryException {
		for (Iterator it = query().getSelectList().iterator(); it.hasNext();) {
			QueryDataElement each = (QueryDataElement) it.next();
			addQueryDataElement(each, b);
			if (it.hasNext()) {
				b.append(", "); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Gives one JDBC type per select element, in select-list order, matching the projection
	 * written by createDataProjectionClause.
	 */
	protected List outputTypesForDataQuery() throws InternalRepositoryException {
		Iterator it = query().getSelectList().iterator();	
		List out = new ArrayList();
		while (it.hasNext()) {
			QueryDataElement each = (QueryDataElement) it.next();	
			out.add(getJdbcType(each));
		}
		return out;
	}	
	
	/**
	 * Uses the root class and table when there is no target path, otherwise the target's. A
	 * discriminator type is added only for tables that map an inheritance hierarchy.
	 */
	private List outputTypesForItemQuery() throws InternalRepositoryException {
		EClass eClass = query().getTargetPath() == null ? query().getRootEClass() : targetEClass();
		ItemTableMap tableMap = query().getTargetPath() == null ?  rootTableMap() : targetTableMap();
		List out = new ArrayList();
		out.add(getJdbcType(eClass, "stateId")); //$NON-NLS-1$
		out.add(getJdbcType(eClass, "itemId")); //$NON-NLS-1$
		if (tableMap.isInheritanceHierarchy()) {
			out.add(getJdbcType(tableMap.getInheritanceDiscriminatorColumn().getJdbcType()));
		}
		return out;
	}			
	
	private void createItemProjectionClause(StringBuffer b) throws InternalRepositoryException {
		ItemTableMap tableMap = query().getTargetPath() == null ?  rootTableMap() : targetTableMap();
		// The root is looked up by passing an empty path string to getAlias.
		String alias = getAlias(query().getTargetPath() == null ?  new String() : query().getTargetPath().getPath());
		String qualifiedCol = toQualifiedName(alias, resultItemIdColumnName());
		b.append(qualifiedCol);
		// Only the item id and state id names are recorded here; the discriminator column is not.
		itemProjection().add(qualifiedCol);
		qualifiedCol = toQualifiedName(alias, resultStateIdColumnName());
		b.append(", ").append(qualifiedCol); //$NON-NLS-1$
		itemProjection().add(qualifiedCol);
		if (tableMap.isInheritanceHierarchy()) {
			b.append(", ").append(toQualifiedName(alias, tableMap.getInheritanceDiscriminatorColumn().getDbName())); //$NON-NLS-1$		
		}		
	}
	
	/**
	 * Resolves the stateId feature of the query's return type and returns the database name of the
	 * first mapped column; an empty column map list throws IndexOutOfBoundsException.
	 */
	private String resultStateIdColumnName() throws InternalRepositoryException {
		Path path = new Path(mappingService, "stateId", query().getReturnType()); //$NON-NLS-1$
		List colMaps = path.getColumnMapsForPath();
		return ((ColumnMap) colMaps.get(0)).getColumn().getDbName();
	}
	/**
	 * Builds TableJoins on demand, so callers that run before toSqlOn get joins rather than null.
	 */
	@Override
	protected TableJoins tableJoins() throws InternalRepositoryException {
		if (super.tableJoins() == null) {
			tableJoins(new TableJoins(mappingService, query()));
		}
		return super.tableJoins();
	}	

}
