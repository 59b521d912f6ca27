/*
 * Contract for a report model element: an integer ID, a name, a type string, and hidden and
 * disabled flags.
 */
package com.ibm.team.reports.cognos.model;

public interface IReportElement {

	public int getID();
	public String getName();
	public void setName(String name);
	public String getType();
	public boolean isHidden();
	public boolean isDisabled();
	public void setHidden(boolean state);
	public void setDisabled(boolean state);
	
}
