/*
 * Text editor for a process state model that keeps the source text, an outline page and code
 * folding in step. The document provider supplies a ProcessStateModelHandle, which is looked up
 * lazily and cached until doSetInput or dispose clears it. Caret moves are mapped through the
 * model to an element, which is pushed to the outline and highlighted, while outline clicks drive
 * the editor highlight in the other direction. Model change events schedule a background folding
 * update and re-sync the outline. The part control is a stack layout that shows a waiting label
 * while the input is a ProcessStateEditorInputFuture and the text editor otherwise.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.history.ProcessStateHistoryInput;
import com.ibm.team.process.internal.ide.ui.preferences.ProcessStateEditorPreferencePage;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessStateContentOutlinePage;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationFoldingStructureProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateDocumentProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInputFuture;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ProcessStateEditor extends AbstractProcessSourceEditor implements IProjectionListener {

	/**
	 * When the input is a shared ProcessStateEditorInputFuture, the first createPartControl call
	 * returns without building anything and clears this flag, so only a later call creates the
	 * controls.
	 */
	private boolean fSkipControlCreate = true;
	
	/**
	 * Maps each settled text selection to the model element at its start offset, then updates the
	 * outline and the highlight range without moving the caret.
	 */
	private class EditorSelectionChangedListener implements ISelectionChangedListener {
		
		public void install(ISelectionProvider selectionProvider) {
			if (selectionProvider == null)
				return;
			
			// Without a model there is nothing to sync, so no listener is registered; uninstall
			// repeats the same checks so that it removes from the same listener list that install
			// used.
			if (getStateModelHandle() == null)
				return;
			
			// Post-selection events are preferred because JFace delays them during rapid keyboard
			// or mouse navigation, so the model lookup is not run on every intermediate caret
			// position.
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
				provider.addPostSelectionChangedListener(this);
			} else {
				selectionProvider.addSelectionChangedListener(this);
			}
		}
		
		public void uninstall(ISelectionProvider selectionProvider) {
			if (selectionProvider == null)
				return;
			
			if (getStateModelHandle() == null)
				return;
			
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
				provider.removePostSelectionChangedListener(this);
			} else {
				selectionProvider.removeSelectionChangedListener(this);
			}
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// Only a text selection carries an offset that the model can resolve to an element.
			if (!(selection instanceof ITextSelection))
				return;
			ITextSelection textSelection = (ITextSelection) selection;
			int offset = textSelection.getOffset();
			ProcessStateModelHandle model = getStateModelHandle();
			if (model != null) {
				AbstractElement selectedElement = model.getElementForOffset(offset);
				synchronizeOutlinePage(selectedElement);
				// Passing false leaves the caret and the navigation history alone, since the user
				// has just placed the caret here.
				setSelection(selectedElement, false);
			}
		}
		
	}
	
	/**
	 * Refreshes folding and the outline when the editor's own model changes; events from other
	 * models are ignored by an identity comparison.
	 */
	private class EditorModelChangeListener implements IProcessModelChangeListener {
		
		public void modelChanged(ProcessModelChangeEvent event) {
			if (getStateModelHandle() != event.getModel()) {
				return;
			}
			// The folding provider is null while projection is disabled, and no folding job is
			// needed then.
			if (fFoldingStructureProvider != null) {
				updateFoldingRegions();
			}
			updateOutlineSelection();
		}

		public void install() {
			ProcessStateModelHandle model = getStateModelHandle();
			if (model != null) {
				model.addModelChangeListener(this);
			}
		}

		public void uninstall() {
			ProcessStateModelHandle model = getStateModelHandle();
			if (model != null) {
				model.removeModelChangeListener(this);
			}
		}
		
	}

	/**
	 * Projection viewer that handles content assist itself so that the message returned by
	 * showPossibleCompletions is written to the editor's status line.
	 */
	class StatusLineSourceViewer extends ProjectionViewer {

		public StatusLineSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, int styles) {
			super(parent, verticalRuler, overviewRuler, isOverviewRulerVisible(), styles);
		}

		public void doOperation(int operation) {
			// Does nothing once the widget is gone or while redraw is turned off.
			if (getTextWidget() == null || !redraws())
				return;

			switch (operation) {
				case CONTENTASSIST_PROPOSALS:
					String msg = fContentAssistant.showPossibleCompletions();
					setStatusLineErrorMessage(msg);
					return;
			}
			super.doOperation(operation);
		}
	}
	
	/**
	 * One listener instance serves the editor's whole life and is moved from model to model by
	 * doSetInput.
	 */
	protected EditorModelChangeListener fModelChangeListener = new EditorModelChangeListener();
	
	/** Listener on the selection changes in the outline page */
	protected ISelectionChangedListener fOutlineSelectionListener = new ISelectionChangedListener() {

		// synchronizeOutlinePage detaches this listener while it selects in the outline, so a
		// programmatic outline selection does not come back here and move the editor.
		public void selectionChanged(SelectionChangedEvent event) {
			doSelectionChanged(event);
		}

	};
	
	/**
	 * Selection changed listener of this editor which synchronizes the selection
	 * change of this editor with the selection of the outline page.
	 */
	private EditorSelectionChangedListener fEditorSelectionChangedListener;
	private ProcessStateModelHandle fProcessStateModel;
	private Composite fParent;
	private StackLayout fStackLayout;
	private Composite fEditorComposite;
	private Control fWaitingOnInputControl;
	private ProcessStateContentOutlinePage fOutlinePage;
	
	/**
	 * Listens to the selection changes in the content outline page. If the user selects an
	 * item in the outline page the selection of this editor tracks the outline page
	 * selection.
	 * 
	 * @param event the outline page selection click event
	 */
	private void doSelectionChanged(SelectionChangedEvent event) {
		// The cast relies on the outline page always reporting a structured selection.
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		IWorkbenchPage activePage = getActivePage();
		// An outline click while another part is active brings this editor to the front first.
		if (!isActivePart() && activePage != null) {
			activePage.bringToTop(this);
		}
		AbstractElement selectedElement = (AbstractElement) selection.getFirstElement();
		if (selectedElement != null) {
			// The caret is moved only when the text widget lacks focus, which is the case when the
			// click came from the outline.
			setSelection(selectedElement, !hasFocus());
		}
	}

	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
    	// The value is read from the plugin store rather than from the event; switching linking on
    	// re-syncs the outline at once, while switching it off changes nothing here.
    	if (event.getProperty().equals("linkWithStateEditor")) { //$NON-NLS-1$
    		boolean newValue = (ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("linkWithStateEditor")); //$NON-NLS-1$
    		if (newValue == true) {
    			updateOutlineSelection();
    		}
    	}
		super.handlePreferenceStoreChanged(event);
	}

	/**
	 * Re-syncs the outline with the current caret position after a model or preference change.
	 */
	private void updateOutlineSelection() {
		final ProcessStateModelHandle editorModel = getStateModelHandle();
		if (editorModel == null)
			return;
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
		final StyledText textWidget = viewer.getTextWidget();
		if (textWidget == null)
			return;
		if (textWidget.isDisposed())
			return;
		final ISourceViewer finalViewer = viewer;
		// asyncExec runs the work later on the UI thread, so the widget checks are repeated inside
		// in case the editor was closed in the meantime.
		textWidget.getDisplay().asyncExec(new Runnable() {
			public void run() {
				StyledText textWidget = finalViewer.getTextWidget();
				if (textWidget == null)
					return;
				if (textWidget.isDisposed())
					return;
				Point selectedRange = finalViewer.getSelectedRange();
				// An x of -1 means the viewer has no valid selected range, so there is no offset
				// to look up.
				if (selectedRange.x != -1) {
					AbstractElement selectedElement = editorModel.getElementForOffset(selectedRange.x);
					synchronizeOutlinePage(selectedElement);
					setSelection(selectedElement, false);
				}
			}
		});
	}

	/**
	 * Selects the element in the outline only when linking is on, the outline exists and the
	 * outline does not own focus, so a user working in the outline is not overridden. The outline
	 * listener is removed around select so that the change does not feed back into
	 * doSelectionChanged.
	 */
	public void synchronizeOutlinePage(AbstractElement element) {
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		if (store.getBoolean("linkWithStateEditor") && fOutlinePage != null && !outlinePageHasFocus()) { //$NON-NLS-1$
			fOutlinePage.removeSelectionChangedListener(fOutlineSelectionListener);
			fOutlinePage.select(element);
			fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
		}
	}

	/**
	 * A missing or disposed outline control counts as not focused.
	 */
	private boolean outlinePageHasFocus() {
		if (fOutlinePage != null && fOutlinePage.getControl() != null) {
			if (fOutlinePage.getControl().isDisposed()) {
				return false;
			}
			return fOutlinePage.getControl().isFocusControl();
		}
		return false;
	}

	/**
	 * Highlights from the element's selection start to its end offset and, when moveCursor is set,
	 * reveals and selects just the selection part. Example: start 120, selection length 8 and end
	 * offset 200 give a highlight of length 80 and a selection covering 120 to 128.
	 */
	private void setSelection(AbstractElement selectedElement, boolean moveCursor) {
		if (selectedElement == null) {
			return;
		}

		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null) {
			return;	
		}

		StyledText textWidget = sourceViewer.getTextWidget();
		if (textWidget == null || textWidget.isDisposed()) {
			return;
		}

		try {

			int start = selectedElement.getSelectionStartOffset();
			// A negative start means the element has no usable position, so nothing is changed.
			if (start < 0)
				return;
			// Marking the history before and after the jump lets Back return to the old position
			// and Forward to the new one.
			if (moveCursor)
				markInNavigationHistory();
			int length = selectedElement.getSelectionLength();
			int fullLength = selectedElement.getEndOffset() - start;
			
			// Redraw is suspended while the highlight and selection change to avoid flicker, and
			// the finally block always turns it back on.
			textWidget.setRedraw(false);
			
			// A zero or negative span sets no highlight, though the selection below may still be
			// applied.
			if (fullLength > 0) {
				setHighlightRange(start, fullLength, moveCursor);
			}
			if (moveCursor) {
				// A zero selection length leaves the caret where it is, even when moveCursor is
				// set.
				if (start >= 0 && length > 0) {
					sourceViewer.revealRange(start, length);
					sourceViewer.setSelectedRange(start, length);
					markInNavigationHistory();
				}
			}
		} finally {
			textWidget.setRedraw(true);
		}
	}

	/**
	 * Returns <code>true</code> if the editor or one of its sub-controls has focus.
	 * 
	 * @return <code>true</code> if the editor or one of its sub-controls has focus
	 */
	private boolean hasFocus() {
		// Only the text widget is checked, not rulers or other sub-controls.
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer != null) { 
			Control editorTextControl = sourceViewer.getTextWidget();
			if (editorTextControl != null && !editorTextControl.isDisposed()) {
				if (editorTextControl.isFocusControl()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isActivePart() {
		IWorkbenchPart activePart = getActivePart();
		if (activePart != null && activePart.equals(this))
			return true;
		return false;
	}

	private IWorkbenchPage getActivePage() {
		return getSite().getWorkbenchWindow().getActivePage();
	}

	private IWorkbenchPart getActivePart() {
		IPartService partService = getSite().getWorkbenchWindow().getPartService();
		return partService.getActivePart();
	}

	/**
	 * Projection support.
	 */
	private ProjectionSupport fProjectionSupport;
	/**
	 * Folding structure provider.
	 */
	private ProcessSpecificationFoldingStructureProvider fFoldingStructureProvider;

	/**
	 * The configuration receives this editor so that its completion processor can reach the model.
	 */
	public ProcessStateEditor() {
		setSourceViewerConfiguration(new ProcessStateEditorSourceViewerConfiguration(this));
	}
	
	/**
	 * Uses the plugin's combined preference store, so colour and linking preferences reach
	 * handlePreferenceStoreChanged and affectsTextPresentation.
	 */
	protected void initializeEditor() {
		super.initializeEditor();
		setPreferenceStore(ProcessIdeUIPlugin.getDefault().getCombinedPreferenceStore());
		setCompatibilityMode(false);
		setRulerContextMenuId("com.ibm.team.process.internal.ide.ui.settings.RulerContext"); //$NON-NLS-1$
		setEditorContextMenuId("com.ibm.team.process.internal.client.ui.editor.settings.ProcessStateEditor"); //$NON-NLS-1$	  
	}

	public Object getAdapter(Class key) {
		// An empty target list offers no Show In destinations for this editor.
		if (key == IShowInTargetList.class) {
			return new IShowInTargetList() {
				public String[] getShowInTargetIds() {
					return new String[0];
				}
			};
		} else if (key == IContentOutlinePage.class) {
			return getOutlinePage();
		}

		return super.getAdapter(key);
	}
	
	/**
	 * Returns the content outline page, creating it on first use.
	 * 
	 * @return the content outline page
	 */
	private IContentOutlinePage getOutlinePage() {
		// The outline page is created once and reused; its selection listener is attached only
		// here, at creation.
		if (fOutlinePage == null) {
			fOutlinePage = new ProcessStateContentOutlinePage(this);
			fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
		}

		return fOutlinePage;
	}
 
	/**
	 * The old model's listener must be removed before the cached handle is cleared, otherwise it
	 * would stay on the previous model; install then resolves the new handle lazily after super
	 * has set the input.
	 */
	protected void doSetInput(IEditorInput input) throws CoreException {
		fModelChangeListener.uninstall();
		fProcessStateModel = null;
		super.doSetInput(input);
		fModelChangeListener.install();
		if (fFoldingStructureProvider != null) {
			// Folding moves to the new document; the outline refreshes from the new model.
			fFoldingStructureProvider.setDocument(getDocumentProvider().getDocument(input));
		}
		if (fOutlinePage != null) {
			fOutlinePage.updateOutlineInput();
		}
		// Swaps between the waiting label and the editor for the new input; it does nothing before
		// createPartControl has run.
		setTopControl();
	}

	/**
	 * Resolves the handle lazily from the document provider and caches it. The result is null
	 * while the provider is not a ProcessStateDocumentProvider or returns null, and in that case
	 * every call tries again.
	 */
	public ProcessStateModelHandle getStateModelHandle() {
		if (fProcessStateModel == null) {
			IDocumentProvider provider = getDocumentProvider();
			if (provider instanceof ProcessStateDocumentProvider) {
				ProcessStateDocumentProvider documentProvider = (ProcessStateDocumentProvider) provider;
				fProcessStateModel = documentProvider.getStateModel(getEditorInput());
			}
		}
		return fProcessStateModel;
	}
	
	public ProcessModelHandle _getModelHandle() {
		return getStateModelHandle();
	}

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// The overview ruler is assigned before the viewer is built because the viewer's
		// constructor reads it through getOverviewRuler.
		fOverviewRuler = createOverviewRuler(getSharedColors());

		ISourceViewer viewer = new StatusLineSourceViewer(parent, ruler, getOverviewRuler(), styles);

		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);

		return viewer;
	}
	
	protected void setStatusLineErrorMessage(String msg) {
		// The status line comes through the adapter; when none is available the message is
		// dropped.
		IEditorStatusLine statusLine = (IEditorStatusLine) getAdapter(IEditorStatusLine.class);
		if (statusLine != null)
			statusLine.setMessage(true, msg, null);
	}
		
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Show History is offered only when a state model is available.
		if (getStateModelHandle() != null) {
			IAction action = getAction("ShowHistory"); //$NON-NLS-1$
			if (action != null) {
				menu.appendToGroup(ITextEditorActionConstants.GROUP_OPEN, action);
			}
		}
	}

	public void createPartControl(Composite parent) {
		IEditorInput input = getEditorInput();
		// A shared future input skips control creation exactly once, consuming the flag.
		if (input instanceof ProcessStateEditorInputFuture && ((ProcessStateEditorInputFuture) input).isShared() && fSkipControlCreate) {
			fSkipControlCreate = false;
			return;
		}
		// fParent's stack layout holds the editor composite and, on demand, the waiting label, and
		// setTopControl picks which one is visible.
		fParent = new Composite(parent, SWT.NONE);
		fStackLayout = new StackLayout();
		fParent.setLayout(fStackLayout);
		fEditorComposite = new Composite(fParent, SWT.NONE);
		fEditorComposite.setLayout(new FillLayout());
		super.createPartControl(fEditorComposite);
		// This cast holds because createSourceViewer always builds a StatusLineSourceViewer, which
		// is a ProjectionViewer.
		ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
		createFoldingSupport(projectionViewer);
		HelpContextIds.hookHelpListener(projectionViewer.getTextWidget(), "com.ibm.team.process.ide.ui.csh_template_state"); //$NON-NLS-1$
		fEditorSelectionChangedListener= new EditorSelectionChangedListener();
		// Installed after super.createPartControl, once the viewer and its selection provider
		// exist.
		fEditorSelectionChangedListener.install(getSelectionProvider());
		setTopControl();
	}
	
	private void createFoldingSupport(ProjectionViewer projectionViewer) {
		// The editor registers itself as projection listener, so toggling projection calls
		// projectionEnabled or projectionDisabled, which create or drop the folding provider.
		fProjectionSupport = new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());
		fProjectionSupport.setHoverControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new ProcessSourceViewerInformationControl(parent, getSourceViewerConfiguration());
			}
		});
		fProjectionSupport.install();
		((ProjectionViewer) getSourceViewer()).addProjectionListener(this);
	}
	
	private Control createWaitingOnInputControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		Label label = new Label(composite, SWT.CENTER);
		label.setText(ProcessSourceEditorMessages.ProcessStateEditor_0);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		return composite;
	}
	
	/**
	 * A future input shows the waiting label and registers this editor as loading listener. Any
	 * other input shows the editor and turns projection on if folding is enabled and it is not
	 * already active.
	 */
	private void setTopControl() {
		IEditorInput editorInput = getEditorInput();
		if (fParent == null || fParent.isDisposed()) {
			return;
		}
		if (editorInput == null) {
			return;
		}
		if (editorInput instanceof ProcessStateEditorInputFuture) {
			ProcessStateEditorInputFuture input = (ProcessStateEditorInputFuture) editorInput;
			setTopToWaitingOnInputControl();
			input.addLoadingListener(this);
		} else {
			setTopToEditorControl();
			if (isFoldingEnabled()) {
				ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
				if (projectionViewer != null && ! projectionViewer.isProjectionMode()) {
					// TOGGLE turns projection on, which calls projectionEnabled and starts the
					// first folding update.
					projectionViewer.doOperation(ProjectionViewer.TOGGLE);
				}
			}
		}
		// layout() is needed for the stack layout to display the new top control.
		fParent.layout();
	}
	
	private void setTopToEditorControl() {
		fStackLayout.topControl = fEditorComposite;
	}
	
	private void setTopToWaitingOnInputControl() {
		// The waiting control is built once and reused on later switches.
		if (fWaitingOnInputControl == null) {
			fWaitingOnInputControl = createWaitingOnInputControl(fParent);
		}
		fStackLayout.topControl = fWaitingOnInputControl;		
	}
	
	/**
	 * Listeners are removed and owned helpers disposed before super.dispose; the model listener is
	 * uninstalled while the handle is still cached, so it is removed from the right model.
	 */
	public void dispose() {
		if (fEditorSelectionChangedListener != null) {
			fEditorSelectionChangedListener.uninstall(getSelectionProvider());
			fEditorSelectionChangedListener= null;
		}
		if (fOutlinePage != null) {
			fOutlinePage.removeSelectionChangedListener(fOutlineSelectionListener);
			fOutlinePage.dispose();
			fOutlinePage = null;
		}
		((ProjectionViewer) getSourceViewer()).removeProjectionListener(this);
		if (fProjectionSupport != null) {
			fProjectionSupport.dispose();
			fProjectionSupport = null;
		}
		// The configuration is disposed here, along with the rest of the editor.
		AbstractProcessSourceViewerConfiguration sourceViewerConfiguration = (AbstractProcessSourceViewerConfiguration) getSourceViewerConfiguration();
		if (sourceViewerConfiguration != null) {
			sourceViewerConfiguration.dispose();
		}
		fModelChangeListener.uninstall();
		fProcessStateModel = null;
		super.dispose();
	}

	protected IPreferenceStore getEditorPreferenceStore() {
		return getPreferenceStore();
	}

	/**
	 * Dropping the provider stops model changes from scheduling folding jobs.
	 */
	public void projectionDisabled() {
		fFoldingStructureProvider = null;
	}

	public void projectionEnabled() {
		// Each time projection is enabled a fresh provider is made for the current document and an
		// update is scheduled immediately.
		fFoldingStructureProvider = new ProcessSpecificationFoldingStructureProvider(fProjectionSupport, getSourceViewer());
		fFoldingStructureProvider.setDocument(getDocumentProvider().getDocument(getEditorInput()));
		updateFoldingRegions();
	}
	
	private void updateFoldingRegions() {
		// Folding regions are computed in a background Job. The field is copied to a local once,
		// so a projectionDisabled that runs meanwhile cannot null it during the call, and the job
		// reports OK even when there is no provider.
		final Job job = new Job(ProcessSourceEditorMessages.ProcessStateEditor_1) {
			protected IStatus run(IProgressMonitor monitor) {
				ProcessSpecificationFoldingStructureProvider provider = fFoldingStructureProvider;
				if (provider != null) {
					provider.updateFoldingRegions(getStateModelHandle(), monitor);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	protected void createActions() {
		super.createActions();

		ResourceBundle bundle = ProcessSourceEditorMessages.getConstructedBundle();
		// Bound to the standard content-assist command, so the usual key binding triggers
		// StatusLineSourceViewer.doOperation.
		IAction action = new ContentAssistAction(bundle, "ContentAssistProposal.", this); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action); //$NON-NLS-1$
		
		// Opens the Team history view for the process definition of a ProcessStateEditorInput; for
		// any other input the action does nothing.
		action = new Action(ProcessSourceEditorMessages.ProcessStateEditor_2) {
			public void run() {
				IEditorInput input = getEditorInput();
				if (input instanceof ProcessStateEditorInput) {
					ProcessStateEditorInput psei = (ProcessStateEditorInput) input;
					TeamUI.getHistoryView().showHistoryFor(new ProcessStateHistoryInput(psei.getProcessDefinition()));
				}
			}
		};
		setAction("ShowHistory", action); //$NON-NLS-1$
		
	}

	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		String property = event.getProperty();
		// The second entry of each colour preference row is used as a property prefix; any
		// property starting with one of these prefixes forces the text presentation to be
		// refreshed.
		String[][] statePreferences = ProcessStateEditorPreferencePage.PROCESS_STATE_COLOR_PREFERENCES;
		for (int i = 0; i < statePreferences.length; i++) {
			String[] strings = statePreferences[i];
			if (property.startsWith(strings[1])) {
				return true;
			}
		}
		return super.affectsTextPresentation(event);
	}
	
	/**
	 * The only preference page offered from the editor's context menu.
	 */
	protected String[] collectContextMenuPreferencePages() {
		return new String[] {
			"com.ibm.team.process.internal.ProcessStateEditorPrefencePage" //$NON-NLS-1$
		};
	}
}
