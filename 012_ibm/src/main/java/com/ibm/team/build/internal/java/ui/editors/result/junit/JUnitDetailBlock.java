/*
 * Shows one JUnit test result inside a form editor: class and method hyperlinks, the time taken,
 * and a read-only stack-trace viewer for errors and failures. createContents must run first,
 * because it builds the widgets, then the actions, then the context menu, and the menu and focus
 * listeners use all of these. setDetailProvider fills the header from a provider. For an
 * error-detail provider it schedules a background Job that fetches the detail text from the
 * repository, caches it on the provider, and posts it back to the UI thread through
 * updateDetailArea. Clicking a hyperlink opens source by the location parsed from the detail text,
 * or by class and method name when none is found.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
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
import org.eclipse.ui.actions.ActionFactory;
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

public class JUnitDetailBlock {

	/**
	 * Holds the test method name. Its text is read back as the method to open when either
	 * hyperlink is clicked.
	 */
	private Hyperlink fTestHyperlink;
	private Hyperlink fClassNameHyperlink;
	private Label fTimeTakenLabel;
	/**
	 * The viewer's own text widget. Its whole text is parsed for location info on every hyperlink
	 * click.
	 */
	private StyledText fDetailText;
	private SourceViewer fDetailTextViewer;
	private Label fDetailLabel;
	/**
	 * Copy action added to the context menu
	 */
	private ActionFactory.IWorkbenchAction fCopyAction;
	private ActionFactory.IWorkbenchAction fSelectAllAction;
	/**
	 * Refreshed with update() on every focus change of the detail text, so its enablement follows
	 * the editor's current find/replace target.
	 */
	private FindReplaceAction fFind;
	private FormEditor fEditor;
	/**
	 * Copies the viewer's trace. It is created in createActions and added to each rebuilt context
	 * menu.
	 */
	private CopyToClipboardAction fCopyTrace;
	/**
	 * Created lazily, so the same instance is returned each time it is requested.
	 */
	private DetailTextFocusListener fFocusListener;
	private IMenuListener fMenuListener;
	/**
	 * Two-column grid of captions and values. It is repacked for each new provider so the rows fit
	 * the new text widths.
	 */
	private Composite detailComposite;

	/**
	 * The menu manager empties itself before each show, so this listener rebuilds the items every
	 * time the menu opens.
	 */
	private final class MenuListener implements IMenuListener {
		@Override
	    public void menuAboutToShow(IMenuManager mgr) {
			fillContextMenu(mgr);
        }
	}

	/**
	 * Points the editor's find/replace target at this viewer only while the detail text has focus.
	 * Both casts require the editor to be a BuildResultEditor, or a ClassCastException is thrown.
	 */
	private final class DetailTextFocusListener implements FocusListener {
		@Override
		public void focusLost(FocusEvent e) {
			((BuildResultEditor)(Object)fEditor).setFindReplaceTarget(null);
			// Clearing the target on focus loss stops find in the editor from acting on this
			// viewer.
			fFind.update();
		}

		@Override
		public void focusGained(FocusEvent e) {
			((BuildResultEditor)(Object)fEditor).setFindReplaceTarget(fDetailTextViewer.getFindReplaceTarget());
			fFind.update();
		}
	}

	/**
	 * Stores the editor first, because the later steps read its editor site.
	 */
	public Composite createContents(Composite parent, FormToolkit toolkit, FormEditor editor) {
		fEditor = editor;
		// Create the contents in a new composite
		Composite composite = toolkit.createComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		// Grabs space both ways so the trace viewer below can fill the remaining editor area.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		// Class Name and Method name section
		detailComposite = toolkit.createComposite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(detailComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(detailComposite);
		// Class Name
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_CLASS_NAME_LABEL);
		// Starts empty and hidden. setDetailProvider later sets the text and shows the link only
		// when the text is non-empty.
		fClassNameHyperlink = toolkit.createHyperlink(detailComposite, "", SWT.NONE); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(fClassNameHyperlink);
		// false marks this as the class link, so a click opens the class rather than the method.
		fClassNameHyperlink.addHyperlinkListener(getHyperlinkListener(false));
		fClassNameHyperlink.setVisible(false);
		// Test Method name section
		// Method name
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_METHOD_LABEL);
		fTestHyperlink = toolkit.createHyperlink(detailComposite, "", SWT.NONE); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(fTestHyperlink);
		fTestHyperlink.addHyperlinkListener(getHyperlinkListener(true));
		fTestHyperlink.setVisible(false);
		// Time taken
		createLabel(detailComposite, toolkit, Messages.JUnitDetailBlock_TIME_TAKEN_LABEL);
		// An empty caption makes createLabel give this value label FILL_HORIZONTAL, so later time
		// text is not clipped.
		fTimeTakenLabel = createLabel(detailComposite, toolkit, ""); //$NON-NLS-1$
		// Error or Failure Details
		fDetailLabel = createLabel(detailComposite, toolkit, ""); //$NON-NLS-1$
		// Spans both columns so the error or failure caption takes a row of its own.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fDetailLabel);
		fDetailLabel.setVisible(false);
    	// No vertical ruler is passed. The viewer is read-only, with scroll bars on both axes.
    	fDetailTextViewer = new SourceViewer(composite, null, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		JavaStackTraceConfiguration stackTraceConfiguration = new JavaStackTraceConfiguration(editor.getEditorSite());
		fDetailTextViewer.configure(stackTraceConfiguration);
		// An empty Document is set at once. This lets updateDetailArea call getDocument().set, and
		// it stops fillContextMenu from returning early.
		fDetailTextViewer.setDocument(new Document());
		fDetailText = fDetailTextViewer.getTextWidget();
		// The layout data goes on the text widget, not the viewer, because the widget is the child
		// placed in the grid.
		GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(fDetailText);
		fDetailText.setVisible(false);
		fDetailText.addFocusListener(getDetailTextFocusListener());
		// Actions are created before the context menu because fillContextMenu adds fFind and
		// fCopyTrace. The parent's disposal later deactivates the find handler.
		createActions(fEditor.getEditorSite(), parent);
		createContextMenu(fEditor.getEditorSite());
		return composite;
	}

	/**
	 * When testcase is true the handler opens the test method; when false it opens the class.
	 */
	protected IHyperlinkListener getHyperlinkListener(final boolean testcase) {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Null when no text widget exists, or when no location info can be parsed from the
				// text, which selects the name-based fallback.
				String locInfo = fDetailText!=null? UntiTestLocationUtils.getLocationInfo(fDetailText.getText()) : null;
				if (testcase) {
					if(locInfo != null){
						//Open the test in the JUnit source file linked to via the location info from the detail text
						openJUnitSourceFile(locInfo, fClassNameHyperlink.getText(), fTestHyperlink.getText(), fEditor.getEditorSite());
					}else{
						// Falls back to a lookup by class and method name alone.
						openJUnitSourceFile(fClassNameHyperlink.getText(), fTestHyperlink.getText(), fEditor
								.getEditorSite());
					}
				} else {
					if(locInfo != null){
						//Open class
						openJavaSourceFile(locInfo, fClassNameHyperlink.getText(), fEditor
								.getEditorSite());
					}else{
						openJavaSourceFile(fClassNameHyperlink.getText(), fEditor
								.getEditorSite());
					}
				}
			}
		};
	}

	protected boolean openJUnitSourceFile(String className, String junitTestName, IEditorSite editorSite) {
		return JdtWorkspaceHelper.openJUnitSourceFile(className, junitTestName, editorSite);
	}

	protected boolean openJavaSourceFile(String className, IEditorSite editorSite) {
		return JdtWorkspaceHelper.openJavaSourceFile(className, 1, editorSite);
	}

	protected boolean openJUnitSourceFile(String locationInfo, String className, String junitTestName, IEditorSite editorSite) {
		// The file path and line number are both taken from the same location string.
		return JdtWorkspaceHelper.openJUnitSourceFile(UntiTestLocationUtils.getFilePath(locationInfo), UntiTestLocationUtils.getLineLocation(locationInfo), className, junitTestName, editorSite);
	}

	protected boolean openJavaSourceFile(String locationInfo, String className, IEditorSite editorSite) {
		return JdtWorkspaceHelper.openJavaSourceFile(UntiTestLocationUtils.getFilePath(locationInfo), className, 1, editorSite);
	}

	protected FocusListener getDetailTextFocusListener() {
	    if (fFocusListener == null) {
	    	fFocusListener = new DetailTextFocusListener();
	    }
	    return fFocusListener;
    }

	private void createContextMenu(IEditorSite site) {
	    // The id "#PopUp" names this menu manager when it is registered with the site.
	    final MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
	    // The menu is emptied before each show, so fillContextMenu must add every item again each
	    // time.
	    menuMgr.setRemoveAllWhenShown(true);
	    menuMgr.addMenuListener(getMenuListener());
	
		fCopyAction = ActionFactory.COPY.create(site.getWorkbenchWindow());
		// Hooks the retarget copy action to this editor as the active part.
		setActionPart(fCopyAction);
	    
	    fSelectAllAction = ActionFactory.SELECT_ALL.create(site.getWorkbenchWindow());              
		setActionPart(fSelectAllAction);
		// Select all is enabled regardless of content, unlike copy, which depends on the
		// selection.
		fSelectAllAction.setEnabled(true);

		Menu menu= menuMgr.createContextMenu(fDetailText);
		fDetailText.setMenu(menu);
		
		// register context menu - to allow extensions
		site.registerContextMenu(menuMgr, fDetailTextViewer.getSelectionProvider());
    }

	/**
	 * Only RetargetAction instances are activated against the editor. Any other action is left as
	 * it is.
	 */
	protected void setActionPart(ActionFactory.IWorkbenchAction action) {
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

	protected void fillContextMenu(IMenuManager menu) {
		// With no document the menu stays empty, because the manager has already removed every
		// item.
		if (fDetailTextViewer.getDocument() == null) {
			return;
		}
		// Copy is enabled only for a non-empty selection. For example, with no text selected the
		// length is 0 and copy is disabled.
		fCopyAction.setEnabled(fDetailText.getSelectionText().length() > 0);
		
		menu.add(new Separator());
		menu.add(fCopyAction);
		menu.add(fCopyTrace);
		menu.add(fSelectAllAction);
		menu.add(new Separator());
		menu.add(fFind);
		// "additions" is the group where contributions to the registered menu are placed.
		menu.add(new Separator("additions")); //$NON-NLS-1$
	}

	protected void createActions(final IEditorSite site, Composite parent) {
    	IHandlerService handlerService= getHandlerService(site);

		// Each key starts with the prefix "JUnit.Find." passed below. FindReplaceAction looks up
		// its label, tooltip, image and description by that prefix plus the suffix.
		ResourceBundle findReplaceBundle= new ListResourceBundle() {
			private final Object[][] CONTENTS= {
			    {"JUnit.Find.label", Messages.JUnitDetailBlock_FIND_ACTION_LABEL}, //$NON-NLS-1$
			    {"JUnit.Find.tooltip", Messages.JUnitDetailBlock_FIND_ACTION_TOOLTIP}, //$NON-NLS-1$
			    {"JUnit.Find.image", ""}, //$NON-NLS-1$ //$NON-NLS-2$
			    {"JUnit.Find.description", Messages.JUnitDetailBlock_FIND_ACTION_DESCRIPTION}, //$NON-NLS-1$
			};
			@Override
			protected Object[][] getContents() {
				return CONTENTS;
			}
		};

		fFind= new FindReplaceAction(findReplaceBundle, "JUnit.Find.", site.getPart());  //$NON-NLS-1$
		// Binds the action to the standard find/replace command id, so the usual key binding
		// reaches it.
		fFind.setActionDefinitionId("org.eclipse.ui.edit.findReplace"); //$NON-NLS-1$
		final ActionHandler findHandler= new ActionHandler(fFind);
		// The activation is kept so the dispose listener can deactivate exactly this handler.
		final IHandlerActivation findActivation= handlerService.activateHandler(fFind.getActionDefinitionId(), findHandler);

		fCopyTrace= new CopyToClipboardAction(fDetailTextViewer);
		fCopyTrace.setText(Messages.JUnitDetailBlock_COPY_STACK_TRACE_ACTION_LABEL);
		// Deactivates the find handler when the parent is disposed. The service is fetched again
		// and skipped if null.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				IHandlerService service= getHandlerService(site);
				if (service != null)
					service.deactivateHandler(findActivation);
			}
		});
	}

    protected ViewAction createViewAction(ITextOperationTarget target, int operationCode) {
	    return new ViewAction(target, operationCode); 
    }

	protected IHandlerService getHandlerService(final IEditorSite site) {
	    // Returns whatever the site supplies. The dispose listener checks this for null.
	    IHandlerService handlerService= (IHandlerService) site.getService(IHandlerService.class);
	    return handlerService;
    }

	/**
	 * A null provider clears and hides the hyperlinks and hides the detail text. The detail label
	 * only has its text emptied, not hidden.
	 */
	protected void setDetailProvider(IJUnitDetailProvider provider, ITeamRepository teamRepository) {
		if (provider == null) {
			fClassNameHyperlink.setText(""); //$NON-NLS-1$
			fClassNameHyperlink.setVisible(false);
			fTestHyperlink.setText(""); //$NON-NLS-1$
			fTestHyperlink.setVisible(false);
			fTimeTakenLabel.setText(""); //$NON-NLS-1$
			fDetailLabel.setText(""); //$NON-NLS-1$
			fDetailText.setVisible(false);
		} else {
			// Update layout
			fClassNameHyperlink.setText(provider.getJUnitClassName());
			((GridData) fClassNameHyperlink.getLayoutData()).widthHint = fClassNameHyperlink.computeSize(SWT.DEFAULT,SWT.DEFAULT, true).x;
            // An empty class name keeps the link hidden, so no dead link is shown.
            fClassNameHyperlink.setVisible(fClassNameHyperlink.getText().length() > 0);
            fClassNameHyperlink.pack(true);
			fTestHyperlink.setText(provider.getJUnitName());
			((GridData) fTestHyperlink.getLayoutData()).widthHint = fTestHyperlink.computeSize(SWT.DEFAULT,SWT.DEFAULT, true).x;
            fTestHyperlink.pack(true);
            fTestHyperlink.setVisible(fTestHyperlink.getText().length() > 0);
            // The time taken is always shown, even when both names are empty.
            fTimeTakenLabel.setText(TimeFormatHelper.formatTime(provider.getTimeTaken()));
            detailComposite.pack(true);
            // Only error-detail providers fill the trace area. Any other provider hides it and
            // clears the caption.
            if (provider instanceof IJUnitRunErrorDetailProvider) {
            	updateDetailsAsynch((IJUnitRunErrorDetailProvider)provider, teamRepository);
            } else {
            	fDetailText.setVisible(false);
            	fDetailLabel.setText(""); //$NON-NLS-1$
            }
		}
	}

	private void updateDetailsAsynch(final IJUnitRunErrorDetailProvider provider, final ITeamRepository teamRepository) {
		Job job = getUpdateDetailsJob(provider, teamRepository);
		job.schedule();
	}

	/**
	 * Job to fetch the actual details string from the detail provider.
	 * {@link Status#OK_STATUS} will always be returned. If the details cannot be obtained
	 * they will be set to an error string.
	 *
	 * @param provider detail provider to fetch string from
	 * @param teamRepository teamRepository with which to fetch the string
	 * @return job to get the details string
	 */
	protected Job getUpdateDetailsJob(final IJUnitRunErrorDetailProvider provider, final ITeamRepository teamRepository) {
		// The job name is the message users see while the details are being fetched.
		return new Job(BuildResultEditorMessages.JUnitDetailBlock_FETCHING_JUNIT_DETAILS) {
			@Override
            protected IStatus run(IProgressMonitor monitor) {
				// A non-null cached string skips the repository fetch. Each fetch stores its
				// result on the provider, so selecting the same test again reuses it.
				String problemString = provider.getDetailString();
				String detailLabel = ""; //$NON-NLS-1$
				try {
					// Error is checked before failure. If neither holds, the caption stays empty
					// and any cached string is shown unchanged.
					if (provider.isError()) {
						detailLabel = Messages.JUnitDetailBlock_ERROR_DETAIL_LABEL;
						if (problemString == null) {
							problemString = getProblemContentAsString(provider.getErrorData(), teamRepository, monitor);
							provider.setDetailString(problemString);
						}
					} else if (provider.isFailure()) {
						detailLabel = Messages.JUnitDetailBlock_FAILURE_DETAIL_LABEL;
						if (problemString == null) {
							problemString = getProblemContentAsString(provider.getFailureData(), teamRepository,
									monitor);
							provider.setDetailString(problemString);
						}
					}
				} catch (TeamRepositoryException e) {
					BuildUIPlugin.log(e);
					// The message built from the exception is shown but not cached, so the next
					// selection fetches again.
					problemString = NLS.bind(Messages.JUnitDetailBlock_FAILURE_TO_RETRIEVE_PROBLEM_DATA, e.toString());
				}

				// Null becomes "", so updateDetailArea's length check hides the text widget.
				final String finalProblemString = problemString == null ? "" : problemString; //$NON-NLS-1$
				final String finalDetailLabel = detailLabel;
				// Widgets may only be touched on the UI thread, while this job runs on a worker
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateDetailArea(finalProblemString, finalDetailLabel);
					}
				});
				// OK is returned even after a fetch failure, because the failure is logged and
				// shown in the detail area.
				return Status.OK_STATUS;
            }

		};
	}

	private Label createLabel(Composite parent, FormToolkit toolkit, String text){
    	Label label = toolkit.createLabel(parent, text);
		// Empty text means the label is a value placeholder and fills the row horizontally.
		// Captions with text get no fill style.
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

	protected String getProblemContentAsString(IContent contentToRetrieve, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		// Reads the whole content item into a string through the repository, reporting progress to
		// the job's monitor.
		return ContentUtil.contentToString(teamRepository, contentToRetrieve, monitor);
	}

	protected void updateDetailArea(final String problemString, final String detailLabel) {
		// The job may finish after the editor is closed, so nothing is updated once the label has
		// been disposed.
		if (! fDetailLabel.isDisposed()) {
			fDetailLabel.setText(detailLabel);
			// The caption is made visible even when empty, which keeps its row in the layout.
			fDetailLabel.setVisible(true);
			fDetailTextViewer.getDocument().set(problemString);
			fDetailText.setVisible(problemString.length() != 0);  // Hide for empty string
		}
	}
}
