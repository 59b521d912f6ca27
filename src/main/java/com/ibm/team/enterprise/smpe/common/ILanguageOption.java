package com.ibm.team.enterprise.smpe.common;

/**
 * An option is a process-specific extra processing instruction, for example, include access indicators.
 * 
 */
public interface ILanguageOption {

	/**
	 * Returns a copy of the specified {@code langOption} object.
	 * 
	 * @param langOption The {@code langOption} object that is copied.
	 */
	public ILanguageOption copy(ILanguageOption langOption);

	/**
	 * Returns an exact copy of this instance with all internal field data 
	 * independent of that of the original object. 
	 */
	public ILanguageOption newInstance();

	/**
	 * Copies the state of the specified {@code langOption} object to this instance.
	 * 
	 * @param langOption The {@code langOption} object that is copied.
	 */
	public void update(ILanguageOption langOption);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public boolean getEnabled();
	
	/**
	 * Both setters take a parameter named state but set separate flags. This one sets the enabled
	 * flag; setState below sets the state flag.
	 */
	public void setEnabled(boolean state);
	
	public String getName();
	
	public void setName(String name);

	/**
	 * The option's own value, kept apart from the enabled flag above. Neither accessor pair
	 * changes the other's field.
	 */
	public boolean getState();
	
	public void setState(boolean state);

}
