package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

/**
 * @see IOptionDefinition
 */
public class AbstractOptionDefinition extends OptionKey implements IOptionDefinition {
	// sentinel telling the constructors to use the definition itself as its id
	protected static final IOptionKey USE_SELF_AS_ID = new IOptionKey() {

		public String getName() {
			return null;
		}

		public String getDelimiter() {
			return null;
		}

	};
	
	private final IOptionKey id;

	/**
	 * Create an optional definition in case the identifer and name differ
	 * @param id The identifier.
	 * @param name The name of the option (aka what is displayed to the user in help)
	 * @throws IllegalArgumentException
	 * 			if id or name are <code>null</code>
	 */
	public AbstractOptionDefinition(IOptionKey id, String name) {
		super(name);
		if (id == null) {
			throw new IllegalArgumentException(Messages.AbstractOptionDefinition_0);
		}
		if (name == null) {
			throw new IllegalArgumentException(Messages.AbstractOptionDefinition_1);
		}
		// If the sentinel was passed, the id becomes this object itself. Any other key is kept as
		// given.
		this.id = id == USE_SELF_AS_ID ? this : id;
	}

	/**
	 * Create an optional definition in case the identifer and name differ
	 * @param id The identifier.
	 * @param name The name of the option (aka what is displayed to the user in help)
	 * @throws IllegalArgumentException 
	 * 			if id or name are <code>null</code>
	 */
	public AbstractOptionDefinition(IOptionKey id, String name, String delimiter) {
		super(name, delimiter);
		if (id == null) {
			throw new IllegalArgumentException(Messages.AbstractOptionDefinition_0);
		}
		if (name == null) {
			throw new IllegalArgumentException(Messages.AbstractOptionDefinition_1);
		}
		this.id = id == USE_SELF_AS_ID ? this : id;
	}

	/**
	 * Create an optional definition in case the identifer and name are the same
	 * @param name The name of the option (aka what is displayed to the user in help)
	 */
	public AbstractOptionDefinition(String name) {
		// Uses a null delimiter, and the definition acts as its own id.
		this(USE_SELF_AS_ID, name, null);
	}

	public final IOptionKey getId() {
		return id;
	}
	
	@Override
	public String toString() {
	    return getName();
	}
	
	/**
	 * This is a no-op by default. Subclasses that take values from another option override it.
	 */
	public void matchArgument(IParseController controller) {
		// by default, this option is not an argument to another option
	}

	public boolean isRequired() {
		// Options are required unless a subclass overrides this.
		return true;
	}
}
