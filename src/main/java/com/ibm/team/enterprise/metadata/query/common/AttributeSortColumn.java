/*
 * Adds a sort direction, ascending by default, to an AttributeColumn. Changing the direction of a
 * column that belongs to a SelectClause reports SORT_COLUMN_CHANGED to that clause's Statement.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.List;

public class AttributeSortColumn extends AttributeColumn {
    
    /**
     * ASCENDING carries true and DESCENDING carries false, read through isAscending.
     */
    public static enum Direction {
        ASCENDING (true),
        DESCENDING (false);
        
        private boolean ascending;
        
        Direction(boolean ascending){
            this.ascending = ascending;
        }
        
        public boolean isAscending() {
            return ascending;
        }
    }
    
    private Direction direction;
    
    /**
     * Only the given column's attribute is reused, and the direction starts as ASCENDING.
     */
    public AttributeSortColumn(AttributeColumn column) {
        super(column.getAttribute());
        this.direction = Direction.ASCENDING;
    }
    public AttributeSortColumn(AttributeColumn column, Direction direction) {
        super(column.getAttribute());
        this.direction = direction;
    }
    
    public AttributeSortColumn(IAttribute attribute) {
        super(attribute);
    	this.direction = Direction.ASCENDING;
    }
    
    public AttributeSortColumn(IAttribute attribute, Direction direction) {
        super(attribute);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;   
        // A detached column, whose select clause is null, just stores the new direction and raises
        // no event; SelectClause sets and clears this link on add and remove.
        if (getSelectClause()!=null){
            List<AttributeSortColumn> l = new ArrayList<AttributeSortColumn>(1);
            l.add(this);
            getSelectClause().getStatement().notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_CHANGED, l);
        }
    }
	
}
