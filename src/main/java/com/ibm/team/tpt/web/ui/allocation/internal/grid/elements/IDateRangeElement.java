/*
 * Contract for elements that produce a date range string from the allocation root element.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

public interface IDateRangeElement {

    public String getDateRange(AllocationRootElement rootElement);
}
