package com.ibm.team.rtc.foundation.api.ui.model;

/** A hull that gathers all columns added to an entry when expanded.<br>
 * <br>
 * All columns in this hull are the columns of descendants of this entry's column list.<br>
 * <br>
 * Within the hull from left to right the columns are rendered in. Each newone to the right of the previously rendered column.
 * Every row of a column is an expansion of an entry in the model.<br>
 * Horizontally the rendered rows of different columns in that hull must be aligned.<br>
 * <br>
 * This hull is expandable and collapsible depending on whether at least one expandable column is added to it.
 * Any column is expandable if and only if the entry it is contained in from which the column is added to this hull is expandable.<br>
 * <br>
 * */
public interface IExpansionHull {

}
