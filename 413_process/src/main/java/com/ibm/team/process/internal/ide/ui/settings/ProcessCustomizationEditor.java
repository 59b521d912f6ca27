/*
 * Edits a process customization document in a folding text viewer and keeps that text in step with
 * an outline page and a customization model. A stack layout shows one of three panels, chosen from
 * the editor input and whether a model exists: a waiting panel, a no-customization panel or the
 * text editor. Caret moves map the offset to a model element to select it in the outline, and
 * outline selections highlight or reveal that element in the text. Model changes recompute folding
 * regions in a background job and are passed to the current-iteration annotater. Every input
 * change or dispose removes the model listener and annotaters while the old model is still cached,
 * then drops the cache.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.history.ProcessCustomizationHistoryInput;
import com.ibm.team.process.internal.ide.ui.preferences.TeamCustomizationEditorPreferencePage;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessCustomizationContentOutlinePage;
import com.ibm.team.process.internal.ide.ui.settings.templates.ProcessSourceTemplateManager;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractCurrentIterationAnnotater;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationAnnotater;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationDocumentProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationFoldingStructureProvider;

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
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ProcessCustomizationEditor extends AbstractProcessSourceEditor implements IProjectionListener {

	/** Flag so that the first control creation is skipped for shared editor inputs */
	private boolean fSkipControlCreate = true;
	
	/**
	 * Set by installAnnotaters only when the input connects to its working copy; it stays null
	 * otherwise, so model-change forwarding and uninstalling first check for null.
	 */
	private AbstractCurrentIterationAnnotater fCurrentIterationAnnotater;
	
	/**
	 * Follows caret moves in the text. It maps the selection start offset to the model element
	 * there, mirrors that element in the outline and highlights it without moving the caret.
	 */
	private class EditorSelectionChangedListener implements ISelectionChangedListener {
		// Uses a post selection listener when the provider supports it
		public void install(ISelectionProvider selectionProvider) {
			// Nothing is attached when there is no customization model, so editors without one
			// never react to caret moves.
			if (selectionProvider == null || getCustomizationModelHandle() == null) {
				return;
			}
			// Post-selection events fire after keyboard navigation settles, so the outline is not
			// re-selected for each intermediate caret step.
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider= (IPostSelectionProvider) selectionProvider;
				provider.addPostSelectionChangedListener(this);
			} else {
				selectionProvider.addSelectionChangedListener(this);
			}
		}

		public void uninstall(ISelectionProvider selectionProvider) {
			if (selectionProvider == null || getCustomizationModelHandle() == null) {
				return;
			}
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider= (IPostSelectionProvider) selectionProvider;
				provider.removePostSelectionChangedListener(this);
			} else {
				selectionProvider.removeSelectionChangedListener(this);
			}
		}
		
		/**
		 * Only text selections are handled; the element found may be null, in which case
		 * setSelection returns at once.
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof ITextSelection) {
				ITextSelection textSel = (ITextSelection) selection;
				int offset = textSel.getOffset();
				TeamCustomizationEditorModel modelHandle = getCustomizationModelHandle();
				if (modelHandle != null) {
					AbstractElement element = modelHandle.getElementForOffset(offset);
					synchronizeOutlinePage(element);
					// Passing false only sets the highlight range; moving the caret here would
					// fight the user's own typing or clicking.
					setSelection(element, false);
				}
			}
		}
	}
	/**
	 * Reacts to changes of the customization model. Folding and annotation updates run only when
	 * the event's model is the same instance this editor holds, compared by reference.
	 */
	private class EditorModelChangeListener implements IProcessModelChangeListener {
		public void modelChanged(ProcessModelChangeEvent event) {
			TeamCustomizationEditorModel modelHandle= getCustomizationModelHandle();
			if (modelHandle == event.getModel()) {
				// The folding provider is null until projection is enabled and the folding job has
				// created it, and again after projectionDisabled.
				if (fFoldingStructureProvider != null)
					updateFoldingRegions(false);
				if (fCurrentIterationAnnotater != null) {
					fCurrentIterationAnnotater.modelChanged(event);
				}
			}
			// Runs outside the reference check, so every event this listener receives resyncs the
			// outline to the caret.
			updateOutlineSelection();
		}
		/**
		 * Resolves the model at call time, which is why doSetInput calls uninstall before clearing
		 * the cached model: removal must reach the old model, not the new one.
		 */
		public void install() {
			TeamCustomizationEditorModel modelHandle= getCustomizationModelHandle();
			if (modelHandle != null) modelHandle.addModelChangeListener(this);
		}
		public void uninstall() {
			TeamCustomizationEditorModel modelHandle= getCustomizationModelHandle();
			if (modelHandle != null) modelHandle.removeModelChangeListener(this);
		}
	}

	/**
	 * Projection viewer that takes overview ruler visibility from the editor and sends the content
	 * assist result message to the editor status line.
	 */
	protected class StatusLineSourceViewer extends ProjectionViewer {

		public StatusLineSourceViewer(Composite composite, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, int styles) {
			super(composite, verticalRuler, overviewRuler, ProcessCustomizationEditor.this.isOverviewRulerVisible(), styles);
		}

		/*
		 * @see ITextOperationTarget#doOperation(int)
		 */
		public void doOperation(int operation) {
			// Does nothing when the widget is gone or redraw is turned off.
			if (getTextWidget() == null || !redraws())
				return;

			switch (operation) {
				case ISourceViewer.CONTENTASSIST_PROPOSALS: {
					// showPossibleCompletions returns an error message when no proposals can be
					// computed; it is shown in the status line instead of going through the base
					// viewer.
					String msg = fContentAssistant.showPossibleCompletions();
					setStatusLineErrorMessage(msg);
					return;
				}
			}

			// Every other operation, including the folding toggle, goes to ProjectionViewer.
			super.doOperation(operation);
		}

		// Exposes the content assistant of this viewer
		public IContentAssistant getContentAssistant() {
			return fContentAssistant;
		}
	}

	/**
	 * Created eagerly so install and uninstall can be called from doSetInput and dispose before
	 * any controls exist.
	 */
	private EditorModelChangeListener fModelChangeListener= new EditorModelChangeListener();
	/**
	 * Kept in a field so synchronizeOutlinePage can detach it around programmatic outline
	 * selection and dispose can remove it.
	 */
	private ISelectionChangedListener fOutlineSelectionListener= new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			doSelectionChanged(event);
		}
	};
	private EditorSelectionChangedListener fEditorSelectionChangedListener;
	/**
	 * Lazily filled by getCustomizationModelHandle and cleared on each input change and on
	 * dispose.
	 */
	private TeamCustomizationEditorModel fProcessCustomizationEditorModel;
	private Composite fParent;
	/**
	 * The stack's top control is one of fEditorComposite, fNoCustomizationForm or
	 * fWaitingOnInputControl. The latter two are created the first time they are needed and then
	 * reused.
	 */
	private StackLayout fStackLayout;
	private Composite fEditorComposite;
	private Control fNoCustomizationForm;
	private Control fWaitingOnInputControl;
	private ProcessCustomizationContentOutlinePage fOutlinePage;
	private ProjectionSupport fProjectionSupport;
	private ProcessCustomizationFoldingStructureProvider fFoldingStructureProvider;
	
	/**
	 * Runs when the user selects in the outline. The cast expects a structured selection of
	 * AbstractElement nodes. The editor is brought to the top if it is not the active part. If the
	 * text widget does not hold focus (the click was in the outline), moveCursor is true and the
	 * caret jumps to the element; if it does, only the highlight range changes.
	 */
	private void doSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection= (IStructuredSelection) event.getSelection();
		// Bring window to top
		IWorkbenchPage activePage = getActivePage();
		if (!isActivePart() && activePage != null) {
			activePage.bringToTop(this);
		}
		AbstractElement selectedElement = (AbstractElement) selection.getFirstElement();
		if (selectedElement != null) {
			setSelection(selectedElement, !hasFocus());
		}
	}

	/**
	 * When the link preference is switched on, the outline is resynced to the current caret at
	 * once. Switching it off needs no action here. Every event still goes to the superclass.
	 */
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		if (event.getProperty().equals("linkWithCustomizationEditor")) { //$NON-NLS-1$
			IPreferenceStore preferenceStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
			if (preferenceStore.getBoolean("linkWithCustomizationEditor")) { //$NON-NLS-1$
				updateOutlineSelection();
			}
		}
		super.handlePreferenceStoreChanged(event);

	}

	/**
	 * Queues the resync on the display thread with asyncExec and checks the widget again inside
	 * the runnable, since the editor can be closed before it runs. It does nothing when there is
	 * no model, viewer or live widget, or when the selected range offset is -1.
	 */
	private void updateOutlineSelection() {
		TeamCustomizationEditorModel modelHandle= getCustomizationModelHandle();
		if (modelHandle != null) {
			final ISourceViewer viewer= getSourceViewer();
			if (viewer != null) {
				StyledText widget= viewer.getTextWidget();
				if (widget != null && !widget.isDisposed()) {
					widget.getDisplay().asyncExec(new Runnable() {
						public void run() {
							StyledText widget= viewer.getTextWidget();
							if (widget != null && !widget.isDisposed()) {
								Point selection= viewer.getSelectedRange();
								if (selection.x != -1) {
									AbstractElement element = modelHandle.getElementForOffset(selection.x);
									synchronizeOutlinePage(element);
									setSelection(element, false);
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Mirrors an element into the outline only when linking is on, the outline exists and the
	 * outline does not hold focus, so the user's own outline navigation is not overridden. The
	 * listener is removed around select so this programmatic selection does not fire
	 * doSelectionChanged and move the caret back.
	 */
	public void synchronizeOutlinePage(AbstractElement element) {
		IPreferenceStore preferenceStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		if (preferenceStore.getBoolean("linkWithCustomizationEditor") && //$NON-NLS-1$
				fOutlinePage != null &&
				!outlinePageHasFocus()) {
			fOutlinePage.removeSelectionChangedListener(fOutlineSelectionListener);
			fOutlinePage.select(element);
			fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
		}
	}

	/**
	 * False when the outline page was never created or its control is missing or disposed.
	 */
	private boolean outlinePageHasFocus() {
		if (fOutlinePage != null && fOutlinePage.getControl() != null && !fOutlinePage.getControl().isDisposed()) {
			return fOutlinePage.getControl().isFocusControl();
		}
		return false;
	}

	/**
	 * Highlights an element and, when moveCursor is true, reveals and selects it. The highlight
	 * spans from the selection start to the element end offset, and the selection spans
	 * getSelectionLength. Example: selection start 40, end offset 100 and selection length 8 give
	 * highlight 40..100 and selection 40..48. Null elements, a missing viewer or widget, and
	 * negative start offsets are ignored.
	 */
	private void setSelection(AbstractElement element, boolean moveCursor) {
		if (element == null) return;
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null) return;
		StyledText textWidget= sourceViewer.getTextWidget();

		if (textWidget == null || textWidget.isDisposed()) return;
		
		try {		
			int startOffset = element.getSelectionStartOffset();
			if (startOffset < 0) return;
			
			// Records the location being left, so navigating back returns there; the second mark
			// after selecting records the new location.
			if (moveCursor) markInNavigationHistory();
			
			int length= element.getSelectionLength();
			int rangeLength = element.getEndOffset()-startOffset;
			
			// Redraw is off while the highlight and selection change so the widget paints once;
			// the finally block turns it back on, also after the early return for a negative
			// offset.
			textWidget.setRedraw(false);
	
			// A zero or negative span, such as an end offset not past the selection start, leaves
			// the highlight range unchanged.
			if (rangeLength > 0) {
				setHighlightRange(startOffset, rangeLength, moveCursor);
			}
	
			if (moveCursor) {
				// A zero selection length skips both reveal and select, even when moveCursor is
				// true.
				if (startOffset >= 0 && length > 0) {
					sourceViewer.revealRange(startOffset, length);
					sourceViewer.setSelectedRange(startOffset, length);
					markInNavigationHistory();
				}
			}
		} finally {
			textWidget.setRedraw(true);
		}
	}

	/**
	 * True only when the text widget exists, is not disposed and is the focus control.
	 */
	private boolean hasFocus() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer != null) {
			Control editorTextControl = sourceViewer.getTextWidget();
			if (editorTextControl != null && !editorTextControl.isDisposed() && editorTextControl.isFocusControl()) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Compares the workbench window's active part with this editor using equals.
	 */
	private boolean isActivePart() {
		IWorkbenchPart activePart = getActivePart();
		if (activePart != null && activePart.equals(this)) {
			return true;
		}
		return false;
	}

	private IWorkbenchPage getActivePage() {
		return getSite().getWorkbenchWindow().getActivePage();
	}

	private IWorkbenchPart getActivePart() {

		IPartService partService = (IPartService)getSite().
		    getWorkbenchWindow().getPartService();
		IWorkbenchPart activePart = partService.getActivePart();
		return activePart;
		
	}
	
	/**
	 * Registered with the theme manager in the constructor and removed in dispose. It refreshes
	 * the outline labels when the current-iteration color or the theme changes. The field is read
	 * once, so the null check and the refresh use the same page.
	 */
	private IPropertyChangeListener fColorChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			// Refresh the outline viewer when the current iteration color or the theme changed
			if (event.getProperty().equals("com.ibm.team.process.ide.ui.currentIterationColor") //$NON-NLS-1$
				|| event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
				ProcessCustomizationContentOutlinePage outlinePage = fOutlinePage;
				if (outlinePage != null) {
					outlinePage.refreshOutlineView();
				}
			}
		}
	};
	
	
	/**
	 * The source viewer configuration must be set here, before createPartControl builds the viewer
	 * that uses it. The theme listener added here is removed in dispose.
	 */
	public ProcessCustomizationEditor() {
		super();
		setSourceViewerConfiguration(new ProcessCustomizationEditorSourceViewerConfiguration(this));
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(fColorChangeListener);
	}
	
	/**
	 * Initializes this editor with the initial settings.
	 */
	protected void initializeEditor() {
		// Replaces the inherited preference store with the plugin's combined store;
		// getEditorPreferenceStore also returns this store.
		super.initializeEditor();
		setPreferenceStore(ProcessIdeUIPlugin.getDefault().getCombinedPreferenceStore());
		setCompatibilityMode(false);
		setRulerContextMenuId("com.ibm.team.process.internal.ide.ui.settings.RulerContext"); //$NON-NLS-1$
		setEditorContextMenuId("com.ibm.team.process.internal.client.ui.editor.settings.ProcessSettingsEditor"); //$NON-NLS-1$
	}


	/**
	 * Return an IShowInTargetList since we don't have any valid target
	 */
	public Object getAdapter(Class key){
		// An empty target list leaves the Show In menu with no entries for this editor.
		if (key == IShowInTargetList.class) {
			return new IShowInTargetList() {
				public String[] getShowInTargetIds() {
					return new String[0];
				}
			};
        }
        // The outline page is created on the first request through this adapter.
        if (key == IContentOutlinePage.class) {
            return getOutlinePage();
        }
		return super.getAdapter(key);
	}

    /**
     * Creates the page at most once and attaches the outline listener once. dispose detaches it
     * and nulls the field, so a later call would build a new page.
     */
    private IContentOutlinePage getOutlinePage() {
		if (fOutlinePage == null) {
			fOutlinePage= new ProcessCustomizationContentOutlinePage(this); 
			fOutlinePage.addSelectionChangedListener(fOutlineSelectionListener);
		}
		return fOutlinePage;
	}

    /**
     * Order matters here. The listener and annotaters are removed while the old model is still
     * cached, the cache is cleared so the next lookup resolves against the new input after
     * super.doSetInput, and then both are reinstalled on the new model. An existing folding
     * provider is rebound, which casts the input to ProcessCustomizationEditorInput. setTopControl
     * then picks the panel for the new input.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
		fModelChangeListener.uninstall();
		uninstallAnnotaters();
		fProcessCustomizationEditorModel = null;
		super.doSetInput(input);
		fModelChangeListener.install();
		installAnnotaters();
		if (fFoldingStructureProvider != null) {
			fFoldingStructureProvider.setInput((ProcessCustomizationEditorInput) input);
			fFoldingStructureProvider.setDocument(getDocumentProvider().getDocument(input));
		}
		if (fOutlinePage != null) {
			fOutlinePage.updateOutlineInput();
		}
		setTopControl();
	}

	/**
	 * Installs the current-iteration annotater only for a ProcessCustomizationEditorInput that has
	 * a project area and whose connectToWorkingCopy call succeeds. The working copy and annotation
	 * model are cast to their concrete types.
	 */
	private void installAnnotaters() {
		IEditorInput editorInput= getEditorInput();
		if (editorInput instanceof ProcessCustomizationEditorInput) {
			ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput) editorInput;
			IProjectArea projectArea= input.getProjectArea(); 
			if (projectArea != null && input.connectToWorkingCopy()) {
				ProcessCustomizationAnnotater annotater= new ProcessCustomizationAnnotater();
					ITeamAreaWorkingCopy teamAreaWorkingCopy= (ITeamAreaWorkingCopy) input.getWorkingCopyManager().getWorkingCopy(input.getProcessArea());
					annotater.install(getCustomizationModelHandle(), (AnnotationModel) getAnnotationModel(), input.getPrivateProjectAreaWorkingCopy(), teamAreaWorkingCopy);
				fCurrentIterationAnnotater = annotater;
			}
		}
	}

	/**
	 * Safe to call repeatedly; it does nothing once the field is null.
	 */
	private void uninstallAnnotaters() {
		if (fCurrentIterationAnnotater != null) {
				fCurrentIterationAnnotater.uninstall();
				fCurrentIterationAnnotater = null;
		}
	}

    /**
     * Resolves the model through the document provider for the current input only when that
     * provider is a ProcessCustomizationDocumentProvider. A null result is not cached, so each
     * later call tries again until a model is found.
     */
    public TeamCustomizationEditorModel getCustomizationModelHandle() {
		if(fProcessCustomizationEditorModel == null) {
			IDocumentProvider provider = getDocumentProvider();
			if (provider instanceof ProcessCustomizationDocumentProvider) {
				ProcessCustomizationDocumentProvider documentProvider= (ProcessCustomizationDocumentProvider) provider;
				fProcessCustomizationEditorModel = documentProvider.getCustomizationModel(getEditorInput());
			}
		}
		return fProcessCustomizationEditorModel;
	}
    
	/**
	 * Returns the same object as getCustomizationModelHandle, typed as the base
	 * ProcessModelHandle.
	 */
	public ProcessModelHandle _getModelHandle() {
		return getCustomizationModelHandle();
	}

    /**
     * Null unless the document provider is the customization provider; installAnnotaters casts
     * this result to AnnotationModel.
     */
    protected IAnnotationModel getAnnotationModel() {
		IDocumentProvider provider = getDocumentProvider();
        if (provider instanceof ProcessCustomizationDocumentProvider) {
			ProcessCustomizationDocumentProvider documentProvider= (ProcessCustomizationDocumentProvider) provider;
			return documentProvider.getAnnotationModel(getEditorInput());
        }
		return null;
	}

    /*
     * @see AbstractTextEditor#createSourceViewer(Composite, IVerticalRuler, int)
     */
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {

        // The overview ruler must exist before the viewer is built, because the viewer constructor
        // receives it through getOverviewRuler.
        fOverviewRuler= createOverviewRuler(getSharedColors());
		ISourceViewer viewer= new StatusLineSourceViewer(parent, ruler, getOverviewRuler(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

    /**
	 * Sets the given message as error message to this editor's status line.
	 * 
	 * @param msg
	 *            message to be set
	 */
	protected void setStatusLineErrorMessage(String msg) {
		// Looked up through getAdapter; the message is dropped when no status line adapter is
		// available.
		IEditorStatusLine statusLine= (IEditorStatusLine) getAdapter(IEditorStatusLine.class);
		if (statusLine != null)
			statusLine.setMessage(true, msg, null);
	}

	/*
	 * @see AbstractTextEditor#editorContextMenuAboutToShow
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);

		// The history entry is only offered when a customization model exists for the input.
		if (getCustomizationModelHandle() != null) {
		    // Add the history action to the open group
			IAction action = getAction("ShowHistory"); //$NON-NLS-1$
			if (action != null)
				menu.appendToGroup("group.open", action); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
    public void createPartControl(Composite parent) {
		// For a shared future input, the first call returns without building anything and clears
		// the flag, so only the next call creates controls. Otherwise fParent gets a StackLayout
		// and fEditorComposite hosts the inherited text editor controls. The ProjectionViewer cast
		// relies on createSourceViewer returning StatusLineSourceViewer. Folding support and the
		// caret listener need that viewer, so they come after super.createPartControl, and
		// setTopControl comes last.
		IEditorInput input = getEditorInput();
        if (input instanceof ProcessCustomizationEditorInputFuture) {
			ProcessCustomizationEditorInputFuture futureInput= (ProcessCustomizationEditorInputFuture) input;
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
        super.createPartControl(fEditorComposite);
        ProjectionViewer projectionViewer= (ProjectionViewer)getSourceViewer();
	    createFoldingSupport(projectionViewer);
		HelpContextIds.hookHelpListener(projectionViewer.getTextWidget(), "com.ibm.team.process.ide.ui.csh_team_customization"); //$NON-NLS-1$
		fEditorSelectionChangedListener= new EditorSelectionChangedListener();
		fEditorSelectionChangedListener.install(getSelectionProvider());
        setTopControl();
	}
    
    /**
     * Installs projection support whose hover for collapsed regions uses this editor's viewer
     * configuration. It also registers the editor as projection listener, so turning projection
     * mode on in setTopControl calls projectionEnabled and starts the first folding computation.
     */
    private void createFoldingSupport(ProjectionViewer projectionViewer) {
	    fProjectionSupport= new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());
		fProjectionSupport.setHoverControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new ProcessSourceViewerInformationControl(parent, getSourceViewerConfiguration());
			}
		});
		fProjectionSupport.install();
		((ProjectionViewer)getSourceViewer()).addProjectionListener(this);
	        
    }

    /**
     * Builds a centered label panel shown while a future input is still loading.
     */
    private Control createWaitingOnInputControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		Label label = new Label(composite, SWT.CENTER);
		label.setText(ProcessSourceEditorMessages.ProcessCustomizationEditor_0); 
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		return composite;
	}

	/**
	 * Does nothing before createPartControl has built fParent, or when there is no input. A future
	 * input shows the waiting panel and registers the editor for loading events. Otherwise the
	 * editor panel is shown only when the provider yields a model, and projection mode is toggled
	 * on once when folding is enabled. layout makes the new top control visible.
	 */
	private void setTopControl() {
		IEditorInput editorInput = getEditorInput();
		if (fParent == null || fParent.isDisposed() || editorInput == null) return; 
		if (editorInput instanceof ProcessCustomizationEditorInputFuture) {
			ProcessCustomizationEditorInputFuture input= (ProcessCustomizationEditorInputFuture) editorInput;
			setTopToWaitingOnInputControl();
			input.addLoadingListener(this);
		} else {
			boolean hasCustomization = false;
			IDocumentProvider provider = getDocumentProvider();
			if (provider instanceof ProcessCustomizationDocumentProvider) {
				ProcessCustomizationDocumentProvider customizationProvider= (ProcessCustomizationDocumentProvider) provider;
				hasCustomization = customizationProvider.getCustomizationModel(editorInput) != null;
			}
			if (!hasCustomization) {
				setTopToNoCustomizationControl();
			} else {
				setTopToEditorControl();
				if (isFoldingEnabled()) {
					// Turn on projection mode when there is a customization
					ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
					if (projectionViewer != null && !projectionViewer.isProjectionMode()) {
						projectionViewer.doOperation(ProjectionViewer.TOGGLE);
					}
				}
			}
		}
		fParent.layout();
		
	}
	
	/**
	 * Fills an empty document from the team customization template; a document with any content is
	 * left unchanged. The context and region both start at offset 0 with length 0, so the template
	 * text is inserted at the start of the document.
	 */
	public void showInitialContent() {
	    ProcessSourceTemplateManager manager= ProcessSourceTemplateManager.getDefault();
	    Template template= manager.getTemplate("com.ibm.team.process.internal.ide.ui.settings.templates.TeamCustomization"); //$NON-NLS-1$
	    if (template != null) {
	        TemplateContextType type= manager.getTemplateContextType("com.ibm.team.process.EmptyCustomizationContextType"); //$NON-NLS-1$
	        if (type != null) {
		        IDocument document= getDocumentProvider().getDocument(getEditorInput());
		        if (document.getLength() == 0) {
			        DocumentTemplateContext context= new DocumentTemplateContext(type, document, 0, 0);
			        IRegion region= new Region(0, 0);
			        TemplateProposal proposal = new TemplateProposal(template, context, region, null);
	                proposal.apply(getSourceViewer(), (char)0, 0, 0);
		        }
	        }
	    }
	}
	

	private void setTopToEditorControl() {
		fStackLayout.topControl = fEditorComposite;	
	}

	/**
	 * The no-customization form is created on first use and reused for later inputs.
	 */
	private void setTopToNoCustomizationControl() {
		if (fNoCustomizationForm == null) {
			NoCustomizationForm form = new NoCustomizationForm();
			fNoCustomizationForm = form.createControl(fParent);
		}
		fStackLayout.topControl = fNoCustomizationForm;	
	}

	private void setTopToWaitingOnInputControl() {
		if (fWaitingOnInputControl == null) {
			fWaitingOnInputControl = createWaitingOnInputControl(fParent);
		}
		fStackLayout.topControl = fWaitingOnInputControl;
	}
	
    /**
     * Undoes the setup in reverse. The caret listener is removed while the selection provider
     * still exists, the outline listener is removed before the page is disposed, and the model
     * listener and annotaters are removed while the model is still cached. The theme listener goes
     * before super.dispose.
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

        ProjectionViewer viewer = (ProjectionViewer)getSourceViewer();
        if (viewer != null) viewer.removeProjectionListener(this);
        if (fProjectionSupport != null) {
        	fProjectionSupport.dispose();
        	fProjectionSupport = null;
        }
        
        // The cast expects the configuration set in the constructor to be an
        // AbstractProcessSourceViewerConfiguration.
        AbstractProcessSourceViewerConfiguration processSourceViewerConfiguration = (AbstractProcessSourceViewerConfiguration)getSourceViewerConfiguration();
        if (processSourceViewerConfiguration != null) {
        	processSourceViewerConfiguration.dispose();
        }
        
		fModelChangeListener.uninstall();
        uninstallAnnotaters();
        fProcessCustomizationEditorModel = null;
    	PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(fColorChangeListener);
	   super.dispose();
    }

	/**
	 * Returns the combined store set in initializeEditor.
	 */
	protected IPreferenceStore getEditorPreferenceStore() {
		return getPreferenceStore();
	}

    /**
     * Builds the panel shown when the input has no customization model: a read-only, wrapping
     * message that fills the panel.
     */
    private static class NoCustomizationForm {

		public NoCustomizationForm() {
			super();
		}

		/**
		 * @param parent
		 * @return the control being created
		 */
		public Control createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1, true));
			Text text = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
			text.setText(ProcessSourceEditorMessages.ProcessCustomizationEditor_2);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			return composite;
		}

		
	}

	/**
	 * Dropping the provider stops model changes from triggering folding jobs until projection is
	 * enabled again.
	 */
	public void projectionDisabled() {
		fFoldingStructureProvider = null;
	}

	/**
	 * Passing true makes the job build a fresh provider bound to the current input and document.
	 */
	public void projectionEnabled() {
      	updateFoldingRegions(true);
	}
	
	/**
	 * Recomputes the folding regions in a background job, optionally creating the
	 * folding structure provider first.
	 */
	private void updateFoldingRegions(final boolean createFoldingStructureProvider) {
		// Runs outside the UI thread. Of the 300 ticks, 200 (300 minus 100) go to the provider's
		// sub-monitor, and done in the finally block completes the rest. The provider is read into
		// a local once, so a projectionDisabled call that nulls the field cannot break the call
		// after the null check. The status is always OK.
		Job computeRegionsJob = new Job(ProcessSourceEditorMessages.ProcessCustomizationEditor_3) {
            protected IStatus run(IProgressMonitor monitor) {
            	int ticks = 300;
                monitor.beginTask(ProcessSourceEditorMessages.ProcessCustomizationEditor_4, ticks);
                try {
                    if (createFoldingStructureProvider) {
                        // This cast requires the input to be a ProcessCustomizationEditorInput.
                        ProcessCustomizationEditorInput input = (ProcessCustomizationEditorInput)getEditorInput();
	                    fFoldingStructureProvider = new ProcessCustomizationFoldingStructureProvider(fProjectionSupport, getSourceViewer());
	    				fFoldingStructureProvider.setInput(input);	
	    				fFoldingStructureProvider.setDocument(getDocumentProvider().getDocument(input));
                    }
                    ProcessCustomizationFoldingStructureProvider provider = fFoldingStructureProvider;
	                if (provider != null) {
                    	provider.updateFoldingRegions(getCustomizationModelHandle(), new SubProgressMonitor(monitor, ticks-100));
	                }
	            } finally {
	            	monitor.done();
	            }
	            return Status.OK_STATUS;
			}

		};
		computeRegionsJob.schedule();
	}

	/**
	 * The content assist action is bound to the standard proposals command so its key binding
	 * works, and it reads its labels from bundle keys with the prefix "ContentAssistProposal.".
	 * The "ShowHistory" action, which editorContextMenuAboutToShow adds to the menu, opens the
	 * history view for the input's process area and does nothing for other inputs.
	 */
	protected void createActions() {
		super.createActions();
		
		ResourceBundle bundle= ProcessSourceEditorMessages.getConstructedBundle();
		IAction action= new ContentAssistAction(bundle, "ContentAssistProposal.", this); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action); //$NON-NLS-1$
		
		action = new Action(ProcessSourceEditorMessages.ProcessCustomizationEditor_5) {
			public void run() {
				IEditorInput input= getEditorInput();
				if (input instanceof ProcessCustomizationEditorInput) {
					ProcessCustomizationEditorInput psei= (ProcessCustomizationEditorInput) input;
					TeamUI.getHistoryView().showHistoryFor(new ProcessCustomizationHistoryInput(psei.getProcessArea()));
				}

			}
		};
		setAction("ShowHistory", action); //$NON-NLS-1$
	}
	
    /**
     * Any property starting with the second entry of some preference row counts, so a listed key
     * with any suffix also forces a text presentation refresh. Other keys go to the superclass.
     */
    protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		String property= event.getProperty();
		String[][] settingsPreferences= TeamCustomizationEditorPreferencePage.TEAM_CUSTOMIZATION_PREFERENCES;
		for (int i= 0; i < settingsPreferences.length; i++) {
			String[] strings = settingsPreferences[i];
			if (property.startsWith(strings[1])) 
				return true;
		}
		return super.affectsTextPresentation(event);
	}

	/**
	 * Only the team customization editor preference page is offered from the context menu.
	 */
	protected String[] collectContextMenuPreferencePages() {
		return new String[] { "com.ibm.team.process.internal.TeamCustomizationEditorPrefencePage" }; //$NON-NLS-1$
	}
	
}
