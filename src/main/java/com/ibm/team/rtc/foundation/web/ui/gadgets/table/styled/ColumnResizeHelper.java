/*
 * Sets and resets pixel widths of table header columns, keeping nested columns, the table width
 * and linked tables consistent. setColumnWidth first pins every visible column to its current
 * width. It then applies the new width and cascades it to sub-columns, parent columns and the
 * table's min-width. Finally it absorbs growth that pushed the table past its minimum by shrinking
 * other columns, or fills a shortfall by widening them. Each width is written as inline CSS and as
 * a stored number, which later reads prefer to the painted size; the clear methods remove both.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHideable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractTableElement;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;

public class ColumnResizeHelper extends DojoObject {

	/**
	 * Holder for the stored width in pixels, which the helpers below read and write on tables and
	 * columns; null or undefined means no width has been fixed yet.
	 */
	public static class ColumnResizeVariable {
		public Integer ColumnResizeHelper_Width;
	}

	private static void _setColumnResizeHelperWidth(Object obj, int value) {
		ColumnResizeVariable col = (ColumnResizeVariable) obj;
		col.ColumnResizeHelper_Width = value;
	}

	private static Integer _getColumnResizeHelperWidth(Object obj) {
		ColumnResizeVariable col = (ColumnResizeVariable) obj;
		return col.ColumnResizeHelper_Width;
	}

	private static void _removeColumnResizeHelperWidth(Object obj) {
		ColumnResizeVariable col = (ColumnResizeVariable) obj;
		col.ColumnResizeHelper_Width = Undefined.VALUE();
	}

	/**
	 * A hideable element is judged by its own flag; any other element counts as hidden when it has
	 * no rendered height.
	 */
	private static boolean _isVisible(AbstractTableElement element) {
		if (element instanceof IHideable)
			return !((IHideable) element).isHidden();
		if (element.getHTMLElement().offsetHeight == 0)
			return false;
		return true;
	}

	public static boolean isResizable(TableColumn column) {
		if (column instanceof IResizable)
			if (((IResizable)column).isResizable())
				return true;
		return false;
	}

	private static int _getColumnPaintedWidth(TableColumn column) {
		return dojo.contentBox(column.getHTMLElement()).w;
	}

	/**
	 * Writes the width as CSS min-width, so the table can still grow past it. With a linker, every
	 * linked table gets the same min-width, and the stored width is recorded on the table passed
	 * in.
	 */
	private static void _setLinkedTableWidth(Table table, int tableWidth) {
		// Set Table Width
		if (table.getLinker() != null) {
			for (Table tab : table.getLinker().getTables()) {
				dojo.style(tab.getHTMLElement(), CSSAttributeName.MIN_WIDTH, tableWidth + "px");
				_setColumnResizeHelperWidth(table, tableWidth);
			}
		} else {
			dojo.style(table.getHTMLElement(), CSSAttributeName.MIN_WIDTH, tableWidth + "px");
			_setColumnResizeHelperWidth(table, tableWidth);
		}
	}

	/**
	 * With a linker, each linked table's column with the same identifier gets the width; tables
	 * without such a column are skipped.
	 */
	private static void _setLinkedColumnsWidth(TableColumn column, int colWidth) {
		if (column.getLinker() != null) {
			for (Table table : column.getLinker().getTables()) {
				TableColumn col = table.getColumn(column.getIdentifier());
				if (col != null) {
					dojo.style(col.getHTMLElement(), CSSAttributeName.WIDTH, colWidth + "px");
					_setColumnResizeHelperWidth(col, colWidth);
				}
			}
		} else {
			dojo.style(column.getHTMLElement(), CSSAttributeName.WIDTH, colWidth + "px");
			_setColumnResizeHelperWidth(column, colWidth);
		}
	}

	/**
	 * Forcing sets max-width to 0, which leaves the table at its min-width because CSS min-width
	 * wins over max-width; unforcing clears the inline max-width.
	 */
	private static void _forceLinkedTableWidth(Table table, boolean forced) {
		// Set Table Width
		if (table.getLinker() != null) {
			for (Table tab : table.getLinker().getTables()) {
				dojo.style(tab.getHTMLElement(), CSSAttributeName.MAX_WIDTH, (forced ? "0" : ""));
			}
		} else {
			dojo.style(table.getHTMLElement(), CSSAttributeName.MAX_WIDTH, forced ? "0" : "");
		}
	}

	/**
	 * Measures an empty element that has the table's tag and classes, placed beside the table so
	 * the same CSS applies, and then removes it. Its content width is the narrowest the table may
	 * be.
	 */
	public static int getTableMinimumWidth(Table table) {
		// Properly calculating the min size for a table
		HTMLElement invisTable = (HTMLElement) dojo.create(table.getHTMLElement().tagName,
				new HTMLElement.HTMLElementAttrs().className(table.getClasses()));
		table.getHTMLElement().parentNode.appendChild(invisTable);
		int minSize = dojo.contentBox(invisTable).w;
		table.getHTMLElement().parentNode.removeChild(invisTable);
		return minSize;
	}

	/**
	 * Builds a one-cell skeleton from the table's, row's and column's tags and classes, capped at
	 * max-width 0 so the empty cell shrinks to its minimum. It measures the cell and removes the
	 * skeleton before returning.
	 */
	public static int getColumnMinimumWidth(TableColumn column) {
		// Properly calculating the min size for a column
		Table table = column.getTable();
		HTMLElement invisTable = (HTMLElement) dojo.create(table.getHTMLElement().tagName,
				new HTMLElement.HTMLElementAttrs().className(table.getClasses()));
		HTMLElement invisRow = (HTMLElement) dojo.create(((IHTMLGadget) column.getParent()).getHTMLElement().tagName,
				new HTMLElement.HTMLElementAttrs(), invisTable);
		HTMLElement invisCol = (HTMLElement) dojo.create(column.getHTMLElement().tagName,
				new HTMLElement.HTMLElementAttrs().className(column.getClasses()), invisRow);

		table.getHTMLElement().parentNode.appendChild(invisTable);
		dojo.style(invisTable, CSSAttributeName.MAX_WIDTH, "0");
		int minSize = dojo.contentBox(invisCol).w;
		table.getHTMLElement().parentNode.removeChild(invisTable);
		return minSize;
	}

	/**
	 * Hidden columns count as 0. A non-resizable column reports its declared size if it is
	 * IResizable, otherwise its measured minimum. A resizable column reports its stored width, or
	 * its painted content width before any width is stored.
	 */
	private static int _getColumnWidth(TableColumn column) {
		// Get current width of a column
		if (!_isVisible(column))
			return 0;
		if (!isResizable(column)) {
			if (column instanceof IResizable) {
				IResizable c = (IResizable)column;
				return c.getSize().width;
			}
			return getColumnMinimumWidth(column);
		}
		if (_getColumnResizeHelperWidth(column) == null)
			return _getColumnPaintedWidth(column);
		return _getColumnResizeHelperWidth(column);
	}

	/**
	 * Stores every visible column's current width so later cascades start from stored values.
	 * Because each header row overwrites the total, the result is the total of the last header row
	 * only.
	 */
	private static int _makeAllColumnWidthStatic(Table table) {
		// Set initial widths for all columns and linked columns
		int tableSize = 0;
		for (int i = 0; i < table.getHeaderRowCount(); i++) {
			int currentSize = 0;
			TableColumn[] rootColumnSet = table.getColumns(i);
			for (int j = 0; j < rootColumnSet.length; j++) {
				int colSize = 0;
				// Calculate column size
				if (!_isVisible(rootColumnSet[j]))
					continue;
				colSize = _getColumnWidth(rootColumnSet[j]);
				_setLinkedColumnsWidth(rootColumnSet[j], colSize);

				currentSize += colSize;
			}
			tableSize = currentSize;
		}
		return tableSize;
	}

	private static int _setTableWidth(Table table) {
		int tableWidth = 0;
		for (TableColumn rootColumn : table.getColumns(0)) {
			tableWidth += _getColumnWidth(rootColumn);
		}
		_setLinkedTableWidth(table, tableWidth);
		return tableWidth;
	}

	/**
	 * Walks up the tree: each ancestor is set to the sum of its sub-columns' widths, until a root
	 * column is reached.
	 */
	private static void _setParentWidth(TableColumn column) {
		// Correct width of parent tree
		TableColumn parent = column.getParentColumn();
		if (parent == null)
			return;
		int parentWidth = 0;
		for (TableColumn col : parent.getSubColumns()) {
			parentWidth += _getColumnWidth(col);
		}
		_setLinkedColumnsWidth(parent, parentWidth);
		_setParentWidth(parent);
	}

	/**
	 * Needs the column's stored width to be set, since it is unboxed. Example: a parent stored at
	 * 301 with resizable children at 100 and 150 gives a difference of 51, split by integer
	 * division into 25 each. The children become 125 and 175 (or their minimum if larger) and
	 * recurse into their own children, and the final pass sets the parent to the real sum, 300.
	 */
	private static void _setChildrenWidth(TableColumn column) {
		TableColumn[] subCols = column.getSubColumns();
		if (subCols.length > 0) {
			// Spread the width difference over the visible resizable children
			int parentWidth = 0;
			int widthCol = 0;
			for (TableColumn col : subCols) {
				parentWidth += _getColumnWidth(col);
				if (_isVisible(col) && isResizable(col))
					widthCol++;
			}
			int childDiff = _getColumnResizeHelperWidth(column) - parentWidth;
			for (TableColumn col : subCols) {
				if (_isVisible(col) && isResizable(col)) {
					int newDem = _getColumnWidth(col) + (childDiff / widthCol);
					int minimumColumnSize = getColumnMinimumWidth(col);
					if (newDem < minimumColumnSize) {
						newDem = minimumColumnSize;
					}
					_setLinkedColumnsWidth(col, newDem);
					_setChildrenWidth(col);
				}
			}

			// Corrects width
			parentWidth = 0;
			for (TableColumn col : subCols) {
				parentWidth += _getColumnWidth(col);
			}
			_setLinkedColumnsWidth(column, parentWidth);
		}
	}

	/**
	 * The column's own stored width must be written before _setChildrenWidth reads it, and parents
	 * and the table are summed only after the children have settled.
	 */
	private static void _setColumnWidth(TableColumn column, int dim) {
		/*
		 * Cascade a column width change through the children, the parents
		 * and the table width, including linked columns
		 */
		_setLinkedColumnsWidth(column, dim);
		_setChildrenWidth(column);
		_setParentWidth(column);
		_setTableWidth(column.getTable());
	}

	/**
	 * Stored widths are re-read after each change because the cascade into children may not land
	 * exactly on the requested size. Example: with dif 30, a sibling at 120 with minimum 100 drops
	 * to 100, leaving 10; then a sibling at 80 with minimum 50 drops to 70, leaving 0.
	 */
	private static int _setTableToMinimumSize_setSiblingSizes(TableColumn column, TableColumn[] set, int dif,
			boolean top) {
		/*
		 * Shrinks resizable siblings, starting from one end, until the
		 * difference is absorbed or the column itself is reached. Returns
		 * the remaining difference.
		 */
		int i = (top ? 0 : set.length - 1);
		while (i >= 0 && i < set.length && dif > 0 && set[i] != column) {
			if (_isVisible(set[i]) && isResizable(set[i])) {
				int minSize = getColumnMinimumWidth(set[i]);
				int curSize = _getColumnResizeHelperWidth(set[i]);
				if (curSize != minSize) {
					if (curSize - minSize >= dif) {
						_setColumnWidth(set[i], curSize - dif);
						dif -= curSize - _getColumnResizeHelperWidth(set[i]);
					} else {
						_setColumnWidth(set[i], minSize);
						dif -= curSize - _getColumnResizeHelperWidth(set[i]);
					}
				}
			}
			i = top ? i + 1 : i - 1;
		}
		return dif;

	}

	private static void _setTableToMinimumSize(TableColumn column, int prevWidth) {
		/*
		 * Ensure that when a column is resized the table doesn't exceed the
		 * expansion bounds of the table. Fail cases: - Overflow: Sibling Clamp
		 * Generation Clamp, table expansion - Underflow: Change column size
		 */
		Table table = column.getTable();
		// Read after the new width has already cascaded, so this is the table width including the
		// change.
		int prevTableWidth = _getColumnResizeHelperWidth(table);
		int minTableSize = getTableMinimumWidth(table);

		// Overflow
		int difference = _getColumnResizeHelperWidth(column) - prevWidth;
		// Growth case: the table was above its minimum and, without the column's growth, would be
		// at or below it. The growth is absorbed by shrinking siblings from the last one
		// backwards, then from the first forwards, then the same across the whole generation, each
		// pass taking only what is left.
		if (prevTableWidth > minTableSize && prevTableWidth - difference <= minTableSize) {
			if (difference > 0) {
				// Reduce sibling outwards
				difference = _setTableToMinimumSize_setSiblingSizes(column, column.getSiblings(), difference, false);
				if (difference > 0) {
					difference = _setTableToMinimumSize_setSiblingSizes(column, column.getSiblings(), difference, true);
					
					if (difference > 0) {
						difference = _setTableToMinimumSize_setSiblingSizes(column, column.getGeneration(), difference,
								false);

						if (difference > 0)
							difference = _setTableToMinimumSize_setSiblingSizes(column, column.getGeneration(), difference,
									true);
						
					}

				}
			}

		} else if (prevTableWidth < minTableSize) {
			// Shortfall case. A resizable column lets one column take the whole gap; for example,
			// a minimum of 600 with a table of 560 adds 40. Otherwise the gap is split over
			// visible resizable siblings, or over the generation if there are none, and integer
			// division drops the remainder, so 50 over 3 adds 16 each.
			if (isResizable(column)) {
				// Set column size directly.
				_forceLinkedTableWidth(table, false);

				// Prefer the next resizable column to the right of the
				// current column, otherwise correct the column itself.
				TableColumn appropriateColumn = Undefined.VALUE();
				// appropriateColumn stays undefined until the loop reaches the column and is null
				// after it, so only later columns are candidates; null at the end means none
				// qualified.
				for (TableColumn copy : column.getGeneration()) {
					if (copy == column)
						appropriateColumn = null;
					else if (Undefined.isDefined(appropriateColumn)) {
						if (_isVisible(copy) && isResizable(copy)) {
							appropriateColumn = copy;
							break;
						}
					}
				}
				if (appropriateColumn == null)
					appropriateColumn = column;
				
				int newDimension = _getColumnWidth(appropriateColumn) + (minTableSize - prevTableWidth);
				_setColumnWidth(appropriateColumn, newDimension);
			} else {
				// Resize all columns that don't conflict with min width
				int count = 0;
				for (TableColumn col : column.getSiblings()) {
					if (_isVisible(col) && isResizable(col))
						count++;
				}
				if (count == 0) {
					// No sibling is resizable, search the whole generation
					for (TableColumn col : column.getGeneration()) {
						if (_isVisible(col) && isResizable(col))
							count++;
					}
					if (count == 0) {
						// Table cannot expand
						// Fill space
						_forceLinkedTableWidth(table, true);
						return;
					} else {
						_forceLinkedTableWidth(table, false);
						int addSize = (minTableSize - prevTableWidth) / count;
						// All on level can be extended
						for (TableColumn col : column.getGeneration()) {
							if (_isVisible(col) && isResizable(col)) {
								int newSize = _getColumnWidth(col) + addSize;
								_setColumnWidth(col, newSize);
							}
						}
						return;
					}
				} else {
					// Resize all siblings that can be resized
					_forceLinkedTableWidth(table, false);
					int addSize = (minTableSize - prevTableWidth) / count;
					for (TableColumn col : column.getSiblings()) {
						if (_isVisible(col) && isResizable(col)) {
							int newSize = _getColumnWidth(col) + addSize;
							_setColumnWidth(col, newSize);
						}
					}
					return;
				}

			}

		}

	}

	/**
	 * A resizable column is clamped to at least its measured minimum. A non-resizable column keeps
	 * its current width, so the call only re-lays out the table.
	 */
	public static void setColumnWidth(TableColumn column, int newWidth) {
		/*
		 * Sets the width of a column and corrects the table layout.
		 * Makes all column widths static
		 * -> Applies the new width to the column
		 * -> Passes it up to the parent widths
		 * -> Passes down to update children
		 * -> Corrects table overflow/underflow by adjusting siblings
		 */
		Table table = column.getTable();
		if (isResizable(column)) {
			int minSize = getColumnMinimumWidth(column);
			if (newWidth < minSize)
				newWidth = minSize;
		} else {
			newWidth = _getColumnWidth(column);
		}

		// Fix everything in place to reset
		_makeAllColumnWidthStatic(table);
		// Read after pinning, so it is the column's width before the change, from which the growth
		// is computed.
		int prevColumnWidth = _getColumnResizeHelperWidth(column);

		// Fix cascade of widths
		_setColumnWidth(column, newWidth);

		_setTableToMinimumSize(column, prevColumnWidth);
	}

	public static void clearLinkedTableSizings(Table table) {
		if (table.getLinker() != null) {
			for (Table tab : table.getLinker().getTables()) {
				clearTableSizings(tab);
			}
		} else {
			clearTableSizings(table);
		}
	}

	/**
	 * Clears stored widths and inline widths of header-row columns and the table, so
	 * _getColumnWidth falls back to painted sizes until widths are set again.
	 */
	public static void clearTableSizings(Table table) {
		// Resets original widths
		for (int i = 0; i < table.getHeaderRowCount(); i++) {
			TableColumn[] colArray = table.getColumns(i);
			for (TableColumn column : colArray) {
				_removeColumnResizeHelperWidth(column);
				dojo.style(column.getHTMLElement(), CSSAttributeName.WIDTH, "");
			}
		}
		_removeColumnResizeHelperWidth(table);
		dojo.style(table.getHTMLElement(), CSSAttributeName.MAX_WIDTH, "");
		dojo.style(table.getHTMLElement(), CSSAttributeName.MIN_WIDTH, "");
	}

}
