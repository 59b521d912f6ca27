package com.ibm.team.datawarehouse.common;

/**
 * Interface representing the descriptor for a field or column of a table.
 * <p>
 * A field is functional bounded to its enclosing table description.
 * 
 * @see ITableDescriptor#getFieldDescriptors()
 */
public interface IFieldDescriptor extends INamedDescriptor {

    /**
     * Retrieves the kind of data represented by the field.
     * <p>
     * This kind is used in the data warehouse to determine the kind of value to access (e.g.
     * insert, refresh, ...) access methods.
     * 
     * @return kind of data represented by the field
     */
    public FieldKind getFieldKind();

    /**
     * Sets the kind of data represented by the field.
     * 
     * @param value the new kind of data
     */
    public void setFieldKind(FieldKind value);

    /**
     * Retrieves the data warehouse specific description of the field kind.
     * <p>
     * This allows data warehouse providers to specify a database kind as an enhanced data kind. For
     * instance, this allows a data warehouse to define time stamp as number and also CLOB or BLOB
     * database types. This method allows to define an string that contains the SQL type description
     * in case if the DataWarehouse modeler knows better.
     * 
     * @return data warehouse specific description of field kind
     */
    public String getFieldDbKind();

    /**
     * Sets the data warehouse specific description of the field kind.
     * 
     * 
     * @param value the new data warehouse specific description of the field kind
     * @see #getFieldDbKind()
     */
    public void setFieldDbKind(String value);

    /**
     * Retrieves the size information of the field in bytes.
     * <p>
     * This size information is defined for string kind fields only and allows to define the size of
     * string fields. This can be used by warehouse modelers to define the size depending on the
     * expected value. Typically, size is associated with external fields which originate from some
     * user input. In case that not set or 0 value is set, than the warehouse depending on its
     * configuration will choose the database specific size value.
     * 
     * @return descriptor size information in bytes
     */
    public long getSize();

    /**
     * Sets the size information of the field in bytes.
     * 
     * @param value size information in bytes
     * @see #getSize()
     */
    public void setSize(long value);

    /**
     * Retrieves the special field flags.
     * 
     * @return the set of flags
     * @see FieldFlags
     */
    public int getFlags();

    /**
     * Sets the special field flags.
     * 
     * @param value the enhanced set of field flags
     * @see FieldFlags
     */
    public void setFlags(int value);

    /**
     * Retrieves the aggregation kind for a field to be used during queries.
     * <p>
     * The aggregation kind defines an addition function used by the warehouse to narrow or
     * summaries in accumulate multiple rows or columns into less columns or rows.
     * 
     * @return field aggregation kind
     * @see #setAggregationKind(AggregationKind)
     */
    public AggregationKind getAggregationKind();

    /**
     * Sets the aggregation kind for a field to be used during queries.
     * 
     * @param value new field aggregation kind
     */
    public void setAggregationKind(AggregationKind value);

    /**
     * Retrieves the qualified database name of the descriptor.
     * <p>
     * The qualified name is internally used to execute queries on mandatory query rules for
     * contribution sets.
     * 
     * @return <code>String</code> containing the qualified database name of the descriptor
     */
    public String getQualifiedName();

    /**
     * Retrieves the table descriptor being referenced by this field.
     * <p>
     * Reference fields, flagged using <code>FieldFlags.EXPAND</code> define that the result data
     * for this field contain references to other tables. In order to optimize queries they can be
     * expanded by specifying <code>FieldFlags.SELECT</code> for all referenced tables. This method
     * return the table which is referenced by this field.
     * 
     * @return <code>ITableDescriptor</code> referenced by this field
     */
    public ITableDescriptor getReference();

    /**
     * Defines the descriptor for the table being referenced by this field.
     * <p>
     * The table increases the selection capabilities of the warehouse by allowing to specify
     * subselect. In case of description of field reference, this table will be used to match entry
     * in the directly associated table also. The mechanism follows the field reference mechanism of
     * the directly associated fields. The matching field will be looked up in the referenced table
     * by its same name.
     * 
     * @param reference the new reference to this field
     * @see #getReference()
     */
    public void setReference(ITableDescriptor reference);

    /**
     * Defines the descriptor for the table being referenced by this field and a corresponding
     * reference field name.
     * <p>
     * The table increases the selection capabilities of the warehouse by allowing to specify
     * subselect. In case of description of field reference, this table will be used to match entry
     * in the directly associated table also. The mechanism follows the field reference mechanism of
     * the directly associated fields. The matching field will be looked up in the referenced table
     * by its same name.
     * 
     * @param reference the new reference to this field
     * @param refName reference field name to be matched
     * @see #getReference()
     */
    public void setReference(ITableDescriptor reference, String refName);


    /**
     * Defines the descriptor for the table being referenced by this field and a corresponding
     * reference field name.
     * <p>
     * The table increases the selection capabilities of the warehouse by allowing to specify
     * subselect. In case of description of field reference, this table will be used to match entry
     * in the directly associated table also. The mechanism follows the field reference mechanism of
     * the directly associated fields. The matching field will be looked up in the referenced table
     * by its same name.
     * 
     * @param reference the new reference to this field
     * @param refNames reference field names being comared
     * @see #getReference()
     */
    public void setReference(ITableDescriptor reference, String[] refNames);

    /**
     * Defines the descriptor for the table being referenced by this field and a corresponding
     * reference field name.
     * <p>
     * The table increases the selection capabilities of the warehouse by allowing to specify
     * subselect. In case of description of field reference, this table will be used to match entry
     * in the directly associated table also. The mechanism follows the field reference mechanism of
     * the directly associated fields. The matching field will be looked up in the referenced table
     * by its same name.
     * 
     * @param reference the new reference to this field
     * @param refNames reference field names being comared
     * @param type type attribute of enum type column
     * @see #getReference()
     */
    public void setReference(ITableDescriptor reference, String[] refNames, String type);

    /**
     * Retrieves the table descriptor this field is bound to.
     * 
     * @return containing table descriptor
     */
    public ITableDescriptor getTableDescriptor();

}
