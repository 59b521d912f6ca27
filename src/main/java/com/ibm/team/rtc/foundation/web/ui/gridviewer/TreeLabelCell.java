/*
 * Label cell for tree rows that places a twistie, built from the row's depth, before the normal
 * label content. The depth counts ancestors of the row below the root entry, optionally only while
 * each ancestor matches a configured type.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

public class TreeLabelCell extends LabelCell {

	/**
	 * When set, counting stops at the first ancestor not of this type; when null, all ancestors
	 * below the root count. It must be set before the content is created to affect the level.
	 */
	private Class<?> fParentLevelType;

	public TreeLabelCell(String label, String labeliconUrl,
			IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
			GridViewer viewer) {
		super(label, labeliconUrl, column, rowEntry, viewer);

	}

	public void setParentLevelType(Class<?> parentLevelType) {
		fParentLevelType = parentLevelType;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The twistie is registered as a child and placed in the container before super renders
		// the label.
		dojo.place(registerChild(
				new TreeTwistie(getTreeLevel(fRowEntry), fRowEntry, fViewer))
				.createGadget(), cellContainer);
		super.doCreateCellContent(cellContainer);
	}

	private int getTreeLevel(final IViewEntry<? extends IMappable> entry) {
		return entry.getModel().readModel(
				new IViewModelReadFunction<Integer, RuntimeException>() {
					public Integer run(IViewModelReader readAccessor)
							throws RuntimeException {
						int treeLevel = 0;
						IViewEntry<?> candidateParent = readAccessor.getParent(entry);
						// Example: a row under a typed group under another typed group under the
						// root gets level 2; if the nearer parent has another type, the level is
						// 0.
						while (!candidateParent.isRootEntry() && (fParentLevelType == null ||
								EntryUtils.isType(candidateParent, fParentLevelType))) {
							treeLevel++;
							candidateParent = readAccessor.getParent(candidateParent);
						}
						return treeLevel;
					};
				});
	}

}
