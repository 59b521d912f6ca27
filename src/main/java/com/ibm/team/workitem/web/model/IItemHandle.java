/*
 * Declares the minimal item reference: one accessor for its identifier string.
 */
package com.ibm.team.workitem.web.model;

public interface IItemHandle {
	public abstract String getItemId();
}
