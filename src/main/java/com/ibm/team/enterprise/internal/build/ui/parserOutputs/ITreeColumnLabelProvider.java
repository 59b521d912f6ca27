package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

/**
 * Lets a tree node supply its own text for each table column.
 */
public interface ITreeColumnLabelProvider {
	
	/**
	 * Get the text for the column with the given index
	 * @param columnIndex The column index
	 * @return The column text
	 */
	String getColumnText(int columnIndex);
	
}
