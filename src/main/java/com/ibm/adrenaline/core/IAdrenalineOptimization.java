package com.ibm.adrenaline.core;

import java.util.Set;

/**
 * An optimization to run from within the Adrenaline framework.  These optimizations should
 * be written to operate over an Adrenaline object.
 */

public interface IAdrenalineOptimization {

	/**
	 * Provides a list of the options configurable in this optimization.
	 *
	 * @return a Set of Strings representing the available options
	 */

	Set<String> availableOptions();

	/**
	 * Returns the current Object which represents the desired value for
	 * the associated option.
	 *
	 * @param  option String representing the requested option
	 * @return        the desired value
	 */

	Object getOption(String option);

	/**
	 * Sets the option represented by the String option to the Object desired.
	 *
	 * @param option a String representing the desired option to be set
	 * @param value  the Object which defines the option's setting
	 */

	void setOption(String option, Object value);

	/**
	 * Provides a description of the configurable options which may be displayed
	 * to the user.
	 *
	 * @param  option the option whose description is being sought
	 * @return        a String representing the description to be displayed
	 */

	String getOptionDescription(String option);

	/**
	 * Runs the optimization over the configured Adrenaline object.
	 */

	void optimize();
}
