/*
 * Shows one wiki-formatted work item attribute in an editor form, with a toolbar action that
 * switches between editing the wiki source and a rendered preview. createContent builds the
 * optional label and toolbar and a PreviewWikiViewer. It wires listeners that mark the working
 * copy dirty, write the text back to the work item on focus loss, open clicked links, and bind the
 * wiki editing actions while the text widget has focus. setInput resolves the work item in a
 * background job, builds a RichWikiDocument and installs it on the UI thread. createContent must
 * run first, because installing a document reads fViewer's control.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.PreviewWikiViewer;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.RichWikiDocument;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiActionGroup;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiDropAdapter;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RequiredPropertyLabel;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.IProjectAreaContextProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * AttributePart that presents a wiki attribute in its rich form.
 */
public class WorkItemWikiPart extends AttributePart { 
	
	/**
	 * Gives the viewer the repository and project area of the current attribute, and returns null
	 * for both while no attribute is set.
	 */
	private class ContextProvider extends TeamContextProvider implements IProjectAreaContextProvider{
		public ITeamRepository getTeamRepository() {
			IAttribute attribute = getAttribute();
			if (attribute == null) {
				return null;
			}
			
			return PlanningClientPlugin.getTeamRepository(attribute);
		}
		public IProjectAreaHandle getProjectArea() {
			IAttribute attribute = getAttribute();
			return attribute != null ? attribute.getProjectArea() : null;
		}
	}
	
	/**
	 * A check-box action on the toolbar that flips the viewer between editing and preview.
	 */
	private class ToggleModeAction extends Action {
		public ToggleModeAction() {
			super(Messages.WorkItemWikiPart_ACTION_TOGGLE_EDIT, Action.AS_CHECK_BOX);
			setImageDescriptor(ImagePool.EDIT_OVERVIEW_ENABLED);
		}

		public void run() {
			// The action group's context follows the new mode so that only actions fitting it are
			// enabled. The label then names the mode the next click switches to: after switching
			// to editable, the text reads as the preview action.
			boolean editable = !fViewer.getEditable();
			fViewer.setEditable(editable);
			fActions.setContext(editable ? WikiActionGroup.EDIT : WikiActionGroup.VIEW);
			fActions.updateActions();
			
			setText(editable ? Messages.WorkItemWikiPart_ACTION_TOGGLE_PREVIEW : Messages.WorkItemWikiPart_ACTION_TOGGLE_EDIT);
		}

	}
	/**
	 * Receives visibility, required, read-only and attribute-change notices from the site's
	 * PresentationHandlerManager and applies them to this part's controls.
	 */
	private class PresentationUpdater extends AbstractPresentationUpdater {
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			// fAttributeName stays null when the label is hidden, and either control may already
			// be disposed, so each is checked before use.
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}

