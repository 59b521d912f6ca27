/*
 * Builds one link in a chain of SQL joins for query generation: each step names a table, a path
 * and an alias, and holds a JoinRelation that pairs source columns with target columns by
 * position. Each public constructor fills these in and adds the new step to the previous step's
 * next() list, so the chain can be walked in both directions. equiJoinOn writes the join
 * condition, with the previous step's alias on the left side and this step's alias on the right.
 * The include flag starts true and the inner-join flag starts false; this class has no method that
 * changes either one back.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/* A join from a previous join step to a related table. */
public class JoinStep extends AbstractJoinStep implements IJoinStep {

    /**
     * Step whose alias forms the left side of this step's join condition; equiJoinOn and
     * equiJoinForSubselectOn need it to be set.
     */
    public IJoinStep fPreviousJoinStep;
    /**
     * Starts true, and doNotInclude is the only method here that changes it.
     */
    private boolean fInclude = true;
    private JoinRelation fRelation;

    /**
     * False means the step is treated as an outer join until setToInnerJoin is called.
     */
    private boolean fInnerJoin=false;
    
    static final String SINGLE_VALUED_HELPER_MSG = Messages.getServerString("JoinStep.SingleValuedHelpers"); //$NON-NLS-1$
    static final String JOIN_BUILT_IN_TYPE_MSG = Messages.getServerString("JoinStep.BuiltInTypes"); //$NON-NLS-1$
    
    /**
     * Keeps two parallel lists of Column, source side and target side, where index k of one is
     * joined to index k of the other; both equiJoinOn overloads depend on this pairing.
     */
    static class JoinRelation {

        private List fColumns = new ArrayList();
        private List fTargetColumns = new ArrayList();

        public JoinRelation(Relationship relationship) {
            // Parent columns of the relationship become the source side and child columns the
            // target side.
            this(relationship.getParentColumns(), relationship.getChildColumns());
        }
    	public JoinRelation(List parent, List child) {
    		super();
      Iterator i = parent.iterator();
            while (i.hasNext()) {
                addColumn(i.next());
            }
            i = child.iterator();
            while (i.hasNext()) {
                addTargetColumn(i.next());
            }
		}

        public JoinRelation(Column col, Column target) {
            super();
            addColumn(col);
            addTargetColumn(target);
        }

        public JoinRelation(ColumnMap col, ColumnMap target) {
            super();
            addColumn(col.getColumn());
            addTargetColumn(target.getColumn());
        }

        /**
         * Unwraps a ColumnMap to its Column, so the lists hold only Column; any other type fails
         * with ClassCastException.
         */
        public void addColumn(Object o) {
            Column c;
            if (o instanceof ColumnMap) {
                c = ((ColumnMap)o).getColumn(); 
            } else {
                c = (Column)o;
            }
            columns().add(c);
        }

        public void addTargetColumn(Object o) {
            Column c;
            if (o instanceof ColumnMap) {
                c = ((ColumnMap)o).getColumn(); 
            } else {
                c = (Column)o;
            }
            targetColumns().add(c);
        }

        public List columns() {
            return fColumns;
        }

        public List targetColumns() {
            return fTargetColumns;
        }

        /**
         * Replaces the whole list, so the caller must keep it the same length and order as the
         * target list.
         */
        public void columns(List c) {
            fColumns = c;
        }

        public void targetColumns(List c) {
            fTargetColumns = c;
        }

        /**
         * Uses the table of the first target column, so an empty target list throws
         * IndexOutOfBoundsException.
         */
        public Table targetTable() {
            return ((Column)targetColumns().get(0)).getTable();
        }

        /**
         * For pairs (a,x) and (b,y) with aliases p and t this writes p.a EQUALS t.x AND p.b EQUALS
         * t.y, with AND only between pairs. The loop runs over the source list, so an empty
         * relation writes nothing, and a shorter target list makes j.next() throw
         * NoSuchElementException.
         */
        public void equiJoinOn(StringBuffer b, String alias, String targetAlias) {
            Iterator i = columns().iterator();
            Iterator j = targetColumns().iterator();
            while (i.hasNext()) {
                b
                .append(alias)
                .append(".") //$NON-NLS-1$
                .append(((Column)i.next()).getDbName())
                .append(ISqlGenerator.EQUALS)
                .append(targetAlias)
                .append(".") //$NON-NLS-1$
                .append(((Column)j.next()).getDbName());
                if (i.hasNext()) {
                    b.append(ISqlGenerator.AND);
                }
            }
        }

        /**
         * Same as the alias form, but each right-hand side is taken as written from element, in
         * source-column order.
         */
        public void equiJoinOn(StringBuffer b, String alias, List<String> element) {
            Iterator i = columns().iterator();
            Iterator<String> j = element.iterator();
            while (i.hasNext()) {
                b
                .append(alias)
                .append(".") //$NON-NLS-1$
                .append(((Column)i.next()).getDbName())
                .append(ISqlGenerator.EQUALS)
                .append(j.next());
                if (i.hasNext()) {
                    b.append(ISqlGenerator.AND);
                }
            }
        }
    }
    
