/*
 * A popup dialog for searching the full-text artifact history of the connected team repositories
 * and opening what it finds. Each edit in the filter field cancels and reschedules a delayed
 * filter job. That job calls refresh in the UI thread, which either shows the list of previously
 * opened results (for an empty or wildcard-only term) or queries the full-text client, and then
 * wraps the list in a ResultModel as the viewer input. The label provider and comparator read that
 * model to group rows by category, label the first row of each group with its artifact type and
 * highlight filter tokens. Opening rows moves them to the front of a capped opened-results
 * history, and that history and the sort choice are saved as an XML memento in plugin preferences
 * on close and read back in the constructor.
 */
package com.ibm.team.fulltext.ide.ui.internal.history;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.fulltext.client.IClientFullText;
import com.ibm.team.fulltext.client.internal.ArtifactHistoryProvider;
import com.ibm.team.fulltext.client.internal.FullTextClientPlugin;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.ide.ui.internal.ArtifactType;
import com.ibm.team.fulltext.ide.ui.internal.FulltextUIPlugin;
import com.ibm.team.fulltext.ide.ui.internal.ScoredResultAdapter;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

class ArtifactHistorySearchDialog extends PopupDialog {
	
	/**
	 * Root element name of the memento written by saveSettings.
	 */
	private static final String MEMENTO_ROOT = "artifacthistory";
	
	/**
	 * Name of the section in the plugin's dialog settings that getDialogSettings returns, created
	 * on first use.
	 */
	private static final String DIALOG_SETTINGS= "ArtifactHistorySearchDialog";
	/**
	 * Plugin preference key whose value holds the whole serialized memento.
	 */
	private final static String PREF_ID = "com.ibm.team.fulltext.ide.ui.internal.history.ArtifactHistorySearchDialog"; //$NON-NLS-1$

	private static final String PREF_SORT_BY_RELEVANCE = "sortByRelevance"; //$NON-NLS-1$

	/**
	 * Child element name repeated once per opened-history entry; the three keys below are
	 * attributes of each child, and an entry is restored only when all three are present.
	 */
	private static final String PREF_OPENED_RESULTS_HISTORY_KEY = "openedResultsHistory"; //$NON-NLS-1$
	private static final String PREF_URIREFERENCE_URI = "uriReferenceUri"; //$NON-NLS-1$
	private static final String PREF_URIREFERENCE_TYPE = "uriReferenceType"; //$NON-NLS-1$
	private static final String PREF_URIREFERENCE_NAME = "uriReferenceName"; //$NON-NLS-1$

	/**
	 * Delay in milliseconds before the filter job runs; every keystroke, sort change, clear or
	 * delete cancels the pending run and restarts this wait, so a burst of typing triggers one
	 * search.
	 */
	private static final int SEARCH_DELAY = 300;
	/**
	 * Cap on the opened-results history; handleSelection drops the oldest entry once an addition
	 * pushes the list past this.
	 */
	private static final int MAX_OPENED_RESULTS_HISTORY_ENTRIES = 20;
	
	/**
	 * Styled label provider for the two columns: column 0 shows the artifact type only on the
	 * first row of each category, column 1 shows the item label with filter matches highlighted.
	 * It also listens to the standard label provider so rows are redrawn when their labels change.
	 */
	private class ResultLabelProvider extends StyledCellLabelProvider implements ILabelProviderListener {
	
		private final StandardLabelProvider fStandardLabelProvider;

		private final LocalResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
		
		/**
		 * True under the system-default theme; then no custom foreground colors, separator color
		 * or highlight ranges are applied.
		 */
		private final boolean fUseReducedColors = "org.eclipse.ui.ide.systemDefault".equals( //$NON-NLS-1$
				PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId());

		public ResultLabelProvider() {
			fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			fStandardLabelProvider.addListener(this);
		}
		
