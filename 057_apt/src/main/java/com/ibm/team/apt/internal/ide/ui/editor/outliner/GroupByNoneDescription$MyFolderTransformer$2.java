package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;

/**
 * Runs the transformer's storeData against the reader the outline model supplies, as a read-only
 * model operation that returns nothing.
 */
final class GroupByNoneDescription$MyFolderTransformer$2 implements ModelReadRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderTransformer transformer;

	GroupByNoneDescription$MyFolderTransformer$2(GroupByNoneDescription.MyFolderTransformer transformer) {
		this.transformer = transformer;
	}
	public Void run(IOutlineModelReader accessor) {
		this.transformer.storeData(accessor);
		return null;
	}
}
