/*
 * Contract for report elements that hold children, supporting adding, removing and iterating over
 * them.
 */
package com.ibm.team.reports.cognos.model;

import java.util.Iterator;

public interface IReportContainer extends IReportElement {

	public boolean addChild(IReportElement elem);
	public boolean removeChild(IReportElement elem);
	public Iterator<IReportElement> iterator();
	
}
