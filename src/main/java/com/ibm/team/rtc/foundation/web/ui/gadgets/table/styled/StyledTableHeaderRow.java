/*
 * A header row type with no added behaviour, built by StyledTable.createHeaderRow.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableHeaderRow;

public class StyledTableHeaderRow extends TableHeaderRow {

	protected StyledTableHeaderRow(String id, Table table) {
		super(id, table);
	}
}
