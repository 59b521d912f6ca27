/*
 * Shows the change history of a system definition as a tree viewer paired with a timeline. init
 * must run first to set the editor input and load the item-view configurer, and createContent then
 * builds the controls from that configurer and starts the first computation. computeHistory
 * fetches change-log entries in a background job and hands the resulting items to a UI job, which
 * fills both the viewer and the timeline and narrows the timeline range. Timeline selections and
 * the range set after loading go through performTimelineFilter, which replaces any pending filter
 * job. dispose cancels a running computation and nulls the viewer so later UI jobs skip their
 * work.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.pages;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDTO;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIListener;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.SysDefHistoryLogItem;
import com.ibm.team.feed.ui.internal.itemview.DefaultItemViewLabelProvider;
import com.ibm.team.feed.ui.internal.itemview.DefaultTimelineContentProvider;
import com.ibm.team.feed.ui.internal.itemview.ItemViewerContentProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.internal.ItemViewAdvisorManager;
import com.ibm.team.jface.itemview.FullTextSearchFilter;
import com.ibm.team.jface.itemview.IItemViewListener;
import com.ibm.team.jface.itemview.ItemViewControl;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.TimelineFilter;
import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * Page that shows the change history of a system definition: who modified it and
 * which changes were made.
 */
public class SysDefHistoryPage {

	/**
	 * Delay in milliseconds before a filter job started by a timeline selection runs. Because each
	 * new call cancels the pending job, quick successive selections lead to one refresh.
	 */
	private static final int TIMELINE_FILTER_DELAY = 500;

	/**
	 * Holds the most recently scheduled filter job so the next call can cancel it.
	 */
	private UIJob fTimelineFilterJob;

	private TimelineFilter fTimelineFilter;
	private ItemViewer fViewer;
	private ItemViewerContentProvider fContentProvider;

	/**
	 * Non-null only while the background compute job's runProtected is executing, which lets
	 * dispose cancel it.
	 */
	private IProgressMonitor fComputeMonitor;
	private FullTextSearchFilter fItemViewFilter;
	private ItemViewControl fItemViewControl;
	private ItemViewUIConfigurer fUIConfigurer;
	private IEditorInput editorInput;
	private IWorkbenchPartSite partSite;
	private final HistoryLogListener historyLogListener = new HistoryLogListener();
	private FormToolkit fToolkit;
	/**
	 * The definition passed to the history query; it must be set via setWorkingCopy before history
	 * is computed.
	 */
	private ISystemDefinition fSysDef = null;
	/**
	 * Created on first use in getHistory unless supplied through setHistoryHelper.
	 */
	private SystemDefHistoryHelper fHistoryHelper = null;


	public ISysDefUIListener getHistoryLogListener() {
		return historyLogListener;
	}

	/**
	 * Listener that recomputes the history when the system definition changes.
	 */
	private class HistoryLogListener implements ISysDefUIListener {
		public void processEvent(final ISystemDefinition sysDef) {
			computeHistory();
		}
	}


	public IWorkbenchPartSite getPartSite() {
		return partSite;
	}

	public void setPartSite(IWorkbenchPartSite partSite) {
		this.partSite = partSite;
	}


	/**
	 * Both arguments are ignored; all setup happens in init and createContent.
	 */
	public SysDefHistoryPage(String elementId, String title) {

	}

	/**
	 * Must precede createContent, which reads fUIConfigurer for the control, the sorters, the
	 * filters and the default sorter.
	 */
	public void init(IEditorSite site, IEditorInput input) {
		setEditoInput(input);
		loadContributions();
	}

