/*
 * Edits one rich-text work item attribute in a single-line source viewer placed in a team form
 * layout. createContent builds an optional label, a bordered container and a decorated control
 * wrapping the viewer, and it must run before setInput, which uses the viewer support without a
 * null check. setInput attaches the viewer to the document model that the UI working copy keeps
 * for the attribute, and it registers the presentation updater. After typing pauses, a dirty
 * document is converted to HTML and stored on the work item. dispose removes the viewer from the
 * panes and the updater from the manager.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedControl;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmallHTMLAttributePart extends AttributePart {

	/**
	 * Created in createContent and set to null in dispose; setInput and HTMLDecoratedControl
	 * dereference it unchecked.
	 */
	private StyledTextViewerSupport fSourceViewerSupport;

	private RequiredPropertyLabel fAttributeName;

	private ViewerPart fViewerPart;

	/**
	 * Shows status decorations around the viewer; status updates stop once its layout control is
	 * disposed.
	 */
	private HTMLDecoratedControl fDecoratedControl;

	/**
	 * Outer composite added to the form as "content"; it is hidden and shown together with the
	 * label.
	 */
	private Composite fContainer;
	
    /**
     * Registered with the site's PresentationHandlerManager while a resolved input is set;
     * setInput and dispose remove it first, so it is never registered twice.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		public void setStatus(IStatus status) {
            if (fDecoratedControl != null && !fDecoratedControl.getLayoutControl().isDisposed()) { 
                fDecoratedControl.setStatus(status);
            }
		}

		public void setVisible(boolean visible) {
		    // Only controls that still exist are collected, so the relayout skips disposed
		    // widgets; with neither present an empty array is passed.
		    List<Control> changedControls = new ArrayList<Control>();		    
		    if (fAttributeName != null && !fAttributeName.isDisposed()) {
		        TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
		    }
		    if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer,visible);
                changedControls.add(fContainer);
            }

           Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

	};


    public void createContent(ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();

        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        // Element 0 is the container that goes into the form layout, and element 1 is the inner
        // border that becomes the decorated control's parent.
        Composite[] result = Util.singleLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
        fContainer = result[0];
        Composite border = result[1];

        TeamFormLayouts.setLayoutData(fContainer, TeamFormData.SINGLE_LINE_STYLED_TEXT.addOffset(4, 2));
        Util.addNarrowWidthHint(fContainer);
        formLayout.add(fContainer, "content"); //$NON-NLS-1$
        // Any background style other than -1 also gets a 4-pixel horizontal indent, which relies
        // on the container's layout data being a GridData.
        if (getBackgroundStyle() != -1) {
            ((GridData) fContainer.getLayoutData()).horizontalIndent = 4;
        }

        fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
        // Style and margin are set before init and before the decorated control asks the support
        // to create its content.
        fSourceViewerSupport.setStyle(SWT.SINGLE);
        fSourceViewerSupport.setMargin(new Point(1, 1));
        fSourceViewerSupport.init(getSite());
        // The provider reads fWorkingCopy when it is asked, so it follows whatever setInput last
        // stored, including null.
        fSourceViewerSupport.setContentAssistContextProvider(new WorkItemContextProvider() {
            protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
                return fWorkingCopy;
            }
        });

        fDecoratedControl = new HTMLDecoratedControl(border, 0, 0);
        fDecoratedControl.setDecorationMarginWidth(5);
        SourceViewer viewer = fSourceViewerSupport.getSourceViewer();
        toolkit.adapt(viewer, false, false);
        Control control = viewer.getControl();
        initAccessible(control);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        control.setLayoutData(data);

        // updateAttribute runs once typing has paused for 900 ms, so the work item is not
        // rewritten on every keystroke.
        Utils.runAfterTyping(fSourceViewerSupport.getSourceViewer().getTextWidget(), 900, new Runnable() {
            public void run() {
                updateAttribute();
            }
        });

        // Enter without modifiers moves the focus on instead of inserting a line break
        fSourceViewerSupport.getSourceViewer().appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                // A stateMask of 0 means no modifier is held, so Shift+Enter and similar
                // combinations still reach the viewer; doit=false cancels the insertion.
                if (event.stateMask == 0 && event.character == SWT.CR) {
                    getSite().passFocus(SmallHTMLAttributePart.this);
                    event.doit = false;
                }
            }
        });

        // The pane adapter is optional; dispose removes the same viewer again.
        SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
        if (sourceViewerPane != null) {
            sourceViewerPane.addSourceViewer(viewer);
        }
        
        ViewerPane viewerPane = (ViewerPane)getSite().getAdapter(ViewerPane.class );
        if ( viewerPane != null ){
        	// The part is keyed by the attribute identifier, and dispose only looks it up again
        	// when this field is non-null.
        	fViewerPart = new ViewerPart(viewer, getAttribute().getIdentifier());
        	viewerPane.addViewerPart(fViewerPart);
        }

        // This only sets the initial state; later changes arrive through doUpdateReadOnly.
        if (isReadOnly()) {
            viewer.setEditable(false);
        }
    }

	/**
	 * Writes back only when the document model reports edits, storing the document's HTML as XML
	 * text; markClean then makes the next timer run without new edits a no-op.
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null) {
			return;
		}
		
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		DocumentModel documentModel = uiCopy.getDocumentModel(getAttribute());
		if (documentModel.isDirty()){
			XMLString newHtml = documentModel.getDocument().getHTML();
			fWorkingCopy.getWorkItem().setValue(getAttribute(), newHtml.getXMLText());
			documentModel.markClean();
		}
	}		

    protected void doUpdateReadOnly(boolean readOnly) {
        // The support is null after dispose, and the text widget can be disposed before this part
        // is.
        if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
            fSourceViewerSupport.getSourceViewer().setEditable(!readOnly);
        }
    }

    public void setFocus() {
        if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
            fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
        }
    }

    /**
     * Unregisters first, so calling this repeatedly, or with an unresolved input, leaves at most
     * one registration.
     */
    public void setInput(Object input) {
    	if (getSite() != null) {
    		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
    		if (mgr != null) {
    			mgr.removePresentationUpdater(fPresentationUpdater);
    		}
    	}
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() ) {            
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
           	if (getSite() != null) {
        		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
        		if (mgr != null) {
        			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
        		}
        	}
        
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            DocumentModel model = uiCopy.getDocumentModel(getAttribute());
            fSourceViewerSupport.updateContext();
            // The viewer edits the model's own document and annotation model, so updateAttribute
            // can read the same document's dirty state and HTML.
            fSourceViewerSupport.getSourceViewer().setDocument(model.getDocument(), model.getAnnotationModel());
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
        } else {
            // Without a resolved input, the viewer gets an empty StyledDocument with no annotation
            // model, and updateAttribute returns early.
            fWorkingCopy = null;
            fSourceViewerSupport.getSourceViewer().setDocument(new StyledDocument(), null);
        }
    }

	public void dispose() {
	    if (getSite() != null) { 
	        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
	        if (mgr != null) {
	            mgr.removePresentationUpdater(fPresentationUpdater);
	        }
	    }
		// The viewer is taken off the pane before the support is disposed, because removal needs
		// getSourceViewer().
		if (fSourceViewerSupport != null) {
	        SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
	        if (sourceViewerPane != null) {
	            sourceViewerPane.removeSourceViewer(fSourceViewerSupport.getSourceViewer());
	        }
			fSourceViewerSupport.dispose();
			fSourceViewerSupport = null;
		}
		if ( fViewerPart != null ){
	        ViewerPane viewerPane = (ViewerPane)getSite().getAdapter(ViewerPane.class );
	        if ( viewerPane != null ){
	        	viewerPane.removeViewerPart(fViewerPart);
	        }
			fViewerPart = null;
		}
		super.dispose();
	}
	
    /**
     * The attribute is resolved against the current working copy, so its result changes after
     * setInput.
     */
    public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}

    /**
     * Decorated wrapper whose inner control is the support's source viewer; "set" means the
     * document holds any text, and selection calls go straight to the viewer.
     */
    private class HTMLDecoratedControl extends DecoratedControl {

		HTMLDecoratedControl(Composite parent, int style, int options) {
			super(parent, style, options);
		}

		protected Control createControl(Composite parent, int style) {
			fSourceViewerSupport.createContent(parent);
			return fSourceViewerSupport.getSourceViewer().getControl();
		}

        public void setDecorationMarginWidth(int marginWidth) {
            fStatusDecoration.setMarginWidth(marginWidth);
        }
        
		protected boolean isSet() {
			if(fSourceViewerSupport.getSourceViewer().getDocument().get().length() != 0) {
				return true;
			} else {
				return false;
			}
		}

        public ISelection getSelection() {
            return fSourceViewerSupport.getSourceViewer().getSelection();
        }

        public void setSelection(ISelection selection) {
            fSourceViewerSupport.getSourceViewer().setSelection(selection);
        }
		
	}

}
