package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;

/**
 * Generates the general WHERE clause for a query.
 * It adds the discriminator filter when the query has no joins,
 * an 'IS NOT NULL' guard on the result item id for item queries
 * whose return type differs from the root item type, the
 * correlation join condition for subqueries, and finally the
 * query filter, all combined with AND.
 */

public class WhereClauseGenerator extends AbstractSqlGenerator
{
    /**
     * Set by the first " where " written, after which every further condition is prefixed with "
     * and ". It is never reset, so one instance serves a single statement.
     */
    private boolean whereFlag = false;
    private QueryGenerator parentQueryGenerator;
    private FeaturePath parentCorrelation;
    private FeaturePath correlation;
    
	public WhereClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService)
	{
		super(cmpms, mappingService);
	}

	/**
	 * Only the discriminator is written with addWhere, which is safe because it always comes
	 * first. Every later part uses addWhereOrAnd.
	 */
	@Override
	public void toSqlOn(final JazzStringBuilder b) throws InternalRepositoryException
	{
		
		// Add discriminator filter if necessary
		addDiscriminatorFilterIfNecessary(b);

		addNullResultRowRemovalForItemQueryIfNecessary(b);

		addJoinConditionIfNecessary(b);
		
		if (query().getFilter() == null) return;
		addFilter(b);		
	}

	private void addNullResultRowRemovalForItemQueryIfNecessary(
	        JazzStringBuilder b) throws InternalRepositoryException {
	    // For item queries we do not want to include result rows
	    // whose result item id is null.
	    
	    if (isSubquery()) return;

	    // An item query whose return type differs from the root type returns the item at the
	    // target path. Rows where that item's id is null are dropped.
	    if (query().getSelectList().isEmpty() && !query().getReturnType().equals(query().getRootItemType())) {
	        addWhereOrAnd(b);
	        String alias = tableJoins().tableAlias(query().getTargetPath().getPath());
            b.append(toQualifiedName(alias, resultItemIdColumnName()))
	                    .append(" is").space().append("not").append(" null");		
	    }
    }

    private void addDiscriminatorFilterIfNecessary(JazzStringBuilder b)
			throws InternalRepositoryException {
        if (!tableJoins().hasDiscriminatorInWhereClause()) return;
        
        // Add Where Clause for Discriminator Filter, since query has no joins
		addWhere(b);
		DiscriminatorCollection dc = tableJoins().rootTableExpression().discriminators();
		dc.alias(tableJoins().rootTableExpression().alias());
		dc.addDiscriminator(b);
	}
    
    protected void addFilter(JazzStringBuilder b)
    throws InternalRepositoryException
    {
        addWhereOrAnd(b);
        if (query().getFilter() != null)
            predicateGen(query().getFilter()).toSqlOn(b);
    }

    private void addWhere(JazzStringBuilder b)
    {
       if (!this.whereFlag) {
			b.append(" where ");			
			this.whereFlag = true;
       }
    }
    
    private void addWhereOrAnd(JazzStringBuilder b) {
        if (!this.whereFlag) addWhere(b);
        else
            b.append(" and ");
    }

    /**
     * Set the parent query generator for this sub-query
     * so the correlation handling knows where to go for
     * table reference mappings
     * @param g
     */
    public void parentQueryGenerator(QueryGenerator g)
    {
        parentQueryGenerator = g;
    }
    
    /**
     * Note a correlation of the form
     * parent.path1 == sub.path2 = true
     * has been found.
     * 
     * @param parent
     * @param target
     */
    protected void joinCondition(FeaturePath parent, FeaturePath target)
    {
        parentCorrelation = parent;
        correlation = target;
    }
    
    public boolean isSubquery()
    {
        // A subquery requires both sides of the correlation to be set by joinCondition.
        return (parentCorrelation!=null && correlation!=null);
    }

    /**
     * Generate the correlation join condition for subquery
     * 
     * @param b The string builder
     * @throws InternalRepositoryException
     */
    private void addJoinConditionIfNecessary(JazzStringBuilder b)
            throws InternalRepositoryException
    {
        if (!isSubquery()) return;
        
        addWhereOrAnd(b);
        // The subquery's column uses this query's aliases. The parent's column is resolved through
        // the parent generator's own joins.
        b.append(toQualifiedName(tableJoins().tableAlias(correlation.getPath()), getColumnName(correlation.getPath())))
            .append(" = ");
        b.append(parentQueryGenerator.toQualifiedName(parentQueryGenerator.tableJoins().tableAlias(parentCorrelation.getPath()), parentQueryGenerator.getColumnName(parentCorrelation.getPath())));
    }

    @Override
    protected PredicateGenerator predicateGen(Predicate aPred) throws InternalRepositoryException
    {
        // The predicate generator shares this query's joins, argument positions, temp tables and
        // parent generator.
        PredicateGenerator p = new PredicateGenerator(this.cmpms, this.mappingService);
        p.query(this.query());
        p.tableJoins(this.tableJoins());
        p.argPositionMap(this.argPositionMap());
        p.predicate(aPred);
        p.readAccessControl(this.readAccessControl());
        p.parentQueryGenerator(this.parentQueryGenerator);
        p.tempTables(this.tempTables());
        return p;
    }
    
}