		/**
		 * After normal painting, draws a one-pixel line along the bottom of every row the model
		 * marks as last in its category. The row bounds are widened to start at x 0 and span the
		 * table's full width, and the line sits at bottom minus one so it stays inside the row.
		 */
		@Override
		protected void paint(Event event, Object element) {
			super.paint(event, element);
			// draw a separator line below the last row of each category
			boolean lastInCategory = getModel().isLastInCategory((IScoredResult) element);
			if (lastInCategory) {
				GC gc = event.gc;
				if (!fUseReducedColors) {
					gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
				}
				// The cell is found from the event point; if no cell or row is there, the line is
				// simply skipped.
				ViewerCell cell= fViewer.getCell(new Point(event.x, event.y));
				if (cell != null && cell.getViewerRow() != null) {
					Rectangle bounds= cell.getViewerRow().getBounds();
					bounds.x = 0;
					bounds.width = fViewer.getTable().getBounds().width;
					gc.drawLine(bounds.x, bounds.y+bounds.height-1, bounds.width, bounds.y+bounds.height-1);
				}
			}
		}
		
		/**
		 * Column 1 prefers the label of an already-cached shared item, passed through decorators,
		 * and falls back to the artifact type icon and the result's own name when the item or its
		 * label is unavailable.
		 */
		@Override
		public void update(ViewerCell cell) {
			final IScoredResult element = (IScoredResult) cell.getElement();
			final ArtifactType artifactType = fMapIdToArtifactType.get(element.getResult().getType());
			
			final int index= cell.getColumnIndex();
			// Rows that are not first in their category get nothing set in column 0, so the type
			// name appears once per group.
			if (index == 0 && getModel().isFirstInCategory(element)) {
				if (artifactType != null) {
					cell.setText(artifactType.getName());
					if (!fUseReducedColors) {
						cell.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
					}
					if (artifactType.getIcon() != null)
						cell.setImage(fResources.createImage(artifactType.getIcon()));
				}
			} else if (index == 1) {
				String text= null;
				Image image= null;
				IItemHandle handle = ArtifactHistoryUtils.getItemHandle(element);
				if (handle != null) {
					// Only an item already known to the repositories is used, so image and text
					// may stay null and the fallbacks below apply.
					IItem item = ArtifactHistoryUtils.getSharedItemIfKnown(handle, fRepositories);
					if (item != null) {
						image = fStandardLabelProvider.getImage(item);
						text = fStandardLabelProvider.getText(item);
						// Decorators run only when the standard provider produced text; the
						// decorated label then replaces both text and image.
						if (text != null) {
							ViewerLabel label = new ViewerLabel(text, image);
							fStandardLabelProvider.invokeDecorators(label, element);
							image = label.getImage();
							text = label.getText();
						}
					}
				}
				if (image == null && artifactType != null) {
					image = fResources.createImage(artifactType.getIcon());
				}
				if (text == null) {
					text = element.getResult().getName();
				}
				// The highlight ranges are computed from the final text, so their offsets match
				// what the cell shows.
				if (!fUseReducedColors) {
					cell.setStyleRanges(getStyledText(text).getStyleRanges());
				}
				cell.setText(text);
				cell.setImage(image);
			}
			super.update(cell);
		}
		
		/**
		 * Lowercases the filter (after removing query padding) and the text, splits the filter on
		 * whitespace and marks every occurrence of each token. For example, filter "foo bar" on
		 * "Foo Barfoo" marks offsets 0, 4 and 7, each three characters long.
		 */
		private StyledString getStyledText(String text) {
			StyledString styledString = new StyledString(text);
			String searchValueLowercase = ArtifactHistoryUtils.removeQueryPadding(fFilterText.getText()).toLowerCase().trim();
			String textValueLowercase = text.toLowerCase();
			StringTokenizer filterTokenizer = new StringTokenizer(searchValueLowercase);
			while (filterTokenizer.hasMoreTokens()) {
				String token = filterTokenizer.nextToken();
				styleText(styledString, textValueLowercase, token);
			}
			return styledString;
		}

