package com.ibm.team.datawarehouse.common;

/**
 * Root interface representing a descriptor for a warehouse data element.
 * <p>
 * All data warehouse descriptor objects have an identifying element. This element must be
 * accessible by the names described in this interface.
 * <p>
 * The name of the descriptor is typically exchanged by the data warehouse client and the warehouse
 * provider application to identify particular warehouse elements.
 * <p>
 * A provider application implementing a warehouse provider is responsible for the unique naming to
 * assure unambiguous identification of elements in the warehouse query.
 */
public interface INamedDescriptor {

    /**
     * Retrieves the database identifying name of the descriptor.
     * <p>
     * The DB identifying name is optional and can be used to allow different naming conventions for
     * different application layers. The implementation of the warehouse query uses this name
     * whenever possible. In case this is not set, the <code>getName()</code> method's return value
     * will be used instead.
     * 
     * @return <code>String</code> containing the identifying name of the descriptor
     */
    public String getDbName();

    /**
     * Sets the database identifying name of the descriptor.
     * 
     * @param value to be set representing the identifying name of the descriptor
     */
    public void setDbName(String value);

    /**
     * Retrieves the identifying name of the descriptor.
     * <p>
     * This name is used to refer to this particular descriptor in warehouse queries.
     * 
     * @return <code>String</code> containing the identifying name of the descriptor
     */
    public String getName();

    /**
     * Sets the identifying name of the descriptor.
     * <p>
     * Snapshot descriptors shall start with a letter or an '_' and contain only characters in the
     * range a-z, A-Z, 0-9, _. In particular, and viable dialect in a data warehouse framework shall
     * start with a letter (a-z or A-Z). This rule also applies for all internal names of
     * descriptor. The names of columns shall depend on the definition of the database used by the
     * data warehouse framework.
     * 
     * @param value the identifying name of the descriptor to be set
     */
    public void setName(String value);

    /**
     * Retrieves the qualified database name of a named element.
     * <p>
     * The qualified name is internally used to execute queries on mandatory query rules for
     * contribution sets. This method returns the qualified name if it was set using the
     * <code>setQualifiedDbName(String)</code> method. Otherwise it returns the DB alias name.
     * 
     * @return <code>String</code> containing the qualified database name for a named element
     */
    public String getQualifiedDbName();

    /**
     * Set the qualified database name for this named element.
     * <p>
     * The qualified name of a named element is internally used to execute queries on mandatory
     * query rules for contribution sets.
     * 
     * @param qualifiedDbName qualified name to set
     */
    public void setQualifiedDbName(String qualifiedDbName);

}
