package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.scm.common.IWorkspace;

/**
 * A stream together with its scan configuration, as shown in the scan configurations editor.
 * The scan configuration is null when the stream has none yet; the editor sets it once a
 * configuration is created or fetched.
 */
public class StreamScanConfigurationPair {

	private final IWorkspace stream;
	private IScanConfiguration scanConfiguration;

	public StreamScanConfigurationPair(IWorkspace stream, IScanConfiguration scanConfiguration) {
		this.stream = stream;
		this.scanConfiguration = scanConfiguration;
	}

	public IWorkspace getStream() {
		return stream;
	}

	public IScanConfiguration getScanConfiguration() {
		return scanConfiguration;
	}

	public void setScanConfiguration(IScanConfiguration scanConfiguration) {
		this.scanConfiguration = scanConfiguration;
	}
}
