package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * The resource input and output map into a language translator step that
 * applies the resource options to all of the specified resources
 * 
 */
public interface ILanguageTranslator {

	/**
	 * Returns a copy of the specified {@code langTranslator} object.
	 * 
	 * @param langTranslator The {@code langTranslator} object that is copied.
	 */
	public ILanguageTranslator copy(ILanguageTranslator langTranslator);

	/**
	 * Returns an exact copy of this instance with all internal field data 
	 * independent of that of the original object. 
	 */
	public ILanguageTranslator newInstance();

	/**
	 * Copies the state of the specified {@code langTranslator} object to this instance.
	 * 
	 * @param langTranslator The {@code langTranslator} object that is copied.
	 */
	public void update(ILanguageTranslator langTranslator);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public String getName();
	
	/**
	 * The parameter is named value, but this sets the translator name.
	 */
	public void setName(String value);

	/**
	 * None of these lists has a setter. Options, libraries, resources and parameters change only
	 * through the lists returned here.
	 */
	public List<ILanguageOption> getOptions();

	public List<ILanguageLibrary> getLibraries();

	/**
	 * Resources held directly by the translator, apart from those listed inside each library
	 * above.
	 */
	public List<ILanguageResource> getResources();

	public List<ILanguageParameter> getParameters();
	
}
