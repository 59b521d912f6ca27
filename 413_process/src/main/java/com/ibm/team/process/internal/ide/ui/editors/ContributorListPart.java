/*
 * Shows a list of contributors from a process-area working copy, in either a two-column sorted
 * table or a thumbnail photo viewer. createContent builds both viewers inside one StackLayout
 * composite and gives them the same selection, double-click and Delete-key listeners, so only the
 * viewer on top acts. A preference key chooses the visible presentation; the toggle action writes
 * that preference, and a preference listener switches the viewers. setInput must follow
 * createContent: it binds the working copy, feeds the top viewer and watches list changes so
 * thumbnails are turned off above a size limit. Subclasses supply the buttons, the add and create
 * handlers, and optionally a factory that maps displayed elements to IContributor objects.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/*
 * Common implementation of a contributor list part. Subclasses provide the
 * button factory as well as handlers for the add and create commands, and may
 * provide a factory to resolve contributors aka team members.
 */
public abstract class ContributorListPart extends TeamFormPart {
	/**
	 * When the working copy holds more contributors than this, updateThumbnailEnablement forces
	 * the table presentation and disables the toggle; exactly 500 still allows thumbnails because
	 * the test is a strict greater-than.
	 */
	private static final int MAX_THUMBNAIL_USERS = 500;
	/**
	 * Created once in createContent and used for column headings, sorting, tooltips, selection
	 * conversion and the open action; it maps between viewer elements and IContributor objects.
	 */
	private IContributorDataFactory fContributorDataFactory;
	/**
	 * Bound by setInput and set to null for other inputs; handleRemove and
	 * updateThumbnailEnablement dereference it, so they depend on setInput having run with a
	 * ProcessAreaEditorInput.
	 */
	protected IContributorListWorkingCopy fContributorsWorkingCopy;
	/**
	 * Taken from the origin of the underlying process area in setInput; nothing in this class
	 * reads it, so it is available to subclasses.
	 */
	protected ITeamRepository fCachedTeamRepository;
	private final String fPartId;
	/**
	 * Number of rows the height hint reserves below the table header.
	 */
	private final int fVisibleEntries;
	private TableViewer fContributorsTableViewer;
	private Composite fContributorsComposite;
	private TeamPhotoViewer fContributorsPhotoViewer;
	private Button fAddButton;
	private Button fCreateButton;
	private Button fRemoveButton;
	/**
	 * A single instance is added to both viewers; it acts only on events whose source is the
	 * viewer currently on top of the stack.
	 */
	private ISelectionChangedListener fSelectionChangedListener;
	private IDoubleClickListener fDoubleClickListener;
	private final String fPhotoViewerPreferenceKey;
	private IPropertyChangeListener fPreferenceListener;
	private TogglePresentationAction fTogglePresentationAction;
	/**
	 * Added to the working copy in setInput and removed again in dispose.
	 */
	private IWorkingCopyListener fWorkingCopyListener;
	/**
	 * Shared by the table and the photo viewer so Delete removes the selection in either
	 * presentation.
	 */
	private KeyAdapter fKeyListener;

	/**
	 * Provide string and content elements based on the specified
	 * team membership. Default assumes an IContributor.
	 */
	private static class SimpleFactory implements IContributorDataFactory {
		/**
		 * Returns the list it was given, so with this factory the viewer elements are the
		 * contributors themselves; the working copy is not consulted.
		 */
		public List createContributorData(List contributors,
				IWorkingCopy workingCopy) {
			return contributors;
		}

		/**
		 * Elements that are not contributors yield null, which getContributors and the open action
		 * skip.
		 */
		public IContributor getContributor(Object contributorData) {
			if (contributorData instanceof IContributor)
				return (IContributor) contributorData;
			else
				return null;
		}

		/**
		 * Only columns 0 and 1 have headings; any other index yields an empty string.
		 */
		public String getContributorDataColumnName(int columnIndex) {
			if (columnIndex == 0)
				return Messages.ContributorListPart_0;
			else if (columnIndex == 1)
				return Messages.ContributorListPart_1;
			return ""; //$NON-NLS-1$
		}

