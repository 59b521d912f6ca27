/*
 * Declares a holder for one long value, read by the getter and replaced by the setter.
 */
package com.ibm.teamz.supa.admin.common.model;

/**
 * Value holder.
 * 
 */
public interface ICounter {
	
	public long getValue_2();
	
	public void setValue(long value);
	
}
