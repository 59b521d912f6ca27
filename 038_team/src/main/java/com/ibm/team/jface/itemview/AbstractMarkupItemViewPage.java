/*
 * Shows a set of items in an item viewer next to a timeline, and lets the user narrow them with a
 * quick search, a timeline range, and sorters and filters supplied by the configurer. The
 * constructor loads the configurer and the saved settings, and setInput stores the viewer input.
 * createFormContent then builds the widgets and applies the preset sorter and filters.
 * Quick-search and timeline-range changes go through delayed UI jobs; each new job cancels the
 * pending one and then refreshes the viewer. On dispose, the page writes its flags and the global
 * sorter and filter presets back to the plugin's dialog settings as one XML memento string.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.feed.core.TempChannel;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.jface.internal.HelpContextIds;
import com.ibm.team.jface.internal.ItemViewAdvisorManager;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.timeline.ITimelineContentProvider;
import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineUtils;
import com.ibm.team.ui.editor.TeamFormPage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * A form page that displays items in an item viewer together with a timeline.
 * Framework users can create more specialized pages using this class as a base class.
 * <p>
 * Clients should provide content and label providers by implementing the abstract methods
 * in this class.
 * </p>
 */
public abstract class AbstractMarkupItemViewPage extends TeamFormPage {
	
	/**
	 * Keys inside the XML memento that is stored under the PAGE_ID dialog-settings section with
	 * the key EDITOR_SETTINGS.
	 */
	final static String PREF_SIDE_BAR_HIDDEN= "fSideBarHidden";
	private final static String PREF_SHOW_FULL_CONTENTS	= "fShowFullContents";
	private final static String PREF_GLOBAL_SORTER_ID = "globalSorterId";
	private final static String PREF_GLOBAL_FILTER_MEMENTO = "globalFilters";
	private final static String PREF_GLOBAL_FILTER_ID = "globalFilterId";
	public final static String PAGE_ID = "com.ibm.team.workitem.query.editor.page.details"; //$NON-NLS-1$
	/**
	 * Delays in milliseconds before the filter jobs run. A further keystroke or timeline selection
	 * inside this window cancels the waiting job, so only the last request refreshes the viewer.
	 */
	private final static int QUICKSEARCH_DELAY			= 500;
	private final static int TIMELINE_FILTER_DELAY		= 300;
	final static String EDITOR_SETTINGS				= "MarkupItemViewSettings"; //$NON-NLS-1$
	private UIJob				fFilterJob;
	private UIJob				fTimelineFilterJob;
	private IStructuredContentProvider fContentProvider;
	private Object				fViewerInput;
	private ItemViewer			fViewer;
	private FullTextSearchFilter fItemViewFilter;
	private IMemento			fMemento;
	private ItemViewControl fItemViewControl;
	private TimelineFilter fTimelineFilter;
	/**
	 * Filter ids taken from the editor input. When this is null, the filtered listener stops
	 * before changing the viewer.
	 */
	private Set<String> fSelectedFilterIds;
	/**
	 * Filter and sorter presets shared by every page that uses global settings. They are read from
	 * and written to the same memento as the page flags.
	 */
	private Set<String> fGlobalFilterIds = new HashSet<String>();
	private String fGlobalSorterId;
	private boolean				fShowFullContents;
	private boolean				fSideBarHidden;
	private String fHelpContextId;
	private ItemViewUIConfigurer fUIConfigurer;
	
	/**
	 * Constructs an abstract form page.  Subclasses must provide the content and label provider
	 * for the item view.
	 * 
	 * @param editor
	 * @param helpContextId the name of the context ID for help; may be <code>null</code>
	 */
	public AbstractMarkupItemViewPage(FormEditor editor, String helpContextId) {
		super(editor, PAGE_ID, Messages.AbstractMarkupItemViewPage_NEWS_ITEMS);
		fHelpContextId = helpContextId;
		// The configurer must be in place before createFormContent reads its sorters and filters.
		// loadSettings fills the flags and global presets that createFormContent then passes to
		// the control.
		loadContributions();
		loadSettings();
	}

	/**
	 * Subclasses must create the timeline views content provider.
	 */
	protected abstract ITimelineContentProvider createTimelineContentProvider();
	/**
	 * Subclasses must create the item viewers content provider.
	 */
	protected abstract IStructuredContentProvider createItemViewerContentProvider();
	/**
	 * Subclasses must create the item viewers label provider (a {@link IItemViewerLabelProvider})
	 */
	protected abstract IItemViewerLabelProvider createItemViewerLabelProvider();

