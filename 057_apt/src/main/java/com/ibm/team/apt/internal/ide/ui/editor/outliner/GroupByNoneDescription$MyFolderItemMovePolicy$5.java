/*
 * Refreshes a renamed outline entry inside a model update. Only the label property is named, so
 * other attributes of the entry are not reported as changed.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.eclipse.jface.viewers.IBasicPropertyConstants;

final class GroupByNoneDescription$MyFolderItemMovePolicy$5 implements ModelUpdateRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry toRename;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$5(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry toRename) {
		this.policy = policy;
		this.toRename = toRename;
	}
	public Void run(IOutlineModelUpdater accessor) {
		// The property array limits the refresh to PROPERTY_LABEL, the JFace constant for an
		// element's label text.
		accessor.update(this.toRename, new String[] { IBasicPropertyConstants.PROPERTY_LABEL });
		return null;
	}
}
