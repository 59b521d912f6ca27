package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

/**
 * A class for a DD concatenation definition. It is based on standard Apache Ant
 * data type (slightly adapted).
 */
public class Concatenation extends DataType {

    // A constant representing a zero length String
    private static final String ZERO_LENGTH_STRING = "";

    // Initial capacity of the allocation list
    private static final int DEFAULT_ARRAY_SIZE = 5;

    // Default values for attributes.
    private String fName = ZERO_LENGTH_STRING;
    private String fCondition = "";
    /**
     * Allocations keep the order in which they were added. The reference is final, but the
     * contents change through addAllocation.
     */
    private final ArrayList<Allocation> allocations;

    /**
     * Default constructor.
     */
    public Concatenation() {
        super();
        this.allocations = new ArrayList<Allocation>(DEFAULT_ARRAY_SIZE);
    }

    /**
     * @return the DD name
     */
    public String getName() {
        return fName;
    }

    /**
     * Sets the DD name
     * 
     * @param name
     *            DD name
     */
    public void setName(final String name) {
        fName = name;
    }

    /**
     * Adds an allocation to this DD concatenation.
     * 
     * @param allocation
     *            an allocation to be added.
     */
    public void addAllocation(final Allocation allocation) {
        allocations.add(allocation);
    }

    /**
     * @return the list of allocations in this DD concatenation.
     */
    public List<Allocation> getAllocations() {
        // Returns the live list, not a copy, so a caller's changes alter this concatenation.
        return allocations;
    }

    public String getCondition() {
        return fCondition;
    }

    public void setCondition(String condition) {
        this.fCondition = condition;
    }

}
