/*
 * Shows and edits a rich-text HTML attribute of a work item as a styled-text source viewer inside
 * an editor form. createContent builds an optional label, a bordered viewer and, for the
 * description attribute, a header with a duplicate search action and a required indicator; it must
 * run before setInput, which uses the viewer. setInput binds the viewer to the document that the
 * UI working copy keeps for the attribute and registers fPresentationUpdater, through which the
 * PresentationHandlerManager changes visibility, required state and read-only state. Edits reach
 * the work item through a document listener and fWorkingCopyUpdater, and dispose unregisters
 * everything.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.FindDuplicatesAction;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * The part for rich text attributes (HTML).
 */
public class HTMLAttributePart extends AttributePart {
	
	/**
	 * Line count that setMinHints uses as the preferred height in small layouts and as the minimum
	 * height otherwise.
	 */
	private static final int MIN_PREFERRED_VISIBLE_LINES = 5;

	private StyledTextViewerSupport fSourceViewerSupport;
	private RequiredPropertyLabel fAttributeName;
	private Control fRequiredPropertyIndicator;
	private ViewerPart fViewerPart;
	private FindDuplicatesAction fFindDuplicatesAction;
	private Composite fContainer;
	
	/**
	 * Registered in setInput and removed again there and in dispose. Its callbacks check for null
	 * and disposal, because the label and the indicator exist only on some paths through
	 * createContent.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		public void setVisible(boolean value) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fContainer != null && !fContainer.isDisposed()) {
				TeamFormUtil.setVisible(fContainer, value);
				changedControls.add(fContainer);
			}
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), value);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			// Only the controls whose visibility was switched are laid out again; the array is
			// empty when neither control is alive.
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		public void setRequired(boolean value) { 
			// Without a visible label, the required state is shown by the indicator in the
			// description header, which exists only for the description attribute and stays hidden
			// until this turns it on.
			if (isLabelVisible()) {
				if (fAttributeName != null && !fAttributeName.isDisposed()) {
					fAttributeName.setRequired(value);
				}
			} else {
				if (fRequiredPropertyIndicator != null && !fRequiredPropertyIndicator.isDisposed()) {
					fRequiredPropertyIndicator.setVisible(value);
				}
			}
		}
		
		public void setReadOnly(boolean value) {
			updateReadOnly(value);
		}
	};
	
	/**
	 * Runs only when the document listener added in setInput passes it to Utils.debounce, never
	 * directly on a change.
	 */
	private Runnable fWorkingCopyUpdater = new Runnable() {
		@Override
		public void run() {
			updateAttribute();
		}
	};
	
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit =(WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		} else if (isSmallSectionLayout() && isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		
		// result[0] is the container placed in the form layout; result[1] is the border the source
		// viewer is created inside.
		Composite[] result = Util.multiLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
		fContainer = result[0];
		Composite border = result[1];

		Util.addWidthHint(fContainer);
		// Small layouts put the editor in the normal content column, and all others in the wide
		// one.
		formLayout.add(fContainer, isSmallSectionLayout() ? "content" : "wideContent"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		fSourceViewerSupport.setMargin(new Point(1, 1)); 
		// The provider reads fWorkingCopy each time it is asked, so content assist follows
		// whichever work item a later setInput sets.
		fSourceViewerSupport.setContentAssistContextProvider(new WorkItemContextProvider() {
			protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
				return fWorkingCopy;
			}
		});
		fSourceViewerSupport.init(getSite());
		fSourceViewerSupport.createContent(border);

		SourceViewer sourceViewer = fSourceViewerSupport.getSourceViewer();
		toolkit.adapt(sourceViewer, false/*track mouse*/, false/*track scrollbars*/);
		Control control = sourceViewer.getControl();
		initAccessible(control);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// GridData is set here because setMinHints adjusts only layout data of that type, so this
		// has to come before setMinHints(true).
		control.setLayoutData(data);

		setMinHints(true);
		
		// Both panes are optional site adapters; the viewer is registered with them here, and
		// dispose removes it again.
		SourceViewerPane sourceViewerPane = (SourceViewerPane)getSite().getAdapter(SourceViewerPane.class);
		if (sourceViewerPane != null) {
			sourceViewerPane.addSourceViewer(sourceViewer);
		}
		ViewerPane viewerPane = (ViewerPane)getSite().getAdapter(ViewerPane.class);
		if (viewerPane != null) {
			fViewerPart = new ViewerPart(sourceViewer, getAttribute().getIdentifier());
			viewerPane.addViewerPart(fViewerPart);
		}
		
		// Only the description attribute gets the header with the duplicate search action and the
		// required indicator.
		if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier())) {
			createSectionHeader(parent, toolkit);
		}
		
		if (isReadOnly()) {
			sourceViewer.setEditable(false); // TODO Is this too drastic? 
		}
	}

	/**
	 * Copies the document's HTML into the work item as XML text only when the model is dirty, then
	 * marks it clean so that later runs without new edits write nothing. Returns early when no
	 * working copy is set, as happens for an unresolved input.
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null)
			return;
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		DocumentModel documentModel = uiCopy.getDocumentModel(getAttribute());
		if (documentModel.isDirty()) {
			XMLString newHtml = documentModel.getDocument().getHTML();
			fWorkingCopy.getWorkItem().setValue(getAttribute(), newHtml.getXMLText());
			documentModel.markClean();
		}
	}

	/**
	 * The viewer stays editable exactly when the part is not read-only.
	 */
	protected void doUpdateReadOnly(boolean value) {
		if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null) {
			fSourceViewerSupport.getSourceViewer().setEditable(!value);
		}
	}

	/**
	 * Create the header for the description part that allows
	 * searching for similar duplicates.
	 * @param parent The parent composite
	 * @param toolkit The toolkit used to create the controls
	 */
	private void createSectionHeader(Composite parent, WorkItemEditorToolkit toolkit) {
		// Without a workbench page no header is built, which leaves fFindDuplicatesAction and
		// fRequiredPropertyIndicator null; the other methods check both for null.
		if (getSite().getWorkbenchPage() == null)
			return;
		fFindDuplicatesAction = new FindDuplicatesAction(getSite().getWorkbenchPage());
		Util.addToolbarAction(parent, toolkit, fFindDuplicatesAction);
		Composite container = Util.getToolbar(parent, toolkit).getControl().getParent();
		((GridLayout) container.getLayout()).numColumns++;
		fRequiredPropertyIndicator = RequiredPropertyLabel.createIndicator(container, toolkit, getBackgroundStyle());
		// moveAbove(null) puts the indicator first among the container's children, so GridLayout
		// places it before the toolbar.
		fRequiredPropertyIndicator.moveAbove(null);
		fRequiredPropertyIndicator.setBackground(null);
		// Stays hidden until the presentation updater marks the attribute as required.
		fRequiredPropertyIndicator.setVisible(false);
		fRequiredPropertyIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}
	
	/**
	 * True only when the presentation has a "small" property equal to the string "true"; a missing
	 * presentation, property map or value gives false.
	 */
	private boolean isSmallSectionLayout() {
		if (getPresentation() == null || getPresentation().getProperties() == null || getPresentation().getProperties().get("small") == null ) //$NON-NLS-1$
			return false;
		return "true".equals(getPresentation().getProperties().get("small")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void init(ITeamFormPartSite site) {
		super.init(site);
	}

	public boolean stretchVertically() {
		return true;
	}

	public void setFocus() {
		// Each step of the chain may be missing or disposed after dispose, so focus is set only on
		// a live text widget.
		if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
			fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
		}
	}

	/**
	 * Must follow createContent, because fSourceViewerSupport is used here without a null check.
	 * Any earlier registration of the updater is removed first, so repeated calls keep a single
	 * registration.
	 */
	public void setInput(Object input) {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(this.fPresentationUpdater);
			}
		}
		IStyledDocument document = null;
		// A resolved work item input shares the DocumentModel that the UI working copy keeps for
		// each attribute, so this viewer edits that same document and annotation model.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
	
			if (getSite() != null) {
				PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
				if (mgr != null) {
					mgr.addPresentationUpdater(this.fPresentationUpdater, this.getPresentation());
				}
			}
	
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			DocumentModel model = uiCopy.getDocumentModel(getAttribute());
			document = model.getDocument();
			fSourceViewerSupport.updateContext();
			fSourceViewerSupport.getSourceViewer().setDocument(document, model.getAnnotationModel());
		    if (fAttributeName != null && !fAttributeName.isDisposed()) {
		    	fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
		    	fAttributeName.setTooltip(getDescription());
		    	fAttributeName.layout();
		    }
		    
		} else {
			// Any other input clears the working copy and shows a fresh empty document, which
			// turns updateAttribute into a no-op.
			this.fWorkingCopy = null;
			document = new StyledDocument();
			fSourceViewerSupport.getSourceViewer().setDocument(document, null);
		}
		// The listener goes on whichever document was just set; each change hands
		// fWorkingCopyUpdater to Utils.debounce with the value 900 instead of writing to the work
		// item directly.
		document.addDocumentListener(new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) {
				// ignore
			}
			public void documentChanged(DocumentEvent event) {
				Utils.debounce(PlatformUI.getWorkbench().getDisplay(), 900, fWorkingCopyUpdater);
			}
		});
		
		// The action receives the current working copy, which is null for an unresolved input.
		if (fFindDuplicatesAction != null) {
			fFindDuplicatesAction.setInput(fWorkingCopy);
		}
	}
	
	/**
	 * With set true, the height hint is 5 lines in a small layout or 1 line otherwise, with no
	 * minimum; a line height of 15 gives 75 or 15 pixels. With set false, the hint goes back to
	 * SWT.DEFAULT and the minimum becomes 5 × 15 = 75. Nothing changes unless the layout data is
	 * GridData; the text widget is returned either way.
	 */
	public Control setMinHints(boolean set) {
		StyledText text = fSourceViewerSupport.getSourceViewer().getTextWidget();
		Object data = text.getLayoutData();
		if (data instanceof GridData) {
			GridData gridData = (GridData)data;
			if (set) {
				gridData.heightHint = text.getLineHeight() * (isSmallSectionLayout() ? MIN_PREFERRED_VISIBLE_LINES : 1);
				gridData.minimumHeight = 0;
			} else {
				gridData.heightHint = SWT.DEFAULT;
				gridData.minimumHeight = MIN_PREFERRED_VISIBLE_LINES * text.getLineHeight();
			}
		}
		return text;
		
	}
	
	/**
	 * Unregisters the updater and removes the viewer from its pane before disposing the viewer
	 * support. Each field is then set to null, so a second call skips those steps.
	 */
	public void dispose() {
		
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(this.fPresentationUpdater);
			}
		}
		if (fSourceViewerSupport != null) {
			SourceViewerPane sourceViewerPane = (SourceViewerPane)getSite().getAdapter(SourceViewerPane.class);
			if (sourceViewerPane != null) {
				sourceViewerPane.removeSourceViewer(fSourceViewerSupport.getSourceViewer());
			}
			fSourceViewerSupport.dispose();
			fSourceViewerSupport = null;
		}
		if (fViewerPart != null) {
			ViewerPane viewerPane = (ViewerPane)getSite().getAdapter(ViewerPane.class);
			if (viewerPane != null) {
				viewerPane.removeViewerPart(fViewerPart);
			}
			fViewerPart = null;
		}
		if (fFindDuplicatesAction != null) {
			fFindDuplicatesAction.dispose();
			fFindDuplicatesAction = null;
		}
		super.dispose();
	}

	/**
	 * Resolves the attribute through the current fWorkingCopy, so the result follows the latest
	 * setInput.
	 */
	public IAttribute getAttribute() {
		return super.getAttribute(fWorkingCopy);
	}
	
}
