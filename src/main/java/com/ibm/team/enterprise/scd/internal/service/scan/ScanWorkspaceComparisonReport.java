/*
 * Collects the outcome of comparing a local workspace with a remote one: a change-history sync
 * report, component operation descriptors, and lists of new, deleted and replaced components. The
 * constructor fixes both workspaces and starts every list empty, and same-package code then fills
 * the fields directly.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ScanWorkspaceComparisonReport {

	/**
	 * Package-private with no setter, so it stays null, and getSyncReport returns null, until
	 * same-package code assigns it.
	 */
	IChangeHistorySyncReport syncReport;
	List<IComponentOpDescriptor> componentOpDescriptors;
	List<IComponentOpDescriptor> componentReplacementOpDescriptors;
	List<IComponentHandle> newComponents;
	List<IComponentHandle> deletedComponents;
	List<IComponentHandle> replacedComponents;
	IWorkspace localWorkspace;
	IWorkspace remoteWorkspace;

	/**
	 * Lists start empty, never null, so readers can iterate without checks; workspaces are stored
	 * as given.
	 */
	public ScanWorkspaceComparisonReport(IWorkspace localWorkspace, IWorkspace remoteWorkspace) {
		super();
		this.localWorkspace = localWorkspace;
		this.remoteWorkspace = remoteWorkspace;
		this.componentOpDescriptors = new ArrayList<IComponentOpDescriptor>();
		this.componentReplacementOpDescriptors = new ArrayList<IComponentOpDescriptor>();
		this.newComponents = new ArrayList<IComponentHandle>();
		this.deletedComponents = new ArrayList<IComponentHandle>();
		this.replacedComponents = new ArrayList<IComponentHandle>();
	}


	public IChangeHistorySyncReport getSyncReport() {
		return syncReport;
	}

	/**
	 * Returns the live list, not a copy; every list getter here does the same, so edits by callers
	 * change the report.
	 */
	public List<IComponentOpDescriptor> getComponentOpDescriptors() {
		return componentOpDescriptors;
	}

	public List<IComponentHandle> getNewComponents() {
		return newComponents;
	}

	public List<IComponentHandle> getDeletedComponents() {
		return deletedComponents;
	}


	public IWorkspace getLocalWorkspace() {
		return localWorkspace;
	}


	public IWorkspace getRemoteWorkspace() {
		return remoteWorkspace;
	}


	public List<IComponentHandle> getReplacedComponents() {
		return replacedComponents;
	}

}
