/*
 * Supplies the cell text shared by contributor rows and bucket rows, each computed with the root
 * that holds the bucket arrays.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements;

public interface IAvailabilityElement {

	public String getDateRange(AvailabilityRootElement rootElement) ;

	public String getAllocationPercent(AvailabilityRootElement rootElement);

	public String getAllocationHours(AvailabilityRootElement rootElement);

}
