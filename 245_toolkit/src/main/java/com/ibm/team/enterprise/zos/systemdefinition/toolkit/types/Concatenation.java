package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

/**
 * Represents a concatenation of Allocations.  A concatenation is an identified, ordered collection of Allocations.
 */
public class Concatenation extends DataType {

	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
    private static final int DEFAULT_ARRAY_SIZE = 5;

    private ArrayList<Allocation> allocations = new ArrayList<Allocation>(DEFAULT_ARRAY_SIZE);
    private String fName = ZERO_LENGTH_STRING;  // the name of the concatenation


	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return fName;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.fName = name;
	}

	/**
	 * Add an Allocation
	 * @param alloc
	 */
	public void addAllocation(Allocation alloc) {
		// Appends in call order without checking for null or duplicates, and getAllocations
		// reports that same order.
		allocations.add(alloc);
	}

	/**
	 * @return Returns the Allocations in order.
	 */
	public List<Allocation> getAllocations() {
		// Returns the backing list itself rather than a copy, so changes made by callers alter
		// this concatenation.
		return allocations;
	}    
}