	public void setWorkingCopy(ISystemDefinition workingCopy) {
		fSysDef = workingCopy;
	}

	
	/**
	 * Create the content for the history page
	 */
	public void createContent(Composite parent, FormToolkit toolkit, IWorkbenchPartSite partSite) {
		fToolkit = toolkit;
		GridLayout defaultLayout = new GridLayout(1, true);
		defaultLayout.marginHeight = 0;
		defaultLayout.verticalSpacing = 0;
		defaultLayout.marginLeft = 0;
		defaultLayout.marginRight = 0;
		parent.setLayout(defaultLayout);

		DefaultTimelineContentProvider timelineContentProvider = new DefaultTimelineContentProvider();
		fItemViewControl = new ItemViewControl(fUIConfigurer, timelineContentProvider);
		// The sidebar is hidden, but the sort and filter callbacks below still act on the viewer.
		fItemViewControl.setSidebarHidden(true);
		fItemViewControl.create(parent, toolkit);
		fItemViewControl.addItemViewListener(new IItemViewListener() {
			public void quickSearched(String query) {
			}

			public void quickSearchCanceld() {
			}

			public void expandedAll() {
				fViewer.expandAll();
			}

			public void collapsedAll() {
				fViewer.collapseAll();
			}

			public void sideBarToggled(boolean visible) {
			}

			public void sorted(String id) {
				// Only the first sorter with a matching id is applied, and the viewer sorter is
				// replaced only when it differs.
				for (Iterator<ItemViewerSorter> iter = fUIConfigurer.getSorters().iterator(); iter.hasNext();) {
					ItemViewerSorter sorter = iter.next();
					if (id.equals(sorter.getId())) {
						if (!sorter.equals(fViewer.getSorter())) {
							fViewer.setSorter(sorter.getViewerSorter());
							fViewer.getControl().setFocus();
						}
						break;
					}
				}
			}

			// No break here, so every filter sharing the id is added or removed.
			public void filtered(String id, boolean enabled) {
				for (Iterator<ItemViewerFilter> iter = fUIConfigurer.getFilters().iterator(); iter.hasNext();) {
					ItemViewerFilter filter = iter.next();
					if (id.equals(filter.getId())) {
						if (enabled) {
							fViewer.addFilter(filter.getViewerFilter());
						} else {
							fViewer.removeFilter(filter.getViewerFilter());
						}
						fViewer.getControl().setFocus();
					}
				}
			}
		});

		fItemViewControl.getTimelineViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Only the first selected range is used; the delay batches rapid clicks.
				Range range = (Range) selection.getFirstElement();
				performTimelineFilter(range, TIMELINE_FILTER_DELAY);
			}
		});

		// Uses the partSite argument, not the field set by setPartSite.
		ContextProvider contextProvider = (ContextProvider) partSite.getAdapter(ContextProvider.class);
		fViewer = new ItemViewer(fItemViewControl.getBrowserContainer(), contextProvider, SWT.NONE, 1);

		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.minimumHeight = 700;
		gridData2.widthHint = 64;
		gridData2.heightHint = 64;
		fViewer.getControl().setLayoutData(gridData2);

		fContentProvider = new ItemViewerContentProvider();
		fViewer.setContentProvider(fContentProvider);
		fViewer.setLabelProvider(new DefaultItemViewLabelProvider());

		// A placeholder row is shown until the background computation replaces the input.
		fViewer.setInput(new Object[] { new SysDefHistoryLogItem(new Date(System.currentTimeMillis()),
			Messages.SysDef_History_COMPUTING_HISTORY_JOB, "", false) }); //$NON-NLS-1$

		fItemViewFilter = new FullTextSearchFilter();
		fViewer.addFilter(fItemViewFilter, false);

		// The timeline filter starts with the provider's default range, and the UI job later
		// narrows it to the loaded history.
		fTimelineFilter = new TimelineFilter(timelineContentProvider.getDefaultRange());
		fViewer.addFilter(fTimelineFilter, false);
		if (fUIConfigurer.getDefaultSorter() != null) {
			fViewer.setSorter(fUIConfigurer.getDefaultSorter().getViewerSorter());
		}
		computeHistory();		
	}

	/**
	 * Computes the history in a background job and shows it in the viewer and timeline.
	 */
	private void computeHistory() {
		final AbstractEditorInput editorInput = (AbstractEditorInput) getEditorInput();
		// Without an editor input nothing is computed, and the placeholder row stays.
		if (editorInput == null) {
			return;
		}
		
		Job job = new FoundationJob(Messages.SysDef_History_COMPUTING_HISTORY_JOB) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				// Published so dispose can cancel the query, and cleared once the UI job is
				// scheduled.
				fComputeMonitor= monitor;
				Object input;
				Range newrange= null;
				// An unsaved new definition has no history, so a single notice row is shown and no
				// range is computed, which sends the UI job down the refresh-only branch.
				if (editorInput != null && fSysDef != null && editorInput.isNewSystemDefinition()) {
					input = new Object[] { new SysDefHistoryLogItem(new Date(System.currentTimeMillis()),
						Messages.SysDef_History_WORKITEM_NOT_YET_SAVED, "", false) }; //$NON-NLS-1$
					
				} else {
					input = getHistory(monitor);
					newrange= computeNewRange(input);
				}
				final Object input1 = input;
				final Range visibleRange= newrange;
				// Viewer updates must run on the UI thread. The null and disposed checks cover
				// pages disposed while the query ran.
				UIJob uijob = new FoundationUIJob(Messages.SysDef_History_DISPLAYING_HISTORY) {

					@Override
					public IStatus runProtectedInUI(IProgressMonitor uimonitor) {
						if (fViewer!= null && !fViewer.getControl().isDisposed() ) {
							fViewer.setInput(input1);
							fViewer.expandAll();
							fItemViewControl.getTimelineViewer().setInput(input1);
							if (visibleRange != null) {
								fItemViewControl.getTimelineViewer().setVisibleRange(visibleRange);
								// we still need to invoke the TimelineFilter as there are no recent selection
								// changes -> without that, the filter would not pick up the fItemViewControl selection
								// if it happens AFTER we perform the setInput
								boolean refreshed= performTimelineFilter(visibleRange,0);
								// false means the range falls on the same days as the current
								// selection, so no filter job was scheduled and the viewer is
								// refreshed directly.
								if (!refreshed) {
									fViewer.refresh();
								}								
								
							} else {
								// make sure the fViewer filter takes effect
								fViewer.refresh();
								fViewer.getControl().setFocus();
							}
												
						}
						return Status.OK_STATUS;
					}

				};
				uijob.setSystem(true);
				uijob.schedule();
				// This runs right after scheduling, before the UI job has run, so dispose cannot
				// cancel the display step through this monitor.
				fComputeMonitor= null;
				return Status.OK_STATUS;
				
			}

			// Expects the SysDefHistoryLogItem array produced by getHistory. For the end, the hour
			// (Calendar.HOUR), minute, second and millisecond fields of now are zeroed and two
			// days are added. The start begins one week before that zeroed time, is moved back to
			// the oldest item date, has the same fields zeroed and is shifted back one more day.
			// Example: if the oldest entry is ten days old, the start is eleven days back and the
			// end is two days ahead. If all entries fall within the last week, the start is eight
			// days back.
			private Range computeNewRange(Object items) {
				Calendar end= Calendar.getInstance();
				end.set(Calendar.HOUR, 0);
				end.set(Calendar.MINUTE, 0);
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);
				Calendar start= Calendar.getInstance();
				start.setTimeInMillis(end.getTimeInMillis());
				end.add(Calendar.DAY_OF_YEAR, 2);
				start.add(Calendar.WEEK_OF_YEAR, -1);
				long starttime= start.getTimeInMillis();

				for (int i=0; i< ((SysDefHistoryLogItem[]) items).length; i++ ){
					long current= ((SysDefHistoryLogItem[]) items)[i].getDate().getTime();
					if (current < starttime) {
						starttime= current;
					}	
				}
				start.setTimeInMillis(starttime);
				start.set(Calendar.HOUR, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);
				start.add(Calendar.DAY_OF_YEAR, -1);
				Range range= new Range(start.getTimeInMillis(), end.getTimeInMillis());
				return range;
			}
		};
		job.schedule();		
	}
	
	/**
	 * Performs the filtering of the history log page in a UI job scheduled after the given delay.
	 * 
	 * @param range range to filter
	 * @param delay delay in milliseconds before the filter job runs
	 * @return false if the range matches the currently selected range, true if filtering was scheduled
	 */
	boolean performTimelineFilter(final Range range, int delay) {
		// Cancelling the pending job ensures only the newest range is applied.
		if (fTimelineFilterJob != null) {
			fTimelineFilterJob.cancel();
		}
		// Ranges are compared at day granularity via trimToDay. When no range has been selected
		// yet, filtering is always scheduled.
		if (fTimelineFilter.getSelectedRange() != null) {
			Range oldRange= fTimelineFilter.getSelectedRange();
			Range newRange= range;
			Date oldDateFrom = new Date(TimelineUtils.trimToDay(oldRange.getStart()));
			Date oldDateTo = new Date(TimelineUtils.trimToDay(oldRange.getEnd()));
			Date newDateFrom = new Date(TimelineUtils.trimToDay(newRange.getStart()));
			Date newDateTo = new Date(TimelineUtils.trimToDay(newRange.getEnd()));
			if (oldDateFrom.equals(newDateFrom) && oldDateTo.equals(newDateTo)) {
				return false; // nothing is filtered
			}
			
		} 
		fTimelineFilterJob = new FoundationUIJob(Messages.SysDef_History_FILTER_TIMELINE_ITEMS) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// A job cancelled by a newer call, or one running after dispose nulled the viewer,
				// leaves the filter unchanged.
				if (!monitor.isCanceled() && fViewer != null) {
					fTimelineFilter.setSelectedRange(range);
					fViewer.refresh();
					fViewer.getControl().setFocus();
				}
				return Status.OK_STATUS;
			}
		};
		fTimelineFilterJob.setSystem(true);
		fTimelineFilterJob.schedule(delay);
		return true;
	}

	
	/**
	 * Get the history of the current system definition by computing the change log DTO's
	 * 
	 * @return an array of history log items.  If an error occurs and the log cannot be computed,
	 * a single item array with an error message is returned.
	 */
	private SysDefHistoryLogItem[] getHistory(IProgressMonitor monitor) {
		List<SysDefHistoryLogItem> logItems = new ArrayList<SysDefHistoryLogItem>();
		// Assumes the editor input is an AbstractEditorInput; computeHistory has already checked
		// it is non-null.
		ITeamRepository repository = ((AbstractEditorInput) getEditorInput()).getTeamRepository();
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
		try {
			List<ChangeLogDTO> changeLogDTOs = client.computeHistory(fSysDef, monitor);
			int size = changeLogDTOs.size();
			// The helper is created with a null first argument and then reused across
			// recomputations.
			if (fHistoryHelper == null) {
				fHistoryHelper = new SystemDefHistoryHelper(null, repository);
			}
			boolean isLatest= true;
			if (editorInput != null && editorInput instanceof AbstractEditorInput) {
				isLatest= ((AbstractEditorInput) editorInput).isLatest();
			}
			Timestamp modifiedSince= null;
			// When viewing an older state, the modification date of that state is looked up, and
			// later entries are tagged as changes from this version.
			if (!isLatest) {
				ISystemDefinition sysdef= ((AbstractEditorInput) editorInput).getSystemDefinition();
				modifiedSince= client.getModifiedDateByStateId(sysdef, monitor);
			}
			StringBuilder titleBuilder = new StringBuilder();
			for (int i = 0; i < size; i++) {
				ChangeLogDTO changeLogDTO = changeLogDTOs.get(i);
				IContributorHandle contributorHandle = changeLogDTO.getModifiedBy();
				// Each entry triggers a separate contributor fetch with no monitor, so long
				// histories make one call per entry.
				IContributor modifiedBy = (IContributor) repository.itemManager().fetchCompleteItem(contributorHandle, 0, null);
				// The builder is cleared and reused for each entry's title.
				titleBuilder.delete(0, titleBuilder.length());
				// The name is escaped because the title is rendered as markup, together with the
				// highlighted tag appended below.
				titleBuilder.append(XMLString.createFromPlainText(modifiedBy.getName()).getXMLText());
				if (modifiedSince!= null && changeLogDTO.getModifiedDate().after(modifiedSince)) {
					titleBuilder.append("&nbsp;").append("(<span style=\"{background: #FFFF99;}\"><b>").append(Messages.SysDef_History_CHANGE_FROM_THIS_VERSION).append("</b></span>)");//$NON-NLS-1$ //$NON-NLS-2$
				}

				// Entries keep the order returned by the client. Only index 0 is flagged, both in
				// the item and in the generated HTML.
				logItems.add(new SysDefHistoryLogItem(changeLogDTO.getModifiedDate(), titleBuilder.toString(), fHistoryHelper.generateHTMLContent(changeLogDTO.getChanges(), i == 0, modifiedSince, changeLogDTO.getModifiedDate()), i == 0));
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
			// Only TeamRepositoryException is caught; it yields a single error row, which
			// computeNewRange then spans like any other item.
			return new SysDefHistoryLogItem[] { new SysDefHistoryLogItem(new Timestamp(System.currentTimeMillis()), Messages.SysDef_History_ERROR_COMPUTING_HISTORY_MSG, "", false) }; //$NON-NLS-1$
		}
		return logItems.toArray(new SysDefHistoryLogItem[logItems.size()]);
	}

	/**
	 * @return the editorInput being used by this page that provides the
	 *         system definition that this page uses.
	 */
	public IEditorInput getEditorInput() {
		return editorInput;
	}

	/**
	 * @param editorInput
	 *            the editorInput to set
	 */
	public void setEditoInput(IEditorInput editorInput) {
		this.editorInput = editorInput;
	}
	
	public boolean validate() {
		return true;
	}
	
	/**
	 * Dispose of page.
	 */
	public void dispose() {
		// This cancels a query still in progress, and nulling the viewer makes pending UI and
		// filter jobs skip their work.
		if (fComputeMonitor != null) {
			fComputeMonitor.setCanceled(true);
		}
		fViewer= null;
		if (fContentProvider != null) {
			fContentProvider.dispose();
		}
	}

	public void setHistoryHelper(SystemDefHistoryHelper historyHelper) {
		fHistoryHelper = historyHelper;
	}

	public FormToolkit getToolkit() {
		return fToolkit;
	}


	/**
	 * Loads the itemViewContribution for the page
	 */
	private void loadContributions() {
		// Supplies the sorters, filters and default sorter that createContent depends on.
		fUIConfigurer = ItemViewAdvisorManager.getConfigurer();
	}

}
