/*
 * Wraps the transformer's storeData in a read of the outline model, so the data is gathered
 * through the reader the model passes in. The run returns nothing.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;

final class GroupByNoneDescription$MyFolderTransformer$1 implements ModelReadRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderTransformer transformer;

	GroupByNoneDescription$MyFolderTransformer$1(GroupByNoneDescription.MyFolderTransformer transformer) {
		this.transformer = transformer;
	}
	public Void run(IOutlineModelReader accessor) {
		this.transformer.storeData(accessor);
		return null;
	}
}
