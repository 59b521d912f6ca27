/*
 * Produces the SQL for a nested subquery and writes it into a shared string builder. It reuses the
 * parent generator's machinery but adds its own rules. The select list must hold at most one item,
 * and an empty list becomes a constant 1. Every join is forced to inner. Read access control is
 * off in the from and where clauses. The where clause joins the subquery to the enclosing query
 * through the parent and child correlation paths.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;

import java.util.Iterator;
import java.util.Locale;

public class SubqueryGenerator extends QueryGenerator {
    
    private FeaturePath fParentCorrelation;
    private FeaturePath fCorrelation;
    private QueryGenerator fParentQueryGenerator;

    public SubqueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, Locale aLocale) {
        super(cmpms,mappingService, aLocale);
        // Table aliases made by this generator start with "x".
        tableAliasPrefix("x");
    }

    public QueryGenerator parentQueryGenerator() {
        return this.fParentQueryGenerator;
    }
    
    public void parentQueryGenerator(QueryGenerator g) {
        this.fParentQueryGenerator = g;
    }
     
    public FeaturePath parentCorrelation() {
        return this.fParentCorrelation;
    }
    
    public FeaturePath correlation() {
        return this.fCorrelation;
    }
    
    public void correlation(FeaturePath aPath) {
        this.fCorrelation = aPath;
    }
    
    public void parentCorrelation(FeaturePath aPath) {
        this.fParentCorrelation = aPath;
    }
    
    /**
     * This changes the AST query itself by appending the literal 1 to its select list, as an
     * EXISTS-style subquery needs no real column.
     */
    public void setForExists() {
        
        
        query()
            .select(QueryastFactory.eINSTANCE.createNumericLiteral(Integer.valueOf(1)));
        
    }
    
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {

        b.append("select ");
          
        if (query().isDistinct()) 
            b.append("distinct ");
        
        // The used-alias record is cleared before the projection and again before the from clause,
        // so the from clause starts clean after the projection has run.
        resetAliasesUsed();
        createProjectionClause(b);
        setToInnerJoins();
        resetAliasesUsed();
        fromClause().toSqlOn(b);
        
        whereClause().toSqlOn(b);
        
    }
    
    private void createProjectionClause(JazzStringBuilder b)
            throws InternalRepositoryException {

        // An empty select list is first filled with the constant, so the size check below then
        // sees exactly one item.
        if (query().getSelectList().isEmpty())
            setForExists();
        
        // A subquery here may yield only one column, so two or more selected items throw.
        if (query().getSelectList().size() > 1)
            throw new IllegalStateException("too many items in suquery select clause");
        
        createDataProjectionClause(b);
    }
    
    private void setToInnerJoins() throws InternalRepositoryException {

        // Every join step in the shared join list is changed in place, so later users of
        // tableJoins() also see inner joins.
        for (Iterator it = tableJoins().joins().iterator(); it.hasNext(); ) {
            ((IJoinStep)it.next()).setToInnerJoin();
        }
    }
      
    protected FromClauseGenerator fromClause() throws InternalRepositoryException {
        // A new from-clause generator is made on each call. It shares this generator's join list
        // and arg position map rather than copying them.
        FromClauseGenerator f = new FromClauseGenerator(this.cmpms, this.mappingService);
        f.tableJoins(tableJoins());
        f.readAccessControl(false);
        f.argPositionMap(argPositionMap());
        f.query(query());
        return f;
    }
    
    
    protected WhereClauseGenerator whereClause() throws InternalRepositoryException {
        
        WhereClauseGenerator w = new WhereClauseGenerator(this.cmpms, this.mappingService);
        w.query(query());
        w.tableJoins(tableJoins());
        w.argPositionMap(argPositionMap());
        w.readAccessControl(false);
        // The parent and child paths given here are what correlate the subquery rows to the outer
        // query. If they are left unset, null is passed.
        w.joinCondition(parentCorrelation(), correlation());
        w.parentQueryGenerator(parentQueryGenerator());
        return w;
    }

}