			if (fContent != null && !fContent.isDisposed()) {
				TeamFormUtil.setVisible(fContent, visible);
				changedControls.add(fContent);
			}
			// Only the controls that were actually toggled are relaid out; the array is empty when
			// neither exists.
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}
		
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		public void attributeChanged(WorkItemChangeEvent event) {
			// Reloads the document from the changed work item through setInput(Object), which does
			// the loading in a background job.
			WorkItemWikiPart.this.setInput(event.getWorkItem());
		}
		
	}
	
	/**
	 * A single instance that setInput removes and re-adds on every call, so the manager holds it
	 * at most once.
	 */
	private final IPresentationUpdater fPresentationUpdater = new PresentationUpdater();
	private PreviewWikiViewer fViewer;
	private RequiredPropertyLabel fAttributeName;
	/**
	 * Shared by every RichWikiDocument that getRichWikiDocument builds.
	 */
	private final Transformer fTransformer = new Transformer();
	/**
	 * Holds the handler activations made in activateActions so that deactivateActions can pass
	 * them back to the handler service.
	 */
	private final List<IHandlerActivation> fActivations = new ArrayList<IHandlerActivation>();
	private WikiActionGroup fActions;
	private Composite fContent;
	/**
	 * Stays null when the label is hidden; in that case the toggle action goes through
	 * Util.addToolbarAction instead and doUpdateReadOnly has nothing to disable.
	 */
	private ToolBarManager fToolbarManager;

	public void createContent(ITeamFormLayout formLayout) {
		Composite parent= formLayout.getContainer();
		WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit) getSite().getToolkit();

		if (isLabelVisible()) {
			fAttributeName= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
			ToolBar toolBar= new ToolBar(parent, 75497472);
			formLayout.add(toolBar, "button", ITeamFormData.BUTTON); //$NON-NLS-1$
			toolkit.adapt(toolBar, getBackgroundStyle());
			fToolbarManager= new ToolBarManager(toolBar);
			fToolbarManager.add(new ToggleModeAction());
			fToolbarManager.getControl().setBackground(null);
			fToolbarManager.update(true);
		} else {
			Util.addToolbarAction(parent, toolkit, new ToggleModeAction());
		}
		// Holds the viewer and takes the MULTI_LINE_GROW layout data so the wiki area can grow
		// vertically in the form.
		fContent= toolkit.createComposite(parent, 0, getBackgroundStyle());
		TeamFormLayouts.setLayoutData(fContent, ITeamFormData.MULTI_LINE_GROW);
		fContent.setLayout(new GridLayout());
		formLayout.add(fContent, "wideContent"); //$NON-NLS-1$
		
        fViewer = new PreviewWikiViewer(fContent,null, 2880, new ContextProvider());
        // The height hint is three text lines, for example 45 pixels when a line is 15 pixels
        // high, with a width hint of 240.
        GridDataFactory.fillDefaults().grab(true, true).hint(240,fViewer.getTextWidget().getLineHeight() * 3).applyTo(fViewer.getControl());
        try {
			// The text editor is initialised with the active editor's site; if that fails, the
			// error is logged and the part is still built without it.
			fViewer.getTextEditor().init(getSite().getWorkbenchPage().getActiveEditor().getEditorSite(), null);
		} catch (PartInitException e) {
			PlanningClientPlugin.log(e);
		}
        fViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				fActions.updateActions();
			}
        });
        fViewer.addTextListener(new ITextListener(){
			public void textChanged(TextEvent event) {
				// Only text events that carry a document change mark the working copy dirty; all
				// text events refresh action enablement.
				if (event.getDocumentEvent() != null) {
					((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
				}
				fActions.updateActions();
			}
        });
        fViewer.getTextWidget().addFocusListener(new FocusAdapter(){
			// Writes the document text into the work item when focus leaves, but only if it
			// differs from the resolved value. For example, a null stored value with an empty text
			// still differs, because "".equals(null) is false, so "" is set.
			public void focusLost(FocusEvent e) {
				// No document?
				IDocument document= fViewer.getDocument();
				if (document == null) {
					return;
				}
				String value= document.get();
				ResolvedWorkItem workItem= ((WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class)).getResolvedWorkItem();
				Object currentValue= workItem.getValue(getAttribute());
				if ((value == null && currentValue != null) ||
					(value != null && !value.equals(currentValue))) {
					// Value has changed
					fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
				}
			}
        });
        
        // Adds tooltip support to the preview browser.
        new BrowserTooltipSupport(fViewer.getBrowserWidget(), true, false);
        // Accepts only local selection drops on the text widget; WikiDropAdapter turns them into
        // wiki content.
        DropTarget target = new DropTarget(fViewer.getTextWidget(), 21);
        target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        target.addDropListener(new WikiDropAdapter(fViewer));
        // Lets about:blank load normally. Any other location that parses as a URI is cancelled in
        // the browser and opened through Hyperlinks instead. Unparsable locations are left to the
        // browser.
        fViewer.getBrowserWidget().addLocationListener(new LocationAdapter(){
        	private static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
			public void changing(LocationEvent event) {
				if (ABOUT_BLANK.equals(event.location)) {
					return;
				}
				try {
					URI uri = new URI(event.location);
					event.doit = false;
					Hyperlinks.open(uri, null);
				} catch (URISyntaxException e) {
					// not a uri so we stay with the event enabled.
				}
			}
        });
		// Wiki editing actions
        fActions = new WikiActionGroup(fViewer);
        // Actions start in the EDIT context; ToggleModeAction switches them between EDIT and VIEW.
        fActions.setContext(WikiActionGroup.EDIT);
        fActions.initActions();
        // Context menu
        final MenuManager mgr = new MenuManager();
        // The menu is cleared before each showing and refilled after updateActions, so its entries
        // always match the current enablement.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(new IMenuListener(){
        	public void menuAboutToShow(IMenuManager manager) {
        		fActions.updateActions();
        		fActions.fillContextMenu(manager);
        	}
        });
        StyledText text = fViewer.getTextWidget();
        Menu menu = mgr.createContextMenu(text);
        text.setMenu(menu);
        
        // Wiki actions are bound to the workbench only while the text widget has focus, so they do
        // not capture commands meant for other parts of the editor.
        fViewer.getTextWidget().addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				activateActions();
			}
			public void focusLost(FocusEvent e) {
				deactivateActions();
			}
        });
        
		// Applies the initial read-only state once all controls exist.
		doUpdateReadOnly(isReadOnly());
	}

	/**
	 * Read-only here disables only the toolbar; setInput(RichWikiDocument) keeps the viewer itself
	 * non-editable while the part is read-only.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fToolbarManager != null && !fToolbarManager.getControl().isDisposed()) {
			fToolbarManager.getControl().setEnabled(!readOnly);
		}
	}
	
	/**
	 * Points the active editor's cut, copy, paste, undo and redo at the wiki actions. It then
	 * activates one handler per wiki action id in the window's handler service and records each
	 * activation in fActivations.
	 */
	private void activateActions() {
		setGlobalActionHandler(true, ActionFactory.PASTE.getId(), ActionFactory.COPY.getId(), ActionFactory.CUT.getId(), ActionFactory.UNDO.getId(), ActionFactory.REDO.getId());
		
		IHandlerService handlerService = (IHandlerService)getSite().getWorkbenchPage().getWorkbenchWindow().getService(IHandlerService.class);
		Iterator<Map.Entry<String, Action>> iter = fActions.getActions().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Action> entry = iter.next();
			IHandlerActivation activation = handlerService.activateHandler(entry.getKey(), new ActionHandler(entry.getValue()));
			fActivations.add(activation);
		}
	}

	/**
	 * Clears the global handlers set in activateActions and deactivates the recorded handler
	 * activations.
	 */
	private void deactivateActions() {
		setGlobalActionHandler(false, ActionFactory.PASTE.getId(), ActionFactory.COPY.getId(), ActionFactory.CUT.getId(), ActionFactory.UNDO.getId(), ActionFactory.REDO.getId());

		IHandlerService handlerService = (IHandlerService)getSite().getWorkbenchPage().getWorkbenchWindow().getService(IHandlerService.class);
		handlerService.deactivateHandlers(fActivations);
	}
	
	/**
	 * With active false, each listed id gets a null handler. Nothing happens when there is no
	 * active editor or it has no action bars.
	 */
	private void setGlobalActionHandler(boolean active, String... identifiers) {
		IEditorPart editor = getSite().getWorkbenchPage().getActiveEditor();
		if (editor == null) {
			// cannot set handlers without an editor
			return;
		}
		IActionBars actionBars = editor.getEditorSite().getActionBars();
		if (actionBars == null) {
			return;
		}
		for (String identifier : identifiers) {
			// The handler is whatever fActions maps to the id, and may be null if the group has no
			// such action.
			actionBars.setGlobalActionHandler(identifier, active ? fActions.getAction(identifier) : null);
		}
	}

	/**
	 * Unregisters the presentation updater, empties and disposes the toolbar, and releases the
	 * action bindings before the superclass disposes.
	 */
	public void dispose() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
		
		if (fToolbarManager != null) {
			fToolbarManager.removeAll();
			fToolbarManager.dispose();
		}
		
		deactivateActions();
		super.dispose();
	}
	
    /**
     * Re-registers the presentation updater with the current presentation, then loads the document
     * in a background job. Other input types only get the re-registration.
     */
    public void setInput(final Object input) {
    	if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				// Removing before adding keeps a single registration and picks up a changed
				// presentation.
				mgr.removePresentationUpdater(fPresentationUpdater);
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
		}
    	
        if (input instanceof WorkItemEditorInput) {
            new FoundationJob("") {  //$NON-NLS-1$
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                    // get the workItem
                	fWorkingCopy = ((WorkItemEditorInput) input).getWorkingCopy();
                    IWorkItem workItem = fWorkingCopy.getWorkItem();
                    WorkItemWikiPart.this.setInput(getRichWikiDocument(workItem, monitor));
                    return Status.OK_STATUS;
                }  
            }.schedule();  
        } else if (input instanceof IWorkItem) {
            new FoundationJob("") {  //$NON-NLS-1$
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                	WorkItemWikiPart.this.setInput(getRichWikiDocument((IWorkItem)input, monitor));
                    return Status.OK_STATUS;
                }  
            }.schedule();  
        }
    }
    
	/**
	 * Builds the document off the UI thread, since asking the wiki manager whether embedded XHTML
	 * is allowed takes a progress monitor and may throw TeamRepositoryException.
	 */
	private RichWikiDocument getRichWikiDocument(final IWorkItem workItem, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Embedded XHTML permission chooses between the full and the safe transformer option sets.
		EnumSet<Transformer.Option> options = WikiClient.getWikiManager(workItem).allowsEmbeddedXhtml(monitor) ? Transformer.ALL_OPTIONS : Transformer.SAFE_OPTIONS;
		Object value = workItem.getValue(getAttribute());
		// A null attribute value becomes an empty document; any other value is rendered with
		// String.valueOf.
		return new RichWikiDocument(value == null ? "" : String.valueOf(value), fTransformer, options); //$NON-NLS-1$
	}

	/**
	 * Installs the document synchronously on the viewer control's UI thread, after setting its
	 * scripts, styles and working copy.
	 */
	protected void setInput(final RichWikiDocument document) {
        UI.syncExec(fViewer.getControl(), new Runnable() {
			public void run() {
				document.setScript(RichWikiDocument.defaultScripts());
				document.setStyle(RichWikiDocument.defaultStyles(fViewer.getControl()));
				document.setWorkItem(fWorkingCopy);
		        fViewer.setDocument(document);
		        // A read-only part forces the viewer non-editable; otherwise the current mode is
		        // kept, so a reload does not undo the user's toggle.
		        fViewer.setEditable(isReadOnly() ? false : fViewer.getEditable());
				// The label text and tooltip are refreshed on every load, since the attribute's
				// label and description are read afresh here.
				if (fAttributeName != null && !fAttributeName.isDisposed()) {
					fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
					fAttributeName.setTooltip(getDescription());
					fAttributeName.layout();
				}
			}   	
        });
	}
}