		/**
		 * Supplies text only for column 1 of an IContributor, its e-mail address; column 0 and any
		 * other element yield null.
		 */
		public String getContributorDataColumn(Object contributorData,
				int columnIndex) {
			if (contributorData instanceof IContributor && columnIndex == 1) {
				IContributor contributor = (IContributor) contributorData;
				return contributor.getEmailAddress();
			}
			return null;
		}
	}

	/**
	 * Converts a viewer selection with team members to one containing the
	 * underlying contributors.
	 */
	private class ContributorSelectionProvider extends
			ConvertingSelectionProvider {
		public ContributorSelectionProvider(ISelectionProvider provider) {
			super(provider);
		}

		@Override
		protected ISelection convertFrom(ISelection viewerSelection) {
			// Hands the workbench a selection of IContributor objects rather than the raw viewer
			// elements, so menu contributions and selection listeners see contributors whatever
			// factory is in use.
			return convertToContributorSelection(viewerSelection);
		}
	}

	/**
	 * Toggles between the table and thumbnail presentations of the user list.
	 * Persists the choice in the preference store.
	 */
	private class TogglePresentationAction extends Action {
		/**
		 * Kept as a field so updateThumbnailEnablement can restore it after replacing the tooltip
		 * with the too-many-users text.
		 */
		private final String TOOLTIP = Messages.ContributorListPart_3;

		public TogglePresentationAction() {
			// Check-box style lets the checked state mirror the preference; the empty text leaves
			// only the icon in the toolbar.
			super("", Action.AS_CHECK_BOX); //$NON-NLS-1$
			setImageDescriptor(ProcessIdeUIPlugin
					.getImageDescriptor("icons/elcl16/toggle_mview_co.gif")); //$NON-NLS-1$
			setDisabledImageDescriptor(ProcessIdeUIPlugin
					.getImageDescriptor("icons/dlcl16/toggle_mview_co.gif")); //$NON-NLS-1$
			// Read once at construction; later changes arrive through the preference listener,
			// which calls setChecked.
			boolean checked = prefUsePhotoViewer();
			setChecked(checked);
			setToolTipText(TOOLTIP);
		}

		@Override
		public void run() {
			// Only writes the preference; the viewers switch because the preference listener
			// reacts, so while that listener is unhooked this alone does not change the
			// presentation.
			setPrefUsePhotoViewer(isChecked());
		}
	}

	/**
	 * Constructs an instance to display the contributors and associated
	 * controls. The photo viewer preference key stores whether the thumbnail
	 * presentation is used.
	 */
	public ContributorListPart(String partId, int visibleEntries,
			String photoViewerPreference) {
		fPartId = partId;
		fVisibleEntries = visibleEntries;
		fPhotoViewerPreferenceKey = photoViewerPreference;
		// Created here rather than in createContent, so it already exists when createContent adds
		// it to the section header toolbar.
		fTogglePresentationAction = new TogglePresentationAction();
	}

	/**
	 * Called once in createContent before the column headings are set; subclasses override it to
	 * display elements other than plain contributors.
	 */
	protected IContributorDataFactory createContributorDataFactory() {
		return new SimpleFactory();
	}

	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		// All further widgets go into this wrapper, which becomes the two-column grid instead of
		// the original parent.
		parent = new WidthConstrainedComposite(parent, SWT.NONE);
		FormToolkit toolkit = getSite().getToolkit();