    /**
     * Joins the child table of a multivalued feature back to the previous step through the
     * feature's owning relationship.
     */
    public JoinStep(IMappingService mappingService, MultivaluedFeatureMap m, IJoinStep prev, String aPath, String anAlias) throws InternalRepositoryException {
        this(mappingService);
        // create join of child features to the parent table
        table(m.getChildTableMap().getTable());
        previous(prev);
        prev.next().add(this);
        path(aPath);
        alias(anAlias);
        relation(new JoinRelation(m.getOwningRelationship()));
    }

    protected JoinStep(IMappingService mappingService) {
        super(mappingService);
    }

    /**
     * Rejects helper references and built-in literal kinds before any lookup. It then finds the
     * target table from the item EClass of the reference type and joins the reference's item-id
     * column to that table's item-id column.
     */
    public JoinStep(IMappingService mappingService, SingleValuedFeatureMap m, AbstractORMap targetMap, IJoinStep prev, String aPath, String anAlias) throws InternalRepositoryException {
        this(mappingService);  
        if (m.isHelperRef()) {
            throw new IllegalArgumentException(SINGLE_VALUED_HELPER_MSG);
        }
        if (m.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) {
            throw new IllegalArgumentException(JOIN_BUILT_IN_TYPE_MSG);            
        }

        EClass targetClass = ItemUtil.getItemEClass(m.getEReferenceType());
        ItemTableMap tableMap = mappingService.getTableMapForEClass(targetClass);
        table(tableMap.getTable());
        Column refId = m.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        Column joinId = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        relation(new JoinRelation(refId, joinId));
        previous(prev);
        prev.next().add(this);
        path(aPath);
        alias(anAlias);
    }
    /**
     * Same as the constructor above, except the target table comes from aCast and the built-in
     * literal check is not made.
     */
    public JoinStep(IMappingService mappingService, SingleValuedFeatureMap m, AbstractORMap targetMap, IJoinStep prev, String aPath, String anAlias, EClass aCast) throws InternalRepositoryException {
        this(mappingService);  
        if (m.isHelperRef()) {
            throw new IllegalArgumentException(SINGLE_VALUED_HELPER_MSG);
        }
        EClass targetClass = aCast;
        ItemTableMap tableMap = mappingService.getTableMapForEClass(targetClass);
        table(tableMap.getTable());
        Column refId = m.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        Column joinId = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        relation(new JoinRelation(refId, joinId));
        previous(prev);
        prev.next().add(this);
        path(aPath);
        alias(anAlias);
    }

    public IJoinStep previous() {
        return fPreviousJoinStep;
    }

    public void previous(IJoinStep t) {
        fPreviousJoinStep = t;
    }

    public List columns() {
        return relation().columns();
    }

    public List targetColumns() {
        return relation().targetColumns();
    }

    protected JoinRelation relation() {
        return fRelation;
    }

    protected void relation(JoinRelation r) {
        fRelation = r;
    }

    public Table targetTable() {
        return relation().targetTable();
    }

    /**
     * Requires previous() to be set, because its alias gives the left side of each equality.
     */
    public void equiJoinOn(StringBuffer b) {
        relation().equiJoinOn(b, previous().alias(), alias());
    }

    @Override
    public String toString() {
        // getSimpleName makes a subclass show its own class name, and the join condition is
        // appended after path and alias.
        StringBuffer b = new StringBuffer();
        b
        .append(getClass().getSimpleName())
        .append("(") //$NON-NLS-1$
        .append(path())
        .append(ISqlGenerator.COMMA_SPACE)
        .append(alias())
        .append(ISqlGenerator.SPACE)
        .append(ISqlGenerator.HYPHEN)
        .append(ISqlGenerator.SPACE);
        equiJoinOn(b);
        b.append(")"); //$NON-NLS-1$
        return b.toString();
    }

    @Override
    public void doNotInclude() {
        this.fInclude = false;
    }

    @Override
    public boolean isIncluded() {
        return fInclude;
    }

    @Override
    public boolean isRoot() {
        // A JoinStep always follows another step, so it is never the root.
        return false;
    }
    
    public void equiJoinForSubselectOn(StringBuffer b) {
        // Joins the previous step to the subselect alias instead of this step's own alias, so the
        // condition can refer to a subselect that stands in for this table.
        relation().equiJoinOn(b, previous().alias(), ISqlGenerator.SUBSELECT_ALIAS1);
    }

    /**
     * Support
     * for inner joins
     */
    @Override
    public boolean isInnerJoin(){
    	// Reports whether setToInnerJoin has been called on this step.
    	return(fInnerJoin);
    }
    @Override
    public void setToInnerJoin(){
    	this.fInnerJoin=true;
    }

}
