/*
 * Exports the plan shown in a view model to CSV. Each handle call builds a fresh exporter from the
 * view model, the plan model context, the current plan mode and an all-items loader, then runs it,
 * so the export reflects the state at the moment the action is triggered.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.editor.csvexport.ExportPlanToCSV;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;

public class ExportToCSVAction extends AbstractIdAction {

	protected final IViewModel fViewModel;
	protected final IPlanModelContext fPlanModelContext;
	protected final AbstractBoardViewer.IResolvedPlanModeContext fResolvedPlanModeContext;
	protected final AllItemsLoader fAllItemLoader;

	public ExportToCSVAction(IViewModel viewModel, IPlanModelContext planModelContext, AbstractBoardViewer.IResolvedPlanModeContext resolvedPlanModeContext, AllItemsLoader loader) {
		super("export.to.csv", 1); //$NON-NLS-1$
		this.fViewModel = viewModel;
		this.fPlanModelContext = planModelContext;
		this.fResolvedPlanModeContext = resolvedPlanModeContext;
		this.fAllItemLoader = loader;
		setIcon(CommonPlanImagePool.EXPORT_TO_CSV);
		setName("Export to CSV");
		// Enabled from construction on; nothing in this class disables it.
		setCanHandle(true);
	}
	
	@Override
	public void handle() {
		ExportPlanToCSV exporter = createExporter();
		exporter.exportToCSV();
	}

	/**
	 * Protected hook that subclasses can override to supply a different exporter. The plan mode is
	 * read on each call, so a mode change after construction is picked up.
	 */
	protected ExportPlanToCSV createExporter() {
		return new ExportPlanToCSV(
				this.fViewModel,
				this.fPlanModelContext,
				this.fResolvedPlanModeContext.getPlanMode(),
				fAllItemLoader);
	}

}
