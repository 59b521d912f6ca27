/*
 * Joins a multi-valued reference through an intermediate child table. The previous step joins that
 * table under joinAlias, and that table in turn joins the target table under alias. Two relations
 * hold the two conditions. relation, built from the feature map's owning relationship, links the
 * previous step to the intermediate table. joinTableRelation links the intermediate table's
 * item-id column to the target's item-id column. toSqlOn writes both joins in that order, and both
 * use the same inner or left outer choice.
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

/**
 * <p>Subclass of {@link JoinStep} that is used if an intermediate join table is required to do the join.</p>
 * 
 */
public class JoinStepWithJoinTable extends JoinStep {
    private Table joinTable;
    private JoinRelation joinTableRelation;
    private String joinAlias;

    /**
     * The joinTable parameter is the target's table map, not the intermediate table. It shadows
     * the field, so joinTable(...) below stores the child table while table(...) stores the
     * target's table. The local joinTableRelation likewise shadows the field and reaches it
     * through joinRelation(...).
     */
    public JoinStepWithJoinTable(IMappingService mappingService, MultivaluedFeatureMap m, TableMap  joinTable, IJoinStep prev, String aPath, String anAlias, String joinAlias, boolean isVersionTableJoin) {
    	
    	super(mappingService,anAlias,aPath);

        // prev must be non-null; the next line marks it as having a successor.
        previous(prev);

        //tell the previous join that you are not a leaf
        prev.setNotLeaf();

        ChildTableMap childTable = m.getChildTableMap();
        Column childId = childTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        Column joinId = joinTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
        JoinRelation joinTableRelation = new JoinRelation(childId, joinId);

        //the child table is the intermediate join table
        joinTable(childTable.getTable());      
        joinRelation(joinTableRelation); 

        //now construct relation
        table(joinTable.getTable());
        // The target's version table is recorded only for a version-table join.
        if ( isVersionTableJoin ) {
            versionTable(joinTable.getVersionTable());
        }
        
        relation(new JoinRelation(m.getOwningRelationship()));

        joinAlias( joinAlias );
    }
    
    //=====================================================================
    // Getters and setters
    //=====================================================================
    
    public Table joinTable() { return joinTable; }
    
    public void joinTable(Table t) { joinTable = t; }
    
    private void joinRelation(JoinRelation r) { joinTableRelation = r; }
    
    public String joinAlias() { return joinAlias; }

    public void joinAlias(String a) { joinAlias = a; }
    
    //=====================================================================
    // Methods to generate SQL fragments
    //=====================================================================

    @Override
    public void equiJoinOn(JazzStringBuilder b) {
        // Condition between the intermediate table (joinAlias) and the target (alias), used by the
        // second join in toSqlOn.
        joinTableRelation.equiJoinOn(b, joinAlias, alias());
    }

    public void hiddenTableEquiJoinOn(JazzStringBuilder b) {
        hiddenTableEquiJoinOn(b, joinAlias);
    }

    /**
     * Condition between the previous step and the intermediate table; this overload lets a caller
     * use another alias in place of joinAlias.
     */
    public void hiddenTableEquiJoinOn(JazzStringBuilder b, String joinAliasString) {
        relation().equiJoinOn(b, previous().alias(), joinAliasString);
    }

    public List joinColumns() {
        return joinTableRelation.columns();
    }

	protected void joinCollectionTableOn(FromClauseGenerator callback, JazzStringBuilder b) throws InternalRepositoryException {
		joinTableOn(joinTable(), callback, b);
	}
	
    public String toString() {
        JazzStringBuilder b = new JazzStringBuilder();
        
        b.append(this.getClass().getSimpleName())
         .openParen()
         .append(path())
         .commaSpace()
         .append(alias())
         .space()
         .append(HYPHEN)
         .space();
         
        equiJoinOn(b);	
        
        b.append(AND);
        
        hiddenTableEquiJoinOn(b); 
        
        b.closeParen();
        
        return b.toString();
    }

    /**
     * In a subselect the intermediate table is x1 and the target is x2, giving "<previous to x1>
     * and <x1 to x2>".
     */
    public void equiJoinForSubselectOn(JazzStringBuilder b) {
        relation().equiJoinOn(b, previous().alias(), SUBSELECT_ALIAS1);
        b.append(AND);
        joinTableRelation.equiJoinOn(b, SUBSELECT_ALIAS1, SUBSELECT_ALIAS2);
    }
    
    /**
     * Same first half, but the second half compares x1 with the given element list in place of the
     * x2 alias.
     */
    public void equiJoinForSubselectInIsMemberOn(JazzStringBuilder b, List<String> element) {
        relation().equiJoinOn(b, previous().alias(), SUBSELECT_ALIAS1);
        b.append(AND);
        joinTableRelation.equiJoinOn(b, SUBSELECT_ALIAS1, element);
    }
    
    //joins the intermediate join table first, then the target table
	public void toSqlOn(FromClauseGenerator callback, TableJoins tableJoins, JazzStringBuilder b) throws InternalRepositoryException {
        if (!isIncluded())
            return;
        if ( isInnerJoin() )
            b.append(INNER_JOIN);
        else
            b.append(LOJ);
        // First join: the intermediate table under joinAlias, on its condition with the previous
        // step's alias.
        joinCollectionTableOn(callback, b);
        b.space().append(joinAlias()).append(ON).openParen();
        
        hiddenTableEquiJoinOn(b);
        
        b.closeParen();
        
        if ( isInnerJoin() )
            b.append(INNER_JOIN);
        else
            b.append(LOJ);
        
        // Second join: the target table under alias. Its condition refers to joinAlias, so the
        // intermediate join must come first in the text.
        joinTableOn(callback, false,b); 

        //t1 on 
        b.space().append(alias()).append(ON).openParen();
        
        //condition
        equiJoinOn(b);
        b.closeParen();
    }
}
