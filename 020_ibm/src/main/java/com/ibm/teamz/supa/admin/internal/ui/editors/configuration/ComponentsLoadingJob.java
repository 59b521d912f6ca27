/*
 * Loads component configurations into the index configuration page's table in the background,
 * wrapping each, appending valid wrappers to the page's shared input list and flagging invalid
 * ones. While loading, a timer keeps scrolling the table to its last row, and every table access
 * runs on the display thread after checking that the page is not disposed.
 */
package com.ibm.teamz.supa.admin.internal.ui.editors.configuration;

import com.ibm.teamz.supa.admin.common.model.IComponentConfiguration;
import com.ibm.teamz.supa.admin.internal.ui.SearchAdminUIPlugin;
import com.ibm.teamz.supa.admin.internal.ui.editors.SearchAdminItemEditor;
import com.ibm.teamz.supa.admin.internal.ui.editors.SearchAdminItemEditorJob;
import com.ibm.teamz.supa.admin.internal.ui.utils.SearchAdminUIUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

class ComponentsLoadingJob extends SearchAdminItemEditorJob {

	final IndexConfigurationPage page;
	private boolean invalidComponents = false;
	private final List componentConfiguration;

	ComponentsLoadingJob(IndexConfigurationPage page, String name, boolean showDialog,
			SearchAdminItemEditor editor, List list) {
		super(name, showDialog, editor);
		this.page = page;
		this.componentConfiguration = list;
	}

	protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
		Timer loadingJob = new Timer();
		TimerTask loadingJobTask = null;
		
		long loadingJobDelay = 100L;
		// The first scroll runs after 100 ms, then every 350 ms until the finally block cancels
		// the timer.
		long loadingJobPeriod = 350L;
		
		try {
			loadingJobTask = new TimerTask() {
				public void run() {
					if (!page.isDispose) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (!page.isDispose && page.componentTable != null) {
									page.componentTable.getTable().showItem(
											page.componentTable.getTable().getItem(
													page.componentTable.getTable().getItemCount() - 1));
								}
							}
						});
					}					
				};
			};
			loadingJob.schedule(loadingJobTask, loadingJobDelay, loadingJobPeriod);
			
			
			if (!page.isDispose) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!page.isDispose && page.componentTable != null) {
							// Binds the table to a snapshot of the current input; rows added later
							// appear through the per-item refresh below.
							page.componentTable.setInput(page.input.toArray());
						}
					}
				});
			}
			
			for(IComponentConfiguration curConf : (List<IComponentConfiguration>) componentConfiguration) {
				// Stops loading once the page is disposed; the finally block still stops the
				// timer.
				if (page.isDispose) {
					return;
				}
				IndexConfigurationPage.ComponentConfigurationWrapper wrapper = page.new ComponentConfigurationWrapper(curConf);
				wrapper.setNew(false);
				wrapper.initialize();
				wrapper.refresh();
				if (wrapper.isValid()) {
					page.input.add(wrapper);
				}
				else {
					// Invalid wrappers are kept out of the table; the flag is reported once the
					// job finishes.
					invalidComponents = true;
				}
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!page.isDispose && page.componentTable != null) {
							page.componentTable.refresh();
						}
					}
				});
			}
		} catch (Exception e) {
			SearchAdminUIUtils.showErrorDialog(Messages.IndexConfigurationPage_ERROR_WHILE_LOADING_COMPONENTS_MSG);
			SearchAdminUIPlugin.log(Messages.IndexConfigurationPage_ERROR_WHILE_LOADING_COMPONENTS_LOG_MSG,  e);
		}
		finally {
			// Cancelling here stops the scrolling task on normal completion, early return or error
			// alike.
			try {
				if (loadingJobTask != null) {
					loadingJobTask.cancel();
				}
				if (loadingJob != null) {
					loadingJob.cancel();
					loadingJob.purge();
				}
				loadingJob = null;
				loadingJobTask = null;
			}
			catch (Throwable t) {
				// Intentionally ignored
			}
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!page.isDispose && page.componentTable != null) {
						// Re-enables the table however loading ended.
						page.componentTable.getControl().setEnabled(true);
					}
				}
			});
		}
		
	}

	protected void internalJobFinished(IStatus status) {
		if (!page.isDispose) {
			if (invalidComponents) {
				// Marking the page dirty reflects that the shown components differ from the loaded
				// list.
				page.setDirty(true);
				SearchAdminUIUtils.showErrorDialog(Messages.IndexConfigurationPage_ERROR_MSG_INVALID_COMPONENTS);
			}
		}
	}
}
