package team.ant.task;

import org.apache.tools.ant.Task;

/**
 * This base class holds the name and non-impacting attributes. The name starts as an empty string
 * rather than null.
 */
public abstract class AbstractSystemDefinitionTask extends Task {
	
	/**
	 * A constant representing the empty string
	 */
	private static final String ZERO_LENGTH_STRING   = ""; //$NON-NLS-1$

	/**
	 * The name of the system definition
	 */
	private String fName				  = ZERO_LENGTH_STRING;

	/**
	 * Whether the system definition is non-impacting.
	 */
	private boolean fNonImpacting;

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		this.fName = name;
	}

	public boolean isNonImpacting() {
		return fNonImpacting;
	}

	public void setNonImpacting(boolean nonImpacting) {
		this.fNonImpacting = nonImpacting;
	}	
}
