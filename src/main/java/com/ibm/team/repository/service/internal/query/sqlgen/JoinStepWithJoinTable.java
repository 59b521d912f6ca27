package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

/**
 * A subclass of IJoinStep that represents a join to a relation that is stored in a join table.
 */
public class JoinStepWithJoinTable extends JoinStep
{
  /**
   * The table that stores the relation that this join step represents.
   */
  private Table fJoinTable;
  /**
   * The join relation for the join table.
   */
  private JoinStep.JoinRelation fJoinTableRelation;
  /**
   * The alias for the join table "instance" in this join step.
   */
  private String fJoinAlias;
  
  /**
   * Constructor
   * @param mappingService the mapping service
   * @param multivaluedMap multivalued map that will be used to construct this JoinStep
   * @param innerMap the table map of the joined table
   * @param prev the previous step in the Join step tree
   * @param aPath the path string that this JoinStep represents, for debugging
   * @param anAlias The alias name in this step, used during SQL statement generation.
   * @param anotherAlias the alias of the join table in this step
   * @throws InternalRepositoryException 
   */
  public JoinStepWithJoinTable( IMappingService mappingService, MultivaluedFeatureMap multivaluedMap, TableMap innerMap, IJoinStep prev, String aPath, String anAlias, String anotherAlias ) throws InternalRepositoryException
  {
    super(mappingService);
    previous( prev );
    // Registers this step as a child of prev, so prev must not be null. The relation from prev to
    // this step is later read back through previous().
    prev.next().add( this );
    
    path( aPath );
    alias( anAlias );
    ChildTableMap childTableMap = multivaluedMap.getChildTableMap();
    // The item id column of the child table that holds the multivalued relation.
    Column col = childTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
    // The item id column of the joined (inner) table. It is the right-hand side of the join table
    // relation.
    Column yiggey = innerMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
    
    // The child table holds the relation; it is joined to the inner table on the item ids
    joinTable( childTableMap.getTable() );
    // The join table relation links the child table's item id to the inner table's item id. Both
    // equiJoin methods put the join table alias on the left of this relation.
    joinRelation( new JoinRelation(col, yiggey) );
    table( innerMap.getTable() );
    // The step relation comes from the owning relationship. It links the previous step's alias to
    // the join table, not to the inner table.
    relation( new JoinRelation( multivaluedMap.getOwningRelationship() ) );
    
    joinAlias( anotherAlias ); 
  }
    
  /**
   * Get the join table used in this join step.
   * @return Returns the join table.
   */
  public Table joinTable()
  {
    return fJoinTable;
  }
  /**
   * Set the join table for this join step.
   * @param table The join table.
   */
  public void joinTable( Table table )
  {
    fJoinTable = table;
  }
  /**
   * Set the join table relation for this join step.
   * @param relation The join table relation.
   */
  private void joinRelation( JoinRelation relation )
  {
    fJoinTableRelation = relation;
  }
  /**
   * Get the join table relation for this join step.
   * @return Returns the join table relation.
   */
  private JoinStep.JoinRelation joinRelation()
  {
    return fJoinTableRelation;
  }
  /**
   * Get the join alias for the join table for this step.
   * @return Returns join table alias.
   */
  public String joinAlias()
  {
    return fJoinAlias;
  }
  public void joinAlias( String a )
  {
    fJoinAlias = a;
  }
  /**
   * Appends the equijoin used in the on clause to the buffer.
   */
  public void equiJoinOn( StringBuffer buffer )
  {
    // Join table alias first, then this step's alias, matching the column order given to the join
    // relation.
    joinRelation().equiJoinOn( buffer, joinAlias(), alias() );
  }
  /**
   * Appends the hidden table equijoin as a where term, used for table elimination.
   */
  public void hiddenTableEquiJoinOn( StringBuffer buffer )
  {
    hiddenTableEquiJoinOn(buffer, joinAlias());
  }
  /**
   * Appends the hidden table equijoin as a term in a subselect used for table elimination.
   * @param buffer the buffer to append to
   * @param aSubselectAlias the alias of the joined table in the subselect
   */
  public void hiddenTableEquiJoinOn( StringBuffer buffer, String aSubselectAlias )
  {
    // Needs previous() to be set, which the constructor always does.
    relation().equiJoinOn( buffer, previous().alias(), aSubselectAlias );
  }
  /**
   * Return the list of columns from the join relation.
   * @return Returns the list of columns from the join relation.
   */
  public List joinColumns()
  {
    return joinRelation().columns();
  }
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getSimpleName()).append("(").append( path() ).append(", ").append( alias() ).append(" ").append( "-" ).append(" ");
    equiJoinOn(buffer); buffer.append(" and "); hiddenTableEquiJoinOn(buffer);
    buffer.append(")");
    return buffer.toString();
  }
  public void equiJoinForSubselectOn( StringBuffer buffer )
  {
    // The subselect must alias the join table as "x1" and the joined table as "x2". These names
    // are fixed here.
    relation().equiJoinOn( buffer, previous().alias(), "x1" );
    buffer.append(" and ");
    joinRelation().equiJoinOn(buffer, "x1", "x2" );
  }
  public void equiJoinForSubselectInIsMemberOn( StringBuffer buffer, List<String> element )
  {
    relation().equiJoinOn( buffer, previous().alias(), "x1" );
    buffer.append(" and ");
    // The join table columns are compared against the supplied element values instead of a second
    // alias.
    joinRelation().equiJoinOn(buffer, "x1", element );
  }
}
