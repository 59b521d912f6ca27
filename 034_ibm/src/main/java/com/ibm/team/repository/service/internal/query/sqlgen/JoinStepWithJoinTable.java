/*
 * Builds a join step through a multivalued feature, passing through an intermediate child table on
 * the way to the target item table. Two relations are kept: the inherited relation links the
 * previous step to the child table through the feature's owning relationship, and
 * joinTableRelation links the child table's item id column to the target's item id column. toSqlOn
 * writes two joins in a row, first the child table under joinAlias, then the target under alias.
 * The subselect variants use the fixed aliases x1 and x2, or literal values, for those two tables.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

public class JoinStepWithJoinTable extends JoinStep
{
    /**
     * Holds the intermediate child table, not the target table, even though the constructor
     * parameter with the same name is the target's map.
     */
    private Table joinTable;
    /**
     * Pairs the child table's item id column with the target table's item id column.
     */
    private JoinRelation joinTableRelation;

    /**
     * Alias of the intermediate child table; the right side of the first join and the left side of
     * the second.
     */
    private String joinAlias;

    /**
     * The joinTable parameter is the target's table map and becomes table(), while m's child table
     * goes into the joinTable field.
     */
    public JoinStepWithJoinTable(IMappingService mappingService, MultivaluedFeatureMap m, TableMap joinTable,
            IJoinStep prev, String aPath, String anAlias, String joinAlias)
    {
    	super(mappingService, anAlias, aPath);
        previous(prev);
        prev.setNotLeaf();
        ChildTableMap childTable = m.getChildTableMap();
        Column childId = childTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        Column joinId = joinTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        joinTable(childTable.getTable());
        joinRelation(new JoinRelation(childId, joinId));
        table(joinTable.getTable());
        relation(new JoinRelation(m.getOwningRelationship()));
        joinAlias(joinAlias);
    }

    public Table joinTable()
    {
        return joinTable;
    }

    public void joinTable(Table t)
    {
        this.joinTable = t;
    }

    private void joinRelation(JoinRelation r)
    {
        this.joinTableRelation = r;
    }

    public String joinAlias()
    {
        return joinAlias;
    }

    public void joinAlias(String a)
    {
        joinAlias = a;
    }

    /**
     * Unlike the inherited method, this links the child table alias to this step's alias, not the
     * previous step to this step.
     */
    @Override
    public void equiJoinOn(JazzStringBuilder b) {
        joinTableRelation.equiJoinOn(b, joinAlias, alias());
    }

    public void hiddenTableEquiJoinOn(JazzStringBuilder b)
    {
        hiddenTableEquiJoinOn(b, joinAlias);
    }

    /**
     * Uses the owning relationship with the previous step's alias on the left and the given alias
     * for the child table on the right.
     */
    public void hiddenTableEquiJoinOn(JazzStringBuilder b, String joinAliasString)
    {
        relation().equiJoinOn(b, previous().alias(), joinAliasString);
    }

    public List joinColumns() {
        return joinTableRelation.columns();
    }

    protected void joinCollectionTableOn(FromClauseGenerator callback, JazzStringBuilder b) throws InternalRepositoryException {
        joinTableOn(joinTable(), callback, b);
    }

    @Override
    public String toString()
    {
        JazzStringBuilder b = new JazzStringBuilder();
        b.append(getClass().getSimpleName()).openParen()
                .append(path()).commaSpace().append(alias()).space().append("-").space();

        equiJoinOn(b);
        b.append(" and ");
        hiddenTableEquiJoinOn(b);
        b.closeParen();
        return b.toString();
    }
    
    /**
     * Example: for single-column relations it writes "prev.<owner col> = x1.<child col> and
     * x1.<child item id> = x2.<target item id>".
     */
    @Override
    public void equiJoinForSubselectOn(JazzStringBuilder b)
    {
        this.relation().equiJoinOn(b, previous().alias(), "x1");
        b.append(" and ");
        this.joinTableRelation.equiJoinOn(b, "x1", "x2");
    }
    
    /**
     * Element entries are written verbatim as right-hand sides against x1; element needs at least
     * as many entries as joinTableRelation has columns, or the iterator throws
     * NoSuchElementException.
     */
    public void equiJoinForSubselectInIsMemberOn(JazzStringBuilder b, List<String> element)
    {
        this.relation().equiJoinOn(b, previous().alias(), "x1");
        b.append(" and ");
        this.joinTableRelation.equiJoinOn(b, "x1", element);
    }
    
    /**
     * Both joins share the inner or outer choice, and the child join must come first because the
     * second on condition refers to joinAlias.
     */
    @Override
    public void toSqlOn(FromClauseGenerator callback, TableJoins tableJoins, JazzStringBuilder b) throws InternalRepositoryException {
        if (!isIncluded())
        {
            return;
        }
        if (isInnerJoin()) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }
        // Writes the child table through the inherited joinTableOn, using the joinTable field.
        joinCollectionTableOn(callback, b);
        b.space().append(joinAlias()).append(" on ").openParen();
        hiddenTableEquiJoinOn(b);
        b.closeParen();
        if (isInnerJoin()) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }
        joinTableOn(callback, false, b);
        b.space().append(alias()).append(" on ").openParen();
        equiJoinOn(b);
        b.closeParen();
    }

}
