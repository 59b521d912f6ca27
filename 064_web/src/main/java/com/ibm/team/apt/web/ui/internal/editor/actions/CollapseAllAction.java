/*
 * Collapses the entries of a view model in one batched pass. The viewer's update is bracketed by
 * beginUpdate and endUpdate while a visitor walks the entries inside updateModel. In a board view,
 * board column entries keep their expand state so the columns stay open.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class CollapseAllAction extends AbstractIdAction {
	private final ViewModel			fModel;

	public CollapseAllAction(ViewModel model) {
		super("collapse.all", 1); //$NON-NLS-1$
		fModel = model;
		setIcon(EditorActionsImagePool.COLLAPSE_ALL);
		setName("Collapse All");
		setCanHandle(true);
	}

	@Override
	public void handle() {
		fModel.getViewer().beginUpdate();
		fModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				IViewEntryVisitor visitor = new IViewEntryVisitor() {
					@Override
					public boolean visit(IViewEntry<?> entry) {
						// The board check is made again for each entry; outside board views every
						// visited entry is collapsed.
						if (BoardUtil.isBoardView(fModel)) {
							if (!BoardUtil.isBoardColumn(fModel, entry)) {
								fModel.setEntryExpandState(entry, false);
							}
						} else {
							fModel.setEntryExpandState(entry, false);
						}
						// The visitor returns true for every entry, so no entry stops the walk.
						return true;
					}
				};
				updateAccessor.accept(visitor, null);
				return null;
			}
		});
		// Closes the batch opened before updateModel, so the viewer redraws once after all expand
		// states change.
		fModel.getViewer().endUpdate();
	}
}
