/*
 * Hosts a text editor for process specification source that keeps the text, an outline page,
 * folding regions and current-iteration annotations in step with a shared specification model. The
 * model is fetched lazily from the document provider and cached until the input changes, so
 * listeners and annotaters are torn down before a new input is set and rebuilt after it. Caret
 * moves in the text pick the model element at the offset, highlight it and, when linking is on,
 * select it in the outline; outline selections travel back the same way. While the input is still
 * a loading future, a stack layout shows a waiting label in place of the editor. Folding regions
 * are computed in background jobs once the viewer enters projection mode.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput;
import com.ibm.team.process.internal.ide.ui.history.ProcessSpecificationHistoryInput;
import com.ibm.team.process.internal.ide.ui.preferences.ProcessSpecificationEditorPreferencePage;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.outline.AbstractProcessSpecificationOutlinePage;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessSpecificationContentOutlinePage;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractCurrentIterationAnnotater;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationAnnotater;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationDocumentProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationFoldingStructureProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.TextModelBasedCurrentIterationAnnotater;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ProcessSpecificationEditor extends AbstractProcessSourceEditor implements IProjectionListener {

    /**
     * Lets exactly one createPartControl call with a shared future input return without building
     * controls; it is cleared on that first skip, so any later call builds the full UI.
     */
    private boolean fSkipControlCreate = true;
    
	/**
	 * Maps text selections in the editor to model elements and mirrors them into the outline and
	 * the highlight range, without moving the caret.
	 */
	private class EditorSelectionChangedListener implements ISelectionChangedListener {
		
		/**
		 * Nothing is registered when there is no model yet; post-selection events are preferred so
		 * that rapid caret moves are coalesced before the model lookup runs.
		 */
		public void install(ISelectionProvider selectionProvider) {
			if (selectionProvider == null)
				return;
			
			if (getSpecificationModelHandle() == null)
				return;
			
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider= (IPostSelectionProvider) selectionProvider;
				provider.addPostSelectionChangedListener(this);
			} else {
				selectionProvider.addSelectionChangedListener(this);
			}
		}

		/**
		 * Keeps the same guards as install, so the listener is removed from the same kind of list
		 * it was added to.
		 */
		public void uninstall(ISelectionProvider selectionProvider) {
			if (selectionProvider == null)
				return;
			
			if (getSpecificationModelHandle() == null)
				return;
			
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider= (IPostSelectionProvider) selectionProvider;
				provider.removePostSelectionChangedListener(this);
			} else {
				selectionProvider.removeSelectionChangedListener(this);
			}
		}
		
	    public void selectionChanged(SelectionChangedEvent event) {
	    	ISelection selection = event.getSelection();
	    	// Only text selections carry an offset; other selection kinds are ignored.
	    	if (selection instanceof ITextSelection) {
	    		ITextSelection textSelection = (ITextSelection)selection;
	    		int offset = textSelection.getOffset();
	    		ProcessSpecificationEditorModel model = getSpecificationModelHandle();
	    		if (model != null) {
		    		AbstractElement elementForOffset = model.getElementForOffset(offset);
		    		synchronizeOutlinePage(elementForOffset);
		    		// Passes false so the caret the user just placed is not moved; only the
		    		// highlight range follows the element.
		    		setSelection(elementForOffset, false);
	    		}
	    	}
		}
	}
	
    /**
     * Reacts to edits of the specification model by refreshing folding, the iteration annotater
     * and the outline link.
     */
    private class EditorModelChangeListener implements IProcessModelChangeListener {

        public void modelChanged(ProcessModelChangeEvent event) {
        	ProcessSpecificationEditorModel editorModel = getSpecificationModelHandle();
			// Events for a different model skip folding and annotation work, but the outline
			// selection below is still refreshed for every event.
			if (editorModel == event.getModel()) {
				// Passes false: an existing folding provider is reused, and none is created here
				// when folding has not been enabled.
				if (fFoldingStructureProvider != null)
					updateFoldingRegions(false);
				if (fCurrentIterationAnnotater != null) {
					fCurrentIterationAnnotater.modelChanged(event);
				}
            }
        	updateOutlineSelection();
        }

        /**
         * Adds the listener to whichever model is cached or fetched at this moment, so it must run
         * after the input is set.
         */
        public void install() {
        	ProcessSpecificationEditorModel model = getSpecificationModelHandle();
        	if (model != null)
        		model.addModelChangeListener(this);
        }

        /**
         * Must run while the old model is still cached, otherwise the listener would stay attached
         * to a model this editor no longer shows.
         */
        public void uninstall() {
        	ProcessSpecificationEditorModel model = getSpecificationModelHandle();
        	if (model != null)
        		model.removeModelChangeListener(this);
        }
    }

    /**
     * Projection viewer that routes content assist through the editor so an error from the
     * assistant reaches the status line instead of being lost.
     */
    protected class StatusLineSourceViewer extends ProjectionViewer {

		public StatusLineSourceViewer(Composite composite, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, int styles) {
			// Reads the editor's overview ruler visibility during construction, so the ruler
			// fields must be ready before this viewer is built.
			super(composite, verticalRuler, overviewRuler, isOverviewRulerVisible(), styles);
		}

		public void doOperation(int operation) {
			// Does nothing when there is no widget or redrawing is turned off.
			if (getTextWidget() == null || (!redraws()))
				return;
			switch (operation) {
				case ISourceViewer.CONTENTASSIST_PROPOSALS:
					// showPossibleCompletions returns an error message, or null when proposals
					// were shown; a null message clears the status line error.
					String msg = fContentAssistant.showPossibleCompletions();
					setStatusLineErrorMessage(msg);
					return;
				default:
					super.doOperation(operation);
					return;
			}
		}

		public IContentAssistant getContentAssistant() {
			return fContentAssistant;
		}
	}

    /**
     * Created once per editor and re-installed on every input change through doSetInput.
     */
    protected EditorModelChangeListener fModelChangeListener = new EditorModelChangeListener();
    /**
     * Kept in a field so synchronizeOutlinePage can detach and reattach this exact listener around
     * programmatic outline selections.
     */
    protected ISelectionChangedListener fOutlineSelectionListener = new ISelectionChangedListener() {
							        	
		public void selectionChanged(SelectionChangedEvent event) {
			doSelectionChanged(event);
		}
		
	};
	
    /**
     * Stays null until createPartControl builds the viewer; dispose checks it for that reason.
     */
    private EditorSelectionChangedListener fEditorSelectionChangedListener;

    /**
     * Cache filled by getSpecificationModelHandle and cleared in doSetInput and dispose.
     */
    private ProcessSpecificationEditorModel fProcessSettingsEditorModel;
    
    /**
     * Outer composite whose stack layout switches between the editor composite and the waiting
     * control.
     */
    private Composite fParent;
	private StackLayout fStackLayout;
	private Composite fEditorComposite;
	/**
	 * Created lazily the first time a future input must be shown, then reused.
	 */
	private Control fWaitingOnInputControl;
    private AbstractProcessSpecificationOutlinePage fOutlinePage;
    private ProjectionSupport fProjectionSupport;
    private ProcessSpecificationFoldingStructureProvider fFoldingStructureProvider;
    protected AbstractCurrentIterationAnnotater fCurrentIterationAnnotater;
    
    /**
     * Handles outline selections: brings the editor forward, then reveals the chosen element,
     * moving the caret only when the text widget does not already have focus.
     */
    private void doSelectionChanged(SelectionChangedEvent event) {
		// The outline is expected to deliver structured selections whose first element is a model
		// element.
		IStructuredSelection selection= (IStructuredSelection)event.getSelection();
		// Let the outline bring the editor to top so that the selection in the editor is visible.
		IWorkbenchPage activePage = getActivePage();
		if (!isActivePart() && activePage != null) {
			activePage.bringToTop(this);
		}
		AbstractElement selectedElement= (AbstractElement) selection.getFirstElement();
		if (selectedElement != null) {
			// When the text has focus the user is typing, so only the highlight moves; otherwise
			// the caret jumps to the element, e.g. after a click in the outline.
			setSelection(selectedElement, !hasFocus());
		}
	}
	
    /**
     * Turning the link preference on immediately resyncs the outline to the current caret; turning
     * it off changes nothing here.
     */
    protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
    	if (event.getProperty().equals("linkWithSpecificationEditor") && //$NON-NLS-1$
    			ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("linkWithSpecificationEditor")) { //$NON-NLS-1$
    		updateOutlineSelection();
    	}
    	super.handlePreferenceStoreChanged(event);	
    }
    
    /**
     * Defers the outline sync to the UI thread's queue, so it runs after the current event and
     * selection updates settle.
     */
    private void updateOutlineSelection() {
    	final ProcessSpecificationEditorModel editorModel = getSpecificationModelHandle();
    	if (editorModel == null)
    		return;
    	final ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			return;
    	StyledText textWidget = viewer.getTextWidget();
    	if (textWidget != null && !textWidget.isDisposed()) {
    		textWidget.getDisplay().asyncExec(new Runnable() {

				// The widget may have been disposed between scheduling and running, so disposal is
				// checked again here.
				public void run() {
					StyledText textWidget = viewer.getTextWidget();
		    		if (textWidget != null && !textWidget.isDisposed()) {
    					Point selectedRange = viewer.getSelectedRange();
    					// An x of -1 means the viewer reports no selection, so there is no offset
    					// to look up.
    					if (selectedRange.x != -1) {
    						AbstractElement elementForOffset = editorModel.getElementForOffset(selectedRange.x);
    						synchronizeOutlinePage(elementForOffset);
    			    		setSelection(elementForOffset, false);
    					}
		    		}
				}
			});
    	}
    }
    
    /**
     * Public so other components can push an element into the outline; it does nothing unless
     * linking is on and an outline page exists.
     */
    public void synchronizeOutlinePage(AbstractElement element) {
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		if (store.getBoolean("linkWithSpecificationEditor") && fOutlinePage != null) { //$NON-NLS-1$
			// Skipped while the outline has focus, so a selection the user is making there is not
			// overwritten.
			if (!outlinePageHasFocus()) {
				// The listener is detached during select so the programmatic selection does not
				// loop back into doSelectionChanged and move the caret.
				fOutlinePage.removeSelectionChangedListener(fOutlineSelectionListener);
				fOutlinePage.select(element);
				fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
			}
		}
	}

    /**
     * Returns false when there is no outline page or its control is missing or disposed.
     */
    private boolean outlinePageHasFocus() {
		if (fOutlinePage != null && fOutlinePage.getControl() != null && !fOutlinePage.getControl().isDisposed()) {
			Control control= fOutlinePage.getControl();
			return control.isFocusControl();
		}
		return false;
	}
    
	/**
	 * Highlights an element and optionally moves the caret onto it; a null element, missing viewer
	 * or disposed widget makes this a no-op.
	 */
	private void setSelection(AbstractElement selectedElement, boolean moveCursor) {
    	if (selectedElement == null)
			return;
	
		ISourceViewer sourceViewer= getSourceViewer();
		if (sourceViewer == null)
			return;
	
		StyledText textWidget= sourceViewer.getTextWidget();
		if (textWidget == null || textWidget.isDisposed())
			return;
	
		try {
			int startOffset = selectedElement.getSelectionStartOffset();
			// A negative start offset means the element has no position in the text, so nothing is
			// shown.
			if (startOffset < 0)
				return;
			// Recording the location before the jump lets Back return to where the caret was.
			if (moveCursor)
				markInNavigationHistory();
	
			int selectionLength = selectedElement.getSelectionLength();
			// The highlight spans the whole element while the selection covers only its selectable
			// part: start 100, end 160 and selection length 12 highlight 60 characters and select
			// characters 100 to 111.
			int highlightLength= selectedElement.getEndOffset() - startOffset;
	
			// Redraw is suspended so the highlight and selection changes paint once; the finally
			// block restores it even if a step throws.
			textWidget.setRedraw(false);
	
			if (highlightLength > 0) {
				setHighlightRange(startOffset, highlightLength, moveCursor);
			}
	
			// The startOffset check repeats the earlier guard; a zero selection length skips
			// revealing and selecting but keeps the highlight.
			if (moveCursor && startOffset >= 0 && selectionLength > 0) {	
				sourceViewer.revealRange(startOffset, selectionLength);
				sourceViewer.setSelectedRange(startOffset, selectionLength);
				// A second history entry marks the new location, so Forward can return here.
				markInNavigationHistory();
			}
			
		} finally {
			textWidget.setRedraw(true);
		}
	}

    /**
     * True only when the source viewer's text widget exists, is not disposed and currently holds
     * keyboard focus.
     */
    private boolean hasFocus() {
	
		ISourceViewer sourceViewer= getSourceViewer();
		if (sourceViewer != null) {
			Control editorTextControl= sourceViewer.getTextWidget();
			if (editorTextControl != null && !editorTextControl.isDisposed() && editorTextControl.isFocusControl())
				return true;
			else
				return false;
		}
		return false;
	}
    
    /**
     * Compares against the window's active part, which may be the outline view rather than this
     * editor.
     */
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
		IWorkbenchWindow window= getSite().getWorkbenchWindow();
		IPartService service= window.getPartService();
		return service.getActivePart();
	}

    // listen for the change in preference related to current iteration indicator color
    private IPropertyChangeListener fColorListener = new IPropertyChangeListener() {
			public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
				
				// Either the iteration color preference or a whole theme switch can change outline
				// colors, so both trigger a refresh.
				if ("com.ibm.team.process.ide.ui.currentIterationColor".equals(event.getProperty()) //$NON-NLS-1$
						|| "CHANGE_CURRENT_THEME".equals(event.getProperty())) { //$NON-NLS-1$
					if (fOutlinePage != null)
						fOutlinePage.refreshOutlineView();
				}
				
			}
	};
    
    /**
     * The configuration receives this editor so its viewer services can reach the editor's model
     * and state.
     */
    public ProcessSpecificationEditor() {
    	PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(fColorListener);
        setSourceViewerConfiguration(new ProcessSpecificationEditorSourceViewerConfiguration(this));
    }
    
    protected void initializeEditor() {
        super.initializeEditor();
        // The combined store lets this editor read both the plugin's own settings and the shared
        // text editor settings.
        setPreferenceStore(ProcessIdeUIPlugin.getDefault().getCombinedPreferenceStore());
        setCompatibilityMode(false);
        setRulerContextMenuId("com.ibm.team.process.internal.ide.ui.settings.RulerContext");
        setEditorContextMenuId("com.ibm.team.process.internal.client.ui.editor.settings.CompiledProcessEditor");
    }
    
	/**
	 * Answers outline requests with this editor's own page, created on first request.
	 */
	public Object getAdapter(Class key) {
		if (key == IContentOutlinePage.class) {
			return getOutlinePage();
		}
		return super.getAdapter(key);
	}

	private IContentOutlinePage getOutlinePage() {
        // The outline selection listener is attached once, at creation, and removed again in
        // dispose.
        if (fOutlinePage == null) {
            fOutlinePage = new ProcessSpecificationContentOutlinePage(this);
            fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
        }
        return fOutlinePage;
    }

    /**
     * Tears down everything bound to the old model, clears the cache, sets the new input, then
     * rebuilds listeners, annotaters, folding input and outline for the new model.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        fModelChangeListener.uninstall();
        uninstallAnnotaters();
        
        // Clearing the cache forces getSpecificationModelHandle to fetch the model for the new
        // input after super.doSetInput.
        fProcessSettingsEditorModel = null;
            
        super.doSetInput(input);
                
        fModelChangeListener.install();
        installAnnotaters();
        
        // tell the folding structure provider the new input
        if (fFoldingStructureProvider != null) {
            // The folding provider only exists once projection was enabled; it is pointed at the
            // new input and its document so the next update folds the right text.
            fFoldingStructureProvider.setInput((ProcessSpecificationEditorInput)input);
            fFoldingStructureProvider.setDocument(getDocumentProvider().getDocument(input));
        }
        
        // tell the outline page the new input
        if (fOutlinePage != null) {
            fOutlinePage.updateOutlineInput();
        }
        
        // A future input shows the waiting control; a loaded one shows the editor.
        setTopControl();
    }

    /**
     * Attaches the iteration annotater that matches the container type; other inputs, failed
     * working-copy connections and other container kinds leave no annotater installed.
     */
    private void installAnnotaters() {
    	IEditorInput editorInput = getEditorInput();
    	if (!(editorInput instanceof ProcessSpecificationEditorInput)) {
    		return;
    	}

    	ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) editorInput;
    	// Without a working copy connection the annotaters would have no working-copy manager to
    	// read from, so none is installed.
    	if (!input.connectToWorkingCopy())
	    	return;
    	
    	IProcessContainer processContainer = input.getProcessContainer();
    	// Project areas and process definitions get different annotater types; the installed one
    	// is kept in fCurrentIterationAnnotater for model events and uninstalling.
    	if (processContainer instanceof IProjectArea) {
    		ProcessSpecificationAnnotater annotater = new ProcessSpecificationAnnotater();
    		annotater.install(getSpecificationModelHandle(), (AnnotationModel)getAnnotationModel(), input.getWorkingCopyManager(), (IProjectArea)processContainer);
    		fCurrentIterationAnnotater = annotater;
    		
    	} else if (processContainer instanceof IProcessDefinition) {
    		TextModelBasedCurrentIterationAnnotater annotater = new TextModelBasedCurrentIterationAnnotater();
			annotater.install(getSpecificationModelHandle(), (AnnotationModel)getAnnotationModel(), input.getWorkingCopyManager(), (IProcessDefinition)processContainer);
			fCurrentIterationAnnotater = annotater;
    	}
    }
    
    /**
     * Clearing the field stops EditorModelChangeListener from forwarding events to an uninstalled
     * annotater.
     */
    private void uninstallAnnotaters() {
    	if (fCurrentIterationAnnotater != null) {
    		fCurrentIterationAnnotater.uninstall();
    		fCurrentIterationAnnotater = null;
    	}
    }
    
    /**
     * Returns null while the document provider is not a process specification provider; in that
     * case nothing is cached and the lookup is repeated on the next call.
     */
    public ProcessSpecificationEditorModel getSpecificationModelHandle() {
        if (fProcessSettingsEditorModel == null) {
	        IDocumentProvider provider = getDocumentProvider();
	        if (provider instanceof ProcessSpecificationDocumentProvider) {
	            ProcessSpecificationDocumentProvider documentProvider = (ProcessSpecificationDocumentProvider) provider;
	            fProcessSettingsEditorModel = documentProvider.getSettingsModel(getEditorInput());
	        }
        }
        return fProcessSettingsEditorModel;
    }
    
	/**
	 * Exposes the same cached model under its generic handle type.
	 */
	public ProcessModelHandle _getModelHandle() {
		return getSpecificationModelHandle();
	}

    /**
     * Not cached: it is fetched for the current input on each call, and is null with any other
     * document provider.
     */
    protected IAnnotationModel getAnnotationModel() {
        IDocumentProvider provider = getDocumentProvider();
        if (provider instanceof ProcessSpecificationDocumentProvider) {
            ProcessSpecificationDocumentProvider documentProvider = (ProcessSpecificationDocumentProvider) provider;
            return documentProvider.getAnnotationModel(getEditorInput());
        }
        return null;
    }
    
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// The overview ruler is assigned before the viewer is built because the viewer constructor
		// reads it through getOverviewRuler.
		fOverviewRuler= createOverviewRuler(getSharedColors());
		ISourceViewer viewer= new StatusLineSourceViewer(parent, ruler, getOverviewRuler(), styles);
		// Called for its side effect of creating decoration support for this viewer.
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}
    
    /**
     * Errors go to the status line through the editor's adapter; the message is dropped if no
     * status line adapter is available.
     */
    protected void setStatusLineErrorMessage(String msg) {
		IEditorStatusLine statusLine = (IEditorStatusLine) getAdapter(IEditorStatusLine.class);
		if (statusLine != null)
			statusLine.setMessage(true, msg, null);
	}
   
    public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// The history action is offered only when a specification model is available.
		if (getSpecificationModelHandle() != null) {
			IAction action = getAction("ShowHistory"); //$NON-NLS-1$
			if (action != null)
				menu.appendToGroup(ITextEditorActionConstants.GROUP_OPEN, action);
		}
	}
    
    /*
     * @see IWorkbenchPart#createPartControl(Composite)
     */
    public void createPartControl(Composite parent) {
    	// Builds the stack of editor composite and optional waiting control, creates the text
    	// viewer inside the editor composite, then adds folding, context help and the selection
    	// listener.
    	IEditorInput input = getEditorInput();
    	if (input instanceof ProcessSpecificationEditorInputFuture) {
    		ProcessSpecificationEditorInputFuture futureInput = (ProcessSpecificationEditorInputFuture)input;
    		// The first call for a shared future input leaves the part without controls; see
    		// fSkipControlCreate.
    		if (futureInput.isShared() && fSkipControlCreate) {
    			fSkipControlCreate = false;
    			return;
    		}
    	}
        fParent = new Composite(parent, SWT.NONE);
        fStackLayout = new StackLayout();
        fParent.setLayout(fStackLayout);
    	fEditorComposite = new Composite(fParent, SWT.NONE);
    	fEditorComposite.setLayout(new FillLayout());
    	// The text editor's controls are created inside the editor composite so the stack layout
    	// can swap them with the waiting control.
    	super.createPartControl(fEditorComposite);
    	ProjectionViewer projectionViewer = (ProjectionViewer)getSourceViewer();
        createFoldingSupport(projectionViewer);
        //Hook up context help
        String helpContextId = "com.ibm.team.process.ide.ui.csh_process_spec"; //$NON-NLS-1$
        if (input instanceof AbstractItemEditorInput) {
            if (((AbstractItemEditorInput)input).getItemHandle() instanceof IProcessDefinitionHandle) {
                helpContextId = "com.ibm.team.process.ide.ui.csh_template_spec"; //$NON-NLS-1$
            }
        }
        HelpContextIds.hookHelpListener(projectionViewer.getTextWidget(), helpContextId);
        fEditorSelectionChangedListener = new EditorSelectionChangedListener();
        // Installed after the viewer exists; it has no effect when no model is available yet.
        fEditorSelectionChangedListener.install(getSelectionProvider());
        setTopControl();
    }

    /**
     * Installs projection support with a hover that shows folded text in a process source viewer,
     * and registers this editor for projection enable and disable events.
     */
    private void createFoldingSupport(ProjectionViewer projectionViewer) {
        fProjectionSupport = new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());
        fProjectionSupport.setHoverControlCreator(new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new ProcessSourceViewerInformationControl(parent, getSourceViewerConfiguration());
            }
        });
        fProjectionSupport.install();
        ((ProjectionViewer) getSourceViewer()).addProjectionListener(this);        
    }
    
	/**
	 * Placeholder shown while the input is still loading.
	 */
	private Control createWaitingOnInputControl(Composite parent) {
		// a centered label shown while the input is still loading
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		Label label = new Label(composite, SWT.CENTER);
		label.setText(ProcessSourceEditorMessages.ProcessSpecificationEditor_0);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		return composite;
	}


	/**
	 * Chooses which stack child is visible; it returns early until createPartControl has built the
	 * parent, so an early doSetInput call does nothing here.
	 */
	private void setTopControl() {
		IEditorInput editorInput = getEditorInput();
		if (fParent == null || fParent.isDisposed() || editorInput == null)
			return;
		if (editorInput instanceof ProcessSpecificationEditorInputFuture) {
			ProcessSpecificationEditorInputFuture input = (ProcessSpecificationEditorInputFuture)editorInput;
			setTopToWaitingOnInputControl();
			// The editor registers itself with the future so it is notified when the real input
			// becomes available.
			input.addLoadingListener(this);
		} else {
			setTopToEditorControl();
			// Toggling projection on fires projectionEnabled, which schedules the job that creates
			// the folding provider.
			if (isFoldingEnabled()) {
    			ProjectionViewer projectionViewer = (ProjectionViewer)getSourceViewer();
    			if (projectionViewer != null && !projectionViewer.isProjectionMode()) {
    				// switch the viewer into projection mode
    				projectionViewer.doOperation(ProjectionViewer.TOGGLE);
    			}
			}
		}
		// The stack layout only shows a new top control after the parent is laid out again.
		fParent.layout();
	}


	private void setTopToEditorControl() {
		fStackLayout.topControl = fEditorComposite;	
	}


	/**
	 * Reuses the existing waiting control rather than creating another each time.
	 */
	private void setTopToWaitingOnInputControl() {
		if (fWaitingOnInputControl == null) {
			fWaitingOnInputControl = createWaitingOnInputControl(fParent);
		}
		fStackLayout.topControl = fWaitingOnInputControl;
	}
	
    /**
     * Removes listeners and disposes helpers in roughly reverse order of creation, then releases
     * cached state before the base class disposes.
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
        ProcessSpecificationEditorSourceViewerConfiguration configuration = (ProcessSpecificationEditorSourceViewerConfiguration) getSourceViewerConfiguration();
        if (configuration != null) {
            configuration.dispose();
        }
        
        // Runs while the model is still cached so the listener is removed from the right model.
        fModelChangeListener.uninstall();
        uninstallAnnotaters();

        fFoldingStructureProvider = null;
        fProcessSettingsEditorModel = null;
        
        // Matches the registration in the constructor; without it the theme manager would keep
        // this disposed editor alive.
        PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(fColorListener);
        
        super.dispose();
    }
    
    /*
     * @see AbstractTextEditor#getEditorPreferenceStore()
     */
    protected IPreferenceStore getEditorPreferenceStore() {
        return getPreferenceStore();
    }
    
    /*
     * @see IProjectionListener#projectionDisabled()
     */
    public void projectionDisabled() {
        // Later model events and input changes skip folding work while the field is null.
        fFoldingStructureProvider = null;
    }
    
    /*
     * @see IProjectionListener#projectionEnabled()
     */
    public void projectionEnabled() {
        // Passes true so the job builds a new folding provider before computing regions.
        updateFoldingRegions(true);
    }

    /**
     * Computes folding regions in a background job; when asked, it first creates a provider bound
     * to the current input and document.
     */
    private void updateFoldingRegions(final boolean createFoldingStructureProvider) {
        final IDocumentProvider documentProvider= getDocumentProvider();
        if (documentProvider == null)
            return;
                
        Job job = new Job(ProcessSourceEditorMessages.ProcessSpecificationEditor_1) {
            protected IStatus run(IProgressMonitor monitor) {
            	// All 300 ticks are handed to the provider's sub-monitor, so progress comes only
            	// from the folding computation.
            	final int ticks = 300;
            	monitor.beginTask(ProcessSourceEditorMessages.ProcessSpecificationEditor_2, ticks);
            	try {
            		if (createFoldingStructureProvider) {
            			ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput)getEditorInput();
            			fFoldingStructureProvider = new ProcessSpecificationFoldingStructureProvider(fProjectionSupport, getSourceViewer());
            			fFoldingStructureProvider.setInput(input);
            			fFoldingStructureProvider.setDocument(documentProvider.getDocument(input));
            		}
            		
            		// Reading the field into a local keeps this run working on one provider even
            		// if projectionDisabled clears the field meanwhile.
            		ProcessSpecificationFoldingStructureProvider provider= fFoldingStructureProvider;
            		if (provider != null)
            			provider.updateFoldingRegions(getSpecificationModelHandle(), new SubProgressMonitor(monitor, ticks));
            	} finally {
            		monitor.done();
            	}
            	// Always reports success; any exception thrown by the provider ends the job after
            	// monitor.done.
            	return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * Adds content assist bound to the standard proposals command, and a history action that opens
     * the team history view for the input's process container.
     */
    protected void createActions() {
        super.createActions();
        
        ResourceBundle bundle = ProcessSourceEditorMessages.getConstructedBundle();
        // Labels and tooltips are read from the bundle under keys with the ContentAssistProposal.
        // prefix.
        IAction action = new ContentAssistAction(bundle, "ContentAssistProposal.", this); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        setAction("ContentAssistProposal", action); //$NON-NLS-1$
        
        action = new Action(ProcessSourceEditorMessages.ProcessSpecificationEditor_3) { 
        	public void run() {
        		IEditorInput input = getEditorInput();
        		// Inputs that are not process specification inputs make the action do nothing.
        		if (input instanceof ProcessSpecificationEditorInput) {
        			ProcessSpecificationEditorInput psei = (ProcessSpecificationEditorInput)input;
        			TeamUI.getHistoryView().showHistoryFor(new ProcessSpecificationHistoryInput(psei.getProcessContainer()));
        		}
        	}
        };
		setAction("ShowHistory", action); //$NON-NLS-1$

    }

	/**
	 * A property changes text presentation when it starts with the key in the second column of any
	 * row of the preference table; other properties fall back to the base rules.
	 */
	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		final String property = event.getProperty();
		final String[][] settingsPreferences = ProcessSpecificationEditorPreferencePage.PROCESS_SPECIFICATION_PREFERENCES;
		for (int i = 0; i < settingsPreferences.length; i++) {
			String[] strings = settingsPreferences[i];
			if (property.startsWith(strings[1]))
				return true;
		}
		return super.affectsTextPresentation(event);
	}

	/**
	 * Limits the editor context menu's preferences entry to this editor's own preference page.
	 */
	protected String[] collectContextMenuPreferencePages() {
		return new String[] { "com.ibm.team.process.internal.ProcessSpecificationEditorPrefencePage" }; //$NON-NLS-1$
	}
}
