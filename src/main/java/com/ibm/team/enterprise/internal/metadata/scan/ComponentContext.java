/*
 * Holds the state of one component's scan: its component handle, the stream workspace, a
 * configuration utility, and the scanned file descriptors gathered so far. Callers add descriptors
 * through putFile, which keys them by file UUID.
 */
package com.ibm.team.enterprise.internal.metadata.scan;

import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.HashMap;
import java.util.Map;

public class ComponentContext {

	private IWorkspace stream;
	private IComponentHandle componentHandle;
	private IConfigurationUtility configurationUtility;
	/**
	 * Keyed by the UUID string of each descriptor's file item id, so a second descriptor for the
	 * same file replaces the first.
	 */
	private Map<String, ScanFileDesc> files;
	
	public ComponentContext(IComponentHandle componentHandle, IWorkspace stream, IConfigurationUtility configurationUtility) {
		super();
		this.componentHandle = componentHandle;
		this.stream = stream;
		this.configurationUtility = configurationUtility;
		// Starts empty so that putFile works without a prior setFiles call.
		this.files = new HashMap<String, ScanFileDesc>();
	}
	
	public IComponentHandle getComponentHandle() {
		return componentHandle;
	}

	public void setComponentHandle(IComponentHandle componentHandle) {
		this.componentHandle = componentHandle;
	}

	public Map<String, ScanFileDesc> getFiles() {
		// Returns the live map, so changes callers make to it are seen by putFile and later
		// readers.
		return files;
	}
	/**
	 * Replaces the map that putFile writes into; passing null makes later putFile calls throw
	 * NullPointerException.
	 */
	public void setFiles(Map<String, ScanFileDesc> files) {
		this.files = files;
	}
	public void putFile(ScanFileDesc scanFileDesc){
		files.put(scanFileDesc.getFileItem().getItemId().getUuidValue(), scanFileDesc);
	}

	public IWorkspace getStream() {
		return stream;
	}

	public void setStream(IWorkspace stream) {
		this.stream = stream;
	}

	public IConfigurationUtility getConfigurationUtility() {
		return configurationUtility;
	}

	public void setConfigurationUtility(IConfigurationUtility configurationUtility) {
		this.configurationUtility = configurationUtility;
	}

	
}
