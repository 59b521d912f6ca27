/*
 * Collects the ScanQueryRow objects built for one query, in insertion order. getScanQueryRows
 * returns the live list, whose size the view shows in its result label.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import java.util.ArrayList;
import java.util.List;

public class ScanQueryResult {
	private List<ScanQueryRow> scanQueryRows;

	public ScanQueryResult() {
		scanQueryRows = new ArrayList<ScanQueryRow>();
	}

	public void addScanQueryRow(ScanQueryRow scanQueryRow) {
		scanQueryRows.add(scanQueryRow);
	}

	public List<ScanQueryRow> getScanQueryRows() {
		return scanQueryRows;
	}
}