	/**
	 * Boolean.valueOf returns false for a missing key, so absent flags default to false. If the
	 * XML cannot be parsed, WorkbenchException is swallowed and every field keeps its default.
	 */
	private void loadSettings() {
		IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(PAGE_ID);
		if (section != null) {
			String settings = section.get(EDITOR_SETTINGS);
			if (settings != null) {
				try {
					fMemento = XMLMemento.createReadRoot(new StringReader(settings));
					fShowFullContents = Boolean.valueOf(fMemento.getString(PREF_SHOW_FULL_CONTENTS));
					fSideBarHidden = Boolean.valueOf(fMemento.getString(PREF_SIDE_BAR_HIDDEN));
					fGlobalSorterId = fMemento.getString(PREF_GLOBAL_SORTER_ID);
					IMemento [] filters = fMemento.getChildren(PREF_GLOBAL_FILTER_MEMENTO);
					if (filters != null) {
						for (IMemento filter : filters) {
							String filterId = filter.getString(PREF_GLOBAL_FILTER_ID);
							if (filterId != null) {
								fGlobalFilterIds.add(filterId);
							}
						}
					}
				} catch (WorkbenchException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Throws away the in-memory global presets and reads them again from the stored settings. A
	 * page that does not use global settings therefore saves the currently stored values instead
	 * of the copy it read at construction.
	 */
	private void reloadGlobalSettings() {
		fGlobalFilterIds.clear();
		fGlobalSorterId = null;
		IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(PAGE_ID);
		if (section != null) {
			String settings = section.get(EDITOR_SETTINGS);
			if (settings != null) {
				try {
					IMemento memento = XMLMemento.createReadRoot(new StringReader(settings));
					fGlobalSorterId  = memento.getString(PREF_GLOBAL_SORTER_ID);
					IMemento [] filters = memento.getChildren(PREF_GLOBAL_FILTER_MEMENTO);
					if (filters != null) {
						for (IMemento filter : filters) {
							String filterId = filter.getString(PREF_GLOBAL_FILTER_ID);
							if (filterId != null) {
								fGlobalFilterIds.add(filterId);
						} }
					}
				} catch (WorkbenchException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Builds a fresh memento holding both flags and the global presets, then replaces the whole
	 * stored string. Any key not written here is lost. An IOException from writing is ignored and
	 * nothing is stored.
	 */
	private void saveSettings() {
		XMLMemento memento = XMLMemento.createWriteRoot(EDITOR_SETTINGS);
		StringWriter writer= new StringWriter();
		try {
			// reread memento in order to save global changes as well
			memento.putString(PREF_SHOW_FULL_CONTENTS, String.valueOf(fShowFullContents));
			memento.putString(PREF_SIDE_BAR_HIDDEN, String.valueOf(fSideBarHidden));
			// Only pages that use global settings change fGlobalSorterId and fGlobalFilterIds
			// through their listeners. Every other page refreshes them from storage before
			// writing.
			if (getEditorInput() instanceof MarkupItemViewInput && 
					! ((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
				reloadGlobalSettings();
			}
			if (fGlobalSorterId != null) {
				memento.putString(PREF_GLOBAL_SORTER_ID, fGlobalSorterId);
			}
			for (String filterId : fGlobalFilterIds) {
				IMemento filter = memento.createChild(PREF_GLOBAL_FILTER_MEMENTO);
				filter.putString(PREF_GLOBAL_FILTER_ID, filterId);
			}
			memento.save(writer);
			String sectionName= PAGE_ID;
			IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(sectionName);
			if (section == null) {
				section= JFacePlugin.getDefault().getDialogSettings().addNewSection(sectionName);
			}
			// Creates the section on first save, then overwrites the previous settings string.
			section.put(EDITOR_SETTINGS, writer.getBuffer().toString());
		} catch (IOException e) {
			// ignore
		}
	}
	
	private void loadContributions() {
		fUIConfigurer = ItemViewAdvisorManager.getConfigurer();
	}

	@Override
	public void setInput(IEditorInput input) {
		// The filter-id set returned by the input is kept as is. The filtered listener later adds
		// to it and removes from it.
		super.setInputWithNotify(input);
		if (input instanceof MarkupItemViewInput) {
			MarkupItemViewInput in = (MarkupItemViewInput) input;
			setTitleToolTip(in.getToolTipText());
			setViewerInput(in.getInput());
			fSelectedFilterIds = in.getFilterIds();
		}
	}

	/**
	 * Until createFormContent has run, fViewer is null and the input is only stored.
	 * createFormContent applies it after the providers are set.
	 */
	private void setViewerInput(Object input) {
		fViewerInput = input;
		if (fViewer != null) {
			fViewer.setInput(input);
			fItemViewControl.getTimelineViewer().setInput(fViewerInput);
			performRefresh(true);
			fItemViewControl.getTimelineViewer().refresh();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#setFocus()
	 */
	public void setFocus() {
		fViewer.getControl().setFocus();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// get the editor input
		IEditorInput editorInput = getEditorInput();
		// create the form toolkit
		FormToolkit toolkit = managedForm.getToolkit();
		// get the form body widget and set the background
		Composite body = managedForm.getForm().getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight= 0;
	    layout.verticalSpacing = 0;
		body.setLayout(layout);
		body.setBackground(body.getDisplay().getSystemColor(9));
		// surround the viewer with a composite to provide a border around it
		Composite composite = toolkit.createComposite(body);
		GridLayout complayout = new GridLayout();
		complayout.marginWidth = 0;
		complayout.marginHeight= 0;
	    complayout.verticalSpacing = 0;
		composite.setLayout(complayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setBackground(body.getDisplay().getSystemColor(5));
		ITimelineContentProvider timelineContentProvider = createTimelineContentProvider();
		// Picks the presets. A global-settings input uses the shared presets, and any other
		// MarkupItemViewInput uses its own. For a different input type both stay null, so no
		// preset filter or sorter is applied.
		Set presetFilterIds = null;
		String presetSorterId = null;
		if (editorInput instanceof MarkupItemViewInput && ((MarkupItemViewInput) editorInput).useGlobalSettings()) {
			// use global presets, not from current page
			presetFilterIds = fGlobalFilterIds;
			presetSorterId = fGlobalSorterId;
		} else if (editorInput instanceof MarkupItemViewInput) {
			presetFilterIds = ((MarkupItemViewInput) editorInput).getFilterIds();
			presetSorterId = ((MarkupItemViewInput) editorInput).getSorterId();
		}
		// The saved side-bar flag decides whether the control starts with its side bar hidden.
		fItemViewControl = new ItemViewControl(fUIConfigurer, timelineContentProvider, 
				presetSorterId, presetFilterIds, fSideBarHidden);
		fItemViewControl.create(composite, toolkit);
		fItemViewControl.addItemViewListener(new IItemViewListener() {
			public void quickSearched(String search) {
				// Typing waits 500 ms. Cancelling uses an empty search with zero delay, so
				// clearing takes effect at once.
				performQuicksearch(search, QUICKSEARCH_DELAY);
			}
			public void quickSearchCanceld() {
				performQuicksearch("", 0); //$NON-NLS-1$
			}
			public void expandedAll() {
				// These flags are what saveSettings persists as the show-full-contents setting.
				fShowFullContents = true;
				fViewer.expandAll();
			}
			public void collapsedAll() {
				fShowFullContents= false;
				fViewer.collapseAll();
			}
			// Flips the exclude flag and the visibility from their current values; it does not set
			// them from visible. A wrapping ScrolledComposite is hidden with the side bar, and the
			// grid of its parent switches between one and two columns. Only fSideBarHidden is
			// taken from the argument.
			public void sideBarToggled(boolean visible) {
				Composite sideBar = fItemViewControl.getSideBarContainer();
				Composite parent = sideBar.getParent();
				GridData gd = (GridData) sideBar.getLayoutData();
				gd.exclude = ! gd.exclude;
				sideBar.setVisible( ! sideBar.getVisible());
				if (parent instanceof ScrolledComposite) {
					parent.setVisible(sideBar.getVisible());
					parent = parent.getParent();
				}
				((GridLayout) parent.getLayout()).numColumns = gd.exclude ? 1 : 2;
				parent.layout();
				fSideBarHidden = ! visible;
			}
			public void sorted(String id) {
				// The shared sorter id changes only for global-settings inputs, but the viewer
				// sorter is applied in either case. The first sorter whose id matches wins.
				if (getEditorInput() instanceof MarkupItemViewInput && ((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
					fGlobalSorterId = id;
				}
				List sorters = fUIConfigurer.getSorters();
				for (Iterator iter = sorters.iterator(); iter.hasNext(); ) {
					ItemViewerSorter sorter = (ItemViewerSorter) iter.next();
					if (id.equals(sorter.getId())) {
						if ( ! sorter.equals(fViewer.getSorter())) {
							fViewer.setSorter(sorter.getViewerSorter());
							fViewer.getControl().setFocus();
						}
						break;
					}
				}
			}
			public void filtered(String id, boolean enabled) {
				// Shared filter ids are updated before the null check below, so global presets
				// change even when the viewer does not.
				if (getEditorInput() instanceof MarkupItemViewInput && ((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
					if (enabled) {
						fGlobalFilterIds.add(id);
					} else {
						fGlobalFilterIds.remove(id);
					}
				}
				List filters = fUIConfigurer.getFilters();
				// do not add filters if not really configurable
				if (fSelectedFilterIds == null) {
					return;
				}
				// There is no break, so every configured filter with this id is added or removed.
				for (Iterator iter = filters.iterator(); iter.hasNext(); ) {
					ItemViewerFilter filter = (ItemViewerFilter) iter.next();
					if (id.equals(filter.getId())) {
						if (enabled) {
							fSelectedFilterIds.add(filter.getId());
							fViewer.addFilter(filter.getViewerFilter());
						} else {
							fSelectedFilterIds.remove(filter.getId());
							fViewer.removeFilter(filter.getViewerFilter());
					}	}
				}
			}
		});
		// filter the items by the range selected in the timeline viewer
		fItemViewControl.getTimelineViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Uses only the first element of the selection as the range.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Range range = (Range) selection.getFirstElement();
				performTimelineFilter(range, TIMELINE_FILTER_DELAY);
			}
		});
		fViewer = new ItemViewer(fItemViewControl.getBrowserContainer(), 8388608, 3);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 64;
		data.heightHint = 64;
		fViewer.getControl().setLayoutData(data);
		fViewer.setShowFullContent(fShowFullContents);
		fItemViewFilter = new FullTextSearchFilter();
		fViewer.addFilter(fItemViewFilter, false);
		// Search and timeline filters are always installed. The timeline filter starts with the
		// provider's default range, so items outside it are hidden from the start.
		fTimelineFilter = new TimelineFilter(timelineContentProvider.getDefaultRange());
		fViewer.addFilter(fTimelineFilter, false);
		if (editorInput instanceof MarkupItemViewInput) {
			List filters = fUIConfigurer.getFilters();
			for (Iterator iter = filters.iterator(); iter.hasNext(); ) {
				ItemViewerFilter filter = (ItemViewerFilter) iter.next();
				// A preset filter is added only when its id is among the configurer's filters; ids
				// with no match are skipped.
				if (presetFilterIds != null && presetFilterIds.contains(filter.getId())) {
					fViewer.addFilter(filter.getViewerFilter());
			}	}
		}
		if (editorInput instanceof MarkupItemViewInput) {
			List sorters = fUIConfigurer.getSorters();
			for (Iterator iter = sorters.iterator(); iter.hasNext(); ) {
				ItemViewerSorter sorter = (ItemViewerSorter) iter.next();
				if (presetSorterId != null && presetSorterId.equals(sorter.getId())) {
					fViewer.setSorter(sorter.getViewerSorter());
					break;
				}
			}
			// If no sorter matched the preset id, or no preset was given, the configurer's default
			// sorter is used when one exists.
			if (fViewer.getSorter() == null && fUIConfigurer.getDefaultSorter() != null) {
				fViewer.setSorter(fUIConfigurer.getDefaultSorter().getViewerSorter());
		}	}
 		fContentProvider = createItemViewerContentProvider();
		fViewer.setContentProvider(fContentProvider);
		fViewer.setLabelProvider(createItemViewerLabelProvider());

		// Applies an input that setInput stored before the widgets existed. This runs after the
		// content and label providers are set.
		if (fViewerInput!= null) {
			fViewer.setInput(fViewerInput);
			performRefresh(true);
			fItemViewControl.getTimelineViewer().setInput(fViewerInput);
			fItemViewControl.getTimelineViewer().refresh();
		}
		if (fHelpContextId != null) {
			HelpContextIds.hookHelpListener(managedForm.getForm(), fHelpContextId);
		}
	}
	
	public void dispose() {
		// saveSettings runs after super.dispose and still reads the editor input. Temp channels
		// are disposed only when the input asks for it and is a Channel array. Other channels in
		// the array are left alone.
		super.dispose();
		fContentProvider.dispose();
		saveSettings();
		IEditorInput input = getEditorInput();
		if (input instanceof MarkupItemViewInput) {
			MarkupItemViewInput itemviewInput= (MarkupItemViewInput) input;
			if (itemviewInput.getDisposeTempChannelsOnClose()) {
				Object in= itemviewInput.getInput();
				if (in instanceof Channel[]) {
					Channel [] channels = (Channel[]) in;
					for (Channel channel : channels) {
	                    if (channel instanceof TempChannel) {
	                    	((TempChannel) channel).dispose();
	                    }
	                }
                }
			}
		}
	}
	
	/**
	 * Cancels any waiting search job, then schedules a new one. A job that is cancelled before it
	 * runs leaves the filter unchanged. System jobs are hidden from the progress UI by default.
	 */
	void performQuicksearch(final String search, int delay) {
		if (fFilterJob != null) {
			fFilterJob.cancel();
		}
		fFilterJob = new LoggingUIJob(Messages.AbstractMarkupItemViewPage_FILTER_ITEMS) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if ( ! monitor.isCanceled()) {
					fItemViewFilter.setSearchFilter(search);
					performRefresh(true);
				}
				return Status.OK_STATUS;
			}
		};
		fFilterJob.setSystem(true);
		fFilterJob.schedule(delay);
}
	
	void performRefresh(boolean clearMessage) {
		performRefresh(clearMessage, false);
	}
	
	/**
	 * clearMessage clears the editor message only when the editor is a MarkupItemView. resetRange
	 * puts the provider's default range back into the filter, the visible range and the timeline
	 * selection before the refresh.
	 */
	void performRefresh(boolean clearMessage, boolean resetRange) {
		if (clearMessage && getEditor() instanceof MarkupItemView) {
			((MarkupItemView) getEditor()).showMessage(null, IMessageProvider.NONE);
		}
		if (resetRange) {
			Range defaultRange = ((ITimelineContentProvider) fItemViewControl.getTimelineViewer().getContentProvider()).getDefaultRange();
			fTimelineFilter.setSelectedRange(defaultRange);
			fItemViewControl.getTimelineViewer().setVisibleRange(defaultRange);
			fItemViewControl.getTimelineViewer().setSelection(new StructuredSelection(defaultRange));
		}
		fViewer.refresh();
	}
	
	/**
	 * Works like the quick search, with its own pending job. When a previous range exists and both
	 * ends fall on the same days as before, the refresh is skipped. For example, moving the start
	 * from 09:00 to 17:00 on the same day, with an unchanged end day, causes no refresh. With no
	 * previous range, the new range is always applied.
	 */
	void performTimelineFilter(final Range range, int delay) {
		if (fTimelineFilterJob != null) {
			fTimelineFilterJob.cancel();
		}
		fTimelineFilterJob = new LoggingUIJob(Messages.AbstractMarkupItemViewPage_FILTER_TIMELINE_ITEMS) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if ( ! monitor.isCanceled()) {
					if (fTimelineFilter.getSelectedRange() != null) {
						Range oldRange = fTimelineFilter.getSelectedRange();
						Range newRange = range;
						Date oldDateFrom = new Date(TimelineUtils.trimToDay(oldRange.getStart()));
						Date oldDateTo = new Date(TimelineUtils.trimToDay(oldRange.getEnd()));
						Date newDateFrom = new Date(TimelineUtils.trimToDay(newRange.getStart()));
						Date newDateTo = new Date(TimelineUtils.trimToDay(newRange.getEnd()));
						// only run the filter if the day is different than last filter
						if (oldDateFrom.equals(newDateFrom) && oldDateTo.equals(newDateTo)) {
							return Status.OK_STATUS;
					}	}
					fTimelineFilter.setSelectedRange(range);
					performRefresh(true);
				}
				return Status.OK_STATUS;
			}
		};
		fTimelineFilterJob.setSystem(true);
		fTimelineFilterJob.schedule(delay);
	}
	
	/**
	 * Toggles expansion directly on the viewer. Unlike expandedAll and collapsedAll, it leaves
	 * fShowFullContents unchanged, so the saved setting does not follow this toggle.
	 */
	void toggleExpandAll() {
		fViewer.toggleExpandAll();
	}

	/**
	 * Goes through the control instead of changing the layout here. The layout change happens in
	 * the listener's sideBarToggled.
	 */
	void toggleSideBar(boolean show) {
		fItemViewControl.notifySideBarToggled(show);
	}

}
