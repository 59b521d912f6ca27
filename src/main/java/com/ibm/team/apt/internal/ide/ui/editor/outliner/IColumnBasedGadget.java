package com.ibm.team.apt.internal.ide.ui.editor.outliner;

/**
 * This interface is implemented by gadgets which are based on a TreeColumnGadget implementation.
 * It indicates how many columns there are, what the columns look like and how their content needs to be interpreted.
 */
public interface IColumnBasedGadget {

	/**
	 * 
	 * @return the number of tree columns for this gadget. A value of <code>0</code> means that the gadget does not
	 * 	implement a tree column gadget.
	 */
	int getColumnCount();
	
	/**
	 * Retrieve the width of a specific column, row of column 0.
	 * @param columnIndex the index of the column to retrieve the width for.
	 * @return the width of the column.
	 */
	int getColumnWidth(int columnIndex);
	
	/**
	 * Return the column id which can be used to look up the content of the column cell.
	 * @param columnIndex the index of the column. Must be a value 0 &lt;= columnIndex &lt; {@link #getColumnCount()}
	 * @return an identifier which uniquely identifies the type of content that is provided by the given column.
	 */
	String getColumnId(int columnIndex);

}
