/*
 * Builds and updates a detail panel in a form editor that shows one JUnit result. The panel holds
 * class and method hyperlinks, the time taken, and a read-only stack-trace viewer. createContents
 * must run before anything else, because it builds the widgets, actions and context menu that
 * every other method uses. setDetailProvider fills the panel from a provider. For error/failure
 * providers, a background Job fetches the trace text, caches it on the provider and hands the UI
 * update back to the display thread. Focus changes on the trace text point the editor's shared
 * find/replace target at the trace viewer and away from it again.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.helper.TimeFormatHelper;
import com.ibm.team.build.internal.ui.helper.WorkspaceHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

public class JUnitDetailBlock {
	private Hyperlink fTestHyperlink;
	private Hyperlink fClassNameHyperlink;
	private Label fTimeTakenLabel;
	private StyledText fDetailText;
	private SourceViewer fDetailTextViewer;
	private Label fDetailLabel;
	private IWorkbenchAction fCopyAction;
	private IWorkbenchAction fSelectAllAction;
	private FindReplaceAction fFind;
	private FormEditor fEditor;
	private CopyToClipboardAction fCopyTrace;
	private DetailTextFocusListener fFocusListener;
	private IMenuListener fMenuListener;
	/**
	 * Two-column grid of caption labels and value controls above the trace viewer;
	 * setDetailProvider repacks it after changing texts so the new sizes take effect.
	 */
	private Composite detailComposite;

	/**
	 * Rebuilds the context menu on each showing, because the menu manager empties itself before
	 * every show.
	 */
	private final class MenuListener implements IMenuListener {
		public void menuAboutToShow(IMenuManager mgr) {
			JUnitDetailBlock.this.fillContextMenu(mgr);
		}
	}

	private final class DetailTextFocusListener implements FocusListener {

		/**
		 * Clears the editor's find/replace target when the trace loses focus, and refreshes the
		 * Find action's enablement. The cast requires the editor passed to createContents to be a
		 * BuildResultEditor.
		 */
		public void focusLost(FocusEvent e) {
			((BuildResultEditor)fEditor).setFindReplaceTarget(null);
			fFind.update();
		}

		/**
		 * Points the editor's find/replace target at the trace viewer while it has focus, so the
		 * shared Find action searches the trace.
		 */
		public void focusGained(FocusEvent e) {
			((BuildResultEditor)fEditor).setFindReplaceTarget(fDetailTextViewer.getFindReplaceTarget());
            fFind.update();		        
		}
		
	}

	/**
	 * The order of steps matters. fDetailText must exist before createActions, which builds the
	 * copy-trace action on the viewer, and before createContextMenu, which attaches the menu to
	 * that text widget. Returns the outer composite, which grabs space in both directions.
	 */
	public Composite createContents(Composite parent, FormToolkit toolkit, FormEditor editor) {
		fEditor = editor;
		Composite composite = toolkit.createComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// Each row is a caption in the first column and its value in the second.
		detailComposite = toolkit.createComposite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(detailComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(detailComposite);

		// Class Name hyperlink
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_CLASS_NAME_LABEL);
		// The hyperlinks start empty and hidden; setDetailProvider sets their text and shows them
		// only when the text is non-empty.
		fClassNameHyperlink = toolkit.createHyperlink(detailComposite, "", SWT.NONE); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(fClassNameHyperlink);
		fClassNameHyperlink.addHyperlinkListener(getHyperlinkListener(false));
		fClassNameHyperlink.setVisible(false);

		// Test hyperlink
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_METHOD_LABEL);
		fTestHyperlink = toolkit.createHyperlink(detailComposite, "", SWT.NONE); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(fTestHyperlink);
		fTestHyperlink.addHyperlinkListener(getHyperlinkListener(true));
		fTestHyperlink.setVisible(false);

		// Time taken
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_TIME_TAKEN_LABEL);
		// createLabel gives an empty-text label FILL_HORIZONTAL, so this value label stretches
		// across its column.
		fTimeTakenLabel = createLabel(detailComposite, toolkit, ""); //$NON-NLS-1$

		// Error/failure data label
		fDetailLabel = createLabel(detailComposite, toolkit, ""); //$NON-NLS-1$
		// Spans both columns, so the error/failure caption sits on its own row under the grid.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fDetailLabel);
		fDetailLabel.setVisible(false);

		// Error/failure data detail viewer
		fDetailTextViewer =
				new SourceViewer(composite, null, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
		fDetailTextViewer.configure(new JavaStackTraceConfiguration(editor.getEditorSite()));
		// An empty document is set up front, so getDocument() is non-null when updateDetailArea
		// sets text and when fillContextMenu checks it.
		fDetailTextViewer.setDocument(new Document());
		fDetailText = fDetailTextViewer.getTextWidget();
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fDetailText);
		fDetailText.setVisible(false);
		fDetailText.addFocusListener(getDetailTextFocusListener());
		// Actions are created before the context menu, since fillContextMenu adds fFind and
		// fCopyTrace.
		createActions(fEditor.getEditorSite(), parent);
		createContextMenu(fEditor.getEditorSite());

		return composite;
	}

	/**
	 * Reads the hyperlink texts at click time, so the link opens whatever result is currently
	 * shown. testcase true opens the test method, using both the class and method texts; false
	 * opens just the class.
	 */
	protected IHyperlinkListener getHyperlinkListener(final boolean testcase) {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (testcase) {
					openJUnitSourceFile(fClassNameHyperlink.getText(), fTestHyperlink.getText(), fEditor
							.getEditorSite());
				} else {
					openJavaSourceFile(fClassNameHyperlink.getText(), fEditor.getEditorSite());
				}
			}
		};
	}

	protected boolean openJUnitSourceFile(String className, String junitTestName, IEditorSite editorSite) {
		return WorkspaceHelper.openJUnitSourceFile(className, junitTestName, editorSite);
	}

	protected boolean openJavaSourceFile(String className, IEditorSite editorSite) {		
		return WorkspaceHelper.openJavaSourceFile(className, 1, editorSite);
	}
	
	/**
	 * Created lazily, and one instance is reused across calls.
	 */
	protected FocusListener getDetailTextFocusListener() {
		if (fFocusListener == null) {
			fFocusListener = new DetailTextFocusListener();
		}
		return fFocusListener;
	}


	private void createContextMenu(IEditorSite site) {
	    MenuManager menuMgr= new MenuManager("#PopUp"); //$NON-NLS-1$
	    // The menu is emptied before each show, and the menu listener refills it through
	    // fillContextMenu.
	    menuMgr.setRemoveAllWhenShown(true);
	    menuMgr.addMenuListener(getMenuListener());

	    // COPY and SELECT_ALL create workbench-window actions; setActionPart activates them
	    // against this editor when they are RetargetActions.
	    fCopyAction= ActionFactory.COPY.create(site.getWorkbenchWindow());
	    setActionPart(fCopyAction);


	    fSelectAllAction= ActionFactory.SELECT_ALL.create(site.getWorkbenchWindow());
	    setActionPart(fSelectAllAction);
		// Select All is always enabled; Copy's enablement is recomputed each time the menu is
		// filled.
		fSelectAllAction.setEnabled(true);

	    Menu menu= menuMgr.createContextMenu(fDetailText);
	    fDetailText.setMenu(menu);

		// Registering with the site lets other contributions add items to the MB_ADDITIONS group
		// that fillContextMenu appends.
		site.registerContextMenu(menuMgr, fDetailTextViewer.getSelectionProvider());
	}

	/**
	 * Only RetargetAction instances are told the editor is the active part; other action types are
	 * left as they are.
	 */
	protected void setActionPart(IWorkbenchAction action) {
		if (action instanceof RetargetAction) {
			((RetargetAction)action).partActivated(getEditor());
		}
	}

	protected IMenuListener getMenuListener() {
		if (fMenuListener == null) {
			fMenuListener = new MenuListener();
		}
		return fMenuListener;
	}

	/**
	 * With no document, the menu is left empty, because the manager already removed all items
	 * before showing.
	 */
	protected void fillContextMenu(IMenuManager menu) {
	    if (fDetailTextViewer.getDocument() == null) {
			return;
		}
	    
	    // Copy is enabled only when some trace text is selected; an empty selection disables it.
	    fCopyAction.setEnabled(fDetailText.getSelectionText().length() > 0);
	    
	    menu.add(new Separator());
		menu.add(fCopyAction);		
	    menu.add(fCopyTrace);
		menu.add(fSelectAllAction);
	    
		menu.add(new Separator());
		menu.add(fFind);
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	protected void createActions(final IEditorSite site, Composite parent) {
		IHandlerService handlerService= getHandlerService(site);
		
		// find/replace action
		ResourceBundle findReplaceBundle = new ListResourceBundle() {
			private final Object[][] CONTENTS = new Object[][] {
		        {"JUnit.Find.label", Messages.JUnitDetailBlock_FIND_ACTION_LABEL}, //$NON-NLS-1$
				{"JUnit.Find.tooltip", Messages.JUnitDetailBlock_FIND_ACTION_TOOLTIP}, //$NON-NLS-1$
				{"JUnit.Find.image", ""},  //$NON-NLS-1$//$NON-NLS-2$
				{"JUnit.Find.description", Messages.JUnitDetailBlock_FIND_ACTION_DESCRIPTION} //$NON-NLS-1$
			};
			protected Object[][] getContents() {
				return CONTENTS;
			}
		};
		fFind= new FindReplaceAction(findReplaceBundle, "JUnit.Find.", site.getPart());  //$NON-NLS-1$
		// Setting the standard find/replace command id lets the handler activated below run fFind
		// when that command is invoked.
		fFind.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_REPLACE);
		ActionHandler findHandler= new ActionHandler(fFind);
		final IHandlerActivation findActivation= handlerService.activateHandler(fFind.getActionDefinitionId(), findHandler);

		fCopyTrace= new CopyToClipboardAction(fDetailTextViewer);
		fCopyTrace.setText(Messages.JUnitDetailBlock_COPY_STACK_TRACE_ACTION_LABEL);
		
		// Deactivates the find handler when the parent composite is disposed, so the activation
		// does not outlive the panel. The handler service is looked up again and skipped if it is
		// null.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				IHandlerService service= getHandlerService(site);
				if (service != null) {
					service.deactivateHandler(findActivation);
				}
			}
		});
	}

	protected ViewAction createViewAction(ITextOperationTarget target, int operationCode) {
		return new ViewAction(target, operationCode);
	}

	protected IHandlerService getHandlerService(IEditorSite site) {
		return (IHandlerService) site.getService(IHandlerService.class);
	}

	/**
	 * Updates the details view
	 * 
	 * @param provider the details provider
	 * @param teamRepository the repository to which the problem belongs
	 */
	protected void setDetailProvider(IJUnitDetailProvider provider, ITeamRepository teamRepository) {
		// A null provider empties and hides both hyperlinks and the trace, and clears the time and
		// detail caption. The caption's visibility is left unchanged.
		if (provider == null) {
			fClassNameHyperlink.setText(""); //$NON-NLS-1$
			fClassNameHyperlink.setVisible(false);
			fTestHyperlink.setText(""); //$NON-NLS-1$
			fTestHyperlink.setVisible(false);
			fTimeTakenLabel.setText(""); //$NON-NLS-1$
			fDetailLabel.setText(""); //$NON-NLS-1$
			fDetailText.setVisible(false);
		} else {
			fClassNameHyperlink.setText(provider.getJUnitClassName());
			((GridData)fClassNameHyperlink.getLayoutData()).widthHint =
					fClassNameHyperlink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
			// A link is shown only when the provider gave it non-empty text.
			fClassNameHyperlink.setVisible(fClassNameHyperlink.getText().length() > 0);
			fClassNameHyperlink.pack(true);
			
			fTestHyperlink.setText(provider.getJUnitName());
			((GridData)fTestHyperlink.getLayoutData()).widthHint =
					fTestHyperlink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
			fTestHyperlink.pack(true);
			fTestHyperlink.setVisible(fTestHyperlink.getText().length() > 0);
			
			fTimeTakenLabel.setText(TimeFormatHelper.formatTime(provider.getTimeTaken()));

			// Repacks the grid so the new width hints and texts are applied.
			detailComposite.pack(true);
			
			// Only error-detail providers start a fetch; any other provider hides the trace and
			// clears its caption right away.
			if (provider instanceof IJUnitRunErrorDetailProvider) {
				updateDetailsAsynch((IJUnitRunErrorDetailProvider)provider, teamRepository);
			} else {
				fDetailText.setVisible(false);
				fDetailLabel.setText(""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Start a job to fetch the error/failure data content from the server
	 * 
	 * @param provider the details provider
	 * @param teamRepository the repository to which the problem belongs
	 */
	private void updateDetailsAsynch(final IJUnitRunErrorDetailProvider provider,
			final ITeamRepository teamRepository) {
		// Scheduling returns at once; the detail area is updated later, on the display thread.
		Job job = getUpdateDetailsJob(provider, teamRepository);
		job.schedule();
	}

	/**
	 * Get a job that will retrieve the content and update the detail area
	 * 
	 * @param provider the details provider
	 * @param teamRepository the repository to which the problem belongs
	 * @return a job that will retrieve the content
	 */
	protected Job getUpdateDetailsJob(final IJUnitRunErrorDetailProvider provider,
			final ITeamRepository teamRepository) {
		// Runs on a worker thread, so it computes only strings and leaves all widget updates to
		// the asyncExec below.
		Job job = new Job(BuildResultEditorMessages.JUnitDetailBlock_FETCHING_JUNIT_DETAILS) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A non-null cached string skips the server. A fetched string is stored back on
				// the provider, so showing the same result again needs no fetch.
				String problemString = provider.getDetailString();
				String detailLabel = ""; //$NON-NLS-1$
				try {
					// Error is checked before failure. If neither holds, the caption stays empty
					// and any cached string is shown as is.
					if (provider.isError()) {
						detailLabel = Messages.JUnitDetailBlock_ERROR_DETAIL_LABEL;
						if (problemString == null) {
							problemString = getProblemContentAsString(provider.getErrorData(), teamRepository, monitor);
							provider.setDetailString(problemString);
						}
					} else if (provider.isFailure()) {
						detailLabel = Messages.JUnitDetailBlock_FAILURE_DETAIL_LABEL;
						if (problemString == null) {
							problemString = getProblemContentAsString(provider.getFailureData(), teamRepository, monitor);
							provider.setDetailString(problemString);
						}
					}
				} catch (TeamRepositoryException e) {
					BuildUIPlugin.log(e);
					problemString = NLS.bind(Messages.JUnitDetailBlock_FAILURE_TO_RETRIEVE_PROBLEM_DATA, e.toString());
				}
				
				// A null string becomes empty, which makes updateDetailArea hide the trace text.
				final String finalProblemString = problemString == null ? "" : problemString; //$NON-NLS-1$
				final String finalDetailLabel = detailLabel;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateDetailArea(finalProblemString, finalDetailLabel);
					}
				});
				// Returns OK even after a fetch failure, because the failure is reported in the
				// detail area rather than through the job status.
				return Status.OK_STATUS;
			}
		};
		return job;
	}

	/**
	 * Helper method to create a label control
	 * 
	 * @param parent the parent
	 * @param toolkit the toolkit for adapting the new control
	 * @param text the label's text
	 * @return the newly created label
	 */
	private Label createLabel(Composite parent, FormToolkit toolkit, String text) {
		Label label = toolkit.createLabel(parent, text);
		// Empty-text labels are value slots and fill horizontally; captions get SWT.NONE, which is
		// zero, as their GridData style.
		label.setLayoutData(new GridData(text.length() == 0 ? GridData.FILL_HORIZONTAL : SWT.NONE));
		return label;
	}

	protected SourceViewer getDetailTextViewer() {
		return fDetailTextViewer;
	}

	protected Hyperlink getTestHyperlink() {
		return fTestHyperlink;
	}

	protected Hyperlink getClassNameHyperlink() {
		return fClassNameHyperlink;
	}

	protected Label getTimeTakenLabel() {
		return fTimeTakenLabel;
	}

	protected Label getDetailLabel() {
		return fDetailLabel;
	}

	protected StyledText getDetailText() {
		return fDetailText;
	}

	protected FormEditor getEditor() {
		return fEditor;
	}

	/**
	 * Retrieve the {@link IContent} as a string
	 * 
	 * @param contentToRetrieve the content to retrieve
	 * @param teamRepository the repository containing the content
	 * @param monitor the progress monitor to use
	 * @return the content as a string
	 * @throws TeamRepositoryException if the content could not be retrieved
	 */
	protected String getProblemContentAsString(IContent contentToRetrieve,
			ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Delegates the download and conversion to ContentUtil; any TeamRepositoryException
		// reaches the job's catch block.
		return ContentUtil.contentToString(teamRepository, contentToRetrieve, monitor);
	}

	/**
	 * Update the detail area UI
	 * @param problemString the problem string
	 * @param detailLabel the detail label
	 */
	protected void updateDetailArea(String problemString, String detailLabel) {
		// The async update can run after the editor has closed; checking whether the label is
		// disposed skips the update in that case.
		if (! fDetailLabel.isDisposed()) {
			fDetailLabel.setText(detailLabel);
			fDetailLabel.setVisible(true);
			fDetailTextViewer.getDocument().set(problemString);
			// The caption is always shown once details arrive, but the trace text only when it is
			// non-empty. For example, an empty string hides the viewer and leaves the caption
			// visible.
			fDetailText.setVisible(problemString.length() != 0);
		}
	}
}
