/*
 * Describes what the snapshot query editor opens: either a new unsaved query or an existing query
 * wrapped for editing, depending on which factory method builds it.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

public class SnapshotQueryEditorInput extends ScmQueryEditorInput {

	public static SnapshotQueryEditorInput newSnapshotQuery() {
		return new SnapshotQueryEditorInput();
	}

	public static SnapshotQueryEditorInput newForEdit(SnapshotQueryWrapper snapshotQueryWrapper) {
		return new SnapshotQueryEditorInput(snapshotQueryWrapper);
	}

	/**
	 * Both constructors are private, so the two factory methods are the only way to create an
	 * input.
	 */
	private SnapshotQueryEditorInput() {}

	private SnapshotQueryEditorInput(SnapshotQueryWrapper snapshotQueryWrapper) {
		super(snapshotQueryWrapper);
	}

	@Override
	public String getName() {
		// A new query has no wrapper, so the name and tooltip fall back to the localized new-query
		// title; an edited query shows its stored name.
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		}
		return Messages.SnapshotQueryEditorInput_NEW_QUERY_TITLE;

	}

	@Override
	public String getToolTipText() {
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		}
		return Messages.SnapshotQueryEditorInput_NEW_QUERY_TITLE;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImagePool.QUERY_SNAPSHOT;
	}
}
