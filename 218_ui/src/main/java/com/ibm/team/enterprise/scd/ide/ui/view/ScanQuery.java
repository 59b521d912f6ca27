/*
 * Holds one scan-result query: the repository, a display label, an ordered list of scan
 * configuration handles, and a result slot that stays null until setResult is called. Callers fill
 * the configurations through a constructor or addScanConfigurations and later store the built rows
 * with setResult. ScanQueryView reads the label and the result's row count for its header.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

public class ScanQuery {

	private ITeamRepository repository;
	/**
	 * Never null. A null handle is dropped on add, so the list may be empty but holds no null
	 * entries. Duplicate handles are kept.
	 */
	private List<IScanConfigurationHandle> scanConfigurations;
	private String label;
	private ScanQueryResult scanQueryResult;

	public ScanQuery(ITeamRepository repository, String label) {
		// Passing null gives a query with an empty configuration list, because the three-argument
		// constructor skips a null handle.
		this(repository, label, null);
	}

	public ScanQuery(ITeamRepository repository, String label,
			IScanConfigurationHandle scanConfiguration) {
		this.repository = repository;
		this.label = label;
		this.scanConfigurations = new ArrayList<IScanConfigurationHandle>();
		if (scanConfiguration != null)
			scanConfigurations.add(scanConfiguration);
		this.scanQueryResult = null;
	}

	public void addScanConfigurations(
			IScanConfigurationHandle scanConfiguration) {
		if (scanConfiguration != null)
			scanConfigurations.add(scanConfiguration);
	}

	public ITeamRepository getRepository() {
		return this.repository;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Returns null for an empty list rather than throwing.
	 */
	public IScanConfigurationHandle getFirstScanConfiguration() {
		if (scanConfigurations.size() > 0)
			return scanConfigurations.get(0);
		return null;
	}

	/**
	 * Returns the live list, so changes made by a caller change this query.
	 */
	public List<IScanConfigurationHandle> getScanConfigurations() {
		return this.scanConfigurations;
	}

	public void setResult(ScanQueryResult scanQueryResult) {
		this.scanQueryResult = scanQueryResult;
	}

	public ScanQueryResult getResult() {
		return scanQueryResult;
	}
}
