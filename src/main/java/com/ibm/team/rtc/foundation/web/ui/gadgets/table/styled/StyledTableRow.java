/*
 * A row type adding nothing; StyledTable.createRow builds it and addRow casts to it.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

public class StyledTableRow extends TableRow {

	protected StyledTableRow(String id, Table table) {
		super(id, table);
	}
}
