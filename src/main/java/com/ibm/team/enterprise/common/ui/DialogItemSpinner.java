package com.ibm.team.enterprise.common.ui;

import org.eclipse.core.runtime.Assert;

/**
 * Specification for a spinner item.
 */
public class DialogItemSpinner {

	/**
	 * Minimum spinner values.
	 */
	public Integer minimum;
	
	/**
	 * Maximum spinner values.
	 */
	public Integer maximum;
	
	/**
	 * Spinner values increment.
	 */
	public Integer increment;
	
	/**
	 * Initial spinner values.
	 */
	public Integer select;
	
	/**
	 * Constructor.
	 * @param minimum
	 * @param maximum
	 * @param increment
	 * @param select
	 */
	public DialogItemSpinner(Integer minimum, Integer maximum, Integer increment, Integer select) {

		// All four values are required. The constructor does not check that minimum <= select <=
		// maximum or that increment is positive.
		Assert.isNotNull(minimum);
		Assert.isNotNull(maximum);
		Assert.isNotNull(increment);
		Assert.isNotNull(select);
		
		// The fields are public and can change after construction, so the getters return whatever
		// is current.
		this.minimum = minimum;
		this.maximum = maximum;
		this.increment = increment;
		this.select = select;
	}
	
	/**
	 * Minimum spinner values.
	 * 
	 * @return
	 */
	public final Integer getMinimum() {
		
		return minimum;
	}
	
	/**
	 * Maximum spinner values.
	 * 
	 * @return
	 */
	public final Integer getMaximum() {
		
		return maximum;
	}
	
	/**
	 * Spinner values increment.
	 * 
	 * @return
	 */
	public final Integer getIncrement() {
		
		return increment;
	}
	
	/**
	 * Initial spinner values.
	 * 
	 * @return
	 */
	public final Integer getSelect() {
		
		return select;
	}
}
