/*
 * Holds the settings a RepositoryFilesPicker is opened with: the snapshot to browse, the
 * folders-only, component-output and multi-selection flags, the message shown above the tree, the
 * items to preselect and an optional extra viewer filter. The values are set once in the
 * constructor and only read afterwards.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Set;

import org.eclipse.jface.viewers.IFilter;

public class RepositoryFilesPickerInput {
	
	private boolean foldersOnly;
	private boolean allowComponentOutput;
	private String message;
	private boolean multi;
	private SnapshotId namespace;
	private Set<SiloedItemId<IVersionable>> initialSelection;
	private IFilter filter;
	
	/**
	 * The picker calls equals on message and iterates initialSelection, so neither may be null;
	 * filter may be null.
	 */
	public RepositoryFilesPickerInput(SnapshotId namespace, boolean foldersOnly, boolean allowComponentOutput, String message, boolean multi, Set<SiloedItemId<IVersionable>> initialSelection, IFilter filter) {
		this.foldersOnly = foldersOnly;
		this.allowComponentOutput = allowComponentOutput;
		this.message = message;
		this.multi = multi;
		this.namespace = namespace;
		this.initialSelection = initialSelection;
		this.filter = filter;
	}
	
	boolean isFoldersOnly() {
		return foldersOnly;
	}
	
	boolean allowComponentOutput() {
		return allowComponentOutput;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isMulti() {
		return multi;
	}
	
	public SnapshotId getSnapshot() {
		return namespace;
	}
	
	public Set<SiloedItemId<IVersionable>> getInitialSelection() {
		return initialSelection;
	}
	
	public IFilter getFilter() {
		return filter;
	}
	
}
