/*
 * Defines the fixed set of table columns as singleton anonymous subclasses, each giving a
 * localized header name and a default width of 150 unless overridden. Columns are compared by
 * identity throughout. COLUMNs sets their left-to-right order, and the view creates table columns
 * in that order.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;

public abstract class ScanQueryColumn {
	abstract protected String getColumnName();

	/**
	 * A width in pixels, as passed to TableColumn.setWidth.
	 */
	protected int getDefaultColumnWidth() {
		return 150;// default
	}

	/**
	 * Holds only the status image, so it has an empty header and a narrow width.
	 */
	static ScanQueryColumn STATUS_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return ""; //$NON-NLS-1$
		}

		@Override
		protected int getDefaultColumnWidth() {
			return 30;
		}
	};
	static ScanQueryColumn STREAM_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_STREAM;
		}

	};
	static ScanQueryColumn LABEL_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_LABEL;
		}

	};
	/**
	 * Wider, to fit the state name plus the progress text.
	 */
	static ScanQueryColumn STATE_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_STATE;
		}

		@Override
		protected int getDefaultColumnWidth() {
			return 250;
		}

	};
	static ScanQueryColumn START_TIME_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_START_TIME;
		}

	};
	static ScanQueryColumn DURATION_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_DURATION;
		}

	};
	static ScanQueryColumn REQUESTOR_COLUMN = new ScanQueryColumn() {

		@Override
		protected String getColumnName() {
			return Messages.ScanQueryColumn_REQUESTOR;
		}

	};

	/**
	 * Array position equals the table column index, because the view creates the columns in this
	 * order.
	 */
	public static ScanQueryColumn[] COLUMNs = { STATUS_COLUMN, STREAM_COLUMN,
			LABEL_COLUMN, STATE_COLUMN, START_TIME_COLUMN, DURATION_COLUMN,
			REQUESTOR_COLUMN };

}