		/**
		 * Advances the search offset one past each match start rather than past the whole token,
		 * so overlapping matches are all marked: "aa" in "aaa" marks offsets 0 and 1. The loop
		 * ends because the offset strictly grows until indexOf returns -1.
		 */
		private void styleText(StyledString styledString, String targetValue, String token) {
			int offset = 0;
			while (true) {
				int indexOfToken =  targetValue.indexOf(token, offset);
				if (indexOfToken == -1) {
					break;
				}
				styledString.setStyle(indexOfToken, token.length(), StyledString.COUNTER_STYLER);
				offset = indexOfToken + 1;
			}
		}
		
		/**
		 * Frees the images created for type icons and detaches from the standard provider before
		 * disposing it.
		 */
		@Override
		public void dispose() {
			fResources.dispose();
			fStandardLabelProvider.removeListener(this);
			fStandardLabelProvider.dispose();
			super.dispose();
		}

		/**
		 * Updates only the reported elements; an event with no element list causes no update.
		 */
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (event.getElements() != null) {
				fViewer.update(event.getElements(), null);
			}
		}
		
	}
	
	/**
	 * Single reusable job that reruns the search in the UI thread; keeping one instance is what
	 * lets cancel followed by a delayed schedule restart the wait.
	 */
	private class FilterJob extends FoundationUIJob {

		FilterJob() {
			super(""); //$NON-NLS-1$
		}

		@Override
		protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
			// Skips the search if the run was cancelled or the widgets are gone, for example when
			// the job fires after the dialog closed.
			if (!monitor.isCanceled() && !fTable.isDisposed() && !fFilterText.isDisposed()) {
				refresh(fFilterText.getText(), monitor);
			}
			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Turns a viewer selection of scored results into item handles with their repository set as
	 * origin, for object contributions and drag and drop; anything that cannot be resolved is left
	 * out.
	 */
	private class ResultToReferenceConverter extends ConvertingSelectionProvider {

		ResultToReferenceConverter(ISelectionProvider provider) {
			super(provider);
		}

		@Override
		protected ISelection convertFrom(ISelection viewerSelection) {
			Object[] viewerSelectionArray = ((IStructuredSelection)viewerSelection).toArray();
			List<Object> convertedSelection = new ArrayList<Object>(viewerSelectionArray.length);							
			for (Object object : viewerSelectionArray) {
				if (object instanceof IScoredResult) {
					IScoredResult item = (IScoredResult) object;
					URI itemUri = item.getResult().getURI();
					// A missing or relative URI cannot be matched to a repository, so that result
					// is dropped from the converted selection.
					if (itemUri == null || !itemUri.isAbsolute()) {
						continue;
					}

					try {
						ITeamRepository repository = ClientURIUtils.findTeamRepository(itemUri);
						if (repository != null) {
							IItemHandle itemHandle = Location.location(itemUri).getItemHandle();
							if (itemHandle != null) {
								((ItemHandle)itemHandle).setOrigin(repository);
								convertedSelection.add(itemHandle);
							}
						}
					} catch (TeamRepositoryException e) {
						// A lookup failure is logged and only that result is dropped; the rest of
						// the selection is still converted.
						FoundationLog.log(new Status(IStatus.ERROR, "com.ibm.team.fulltext.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
					}						
				}
			}
			return new StructuredSelection(convertedSelection);
		}
	}
	
	private IClientFullText fClientFullText;
	/**
	 * Repositories present at construction; an empty list disables the filter field in
	 * createContents and makes refresh do nothing.
	 */
	private List<ITeamRepository> fRepositories;
	/**
	 * Keyed by artifact type id and looked up with a result's type in the label provider; a
	 * missing type yields no type name or icon.
	 */
	private Map<String, ArtifactType> fMapIdToArtifactType;
	
	private final FilterJob fFilterJob = new FilterJob();
	private TableViewer fViewer;
	private Table fTable;
	private Text fFilterText;
	private Label fProgressLabel;

	/**
	 * Added in createTitleControl and removed in close so it does not outlive the dialog.
	 */
	private JobChangeAdapter fJobListener;
	/**
	 * Memento read from preferences, null when nothing is stored or it cannot be parsed.
	 */
	private IMemento fSettings;
	private boolean fSortByRelevance;

	/**
	 * Most recently opened first; shown instead of search results when the filter is empty or only
	 * wildcards.
	 */
	private LinkedList<IScoredResult> fOpenedResultsHistory = new LinkedList<IScoredResult>();
	/**
	 * Set for the duration of a drag; while true, non-forced close calls are refused.
	 */
	private boolean fDragInProgress;

	
	/**
	 * The superclass flags make a resizable popup that takes focus on open, persists its size but
	 * not its location, and shows the dialog menu and persist actions. The constructor then
	 * restores sort mode and history from the memento and indexes the client artifact types by id.
	 */
	public ArtifactHistorySearchDialog(IWorkbenchWindow window) {
		super(window.getShell(), SWT.RESIZE, true, true, false, true, true, null, null);
		fClientFullText = FullTextClientPlugin.getDefault().getClientFullText();
		fRepositories = Arrays.asList(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		fSettings = loadSettings();
		if (fSettings != null) {
			if (fSettings.getBoolean(PREF_SORT_BY_RELEVANCE) != null)
				fSortByRelevance = fSettings.getBoolean(PREF_SORT_BY_RELEVANCE);
			IMemento[] entries = fSettings.getChildren(PREF_OPENED_RESULTS_HISTORY_KEY);
			if (entries != null) {
				for (IMemento entry : entries) {
					final String uriReferenceUri = entry.getString(PREF_URIREFERENCE_URI);
					final String uriReferenceType = entry.getString(PREF_URIREFERENCE_TYPE);
					final String uriReferenceName = entry.getString(PREF_URIREFERENCE_NAME);
					// Entries lacking any attribute are skipped; addLast keeps the saved order, so
					// the most recent entry stays first. The restored result reuses the saved name
					// twice and gets a score of 0.
					if (uriReferenceUri != null && uriReferenceType != null && uriReferenceName != null) {
						IScoredResult result = new ScoredResultAdapter(new URIReference(uriReferenceName, uriReferenceName,
								uriReferenceType, URI.create(uriReferenceUri)), 0);
						fOpenedResultsHistory.addLast(result);
					}
				}
			}
		}
		Collection<ArtifactType> types = FulltextUIPlugin.getDefault().getClientArtifactTypes();
		fMapIdToArtifactType = new ConcurrentHashMap<String, ArtifactType>();
		for (ArtifactType type : types) {
			fMapIdToArtifactType.put(type.getId(), type);
		}
		setInfoText(Messages.ArtifactHistorySearchDialog_TEAM_HISTORY_INFO);
	}
	
	/**
	 * Sizes the popup to 100 average characters wide and 30 lines tall in the dialog font; the
	 * temporary GC is disposed in the finally block even if measuring fails.
	 */
	@Override
	protected Point getDefaultSize() {
		Display display = getShell().getDisplay();
		GC gc = new GC(display);
		try {
			gc.setFont(JFaceResources.getDialogFont());
			final int width = Dialog.convertWidthInCharsToPixels(gc.getFontMetrics(), 100);
			final int height = Dialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 30);
			return new Point(width, height);
		} finally {
			gc.dispose();
		}
	}
	
	/**
	 * Creates and registers the section on first use, so later calls return the same section.
	 */
	@Override
	protected IDialogSettings getDialogSettings() {
		IDialogSettings all = FulltextUIPlugin.getDefault().getDialogSettings();

		IDialogSettings result = all.getSection(DIALOG_SETTINGS);
		if (result == null) {
			result = new DialogSettings(DIALOG_SETTINGS);
			all.addSection(result);
		}
		return result;

	}

	@Override
	protected Control getFocusControl() {
		return fFilterText;
	}

	/**
	 * With no repositories, the filter field shows a not-connected message and is disabled;
	 * otherwise the filter job runs once at once, without delay, to fill the table.
	 */
	@Override
	protected Control createContents(Composite parent) {
		final Control result = super.createContents(parent);
		if (fRepositories.isEmpty()) {
			fFilterText.setText(Messages.ArtifactHistorySearchDialog_NOT_CONNECTED);
			fFilterText.setEnabled(false);
		} else {
			fFilterJob.schedule();
		}
		return result;
	}

	
	/**
	 * True for null, empty or a term made only of '*' and '?': "**" or "?*" shows the history,
	 * while "a*" runs a search.
	 */
	private boolean shouldShowOpenedResultsHistory(String term) {
		if (term == null || term.length() == 0) {
			return true;
		}
		for (int i = 0; i < term.length(); i++) {
			if (!((term.charAt(i) == '*') || (term.charAt(i) == '?'))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds the title row with the filter field filling the width and the progress label at the
	 * end, and starts tracking history index jobs.
	 */
	@Override
	protected Control createTitleControl(Composite parent) {
		final Composite titleArea = new Composite(parent, SWT.NONE);
		{
			final GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			titleArea.setLayout(layout);
			titleArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		{
			fFilterText = new Text(titleArea, SWT.NONE);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			fFilterText.setLayoutData(layoutData);
			fFilterText.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					// Enter opens the current selection, same as opening a row in the table.
					if (e.keyCode == '\r') {
						handleSelection();
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						int index = fTable.getSelectionIndex();
						if (fTable.getItemCount() > index + 1) {
							fTable.setSelection(index + 1);
						}
						fTable.setFocus();
					} else if (e.keyCode == SWT.ARROW_UP) {
						int index = fTable.getSelectionIndex();
						if (index != -1 && index >= 1) {
							fTable.setSelection(index - 1);
							fTable.setFocus();
						}
					} else if (e.character == 27) // escape
						close(true);
				}

				public void keyReleased(KeyEvent e) {
				}
			});
			// Every edit restarts the search delay.
			fFilterText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						fFilterJob.cancel();
						fFilterJob.schedule(SEARCH_DELAY);
					}
			});
		}
		
		{	
			fProgressLabel = new Label(titleArea, SWT.NONE);
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, false, false);
			fProgressLabel.setLayoutData(layoutData);

			// Shows the updating message when an index job is scheduled and clears the label when
			// one finishes.
			fJobListener = new JobChangeAdapter() {
				@Override
				public void scheduled(IJobChangeEvent event) {
					if (event.getJob().belongsTo(ArtifactHistoryProvider.INDEX_JOB_FAMILY)) {
						setProgressLabel(Messages.ArtifactHistorySearchDialog_UPDATING_HISTORY);
					}
				}
				
				@Override
				public void done(IJobChangeEvent event) {
					if (event.getJob().belongsTo(ArtifactHistoryProvider.INDEX_JOB_FAMILY)) {
						setProgressLabel(""); //$NON-NLS-1$
					}
				}
			};
			Job.getJobManager().addJobChangeListener(fJobListener);
			// Jobs scheduled before the listener was added are not reported to it, so running or
			// waiting ones are checked here once.
			Job[] runningJobs = Job.getJobManager().find(ArtifactHistoryProvider.INDEX_JOB_FAMILY);
			for (Job runningJob : runningJobs) {
				if ((runningJob.getState() == Job.RUNNING || runningJob.getState() == Job.WAITING)
						&& runningJob.belongsTo(ArtifactHistoryProvider.INDEX_JOB_FAMILY)) {
					setProgressLabel(Messages.ArtifactHistorySearchDialog_UPDATING_HISTORY);
					break;
				}
			}
					
		}
		return titleArea;
	}

	/**
	 * Always posts the change through a UI job, so it can be called from job-listener threads; the
	 * parent is laid out again so the label resizes to its new text.
	 */
	private void setProgressLabel(final String label) {
		new FoundationUIJob("") { //$NON-NLS-1$
			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
				if (!fProgressLabel.isDisposed()) {
					fProgressLabel.setText(label);
					fProgressLabel.getParent().layout();
				}
				return Status.OK_STATUS;
			}
		}.schedule();		
	}
	
	/**
	 * Adds two radio actions for date or relevance order, checked from fSortByRelevance, and a
	 * clear-history action; choosing an order updates the flag and reruns the search after the
	 * delay.
	 */
	@Override
	protected void fillDialogMenu(IMenuManager dialogMenu) {
		super.fillDialogMenu(dialogMenu);
		dialogMenu.add(new Separator());
		dialogMenu.add(new Separator());
		Action action = new Action(Messages.ArtifactHistorySearchDialog_SORT_BY_DATE, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				fSortByRelevance = false;
				onSort();
			}
		};
		if (!fSortByRelevance) {
			action.setChecked(true);
		}
		dialogMenu.add(action);
		action = new Action(Messages.ArtifactHistorySearchDialog_SORT_BY_RELEVANCE, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				fSortByRelevance = true;
				onSort();
			}
		};
		if (fSortByRelevance) {
			action.setChecked(true);
		}
		dialogMenu.add(action);
		dialogMenu.add(new Separator());
		dialogMenu.add(new Action(Messages.ArtifactHistorySearchDialog_CLEAR_HISTORY) {
			@Override
			public void run() {
				onClear();
			}
		});
	}

	/**
	 * After confirmation, empties the local history at once, then clears the full-text client's
	 * history in the background and reruns the filter in the UI. A clear failure is logged and the
	 * rerun still happens.
	 */
	private void onClear() {
		boolean confirmed = MessageDialog.openConfirm(getShell(), Messages.ArtifactHistorySearchDialog_CONFIRM_CLEAR_HISTORY,
				Messages.ArtifactHistorySearchDialog_CONFIRM_CLEAR_HISTORY_MSG);
		if (!confirmed)
			return;
		fOpenedResultsHistory.clear();
		new UIUpdaterJob("") { //$NON-NLS-1$
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					fClientFullText.clear(monitor);
				} catch (FulltextException e) {
					FulltextUIPlugin.getDefault().log(e);
				}
				return Status.OK_STATUS;
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				fFilterJob.cancel();
				fFilterJob.schedule(SEARCH_DELAY);
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * refresh reads fSortByRelevance and passes its negation to find, so the next run uses the new
	 * order.
	 */
	private void onSort() {
		fFilterJob.cancel();
		fFilterJob.schedule(SEARCH_DELAY);
	}
	
	/**
	 * Removes each selected result from the local history, matched by equal getResult values, then
	 * deletes it from the full-text client in the background and reruns the filter. The single
	 * container is passed only when exactly one exists; otherwise null is passed.
	 */
	private void onDelete() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		List items = selection.toList();
		for (Object item : items) {
			if (item instanceof IScoredResult) {
				IScoredResult result = (IScoredResult) item;
				IScoredResult existingResult = null;
				for (IScoredResult historyEntry : fOpenedResultsHistory) {
					if (historyEntry.getResult().equals(result.getResult())) {
						existingResult = historyEntry;
						break;
					}
				}
				if (existingResult != null) {
					fOpenedResultsHistory.remove(existingResult);
				}
			}
		}
		new UIUpdaterJob("") { //$NON-NLS-1$
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// Uses the selection captured before scheduling, so later viewer changes do not
				// alter which results are deleted; a failure on one result is logged and the
				// others continue.
				List items = selection.toList();
				for (Object item : items) {
					if (item instanceof IScoredResult) {
						IScoredResult result = (IScoredResult) item;
						try {
							fClientFullText.delete(result.getResult(), result.getContainers() != null && result.getContainers().length == 1 ? result.getContainers()[0] : null, monitor);
						} catch (FulltextException e) {
							FulltextUIPlugin.getDefault().log(e);
						}
					}
				}
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				fFilterJob.cancel();
				fFilterJob.schedule(SEARCH_DELAY);
				return super.runInUI(monitor);
			}
		}.schedule();
	}
	
	/**
	 * Builds a virtual, multi-select table with two columns: the type column has weight 0 and a
	 * minimum of 120 pixels, the name column takes all extra width with a minimum of 150.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);
		
		fTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		fTable.setBackground(composite.getBackground());
		fTable.setHeaderVisible(false);
		fTable.setLinesVisible(false);
		tableColumnLayout.setColumnData(new TableColumn(fTable, SWT.NONE), new ColumnWeightData(0, 120));
		tableColumnLayout.setColumnData(new TableColumn(fTable, SWT.NONE), new ColumnWeightData(100, 150));
		
		fViewer = new TableViewer(fTable);
		fViewer.setUseHashlookup(true);
		fViewer.setContentProvider(new ArrayContentProvider() {
			@SuppressWarnings("rawtypes")
			public Object[] getElements(Object inputElement) {
				// Items always come from the current ResultModel input.
				return getModel().getItems().toArray();
			}
		});
		// Sorts by the model's category number so rows of one category stay together, which the
		// first-row type label and the separator line depend on.
		fViewer.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				return getModel().category((IScoredResult) element);
			}
			
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				int result = category(e1) - category(e2);
				if (result != 0)
					return result;
				return -1;
			}
		});
		fViewer.setLabelProvider(new ResultLabelProvider());
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleSelection();
			}
		});
		MenuManager manager = new MenuManager();
		manager.setRemoveAllWhenShown(true);
		// The menu is rebuilt on each show: nothing for an empty selection, then the remove
		// action, then object contributions from the active part on the selection converted to
		// item handles, added only when a window, page and part are active.
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				ISelection selection = fViewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				manager.add(new Action(Messages.ArtifactHistorySearchDialog_REMOVE_FROM_HISTORY) {
					@Override
					public void run() {
						onDelete();
					}
				});
				final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null) {
					return;
				}
				final IWorkbenchPage page = window.getActivePage();
				if (page == null) {
					return;
				}
				IWorkbenchPart part = page.getActivePart();
				if (part == null) {
					return;
				}
				manager.add(new Separator());
				FoundationUIUtils.contributeObjectActions(part, manager, new ResultToReferenceConverter(fViewer));
			}
		});
		
		final Menu menu = manager.createContextMenu(fTable);
		fTable.setMenu(menu);
		
		// Drags carry the selection converted to item handles; a drop that actually happened
		// closes the popup once the drag ends.
		new DragSupport(fViewer.getControl()) {
			
			@Override
			protected void dragStarting(DragSourceEvent event) {
				super.dragStarting(event);
				fDragInProgress = true;
			}
			
			@Override
			public ISelection getSelection() {
				return fViewer.getSelection();
			}
			
			@Override
			protected ISelection convertSelection(ISelection selection) {
				ResultToReferenceConverter converter = new ResultToReferenceConverter(fViewer);
				return converter.convertFrom(selection);
			}
			
			@Override
			protected void dragFinished(DragSourceEvent event) {
				super.dragFinished(event);
				fDragInProgress = false;
				if (event.detail != DND.DROP_NONE) {
					close();
				}
			}
			
		};
		
		return composite;
	}
	
	/**
	 * Ordinary close is non-forced, so it is refused while a drag is in progress.
	 */
	@Override
	public boolean close() {
		return close(false);
	}
	
	/**
	 * force skips the drag check; the job listener is removed and settings saved before the
	 * superclass closes the shell. Escape and handleSelection use the forced form.
	 */
	private boolean close(boolean force) {
		if (fDragInProgress && !force) {
			return false;
		}
		Job.getJobManager().removeJobChangeListener(fJobListener);
		saveSettings();
		return super.close();
	}
	
	/**
	 * Only refresh sets the input, so this is null until the first refresh has run.
	 */
	private ResultModel getModel() {
		return (ResultModel) fViewer.getInput();
	}

	/**
	 * Chooses the history or a full-text search; a failed search is logged and leaves the input
	 * null, which is still wrapped in a model. The label then reads, for example, the
	 * single-result message for 1 hit, the count message for 7, or blank when the search failed.
	 */
	private void refresh(String filter, IProgressMonitor monitor) {
		if (fRepositories.isEmpty()) {
			return;
		}
		List<IScoredResult> input = null;
		boolean isShowingOpenedResultsHistory=false;
		if (shouldShowOpenedResultsHistory(filter)) {
			input = fOpenedResultsHistory;
			isShowingOpenedResultsHistory = true;
		} else {
			try {
				input = fClientFullText.find(filter, null, null, null, !fSortByRelevance, monitor);
			} catch (FulltextException e) {
				FulltextUIPlugin.getDefault().log(e);
			}
		}
		fViewer.setInput(new ResultModel(input));
		if (isShowingOpenedResultsHistory) {
			if (input == null || input.isEmpty()) {
				setProgressLabel(Messages.ArtifactHistorySearchDialog_TYPE_TO_SEARCH);
			} else {
				setProgressLabel(Messages.ArtifactHistorySearchDialog_PREVIOUS_CHOICES);				
			}			
		} else {
			if (input != null) {
				if (input.size() == 1) {
					setProgressLabel(NLS.bind(Messages.ArtifactHistorySearchDialog_SINGLE_RESULT, input.size()));
				} else {
					setProgressLabel(NLS.bind(Messages.ArtifactHistorySearchDialog_N_RESULTS, input.size()));
				}
			} else {
				setProgressLabel(""); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Moves each selected result to the front of the history, first removing an entry with an
	 * equal result so none is listed twice, and trims past 20: a 20-entry list plus one new result
	 * drops its oldest. It closes with force first, saving the new history, then opens each URI.
	 */
	private void handleSelection() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();		
		List items = selection.toList();
		for (Object item : items) {			
			if (item instanceof IScoredResult) {
				IScoredResult result = (IScoredResult) item;
				IScoredResult existingResult = null;
				for (IScoredResult historyResult : fOpenedResultsHistory) {
					if (historyResult.getResult().equals(result.getResult())) {
						existingResult = historyResult;
						break;
					}
				}
				if (existingResult != null) {
					fOpenedResultsHistory.remove(existingResult);
				}
				
				fOpenedResultsHistory.addFirst(result);
				if (fOpenedResultsHistory.size() > MAX_OPENED_RESULTS_HISTORY_ENTRIES) {
					fOpenedResultsHistory.removeLast();
				}
			}
		}
		close(true);
		for (Object item : items) {
			if (item instanceof IScoredResult) {
				IScoredResult result = (IScoredResult) item;
				Hyperlinks.open(result.getResult().getURI(), null);
			}
		}
	
	}

	
	/**
	 * Returns null when nothing is stored or the stored text cannot be parsed, so the constructor
	 * falls back to defaults.
	 */
	private IMemento loadSettings() {
		Preferences preference = FulltextUIPlugin.getDefault().getPluginPreferences();
		String mementoAsString = preference.getString(PREF_ID);
		if (mementoAsString != null && mementoAsString.length() > 0) {
			try {
				return XMLMemento.createReadRoot(new StringReader(mementoAsString));
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Writes the sort flag and one child per history entry in list order, then stores and saves
	 * the plugin preferences; if writing the memento fails, nothing is stored.
	 */
	private void saveSettings() {
		XMLMemento memento = XMLMemento.createWriteRoot(MEMENTO_ROOT);
		memento.putBoolean(PREF_SORT_BY_RELEVANCE, fSortByRelevance);
		for (IScoredResult result :  fOpenedResultsHistory) {
			IMemento historyMemento = memento.createChild(PREF_OPENED_RESULTS_HISTORY_KEY);
			historyMemento.putString(PREF_URIREFERENCE_URI, result.getResult().getURI().toString());
			historyMemento.putString(PREF_URIREFERENCE_NAME, result.getResult().getName());
			historyMemento.putString(PREF_URIREFERENCE_TYPE, result.getResult().getType());
		}
		StringWriter writer = new StringWriter();
		try {
			memento.save(writer);
			String prefIdentifier = PREF_ID;
			Preferences preference = FulltextUIPlugin.getDefault().getPluginPreferences();
			preference.setValue(prefIdentifier, writer.getBuffer().toString());
			FulltextUIPlugin.getDefault().savePluginPreferences();
		} catch (IOException e) {
			return;
		}		
	}

}
