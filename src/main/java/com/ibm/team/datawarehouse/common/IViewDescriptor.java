package com.ibm.team.datawarehouse.common;

/**
 * Interface representing the descriptor for a table based on a SQL select.
 * <p>
 * View table descriptors allow to define field descriptors for elements based on a SQL select. The
 * select statement must only contain &quot;well-known fields&quot;, i.e. fields that are identical
 * named to fields defined by a field descriptor.
 * <p>
 * Please note that this is NOT intended to provide access to any type of SQL views provided by a
 * database but provides views that are added to the local database at compile time of the data
 * warehouse contents. This interface is rather provided to create temporary views depending on
 * snapshots also instead of defining complex hierarchies of one view depending on another view.
 * Thus, this table type allows a data warehouse modeler to easily provide flattened tables instead
 * of navigating through a heavy join. In addition is provided as join field of a table.
 * 
 */
public interface IViewDescriptor extends ITableDescriptor {

    /**
     * Retrieves the SQL-Select statement to narrow the table previously defined by a snapshot.
     * 
     * @return SQL-Select statement
     */
    public String getSelect();

    /**
     * Sets the SQL-Select statement, used to narrow the table inside a defined snapshot.
     * 
     * @param value SQL-Select statement
     */
    public void setSelect(String value);

}
