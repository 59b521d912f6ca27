package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * A column of a {@link RowGenerator} row that repeats another column of the
 * same row: the row generator fills in the other columns, hands it the row
 * with {@link #array(Object[])}, then asks for its value.
 */
public class DuplicateGenerator implements DataGeneration {

	private final int column;
	private Object[] row;

	/**
	 * @param aColumn the position of the column to repeat, from 0
	 */
	public DuplicateGenerator(int aColumn) {
		super();
		column = aColumn;
	}

	public void array(Object[] aRow) {
		row = aRow;
	}

	/**
	 * @throws IllegalStateException before a row was handed over
	 */
	public Object next() {
		if (row == null) {
			throw new IllegalStateException("No row to repeat a column of"); //$NON-NLS-1$
		}
		return row[column];
	}
}
