/*
 * Renders a JDBC result set as text in one of two modes. Insert mode writes each row's values
 * separated by commas. Table mode first collects column widths, names and all rows into a list
 * with toList, then draws a bordered table with a numbered row column. Each rendering moves the
 * result set's cursor to its end.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultFormatter implements IDbUtilStrings {
	
	public ResultFormatter(final ResultSet rs) {
		resultSet(rs);
	}

	/**
	 * This variant streams rows directly and sizes each column from its display size or name
	 * length. Values longer than that are written whole, which pushes their row out of alignment.
	 */
	public void printColumnsOn(final StringBuffer b) throws SQLException {
		final ResultSetMetaData rsmd = resultSet().getMetaData();
		final int numberOfColumns = rsmd
				.getColumnCount();
		// row number start + two spaces padding for each field
		int w = 3 * numberOfColumns + 1;
		final int[] fieldSize = new int[numberOfColumns];

		// Leaves an empty header cell above the row-number column.
		appendWithPadOnLeft(b, EMPTY_STRING, COLUMN_NUMBER_WIDTH);
		for (int i = 1; i <= numberOfColumns; i++) {
			final String aName = rsmd.getColumnName(i);
			fieldSize[i - 1] = Math.max(
					rsmd.getColumnDisplaySize(i), aName.length());
			appendWithPadOnRight(b, aName, fieldSize[i - 1]);
			w += fieldSize[i - 1];
		}

		b.append(" |").append(NL).append(SPACE);
		for (int i = 0; i < w; i++) {
			b.append(EQUALS);
		}
		b.append(NL);

		int n = 1;

		while (resultSet().next()) {
			appendWithPadOnLeft(b, Integer.toString(n++),
					COLUMN_NUMBER_WIDTH);
			for (int i = 1; i <= numberOfColumns; i++) {
				final String aValue = resultSet().getString(i);
				appendWithPadOnRight(b, aValue, fieldSize[i - 1]);
			}
			b.append(" |").append(NL);
		}
	}

	/**
	 * Writes one line per row with values joined by ", ". A null value appears as "null",
	 * following StringBuffer.append.
	 */
	public void printColumnsForInsertOn(final StringBuffer b)
			throws SQLException {

		final ResultSetMetaData rsmd = resultSet().getMetaData();
		final int numberOfColumns = rsmd.getColumnCount();

		b.append(NL);
		while (resultSet().next()) {

			for (int i = 1; i <= numberOfColumns; i++) {
				b.append(resultSet().getString(i));
				if (i < numberOfColumns) {
					b.append(", ");
				}
			}
			b.append(NL);
		}
	}

	/**
	 * Requires element 0 of the list to be an int[] with one slot per column; it is widened in
	 * place to the longest value. A null value counts as 4, the length of "null".
	 */
	public void dataOn(final List aList) throws SQLException {
		final ResultSetMetaData rsmd = resultSet().getMetaData();
		final int numberOfColumns = rsmd.getColumnCount();

		final int[] maxWidth = (int[]) aList.get(0);
		String[] anArray;
		while (resultSet().next()) {
			anArray = new String[numberOfColumns];
			for (int i = 0; i < numberOfColumns; i++) {
				anArray[i] = resultSet().getString(i + 1);
				maxWidth[i] = Math.max(anArray[i] == null ? 4
						: anArray[i].length(), maxWidth[i]);
			}
			aList.add(anArray);
		}
	}

	/**
	 * The list layout is: element 0 holds the int[] widths, element 1 the String[] column names,
	 * and each later element is one String[] row.
	 */
	public List toList() throws SQLException {
		final List aList = new ArrayList();

		final ResultSetMetaData rsmd = resultSet().getMetaData();
		final int numberOfColumns = rsmd.getColumnCount();
		final int[] fieldSize = new int[numberOfColumns];
		final String[] names = new String[numberOfColumns];

		for (int i = 0; i < numberOfColumns; i++) {
			names[i] = rsmd.getColumnName(i + 1);
			fieldSize[i] = names[i].length();
		}
		aList.add(fieldSize);
		aList.add(names);

		dataOn(aList);

		return aList;
	}

	/**
	 * The mode is fixed by setForInserts before this call. The table mode reads every row into
	 * memory first so the widths fit the actual data.
	 */
	public String toDataString() throws SQLException {

		final StringBuffer aBuffer = new StringBuffer();

		if (isForInserts()) {
			printColumnsForInsertOn(aBuffer);
		} else {
			aBuffer.append(NL);
			printColumnsOn(aBuffer, toList());
		}

		return aBuffer.toString();
	}

	/**
	 * Pads after the text up to aSize, treating null as the 4-character "null". Longer text gets
	 * no padding and is not cut.
	 */
	public void appendWithPadOnRight(final StringBuffer aBuffer, final String aString,
			final int aSize) {
		aBuffer.append(" |").append(SPACE).append(aString);
		final int j = aSize
				- (aString == null ? "null".length() : aString.length());
		if (j > 0) {
			for (int i = 0; i < j; i++) {
				aBuffer.append(SPACE);
			}
		} else {
			return;
		}
	}

	/**
	 * Pads before the text, so numbers line up on the right.
	 */
	public void appendWithPadOnLeft(final StringBuffer aBuffer, final String aString,
			final int aSize) {
		aBuffer.append(" |").append(SPACE);
		final int j = aSize
				- (aString == null ? "null".length() : aString.length());
		if (j > 0) {
			for (int i = 0; i < j; i++) {
				aBuffer.append(SPACE);
			}
		}
		aBuffer.append(aString);
	}
	
	public void resultSet(final ResultSet rs) {
		fResultSet = rs;
	}

	public ResultSet resultSet() {
		return fResultSet;
	}

	public boolean isForInserts() {
		return fInsertFlag;
	}

	/**
	 * This is a one-way switch; nothing in this class turns insert mode off.
	 */
	public void setForInserts() {
		fInsertFlag = true;
	}

	private ResultSet fResultSet;

	private boolean fInsertFlag = false;

	private int sumIntegerArray(final int[] array) {
		int result = 0;
		for (final int i : array) {
			result += i;
		}
		return result;
	}

	/**
	 * Two columns of widths 4 and 6 give w = 3*2+1+10 = 17. The rule lines are then 17 +
	 * COLUMN_NUMBER_WIDTH + 3 wide, where the extra 3 covers the row-number cell's separator and
	 * space.
	 */
	public void printColumnsOn(final StringBuffer b, final List data) {

		final Iterator it = data.iterator();

		final int[] fieldSizes = (int[]) it.next();
		final String[] names = (String[]) it.next();
		final int numberOfColumns = fieldSizes.length;
		// row number start + two spaces padding for each field
		int w = 3 * numberOfColumns + 1;

		w += sumIntegerArray(fieldSizes);

		lineOn(b, w + COLUMN_NUMBER_WIDTH + 3);

		// row number
		appendWithPadOnLeft(b, EMPTY_STRING, COLUMN_NUMBER_WIDTH);
		for (int i = 0; i < numberOfColumns; i++) {
			appendWithPadOnRight(b, names[i], fieldSizes[i]);
		}
		b.append(" |");

		lineOn(b, w + COLUMN_NUMBER_WIDTH + 3);

		int n = 1;

		String[] columns;

		while (it.hasNext()) {
			appendWithPadOnLeft(b, Integer.toString(n++),
					COLUMN_NUMBER_WIDTH);

			columns = (String[]) it.next();

			for (int i = 0; i < numberOfColumns; i++) {
				appendWithPadOnRight(b, columns[i], fieldSizes[i]);
			}
			b.append(" |").append(NL);
		}
	}

	/**
	 * Draws the rule on its own line, with a newline before and after it.
	 */
	public void lineOn(final StringBuffer b, final int width) {

		b.append(NL).append(SPACE);

		for (int i = 0; i < width; i++) {
			b.append(EQUALS);
		}

		b.append(NL);
	}

}
