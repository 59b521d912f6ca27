/*
 * Keeps query result rows in insertion order in a list, together with optional column metadata.
 * Rows are added through addRow and read by index, iterator or array. clear empties the rows but
 * leaves the metadata in place.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.mpl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSet;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetMetadata;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultSet implements IResultSet {

	private static final long serialVersionUID = -8116898447836435038L;
	
	
	public ResultSet() {
		super();
	}

	public ResultSet(IResultSetMetadata metadata) {
		super();
		this.metadata = metadata;
	}


	public IResultSetRow getRow(int index) {
		return rows.get(index);
	}


	public int getRowCount() {
		return this.rows.size();
	}


	public IResultSetRow[] getRowAsArray() {
		return rows.toArray(new IResultSetRow[] {});
	}
	public Iterator<IResultSetRow> getRowAsIterator() {
		return rows.iterator();
	}
	public ResultSet(List<IResultSetRow>rows, IResultSetMetadata metadata) {
		this(metadata);
		// The caller's list becomes the backing store itself, so later changes made through either
		// side are seen by the other.
		this.rows = rows;
	}
	public ResultSet(IResultSetRow[] rows, IResultSetMetadata metadata) {
		this(metadata);
		for (IResultSetRow row : rows){
			addRow(row);
		}
	}	

	/**
	 * With this constructor the metadata stays null until setMetadata is called.
	 */
	public ResultSet(IResultSetRow[] rows) {
		for (IResultSetRow row : rows){
			addRow(row);
		}
	}

	public IResultSetMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(IResultSetMetadata metadata) {
		this.metadata = metadata;
	}
	/**
	 * Field initializers run before any constructor body, so addRow calls made inside the
	 * constructors already find this list.
	 */
	private List<IResultSetRow> rows = new ArrayList<IResultSetRow>(1);
	private IResultSetMetadata metadata;
	public void addRow(IResultSetRow row) {
		rows.add(row);
	}
	
	public void clear() {
		rows.clear();
	}
}
