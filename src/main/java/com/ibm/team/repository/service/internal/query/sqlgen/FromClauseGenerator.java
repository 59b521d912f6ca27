/*
 * Writes the SQL from clause by walking the join steps of the TableJoins in their stored order and
 * dispatching on each step's type. A root step writes its table and alias, a step with a join
 * table writes two joins (first to the join table, then to the target table), and any other step
 * writes a single join. Steps that are not included write nothing. When a step carries
 * discriminators, its table reference becomes an inline subquery that filters on the
 * discriminator, except for the root when the where clause already holds that filter.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;

import java.util.Iterator;

public class FromClauseGenerator extends AbstractSqlGenerator {

    public FromClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery q, TableJoins joins) {
        super(cmpms, mappingService, q, joins);
    }

    @Override
    public void toSqlOn(StringBuffer b) throws InternalRepositoryException {
        b.append(" from ");
        
        Iterator it = tableJoins().joins().iterator(); 
        
        while(it.hasNext()) {
            // Any step that is neither a root nor a join-table step is cast to JoinStep, so other
            // step types would fail here with a ClassCastException.
            IJoinStep each = (IJoinStep) it.next();
            
            if (each instanceof RootJoinStep) {
                addRoot((RootJoinStep) each, b);
            } else if (each instanceof JoinStepWithJoinTable) {
                addHiddenTableJoin((JoinStepWithJoinTable) each, b);
            } else {
                addSimpleJoin((JoinStep) each, b);
            }
        }        
    }

    /*** 
     * Local methods.
     */
 
    private void addInLineTableExpressionForDiscriminator(IJoinStep aStep, StringBuffer b) 
            throws InternalRepositoryException {
        // Produces for example "(select * from SCHEMA.TBL d where d.DISC = 5)"; the inner alias
        // comes from the discriminators, while the caller appends the step's own alias after the
        // closing parenthesis.
        b
          .append("(")                                  //$NON-NLS-1$
          .append("select ")                            //$NON-NLS-1$
          .append("*")                                  //$NON-NLS-1$
          .append(" from ")                             //$NON-NLS-1$
          .append(toQualifiedName(aStep.table()))
          .append(" ")
          .append(aStep.discriminators().alias())
          .append(" where ");                           //$NON-NLS-1$
        aStep.discriminators().addDiscriminator(b);
        b.append(")");                                  //$NON-NLS-1$
    }
    
    private void addSimpleJoin(JoinStep aStep, StringBuffer b) throws InternalRepositoryException {
        
        // Excluded steps add no join text at all, so the clause holds only the included steps.
        if (!aStep.isIncluded()) {
            return;
        }
        
        // The join kind comes from the step, so a left outer join keeps rows of earlier tables
        // that have no match.
        if (aStep.isInnerJoin()) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }

        // A step with discriminators joins against the filtered subquery rather than the whole
        // table.
        if (aStep.discriminators() != null) {
            addInLineTableExpressionForDiscriminator(aStep, b);
        } else {
            b.append(toQualifiedName(aStep.table()));
        }

        b
          .append(" ")
          .append(aStep.alias())
          .append(" on ");

        b
          .append(  "(");
        // The step writes its own join condition, wrapped here in parentheses.
        aStep.equiJoinOn(b);
        b
          .append(")");
    }

    private void addHiddenTableJoin(JoinStepWithJoinTable aStep, StringBuffer b) 
            throws InternalRepositoryException {

        if (!aStep.isIncluded()) {
            return;
        }

        if (aStep.isInnerJoin()) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }

        // The join table is joined first under its own alias, so the condition written by
        // hiddenTableEquiJoinOn can refer to it before the target table is joined.
        b
          .append(toQualifiedName(aStep.joinTable()))
          .append(" ")
          .append(aStep.joinAlias())
          .append(" on ");

        b
          .append(  "(");
        aStep.hiddenTableEquiJoinOn(b);
        b
          .append(")");

        // The second join reuses the same inner or outer choice as the first, linking the target
        // table through the join table.
        if (aStep.isInnerJoin()) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }

        if (aStep.discriminators() != null) {
            addInLineTableExpressionForDiscriminator(aStep, b);
        } else {
            b.append(toQualifiedName(aStep.table()));
        }

        b
          .append(" ")
          .append(aStep.alias())
          .append(" on ");

        b
          .append(  "(");
        aStep.equiJoinOn(b);
        b
          .append(")");
    }    

    private void addRoot(RootJoinStep aRoot, StringBuffer b) throws InternalRepositoryException {
        // When the where clause already carries the discriminator, the root uses the plain table
        // so the filter is not written twice.
        if ((aRoot.discriminators() != null) && (!tableJoins().hasDiscriminatorInWhereClause())) {
            addInLineTableExpressionForDiscriminator(aRoot, b);
        } else {
            b.append(toQualifiedName(aRoot.table()));
        }
        b
          .append(" ")
          .append(aRoot.alias());
    }
}
