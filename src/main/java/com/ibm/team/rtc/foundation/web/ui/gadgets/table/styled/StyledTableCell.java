/*
 * A table cell type that adds no behaviour of its own; it gives the styled table a distinct cell
 * class that StyledTable.createCell builds and getCell casts to.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

public class StyledTableCell extends TableCell {

	protected StyledTableCell(String id, TableRow tableRow, TableColumn column, IHTMLGadgetFactory<?> contentFactory) {
		super(id, tableRow, column, contentFactory);
	}

}