		GridLayout layout = new GridLayout();
		// Left column holds the viewer stack, right column holds the button bar.
		layout.numColumns = 2;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);
		final ToolBarManager toolbarManager = SectionHelper
				.createSectionHeader(parent, toolkit);
		toolbarManager.add(fTogglePresentationAction);
		// update(true) forces the toolbar to create the item for the toggle action just added.
		toolbarManager.update(true);
		fContributorsComposite = toolkit.createComposite(parent);
		// StackLayout shows only its topControl, which setContributorsControl sets to either the
		// table or the photo viewer's scrolled composite.
		fContributorsComposite.setLayout(new StackLayout());

		final Table table = toolkit.createTable(fContributorsComposite,
				SWT.FULL_SELECTION | SWT.LEFT | SWT.BORDER | SWT.V_SCROLL
						| SWT.H_SCROLL | SWT.MULTI);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setEnabled(true);

		// The factory must exist before column headings are requested from it just below.
		fContributorDataFactory = createContributorDataFactory();
		// The 35 and 65 weights match the percentages the resize handler applies, so the split
		// stays the same after the section is resized.
		tableLayout.addColumnData(new ColumnWeightData(35, 0, true));
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(fContributorDataFactory.getContributorDataColumnName(0));
		column.setMoveable(true);
		column.setResizable(true);

		tableLayout.addColumnData(new ColumnWeightData(65, 0, true));
		column = new TableColumn(table, SWT.LEFT);
		column.setText(fContributorDataFactory.getContributorDataColumnName(1));
		column.setMoveable(true);
		column.setResizable(true);

		// Screen readers get the name from getAccessibleName, which subclasses may override.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getAccessibleName();
			}
		});

		fContributorsTableViewer = new TableViewer(table);
		fContributorsTableViewer
				.setContentProvider(new ContributorListContentProvider(
						fContributorDataFactory));
		fContributorsTableViewer.setLabelProvider(new ContributorListLabelProvider(
				fContributorsTableViewer, fContributorDataFactory));
		// Sorts table rows by contributor name: both elements are mapped to contributors, their
		// names normalized, and the locale-aware collator from CollatorCache decides the order.
		fContributorsTableViewer.setComparator(new ViewerComparator() {

			public int compare(Viewer viewer, Object e1, Object e2) {
				IContributor c1 = fContributorDataFactory.getContributor(e1);
				IContributor c2 = fContributorDataFactory.getContributor(e2);
				Collator collator = CollatorCache.getInstance();
				String c1Name = normalize(c1.getName()); // normalize left name
															// to avoid issues
															// when comparing
															// Arabic names
				String c2Name = normalize(c2.getName()); // normalize right name
															// to avoid issues
															// when comparing
															// Arabic names
				return collator.compare(c1Name, c2Name);
			}

			/**
			 * Normalizes Arabic characters for comparison: Alef variants
			 * become Alef, Alef Maksura becomes Yeh, diacritics and tatweel
			 * are removed and Teh Marbuta becomes Teh.
			 */
			private String normalize(String s) {
				// Null and empty names are returned unchanged, so the loop never runs on them.
				if (s == null || s.length() == 0)
					return s;

				// The output can be shorter than the input, since diacritics and tatweel are
				// dropped, while every other rule maps one character to exactly one character.
				final StringBuffer outputStr = new StringBuffer();

				final String AlfTypes = "\u0625\u0623\u0622\u0626\u0624"; //$NON-NLS-1$
				final char Alf = '\u0627';
				final char AlfMaksoura = '\u0649';
				final char Yeh = '\u064a';

				final String ArabicDiacritics = "\u064b\u064c\u064d\u064e\u064f\u0650\u0651\u0652\u0640"; //$NON-NLS-1$
				final char TehMarbuta = '\u0629';
				final char Teh = '\u062a';

				for (int i = 0; i < s.length(); i++) {
					char tempChar = s.charAt(i);
					// replace 'Alf types' character with Alf character
					if (AlfTypes.indexOf(tempChar) >= 0) {
						outputStr.append(Alf);
					}
					// replace AlfMaksoura character with Yeh character
					else if (tempChar == AlfMaksoura) {
						outputStr.append(Yeh);
					}
					// remove Arabic diacritics
					else if (ArabicDiacritics.indexOf(tempChar) >= 0) {
						continue;
					}
					// replace TehMarbuta characters with Teh.
					else if (tempChar == TehMarbuta) {
						outputStr.append(Teh);
					} else {
						outputStr.append(tempChar);
					}
				}
				return outputStr.toString();
			}

		});
		fSelectionChangedListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// do this if the right viewer is invoking us
				// it is the current presentation
				if (event.getSource().equals(getCurrentContributorsViewer())) {
					// Remove is enabled exactly while the top viewer has a non-empty selection;
					// the subclass hook then receives the raw viewer selection, not the converted
					// contributor selection.
					fRemoveButton.setEnabled(!event.getSelection().isEmpty());
					handleContributorSelectionChanged(event.getSelection());
				}
			}
		};
		fContributorsTableViewer
				.addSelectionChangedListener(fSelectionChangedListener);
		fDoubleClickListener = new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Delegates to a hook that does nothing unless a subclass overrides it.
				handleDoubleClick();
			}
		};
		fContributorsTableViewer.addDoubleClickListener(fDoubleClickListener);
		fKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					// Removes the current selection like the Remove button, but does not check
					// whether that button is enabled.
					handleRemove();
				}
			}
		};
		fContributorsTableViewer.getTable().addKeyListener(fKeyListener);
		// Does nothing if the table is not inside a Section.
		hookResizeHandler(table);
		TooltipSupport support = new TooltipSupport(table, true, false) {
			@Override
			protected Object mapElement(int x, int y) {
				// Tooltips show the contributor behind the row under the pointer; when no element
				// is there the plain lookup result is used instead.
				Object element = super.mapElement(x, y);
				if (element != null)
					return fContributorDataFactory.getContributor(element);
				return super.mapElement(x, y);
			}
		};
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Multiplication binds first: with a header height of 20, an item height of 18 and five
		// visible entries the hint is 20 + 90 = 110 pixels.
		data.heightHint = table.getHeaderHeight() + table.getItemHeight()
				* fVisibleEntries;
		fContributorsComposite.setLayoutData(data);

		final ScrolledComposite sc = new ScrolledComposite(
				fContributorsComposite, SWT.BORDER | SWT.V_SCROLL);
		toolkit.adapt(sc);

		fContributorsPhotoViewer = new TeamPhotoViewer(sc);
		// Unlike the table, this content provider is built without the data factory.
		fContributorsPhotoViewer
				.setContentProvider(new ContributorListContentProvider());
		// hook up photo selection and context menus
		fContributorsPhotoViewer
				.addSelectionChangedListener(fSelectionChangedListener);
		fContributorsPhotoViewer.addDoubleClickListener(fDoubleClickListener);
		fContributorsPhotoViewer.addKeyListener(fKeyListener);
		// Registers menus for both viewers, so it has to run after both exist.
		registerContextMenus();

		Composite toolbar = toolkit.createComposite(parent);
		toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		toolbar.setLayout(layout);
		// The subclass creates the three standard buttons; this class adds their layout data,
		// listeners and initial enablement.
		IButtonFactory factory = createButtonFactory();

		fAddButton = factory.createAddButton(toolkit, toolbar, SWT.FLAT);
		fAddButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		fAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAdd();
			}
		});
		fAddButton.setEnabled(true);

		fCreateButton = factory.createCreateButton(toolkit, toolbar, SWT.FLAT);
		fCreateButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		fCreateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleCreate();
			}
		});
		fCreateButton.setEnabled(true);

		fRemoveButton = factory.createRemoveButton(toolkit, toolbar, SWT.FLAT);
		fRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemove();
			}
		});
		// Starts disabled because nothing is selected yet; the selection listener enables it.
		fRemoveButton.setEnabled(false);

		// A subclass may add extra buttons; null means none, and each one gets the same fill
		// layout data.
		Button[] buttons = createButtons(toolkit, toolbar);
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				Button button = buttons[i];
				button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
						false));
			}
		}

		// Sets the first top control; topControl is still null here, so setContributorsControl
		// does no input synchronization on this call.
		updatePresentation(prefUsePhotoViewer());

		// Hooked last so a preference change cannot switch presentations before all controls
		// exist.
		hookPreferenceListener();
	}

	protected void handleDoubleClick() {
		// default NOOP
	}

	protected void handleContributorSelectionChanged(ISelection selection) {
		// default NOOP
	}

	protected Button[] createButtons(FormToolkit toolkit, Composite toolbar) {
		return null;
	}

	private void hookPreferenceListener() {
		// The null check keeps a second call from registering another listener, and a null field
		// means the part is not hooked.
		if (fPreferenceListener == null) {
			fPreferenceListener = new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Reacts only to this part's key: it syncs the toggle's checked state with the
					// stored value and switches the presentation.
					if (fPhotoViewerPreferenceKey.equals(event.getProperty())) {
						boolean useThumbnailViewer = ProcessIdeUIPlugin
								.getDefault().getPreferenceStore().getBoolean(
										fPhotoViewerPreferenceKey);
						fTogglePresentationAction
								.setChecked(useThumbnailViewer);
						updatePresentation(useThumbnailViewer);
					}
				}
			};
			IPreferenceStore store = ProcessIdeUIPlugin.getDefault()
					.getPreferenceStore();
			store.addPropertyChangeListener(fPreferenceListener);
		}
	}

	private void unhookPreferenceListener() {
		// After this, preference changes, including those from the toggle action, no longer switch
		// this part until hookPreferenceListener runs again.
		if (fPreferenceListener != null) {
			IPreferenceStore store = ProcessIdeUIPlugin.getDefault()
					.getPreferenceStore();
			store.removePropertyChangeListener(fPreferenceListener);
			fPreferenceListener = null;
		}
	}

	/**
	 * Show the members in the specified presentation and select the same
	 * members in the newly chosen presentation.
	 * 
	 * @param useThumbnailViewer
	 *            <code>true</code> to show the thumbnail presentation and
	 *            <code>false</code> to show the table.
	 */
	private void updatePresentation(boolean useThumbnailViewer) {
		if (useThumbnailViewer) {
			// The selection is read before setContributorsControl changes topControl, because it
			// comes from whichever viewer is currently on top; it is converted to contributors for
			// the photo viewer.
			IStructuredSelection selectedContributors = getSelectedContributors();
			setContributorsControl(fContributorsPhotoViewer.getControl()
					.getParent());
			fContributorsPhotoViewer.setSelection(selectedContributors, true);
		} else {
			// For the table the selection is rebuilt as team-member elements through the factory,
			// since the table's elements may not be plain contributors.
			IStructuredSelection selectedTeamMembers = getSelectedTeamMembers();
			setContributorsControl(fContributorsTableViewer.getTable());
			fContributorsTableViewer.setSelection(selectedTeamMembers, true);
		}
	}

	private void hookResizeHandler(final Table table) {
		Section section = getSection(table);
		if (section == null)
			return;
		section.addListener(SWT.Resize, new Listener() {
			// Coalesces bursts of resize events: only one handler is queued at a time, and the
			// flag is cleared in finally so a failure in the handler does not block later resizes.
			private boolean fResizeHandlerQueued = false;
			private Runnable fResizeHandler = new Runnable() {
				/*
				 * Layout and set column widths in a delayed handler.
				 */
				public void run() {
					try {
						if (!fContributorsComposite.isDisposed())
							fContributorsComposite.layout(true);
						if (!table.isDisposed()) {
							// Integer division already truncates: a client width of 401 gives
							// 401*35/100 = 140 and 401*65/100 = 260, leaving one pixel unused.
							table.getColumn(0)
									.setWidth(
											(int) Math.floor(table
													.getClientArea().width
													* 35 / 100));
							table.getColumn(1)
									.setWidth(
											(int) Math.floor(table
													.getClientArea().width
													* 65 / 100));
						}
					} finally {
						fResizeHandlerQueued = false;
					}
				}
			};

			public void handleEvent(Event event) {
				if (!fResizeHandlerQueued) {
					fResizeHandlerQueued = true;
					table.getDisplay().asyncExec(fResizeHandler);
				}
			}
		});
	}

	/**
	 * Return the section that the control is in or <code>null</code>.
	 * 
	 * @param control
	 *            the control to find the section for
	 * @return the section the control is in or <code>null</code>
	 */
	private Section getSection(Control control) {
		// Walks up the parent chain and returns null once it passes the top without meeting a
		// Section.
		while (control != null && !(control instanceof Section)) {
			control = control.getParent();
		}
		return (Section) control;
	}

	private boolean prefUsePhotoViewer() {
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault()
				.getPreferenceStore();
		return store.getBoolean(fPhotoViewerPreferenceKey);
	}

	private void setPrefUsePhotoViewer(boolean useThumbnails) {
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault()
				.getPreferenceStore();
		store.setValue(fPhotoViewerPreferenceKey, useThumbnails);
	}

	private void setContributorsControl(Control control) {
		if (fContributorsComposite != null) {
			StackLayout layout = (StackLayout) fContributorsComposite
					.getLayout();
			// Does nothing when the control is already on top.
			if (layout.topControl != control) {
				// Synchronize the input of the new viewer with the current one
				Viewer currentViewer = getContributorsViewer(layout.topControl);
				Viewer newViewer = getContributorsViewer(control);
				if (currentViewer != null && newViewer != null
						&& currentViewer.getInput() != newViewer.getInput()) {
					newViewer.setInput(currentViewer.getInput());
				}

				layout.topControl = control;
				// The composite must be laid out again for the new top control to appear.
				fContributorsComposite.layout(true);
			}
		}
	}

	private Viewer getCurrentContributorsViewer() {
		if (fContributorsComposite != null) {
			StackLayout layout = (StackLayout) fContributorsComposite
					.getLayout();
			return getContributorsViewer(layout.topControl);
		}
		return null;
	}

	private Viewer getContributorsViewer(Control control) {
		if (control != null) {
			// Any non-null control that is not the table, including the scrolled composite that
			// holds the photo viewer, is treated as the photo viewer.
			if (control.equals(fContributorsTableViewer.getControl()))
				return fContributorsTableViewer;
			return fContributorsPhotoViewer;
		}
		return null;
	}

	public void dispose() {
		// Tear-down order: the working-copy listener is removed, the photo viewer disposed and the
		// preference listener unhooked before the superclass disposes the rest.
		if (fContributorsWorkingCopy != null) {
			if (fWorkingCopyListener != null)
				fContributorsWorkingCopy
						.removeWorkingCopyListener(fWorkingCopyListener);
		}
		if (fContributorsPhotoViewer != null)
			fContributorsPhotoViewer.dispose();
		unhookPreferenceListener();
		super.dispose();
	}

	/**
	 * Create and register context menus for the viewers. The context menu is
	 * the same for the table and thumbnail presentations.
	 */
	private void registerContextMenus() {
		// The table and the photo viewer each get their own menu manager, but both share one
		// listener; removeAllWhenShown makes the menu rebuild from scratch every time it opens.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				manager.add(new Separator("additions")); //$NON-NLS-1$
				// The selection is taken from the top viewer when the menu opens and captured by
				// the action created below.
				final IStructuredSelection selection = (IStructuredSelection) getCurrentContributorsViewer()
						.getSelection();
				if (selection != null && selection.size() > 0) {
					Action a = new Action(
							Messages.ContributorListPart_11) {
						public void run() {
							// Large selections need confirmation: 50 selected shows one message,
							// 150 shows the stronger over-100 message, and 10 or fewer open at
							// once; cancelling the dialog opens nothing.
							if (selection.size() > 10) {
								String message = NLS
										.bind(
												Messages.ContributorListPart_2,
												Integer.valueOf(selection.size()));
								if (selection.size() > 100) {
									// More than 100 users selected
									message = NLS
											.bind(
													Messages.ContributorListPart_4,
													Integer.valueOf(selection
															.size()));
								}
								if (!MessageDialog
										.openConfirm(
												fContributorsTableViewer
														.getTable().getShell(),
												Messages.ContributorListPart_5,
												message))
									return;
							}
							// Opens one contributor editor per selected element, skipping elements
							// the factory cannot map to a contributor.
							Iterator iterator = selection.iterator();
							while (iterator.hasNext()) {
								IContributor contributor = fContributorDataFactory
										.getContributor(iterator.next());
								if (contributor != null) {
									EditorUtilities
											.openContributorEditor(
													getSite()
															.getWorkbenchPage(),
													contributor,
													"contributorOverview"); //$NON-NLS-1$
								}
							}
						}
					};
					// The group is expected to come from buildStandardContextMenuGroups, which
					// runs at the start of this listener.
					manager.appendToGroup(
							"jazz.open.group", a); //$NON-NLS-1$
				}
			}
		};
		menuMgr.addMenuListener(listener);

		// Registered under the part id with a converting provider, so menu contributions see
		// contributors instead of viewer elements.
		getSite().registerContextMenu(fPartId, menuMgr,
				new ContributorSelectionProvider(fContributorsTableViewer));
		getSite().registerSelectionProvider(
				new ContributorSelectionProvider(fContributorsTableViewer),
				fContributorsTableViewer.getControl());
		Menu menu = menuMgr.createContextMenu(fContributorsTableViewer
				.getControl());
		fContributorsTableViewer.getControl().setMenu(menu);

		MenuManager menuMgr2 = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr2.setRemoveAllWhenShown(true);
		menuMgr2.addMenuListener(listener);

		getSite().registerContextMenu(fPartId, menuMgr2,
				new ContributorSelectionProvider(fContributorsPhotoViewer));
		getSite().registerSelectionProvider(
				new ContributorSelectionProvider(fContributorsPhotoViewer),
				fContributorsPhotoViewer.getControl());
		menu = menuMgr2.createContextMenu(fContributorsPhotoViewer
				.getControl());
		fContributorsPhotoViewer.getControl().setMenu(menu);

	}

	private void handleRemove() {
		// Reads from the viewer on top, converts its elements to contributors and removes them all
		// from the working copy in one call.
		ISelection selection = getCurrentContributorsViewer().getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			List contributors = getContributors(ss.iterator());
			fContributorsWorkingCopy
					.removeContributors((IContributorHandle[]) contributors
							.toArray(new IContributorHandle[contributors.size()]));
		}
	}

	protected abstract void handleCreate();

	protected abstract void handleAdd();

	protected abstract IButtonFactory createButtonFactory();

	private IStructuredSelection convertToContributorSelection(
			ISelection selection) {
		// Assumes a structured selection; an empty one is returned as is instead of being rebuilt.
		IStructuredSelection ss = (IStructuredSelection) selection;
		if (ss.isEmpty())
			return ss;
		return new StructuredSelection(getContributors(ss.iterator()));
	}

	private IStructuredSelection convertToTeamMemberSelection(
			ISelection selection) {
		IStructuredSelection ss = (IStructuredSelection) selection;
		if (ss.isEmpty())
			return ss;
		return new StructuredSelection(getTeamMembers(ss.toList()));
	}

	/**
	 * Contributors are kept as they are, other elements are resolved through the factory, and
	 * unresolvable ones are dropped, so the result can be shorter than the selection.
	 */
	private List getContributors(Iterator contributorDataIterator) {
		ArrayList contributors = new ArrayList();
		for (Iterator e = contributorDataIterator; e.hasNext();) {
			Object selected = e.next();
			if (selected instanceof IContributor) {
				contributors.add(selected);
				continue;
			}
			IContributor contributor = fContributorDataFactory
					.getContributor(selected);
			if (contributor != null)
				contributors.add(contributor);
		}
		return contributors;
	}

	private List getTeamMembers(List contributors) {
		// Turns contributors back into viewer elements using the working copy; with the default
		// factory this is the same list.
		return fContributorDataFactory.createContributorData(contributors,
				fContributorsWorkingCopy);
	}

	public void setInput(Object input) {
		if (input instanceof ProcessAreaEditorInput) {
			ProcessAreaEditorInput paei = (ProcessAreaEditorInput) input;
			IProcessAreaWorkingCopy workingCopy = paei
					.getProcessAreaWorkingCopy();
			fCachedTeamRepository = (ITeamRepository) workingCopy
					.getUnderlyingProcessArea().getOrigin();
			fContributorsWorkingCopy = getContributorListWorkingCopy(workingCopy);
			// Only the viewer on top receives the input; the hidden viewer gets it from
			// setContributorsControl when the presentation switches.
			getCurrentContributorsViewer().setInput(fContributorsWorkingCopy);
			fAddButton.setEnabled(true);
			fCreateButton.setEnabled(true);
			fWorkingCopyListener = new IWorkingCopyListener() {
				public void workingCopyChanged(WorkingCopyChangeEvent event) {
					String property = event.getProperty();
					// Any add, delete or change in the contributor list rechecks the thumbnail
					// limit.
					if ("contributorList.add".equals(property) //$NON-NLS-1$
							|| "contributorList.delete".equals(property) //$NON-NLS-1$
							|| "contributorList.change".equals(property)) { //$NON-NLS-1$
						updateThumbnailEnablement();
					}
				}
			};
			fContributorsWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			updateThumbnailEnablement();
		} else {
			// The guard skips re-enabling buttons that were never created or are already disposed;
			// both viewers are then emptied.
			if (fAddButton != null && !fAddButton.isDisposed()) {
				fAddButton.setEnabled(false);
				fCreateButton.setEnabled(false);
			}
			fContributorsWorkingCopy = null;
			fContributorsTableViewer.setInput(null);
			fContributorsPhotoViewer.setInput(null);
		}
	}

	/**
	 * Update the enablement state of the thumbnail show/hide button. If too
	 * many thumbnails would be shown then automatically hide the thumbnails.
	 */
	private void updateThumbnailEnablement() {
		// Over the limit, for example 501 contributors, the preference listener is unhooked and
		// the table is forced on top without changing the stored preference. When the count falls
		// back to 500 or fewer, the toggle is re-enabled, its tooltip restored, its checked state
		// written back to the preference and the listener hooked again.
		if (fContributorsWorkingCopy.getContributors().size() > MAX_THUMBNAIL_USERS) {
			// Automatically hide thumbnails if too many names are
			// present
			unhookPreferenceListener();
			Runnable runnable = new Runnable() {
				public void run() {
					fTogglePresentationAction.setEnabled(false);
					fTogglePresentationAction.setChecked(false);
					fTogglePresentationAction.setToolTipText(NLS.bind(
							Messages.ContributorListPart_14,
							Integer.valueOf(MAX_THUMBNAIL_USERS)));
					updatePresentation(false);
				}
			};
			// The UI changes are handed to DisplayHelper with the contributors composite rather
			// than applied directly.
			DisplayHelper.updateControl(fContributorsComposite, runnable);
		} else if (fTogglePresentationAction.isEnabled() == false) {
			Runnable runnable = new Runnable() {
				public void run() {
					fTogglePresentationAction.setEnabled(true);
					fTogglePresentationAction
							.setToolTipText(fTogglePresentationAction.TOOLTIP);
					setPrefUsePhotoViewer(fTogglePresentationAction.isChecked());
					hookPreferenceListener();
				}
			};
			DisplayHelper.updateControl(fContributorsComposite, runnable);
		}
	}

	protected IContributorListWorkingCopy getContributorListWorkingCopy(
			IProcessAreaWorkingCopy workingCopy) {
		// By default the list shown is the process area's administrators; subclasses override this
		// to show another contributor list.
		return workingCopy.getAdministrators();
	}

	public boolean stretchHorizontally() {
		return true;
	}

	public boolean stretchVertically() {
		return true;
	}

	/**
	 * The summary is the contributor count as text, or an empty string when no working copy is
	 * bound.
	 */
	public String getSummary() {
		if (fContributorsWorkingCopy != null)
			return "" + fContributorsWorkingCopy.getContributors().size(); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns an empty selection when no viewer is on top yet, which is the case before
	 * createContent sets the first presentation.
	 */
	protected IStructuredSelection getSelectedContributors() {
		Viewer viewer = getCurrentContributorsViewer();
		if (viewer != null) {
			ISelection selection = viewer.getSelection();
			return convertToContributorSelection(selection);
		}
		return new StructuredSelection();
	}

	protected IStructuredSelection getSelectedTeamMembers() {
		Viewer viewer = getCurrentContributorsViewer();
		if (viewer != null) {
			ISelection selection = viewer.getSelection();
			return convertToTeamMemberSelection(selection);
		}
		return new StructuredSelection();
	}

	protected String getAccessibleName() {
		return Messages.ContributorListPart_6;
	}

	/**
	 * Implemented by subclasses to create the Add, Create and Remove buttons; this class then
	 * supplies their layout, listeners and enablement.
	 */
	protected interface IButtonFactory {

		Button createAddButton(FormToolkit toolkit, Composite toolbar, int style);

		Button createCreateButton(FormToolkit toolkit, Composite toolbar,
				int style);

		Button createRemoveButton(FormToolkit toolkit, Composite toolbar,
				int style);

	}
}
