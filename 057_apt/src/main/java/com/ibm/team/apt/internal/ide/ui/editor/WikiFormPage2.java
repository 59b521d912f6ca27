/*
 * Shows one wiki page of an iteration plan in one of two modes: view mode renders it as HTML in a
 * browser, and edit mode shows the wiki markup in a text viewer above an attachments table. A
 * stack layout shows a loading label until a background future resolves the page. setInput then
 * builds an InternalWikiDocument around the page, and startEdit or stopEdit bring the matching
 * control to the top. Leaving edit mode turns the markup back into XHTML only when the document
 * listener saw a change or the page is being shown for the first time. Browser navigation is
 * caught to open links, download attachments or start editing, and drops onto the viewer insert
 * wiki links.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.IResolvedWikiPageListener;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiLinks;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachmentService;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.ScriptExecutor;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiActionGroup;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiDocument;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPageActionGroup;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiViewer;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WorkItemActionGroup;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.AddAttachmentAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.DownloadAttachmentAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.RemoveAttachmentAction;
import com.ibm.team.apt.internal.ide.ui.util.JS;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.util.UITeamFutureAdapter;
import com.ibm.team.apt.internal.ide.ui.widgets.AnimatedLoadingLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.ide.ui.internal.editor.TeamSashForm;
import com.ibm.team.workitem.rcp.ui.internal.IProjectAreaContextProvider;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

public class WikiFormPage2 extends TeamFormPage implements IActionProvider {
    /**
     * Preference key that, when true, stops typing in view mode from switching to editing. Only
     * the auto-edit dialog's toggle writes it.
     */
    private static final String PREF_AUTO_EDIT_OFF= WikiFormPage2.class.getName() + ".AUTO_EDIT"; //$NON-NLS-1$
    /**
     * Preference key recording that the auto-edit question was answered with its toggle set, so
     * the dialog is not shown again.
     */
    private static final String PREF_AUTO_EDIT_TOGGLE_MSG= WikiFormPage2.class.getName() + ".AUTO_EDIT_TOGGLE_MSG"; //$NON-NLS-1$
    /**
     * Preference key set to true when the editing hint is closed; after that, presentEditingHint
     * shows the hint only for empty documents.
     */
    private static final String SHOW_HINT= WikiFormPage2.class.getName() + ".SHOW_HINT"; //$NON-NLS-1$
    private static final String ABOUT_BLANK= "about:blank"; //$NON-NLS-1$
    /**
     * Pseudo-URL used as the link target of the empty-page placeholder. fLocationListener matches
     * it exactly and starts editing instead of navigating.
     */
    private static final String EDIT_CMD= "jazz://startEdit/"; //$NON-NLS-1$
    /**
     * fLocationListener lets locations with this prefix through untouched.
     */
    private static final String JS_INVALID_LOC_EVENT= "javascript:"; //$NON-NLS-1$
    
    /**
     * Holds three children of the page body: fLoadingLabel, fBrowser and fWikiComposite.
     * updateStackLayout picks which one is on top.
     */
    private StackLayout fLayout;
    private AnimatedLoadingLabel fLoadingLabel;
    private Browser fBrowser;
    /**
     * Runs scripts in fBrowser. Attachment updates are posted to it, and stopEdit schedules it
     * after each new rendering.
     */
    private ScriptExecutor fScriptExecutor;
    private Composite fWikiComposite;
    private WikiViewer fWikiViewer;
    private Sash fSash;
    private Section fAttachmentsSection;
    private TableViewer fTableViewer;
    
    /**
     * True while the wiki markup is being edited. It starts from the constructor argument, and
     * startEdit and stopEdit flip it.
     */
    private boolean fEditMode;
    private  WorkItemActionGroup fActionGroup;
    
    /**
     * Context used to open hyperlinks from the browser; the constructor sets its UI context to the
     * editor site.
     */
    private StandardContextProvider fContextProvider= new StandardContextProvider(null);
    /**
     * Created the first time a hint is shown and null until then, so getAdapter may return null
     * for it.
     */
    private InformationMessageProvider fInformationProvider; 
    private IContextProvider fHelpContextProvider;
    
    /**
     * Null until the page is resolved, and replaced on every call to update. getInput, getWikiPage
     * and aboutToSave all treat null as no page yet.
     */
    private InternalWikiDocument fDocument;
    /**
     * One partitioner reused across documents: update disconnects it from the old document before
     * connecting it to the new one.
     */
    private IDocumentPartitioner fDocumentPartition= new FastPartitioner(new WikiPartitionScanner(), WikiPartitionScanner.Partitions.TYPES);
    /**
     * Tracks edits made between startEdit and stopEdit, so stopEdit can skip re-rendering content
     * that did not change.
     */
    private InternalDocumentListener fDocumentListener= new InternalDocumentListener();
    
    /**
     * Shared by every InternalWikiDocument; each new document installs its own reference detector
     * and variable resolver on it.
     */
    private Transformer fTransformer= new Transformer();
    
    /**
     * update registers this on the page of the current document. It is removed when the document
     * is replaced and in dispose.
     */
    final IResolvedWikiPageListener fWikiPageListener= new IResolvedWikiPageListener() {
    	public void dirtyStateChanged(final boolean oldValue, final boolean newValue) {
    		// The callback can arrive before the controls exist; with no part control there is
    		// nothing to rename.
    		Control control= getPartControl();
    		if(control == null)
    			return;
    		
    		// Posted asynchronously, so the part name is read and changed on the control's display
    		// when the runnable runs, not in the listener's calling thread.
    		UI.asyncExec(control, new Runnable() {
				@Override
				public void run() {
					String name= getPartName();
		    		// When the page becomes dirty a '*' is prepended, so 'Overview' becomes
		    		// '*Overview'. When it goes from dirty to clean the first character, that '*',
		    		// is dropped. A clean-to-clean change leaves the name alone.
		    		if(newValue) {
		    			setPartName("*" + name); //$NON-NLS-1$
		    		} else if(oldValue) {
		    			setPartName(name.substring(1));
		    		}		
				}
			});
    	}
    	
    	// Both attachment callbacks refill the table from the page's full attachment list rather
    	// than adding or removing a single row.
    	public void attachmentAdded(ResolvedWikiPageAttachment attachment) {
    		fTableViewer.setInput(getInput().getAttachments());
    	}

		public void attachmentRemoved(ResolvedWikiPageAttachment attachment) {
			fTableViewer.setInput(getInput().getAttachments());
		}
	};

    private WikiPageAttachmentResolveListener fAttachmentsListener;
   
    /**
     * Defers action updates with asyncExec so they run after the current selection event is
     * handled. The display is looked up once, on first use, and cached.
     */
    private final ISelectionChangedListener fSelectionListener= new ISelectionChangedListener() {
    	private Display fDisplay;
        public void selectionChanged(SelectionChangedEvent event) {
        	if(fDisplay == null) {
        		fDisplay= getSite().getShell().getDisplay();
        	}
        	fDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					 updateSelectionDependantActions();
				}
			});
        }
    };
    
    /**
     * Same pattern as fSelectionListener, but it refreshes the actions that depend on the text
     * content, such as find, select all and content assist.
     */
    private final ITextListener fTextListener= new ITextListener() {
    	private Display fDisplay;
		public void textChanged(TextEvent event) {
    		if(fDisplay == null) {
        		fDisplay= getSite().getShell().getDisplay();
        	}
			fDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					updateContentDependentActions();
				}
			});
		}  
    };
    
    /**
     * Keeps the viewer font in step with the font registry. Only the wiki font key is handled, and
     * only when the new value is a FontData array; other values are ignored.
     */
    private IPropertyChangeListener fFontChangeListener= new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			final String property= event.getProperty();
			if("com.ibm.team.apt.ide.ui.iterationPlanEditor.wiki.font".equals(property)) { //$NON-NLS-1$
				final Object data= event.getNewValue();
				if(data instanceof FontData[]) {
					Font font= fWikiViewer.getResources().createFont(FontDescriptor.createFrom((FontData[])data));
					fWikiViewer.getTextWidget().setFont(font);
				}
			}
		}
	};
	
	/**
	 * Wiki document bound to one resolved page. Its constructor points the shared transformer at
	 * this page, and each transform result goes through the variable resolver and then the styling
	 * step.
	 */
	private class InternalWikiDocument extends StyledWikiDocument {
		private DeferredVariableResolver fVariableResolver;
		
		public InternalWikiDocument(ResolvedWikiPage page, Transformer transformer) {
			super(page, transformer);
			// The repository is found from the wiki page, and its item manager feeds the variable
			// resolver.
			ITeamRepository repository= PlanningClientPlugin.getTeamRepository(page.getWikiPage());
			IItemManager itemManager= repository.itemManager();
			ClientReferenceDetector detector= new ClientReferenceDetector(page);
			transformer.setItemReferenceDetector(detector);
			// The resolver is also given fScriptExecutor, so the executor must already exist.
			// createBrowser runs inside createFormContent, before any page is resolved and a
			// document is built.
			fVariableResolver= new DeferredVariableResolver(DeferredVariableResolver.Mode.CollectedDispatch, itemManager, fScriptExecutor);
			transformer.setVariableResolver(fVariableResolver);
			// version 1.0 pages get their content wrapped in XHTML tokens
			if("1.0".equals(getPage().getWikiPage().getVersion())) //$NON-NLS-1$
			{
				// For content c, the document text becomes the wiki form of XHTML_START, then c,
				// then the wiki form of XHTML_END, stored through internalSet.
				StringBuilder buffer= new StringBuilder();
				buffer.append(Token.XHTML_START.wiki);
				buffer.append(getPage().getContent2());
				buffer.append(Token.XHTML_END.wiki);
				internalSet(buffer.toString());
			}
		}
		
		@Override
		protected void insertScripts(StringBuilder buffer) {
			Html.append(buffer, Bug46316.KEYS);
		}
		
		@Override
		public String transform(int position, int distance) throws BadLocationException {
			// A null result from the superclass is passed through without resolving variables or
			// applying styling.
			String result= super.transform(position, distance);
			if(result == null)
				return null;
			// The resolver runs after every non-null transform, before the styled document is
			// built from the result.
			fVariableResolver.resolve();
			return getStyledDocument(result);
		}
		
		/**
		 * Copies the editor text into the page only when the page reports itself dirty; clean
		 * pages are left untouched.
		 */
		private void writeToWikiPage() {
			if(!getPage().isDirty())
				return;
			getPage().setContent2(get());
		}
	}
	
	/**
	 * Records only whether any document change happened since the last reset, not what changed.
	 */
	private class InternalDocumentListener implements IDocumentListener {
		private boolean fChanges= false;
		
		public void reset() {
			fChanges= false;
		}
		
		public boolean hasChanges() {
			return fChanges;
		}

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			fChanges= true;
		}	
	}

	/**
	 * Gives the wiki viewer the repository and project area of the current page. Both calls go
	 * through getInput, so they expect a page to have been set.
	 */
	private class ContextProvider extends TeamContextProvider implements IProjectAreaContextProvider {
		public ContextProvider() {
			
		}
		
		@Override
		public ITeamRepository getTeamRepository() {
			ResolvedWikiPage input= getInput();
			return PlanningClientPlugin.getTeamRepository(input.getWikiPage());
		}
		
		@Override
		public IProjectAreaHandle getProjectArea() {
			return getInput().getProjectArea();
		}
	}
	
	/**
	 * Helpers that let a key combination inside the browser trigger a save. The script reports the
	 * save request through the window status text, and STATUS_LISTENER reacts to it.
	 */
	private static final class Bug46316 {
		public static final String STATUS= "jazz://wiki/save"; //$NON-NLS-1$
		public static final Html.Attribute LOAD_KEYS= new Html.Attribute("onload", "keys()"); //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * The script does nothing unless the browser's appVersion contains MSIE. Key code 17 sets
		 * isCtrl on key down and clears it on key up. Key code 83 while isCtrl is set writes
		 * STATUS to window.status and then immediately overwrites it with 'done'.
		 */
		public static final String KEYS=
				"function initPage(){" + //$NON-NLS-1$
				"if(navigator.appVersion.indexOf(\"MSIE\") < 0){" + //$NON-NLS-1$
				"return;" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"document.onkeyup = handleKeyUp;" + //$NON-NLS-1$
				"document.onkeydown= handleKeyDown;" + //$NON-NLS-1$
				"var isCtrl;" + //$NON-NLS-1$
				"function handleKeyDown(){" + //$NON-NLS-1$
				"var keyCode = event.keyCode;" + //$NON-NLS-1$
				"switch(keyCode){" + //$NON-NLS-1$
				"case 17:" + //$NON-NLS-1$
				"isCtrl= true;" + //$NON-NLS-1$
				"break;" + //$NON-NLS-1$
				"case 83:" + //$NON-NLS-1$
				"if(isCtrl){" + //$NON-NLS-1$
				"window.status= 'jazz://wiki/save';" + //$NON-NLS-1$
				"window.status= 'done';" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"break;" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"function handleKeyUp(){" + //$NON-NLS-1$
				"var keyCode = event.keyCode;" + //$NON-NLS-1$
				"switch(keyCode){" + //$NON-NLS-1$
				"case 17:" + //$NON-NLS-1$
				"isCtrl= false;" + //$NON-NLS-1$
				"break;" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"}" + //$NON-NLS-1$
				"\n"; //$NON-NLS-1$
		
		/**
		 * Saves the editor only when the status text equals STATUS and the editor is dirty; any
		 * other status text is ignored.
		 */
		public static StatusTextListener STATUS_LISTENER(final FormEditor editor) {
			return new StatusTextListener() {
				
				@Override
				public void changed(StatusTextEvent event) {
					if(STATUS.equals(event.text)) {
						if(editor.isDirty()) {
							editor.doSave(new NullProgressMonitor());
						}
					}
				}
			};
		}
	}
	
	/**
	 * Receives attachment resolutions from the shared WikiPageAttachmentStore and pushes each one
	 * that belongs to the current page into the rendered HTML through a script.
	 */
	private class WikiPageAttachmentResolveListener implements WikiPageAttachmentStore.IWikiPageAttachmentResolveListener {
		private StringBuilder fScript= new StringBuilder();
		
		public void wikiPageAttachmentResolved(IWikiPageAttachment attachment) {
			ResolvedWikiPage input= getInput();
			if(input == null)
				return;
			
			// The listener is registered on the store's single instance, so attachments of other
			// pages reach it too; the membership check drops them, as does a missing input.
			@SuppressWarnings("unchecked") ItemArrayList<IWikiPageAttachment> list= new ItemArrayList(Attachments.getAttachments(input.getAttachments()));
			if(!list.contains(attachment))
				return;
			
			// The store supplies the file URI of the resolved attachment, and the script passes it
			// to updateImage together with the attachment id.
			URI uri= WikiPageAttachmentStore.getFileUri(attachment);
			String script= script(attachment, uri);
			fScriptExecutor.post(script);
		}
		
		/**
		 * Reuses one buffer, cleared first. For id X and URI U the result is updateImage('X','U'),
		 * where U is ASCII-encoded and passed through JS.escape before it goes between the quotes.
		 */
		protected String script(IWikiPageAttachment attachment, URI uri) {
			fScript.setLength(0);
			fScript.append("updateImage("); //$NON-NLS-1$
			fScript.append('\'');
			fScript.append(attachment.getItemId().getUuidValue());
			fScript.append('\'');
			fScript.append(',');
			fScript.append('\'');
			fScript.append(JS.escape(uri.toASCIIString()));
			fScript.append('\'');
			fScript.append(");"); //$NON-NLS-1$
			return fScript.toString();
		}
	}
	
    /**
     * The edit flag only sets the starting mode; setInput later applies it by calling startEdit or
     * stopEdit.
     */
    public WikiFormPage2(FormEditor editor, String id, String title, boolean edit) {
        super(editor, id, title);
        fEditMode= edit;
        fContextProvider.setUIContext(editor.getSite());
    }
    
    @Override
    public void setPartName(String partName) {
    	super.setPartName(partName);
    }
    
    @Override
    public void createPartControl(Composite parent) {
    	// Once the standard controls exist, the plan editor's tab folder menu is removed from the
    	// children of parent.
    	super.createPartControl(parent);
    	IterationPlanEditor planEditor= (IterationPlanEditor)getEditor();
		Menu cTabFolderMenu= planEditor.getTabFolderMenu();
  	  	PlanEditorPage.removeCTabFolderMenu(cTabFolderMenu, parent.getChildren());
    }
    
    /**
     * Builds all three stacked controls and the actions, shows the loading label, and resolves the
     * wiki page in the background. setInput runs on the UI thread once the page is resolved.
     */
    protected void createFormContent(IManagedForm form) {
    	Composite body= form.getForm().getBody();
    	GridLayoutFactory.fillDefaults().applyTo(body);
    	
    	final Composite parent= new Composite(body, SWT.NONE);
    	parent.setBackground(body.getBackground());
    	GridDataFactory.fillDefaults().hint(1, 1).grab(true, true).applyTo(parent);
        fLayout= new StackLayout();
        parent.setLayout(fLayout);
       
        createLoadingLabel(parent);
        createBrowser(parent);
        createViewer(parent);
        // fActionGroup must exist before hookContextMenu and before the hooked listeners fire,
        // because both call into it.
        fActionGroup= new WikiPageActionGroup(this);
        fActionGroup.initActions();
       
        hookListeners();
        wikiDropSupport();
        hookContextMenu();
        
        // There is no input yet, so this puts the loading label on top and marks the editor busy.
        updateStackLayout();
        
        // Finds the resolved wiki page whose name is this page's id, owned by the plan record. An
        // IOException is rethrown as TeamRepositoryException.
        final TeamFuture<ResolvedWikiPage> future= new TeamFuture<ResolvedWikiPage>() {
			@Override
			protected ResolvedWikiPage resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				IterationPlanEditor planEditor= (IterationPlanEditor)getEditor();
				IterationPlanData iterationPlanData= planEditor.getIterationPlanData();
				IIterationPlanRecord owner= iterationPlanData.getPlanRecord();
				ITeamRepository repository= iterationPlanData.getTeamRepository();
				String wikiId= WikiFormPage2.this.getId();
				try {
					WikiManager manager= WikiClient.getWikiManager(repository);
					return manager.findResolvedPageUsingOwner(owner, wikiId, monitor);
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		};

	    // The adapter delivers the result on parent's display. The page may have been closed in
	    // the meantime, hence the disposal check before setInput.
	    future.addListener(UITeamFutureAdapter.create(parent.getDisplay(), new TeamFutureAdapter<ResolvedWikiPage> () {
			@Override
			public void resolvingDone(TeamFutureEvent<ResolvedWikiPage> event) {
				if(!parent.isDisposed()) {
					setInput(future.getResult());	
				}
			}
		}));
	    setFocus();
    }
    
    /**
     * The page starts with the loading label on top and its animation running.
     */
    private void  createLoadingLabel(Composite parent) {
        fLoadingLabel= new AnimatedLoadingLabel(parent, SWT.NONE);
        fLayout.topControl= fLoadingLabel;
        fLoadingLabel.setFont(JFaceResources.getHeaderFont());
        fLoadingLabel.start(0);
    }
    
    /**
     * Builds the edit-mode control: a vertical sash with the wiki text viewer above and the
     * collapsible attachments section below. The sash is stored as fWikiComposite.
     */
    protected void createViewer(Composite parent) {
        TeamSashForm sash= new TeamSashForm(parent, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
        sash.SPACING= 0;

        FormToolkit toolkit= getEditor().getToolkit();
        Composite composite= toolkit.createComposite(sash);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        
        fWikiViewer= new WikiViewer(composite, null, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL, new ContextProvider());
        try {
        	fWikiViewer.getTextEditor().init(getEditorSite(), null);
        } catch(PartInitException e) {
        	
        }
        
        final Font font= JFaceResources.getFont("com.ibm.team.apt.ide.ui.iterationPlanEditor.wiki.font"); //$NON-NLS-1$
        fWikiViewer.getTextWidget().setFont(font);
        // The height hint is three text lines; for example, a 15-pixel line height asks for 45
        // pixels before the viewer grabs extra space.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, fWikiViewer.getTextWidget().getLineHeight() * 3).grab(true, true).applyTo(fWikiViewer.getControl());
      
        // dispose removes this listener again, but only when fWikiViewer is non-null.
        JFaceResources.getFontRegistry().addListener(fFontChangeListener);
        
        fAttachmentsSection= toolkit.createSection(sash, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
        fAttachmentsSection.setText(Messages.WikiFormPage2_ATTACHMENT_SECTION_LABEL);
        fAttachmentsSection.setDescription(Messages.WikiFormPage2_ATTACHMENT_SECTION_DESCRIPTION);
        fAttachmentsSection.setTitleBarBackground(parent.getBackground());
        fAttachmentsSection.setTitleBarGradientBackground(parent.getBackground());
        fAttachmentsSection.setTitleBarBorderColor(parent.getBackground());
        
        composite= toolkit.createComposite(fAttachmentsSection);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        
        final Table table= toolkit.createTable(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        fTableViewer= new AttachmentsViewer(table);
        // The height hint fits the header plus two rows; for example, a 20-pixel header and
        // 18-pixel rows give 56 pixels.
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, table.getHeaderHeight() + table.getItemHeight() * 2).applyTo(fTableViewer.getControl());
        fAttachmentsSection.setClient(composite);
        
        // Tooltips show the data of the row under the pointer; a position outside any row yields
        // no element.
        new TooltipSupport(table, true, false) {
        	@Override
			public Object getElement(Control control, int x, int y) {
        		final TableItem item= table.getItem(new Point(x, y));
        		if(item != null)
        			return item.getData();
				return null;
			}
		};
		
		tableDropSupport();
		
		createSectionToolbar(toolkit);
		createSectionContextMenu(fAttachmentsSection, table);
		sash.setWeights(new int[] { 50, -1 });
		
        fWikiComposite= sash;
    }
    
    /**
     * File drops onto the attachments table are always treated as copies and become new
     * attachments of the current page.
     */
    private void tableDropSupport() {
    	 ViewerDropAdapter dropAdapter= new ViewerDropAdapter(fTableViewer) {
    	        @Override
    	        public void dragEnter(DropTargetEvent event) {
    	            // Forcing copy here and on every operation change keeps validateDrop's
    	            // DROP_COPY check passing whatever modifier keys are held.
    	            event.detail= DND.DROP_COPY;
    	            super.dragEnter(event);
    	        }

    	        @Override
    	        public void dragOperationChanged(DropTargetEvent event) {
    	            event.detail= DND.DROP_COPY;
    	            super.dragOperationChanged(event);
    	        }

    	        public boolean performDrop(Object data) {
    	            if (data instanceof String[]) {
    	                final List<String> list= Arrays.asList((String[])data);
    	                // The anonymous subclass adds runFromDnd, which passes the dropped file
    	                // paths straight to createAttachments for the current input instead of
    	                // going through the action's usual run.
    	                AddAttachmentAction action= new AddAttachmentAction(WikiFormPage2.this, fAttachmentsSection) {
    	                    public void runFromDnd() {
    	                        createAttachments(WikiFormPage2.this.getInput(), list);
    	                    }
    	                };
    	                action.runFromDnd();
    	                return true;
    	            }
    	            return false;
    	        }

    	        public boolean validateDrop(Object target, int operation, TransferData transferData) {
    	            if (operation != DND.DROP_COPY)
    	                return false;

    	            FileTransfer transfer= FileTransfer.getInstance();
    	            if (transfer.isSupportedType(transferData)) {
    	                Object nativeToJava= transfer.nativeToJava(transferData);
    	                // Both null and a String[] of paths are accepted, so validation does not
    	                // depend on the file list being readable during the drag.
    	                if (nativeToJava == null || nativeToJava instanceof String[])
    	                    return true;
    	            }
    	            return false;
    	        }
    	    };
    	    fTableViewer.addDropSupport(DND.DROP_COPY, new Transfer[] { FileTransfer.getInstance() }, dropAdapter);
	}
    
    /**
     * The table's context menu offers add, download and remove, while the toolbar from
     * createSectionToolbar offers only add and remove.
     */
    private void createSectionContextMenu(final Section section, final Table table) {
		MenuManager menu= new MenuManager();
		menu.add(new AddAttachmentAction(this, section));
		menu.add(new DownloadAttachmentAction(this));
		menu.add(new RemoveAttachmentAction(this, section));
		table.setMenu(menu.createContextMenu(table));
	}

	/**
	 * Builds a two-column text client in the section title bar. A filler label grabs the free
	 * width, so the toolbar sits at the right end.
	 */
	private void createSectionToolbar(final FormToolkit toolkit) {
		final Composite textClient= new Composite(fAttachmentsSection, SWT.NONE);
		textClient.setBackground(null);
		
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).margins(0, 0).applyTo(textClient);
		Label filler= new Label(textClient, SWT.NONE);
		filler.setBackground(null);
		filler.setForeground(fAttachmentsSection.getTitleBarForeground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(1, 1).applyTo(filler);
		
		final ToolBarManager manager= new ToolBarManager(SWT.FLAT);
		manager.add(new AddAttachmentAction(this, fAttachmentsSection));
		manager.add(new RemoveAttachmentAction(this, fAttachmentsSection));
		final ToolBar toolBar= manager.createControl(textClient);
		toolkit.adapt(toolBar);
		toolBar.setBackground(null);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).grab(false, false).span(1, 1).applyTo(toolBar);
		fAttachmentsSection.setTextClient(textClient);
	}

    /**
     * Creates the view-mode browser with its script executor and listeners. The attachment
     * listener is registered on the shared store here and unregistered in dispose.
     */
    protected void createBrowser(Composite parent) {
        fBrowser= new Browser(parent, SWT.NONE);
        fScriptExecutor= new ScriptExecutor(fBrowser);
        fAttachmentsListener= new WikiPageAttachmentResolveListener();
        WikiPageAttachmentStore.getInstance().addWikiPageAttachmentListener(fAttachmentsListener);
        // fLocationListener is declared further down the class, but as a field initializer it is
        // already set by the time this runs.
        fBrowser.addLocationListener(fLocationListener);
    	// Pairs with the script added through insertScripts: a save request in the page's status
    	// text saves the editor.
    	fBrowser.addStatusTextListener(Bug46316.STATUS_LISTENER(getEditor()));
        new BrowserTooltipSupport(fBrowser, true, false);
    }

    /**
     * Depends on fWikiViewer, so it must run after createViewer.
     */
    private void hookListeners() {
    	Assert.isNotNull(fWikiViewer);
    	fWikiViewer.getSelectionProvider().addSelectionChangedListener(fSelectionListener);
    	fWikiViewer.addTextListener(fTextListener);
    }
    
    private void hookContextMenu() {
    	MenuManager manager= new MenuManager();
    	// The menu is emptied before every show and refilled by fActionGroup, so its entries
    	// always match the current context.
    	manager.setRemoveAllWhenShown(true);
    	manager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fActionGroup.fillContextMenu(manager);
			}
		});
   	
    	Menu menu= manager.createContextMenu(fWikiViewer.getControl());
    	fWikiViewer.getControl().setMenu(menu);
    }
    
    /**
     * Drops onto the wiki text viewer insert wiki markup into the widget. Attachments become
     * attachment markup, work items become work item links, and other supported objects become URI
     * links.
     */
    private void wikiDropSupport() {
    	ViewerDropAdapter dropAdapter= new ViewerDropAdapter(fWikiViewer) { 
    		
    		// link or static link
    		private boolean fLink= true;
    		
    		@Override
    		public void dragEnter(DropTargetEvent event) {
    			doDragChanged(event);	
    		}

    		@Override
            public void dragOperationChanged(DropTargetEvent event) {
    			doDragChanged(event);
    		}

    		// Copy is preferred, then link, else the default operation; for example, a source
    		// offering both copy and link gets DROP_COPY.
    		private void doDragChanged(DropTargetEvent event) {
    			if((event.operations & DND.DROP_COPY) != 0) {
    				event.detail= DND.DROP_COPY;
    			} else if((event.operations & DND.DROP_LINK) != 0) {
    				event.detail= DND.DROP_LINK;
    			} else {
    				event.detail= DND.DROP_DEFAULT;
    			}
    		}
    		
    		@Override
    		public boolean validateDrop(Object target, int operation, TransferData transferType) {
    			// Reads the local selection rather than the transfer data, and accepts the drop if
    			// any element is something Hyperlinks handles or a wiki page attachment.
    			IStructuredSelection selection= (IStructuredSelection)LocalSelectionTransfer.getTransfer().getSelection();
    			if(selection != null) {
	    			for (Object element : selection.toArray()) {
	    				if(Hyperlinks.handles(element))
	    					return true;
	    				
	    				if(element instanceof ResolvedWikiPageAttachment)
	    					return true;
	    			}
    			}
    			return false;
    		}

    		@Override
    		public boolean performDrop(Object data) {
    			// Returns false for non-selection data, an empty selection or a missing or
    			// disposed text widget; nothing is inserted in those cases.
    			if(!(data instanceof IStructuredSelection))
    				return false;
    			
    			IStructuredSelection selection= (IStructuredSelection)data;
    			if(selection.isEmpty())
    				return false;
    			
    			StyledText widget= fWikiViewer.getTextWidget();
    			if(widget == null || widget.isDisposed())
    				return false;
    			
    			// Each element is inserted through widget.insert, in selection order.
    			for (Object element : selection.toArray()) {
    				if(element instanceof ResolvedWikiPageAttachment) {
    					String asWiki= Attachments.asWiki((ResolvedWikiPageAttachment)element);
    					widget.insert(asWiki);
    				} else if (element instanceof IWorkItem) {
    					IWorkItem workItem= (IWorkItem)element;
    					List<String> properties;
						// A full link also needs the summary; a static link needs only project
						// area, id and type.
						if(fLink) {
    						properties= Arrays.asList(
									IWorkItem.PROJECT_AREA_PROPERTY,
									IWorkItem.ID_PROPERTY, 
									IWorkItem.TYPE_PROPERTY,
									IWorkItem.SUMMARY_PROPERTY
							);
						} else {
								properties= Arrays.asList(
										IWorkItem.PROJECT_AREA_PROPERTY,
										IWorkItem.ID_PROPERTY, 
										IWorkItem.TYPE_PROPERTY
								);
						}
    					// Fetches only the properties not yet set on the work item, then resolves
    					// its type, trying the cache first, for building the link.
    					workItem= blockingPropertiesEnsure(workItem, properties);
    					IWorkItemType workItemType= blockingGetWorkItemType(workItem);
    					String link=fLink ? WikiLinks.link(workItem, workItemType) : WikiLinks.staticLink(workItem, workItemType);
    					widget.insert(link);
    				} else {
    					// Any other element must become a URI reference. If that fails the drop
    					// returns false, although links inserted for earlier elements stay in
    					// place.
    					URIReference reference= blockingURICreate(element);
    					if(reference == null)
    						return false;
    					URI uri= reference.getURI();
    					// For item handles, a relative item location URI replaces the reference's
    					// own URI.
    					if(element instanceof IItemHandle) {
    						Location location= Location.itemLocation((IItemHandle)element, null);
    						uri= location.toRelativeUri();
    					}
    					String link= WikiLinks.link(uri.toASCIIString(), reference.getName());
    					widget.insert(link);
    				}
    			}
    			return true;
    		}
    		
    		// Each blocking helper runs its resolver through the plan editor's blockingResolve and
    		// returns null when a TeamRepositoryException is thrown.
    		private URIReference blockingURICreate(final Object object) {
				try {
					return ((IterationPlanEditor)getEditor()).blockingResolve(new IDeferredResolver<URIReference>() {
						@Override
						public URIReference resolve(IProgressMonitor monitor) throws TeamRepositoryException {
							return Hyperlinks.create(object, monitor);
						}
					});
				} catch (TeamRepositoryException e) {
				
				}
				return null;
    		}
    		
			private IWorkItemType blockingGetWorkItemType(final IWorkItem workItem) {
				try {
					return ((IterationPlanEditor)getEditor()).blockingResolve(new IDeferredResolver<IWorkItemType>() {
						@Override
						public IWorkItemType resolve(IProgressMonitor monitor) throws TeamRepositoryException {
							IWorkItemClient client= PlanningClientPlugin.getWorkItemClient(workItem);
							String identifier= workItem.getWorkItemType();
							// The cached work item type is tried first; the server is asked only
							// when the cache has no entry.
							IWorkItemType type= client.findCachedWorkItemType(workItem.getProjectArea(), identifier);
							if(type == null) {
								type= client.findWorkItemType(workItem.getProjectArea(), identifier, monitor);
							}
							return type;
						}
					});
				} catch (TeamRepositoryException e) {
				}
				return null;
			}
			
			private <T extends IItem> T blockingUpgrade(final T item, final List properties) {
				try {
					return ((IterationPlanEditor)getEditor()).blockingResolve(new IDeferredResolver<T>() {
						@SuppressWarnings("unchecked")
						@Override
						public T resolve(IProgressMonitor monitor) throws TeamRepositoryException {
							ITeamRepository repository= PlanningClientPlugin.getTeamRepository(item);
							IItemManager itemManager= repository.itemManager();
							// Fetches a partial item carrying the listed properties, passing 0 as
							// flags.
							return (T)itemManager.fetchPartialItem(item, 0, properties, monitor);
						}
					});
				} catch (TeamRepositoryException e) {
				}
				return null;
			}
			
			// Copies the list so the caller's list is not changed, drops properties that are
			// already set, and fetches only if some are missing. For example, with ID and TYPE
			// already set only PROJECT_AREA and SUMMARY are fetched; with all of them set the item
			// is returned unchanged.
			private <T extends IItem> T blockingPropertiesEnsure(T item, List<String> properties) {
				ArrayList<String> list= new ArrayList<String>(properties);
				Iterator<String> iter= list.iterator();
				while (iter.hasNext()) {
					if(item.isPropertySet(iter.next())) {
						iter.remove();
					}
				}
				if(!list.isEmpty()) {
					item= blockingUpgrade(item, list);
				}
				return item;
			}
    	};
    	
    	// The drop target accepts only local selection transfers, which validateDrop reads back.
    	DropTarget target= new DropTarget(fWikiViewer.getControl(), DND.DROP_LINK | DND.DROP_COPY | DND.DROP_DEFAULT);
    	target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
    	target.addDropListener(dropAdapter);
    }
    
    /**
     * The top control is the loading label when there is no input, otherwise the editor composite
     * in edit mode or the browser in view mode. The editor is marked busy exactly while the
     * loading label is on top.
     */
    protected void updateStackLayout() {
    	Assert.isNotNull(fWikiViewer);
    	Assert.isNotNull(fBrowser);
    	if(getInput() == null) {
    		fLayout.topControl= fLoadingLabel;
    	}else if(fEditMode) {
        	fLayout.topControl= fWikiComposite;
        } else {
           	fLayout.topControl= fBrowser;
        }
    	((IterationPlanEditor)getEditor()).setBusy(this, fLayout.topControl == fLoadingLabel);
		
       	Composite parent= getManagedForm().getForm().getBody();
        // Only the new top control is laid out, and focus then follows the mode.
        parent.layout(new Control[] { fLayout.topControl });
        setFocus();
    }
    
    @Override
    public void setFocus() {
        // Focus is also requested from createFormContent, so the controls may not exist yet or may
        // already be disposed; both cases are skipped.
        if(fEditMode) {
        	if(fWikiViewer == null || fWikiViewer.getControl().isDisposed())
        		return;
        	fWikiViewer.getControl().setFocus();
        } else {
        	if(fBrowser == null || fBrowser.isDisposed())
        		return;
        	fBrowser.setFocus();
        }
    }
    
    @Override
    public void dispose() {
    	// Listeners are removed only from what was actually created: the viewer, the current
    	// document and the attachment listener.
    	super.dispose();
    	
    	if(fWikiViewer != null) {
    		fWikiViewer.getSelectionProvider().removeSelectionChangedListener(fSelectionListener);
    		fWikiViewer.removeTextListener(fTextListener);
    		IUndoManager undoManager= fWikiViewer.getUndoManager();
			if(undoManager != null)
				undoManager.disconnect();
			JFaceResources.getFontRegistry().removeListener(fFontChangeListener);
    	}
    	
    	if(fDocument != null) {
    		// The partitioner is disconnected before it is detached from the document, the same
    		// order update uses for the old document.
    		fDocumentPartition.disconnect();
    		fDocument.setDocumentPartitioner(null);
    		fDocument.getPage().removeListener(fWikiPageListener);
    	}
    	
    	if(fAttachmentsListener != null)
    		WikiPageAttachmentStore.getInstance().removeWikiPageAttachmentListener(fAttachmentsListener);
    }
     
    public WikiViewer getViewer() {
    	return fWikiViewer;
    }
    
    /**
     * Same result as getInput: the page of the current document, or null before the page is
     * resolved.
     */
    public ResolvedWikiPage getWikiPage() {
    	if(fDocument == null)
    		return null;
    	return fDocument.getPage();
    }
    
    /**
     * Replaces the document, registers the page with the plan data, and re-applies the current
     * mode. In view mode that renders the page into the browser.
     */
    public void setInput(ResolvedWikiPage page) {
    	update(page);
    	IterationPlanData data= ((IterationPlanEditor)getEditor()).getIterationPlanData();
    	data.addResolvedWikiPage(page);
    
    	if(getEditMode())
    		startEdit();
    	else
    		stopEdit();
    }
    
    void update(ResolvedWikiPage page) {
    	// Unhooks the old document: the shared partitioner, the page listener, the undo manager
    	// and the change listener are all detached before the new document is created.
    	if(fDocument != null) {
    		fDocumentPartition.disconnect();
    		fDocument.setDocumentPartitioner(WikiPartitionScanner.Partitions.WIKI_PARTITING, null);
			fDocument.getPage().removeListener(fWikiPageListener);
        	fWikiViewer.getUndoManager().disconnect();
        	fDocument.removeDocumentListener(fDocumentListener);	
    	}
    	
    	// The InternalWikiDocument constructor reconfigures the shared fTransformer for this page.
    	fDocument= new InternalWikiDocument(page, fTransformer);
    	fDocument.setDocumentPartitioner(WikiPartitionScanner.Partitions.WIKI_PARTITING, fDocumentPartition);
    	fDocument.getPage().addListener(fWikiPageListener);
		// The partitioner is set on the document before it is connected, and the undo manager is
		// connected only once the viewer holds the new document.
		fDocumentPartition.connect(fDocument);
		fWikiViewer.setDocument(fDocument, new AnnotationModel());
		
    	fWikiViewer.getUndoManager().connect(fWikiViewer);
    	fDocument.addDocumentListener(fDocumentListener);
    	
    	// The attachment rows and the help context both follow the new page.
    	fTableViewer.setInput(page.getAttachments());
    	
    	UI.hookHelpListener(getManagedForm().getForm(), getHelpContextId(page));
    }
  
    private static String getHelpContextId(ResolvedWikiPage page) {
    	// A page named overview gets the overview help context; every other page gets the
    	// iteration plan context.
    	if("overview".equals(page.getWikiName())) { //$NON-NLS-1$
    		return "com.ibm.team.apt.ide.ui.page_overview"; //$NON-NLS-1$
    	} else {
    		return "com.ibm.team.apt.ide.ui.page_iterationPlan"; //$NON-NLS-1$
    	}
    }
    
    public WikiDocument getInput2() {
    	return fDocument;
    }
    
    public ResolvedWikiPage getInput() {
    	if(fDocument == null)
    		return null;
    	return fDocument.getPage();
    }
    
    /**
     * Called before saving so the typed markup reaches the page; with no document there is nothing
     * to write.
     */
    public void aboutToSave() {
    	if(fDocument == null)
    		return;
    	fDocument.writeToWikiPage();
    }
      
    /**
     * The change tracker is reset after switching, so stopEdit re-renders only if the text changes
     * while editing.
     */
    public void startEdit() {
    	fEditMode= true;
    	fActionGroup.setContext(WikiActionGroup.EDIT);
    	fActionGroup.updateActions();
    	updateStackLayout();	
    	fDocumentListener.reset();
    	presentEditingHint();
    }
    
	private void presentEditingHint() {
		final IPreferenceStore preferences= PlanningUIPlugin.getDefault().getPreferenceStore();
		// The hint shows if there is no preference store, the hint was never closed, or the
		// document is empty. Once the hint has been closed, only empty pages show it.
		if(preferences == null || !preferences.getBoolean(SHOW_HINT) || getInput2().getLength() == 0) {
			final String HELP_LINK= WikiFormPage2.class.getName() + "help"; //$NON-NLS-1$
			
			String binding_short_cut= null;
			// When a content assist key binding is active, its formatted form is named in the hint
			// text.
			IBindingService bindingService= (IBindingService)getSite().getService(IBindingService.class);
			if(bindingService != null) {
				binding_short_cut= bindingService.getBestActiveBindingFormattedFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
			}
			// The provider and its listener are created once and reused on later calls.
			if(fInformationProvider == null) {
				fInformationProvider= new InformationMessageProvider(this, ((IterationPlanEditor)getEditor()).getInformationViewer());
				fInformationProvider.addInformationMessageListener(new InformationViewer.IInformationMessageListener() {
					
					@Override
					public void clicked(Object element, String text) {
						// Clicking the help link text opens the help context of the current page,
						// if there is one.
						if(HELP_LINK.equals(text)) {
							ResolvedWikiPage page= getInput();
							if(page != null) {
								String contextId= getHelpContextId(page);
								getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().displayHelp(contextId);
							}
						}
					}
					
					@Override
					public void closed(Object element) {
						// Closing the hint records SHOW_HINT as true, which limits later hints to
						// empty pages.
						if(preferences != null)
							preferences.putValue(SHOW_HINT, String.valueOf(true));
					}
				});
			}
			
			Message message;
			if(binding_short_cut != null) {
				message= new Message(NLS.bind(Messages.WikiFormPage2_HINT_EDIT_PAGES, binding_short_cut, HELP_LINK), Severity.INFO);
			} else {
				message= new Message(NLS.bind(Messages.WikiFormPage2_HINT_EDIT_PAGES_NO_SHORT_CUT, HELP_LINK), Severity.INFO);
			}
			fInformationProvider.addMessage(message);
		}
	}

	/**
	 * Switches to view mode and, when needed, renders the document to HTML in the browser under a
	 * busy indicator.
	 */
	public void stopEdit() {
    	fEditMode= false;
    	fActionGroup.setContext(WikiActionGroup.VIEW);
    	fActionGroup.updateActions();
    	
    	// Rendering is skipped when nothing changed since startEdit, unless the loading label is
    	// still on top, which means the page is being shown for the first time.
    	if(fDocumentListener.hasChanges() || fLayout.topControl == fLoadingLabel) {
    		 final Display display= fBrowser.getDisplay();
    		 BusyIndicator.showWhile(display, new Runnable() {
				@Override
				public void run() {
					// An empty document is rendered as a grey placeholder whose link points at
					// EDIT_CMD, so clicking it starts editing through fLocationListener.
					final boolean hasContent= fDocument.getLength() > 0;
					final StringBuilder xhtml= new StringBuilder(hasContent ? fDocument.transform() : NLS.bind(
							"<span style=\"color: rgb(128, 128, 128);\">&lt;{0} (<a href=\"{1}\">{2}</a>)&gt;</span>", Messages.WikiFormPage2_DEFAULT_PAGE_CONTENT, EDIT_CMD, Messages.WikiFormPage2_START_EDIT_TEXT)); //$NON-NLS-1$
					// The browser is touched only inside syncExec on its display.
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							// style the placeholder text with the wiki editor font
							if(!hasContent) {
								final Font font= JFaceResources.getFont("com.ibm.team.apt.ide.ui.iterationPlanEditor.wiki.font"); //$NON-NLS-1$
								final FontData toInsert= font.getFontData()[0];
								StringBuilder css= new StringBuilder(256);
								css.append("body { ").append(MarkupUtil.getFont(toInsert.getName(), toInsert.getHeight(), toInsert.getStyle())).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
								// The CSS goes right after an existing <head> found past position
								// 0; for example, with '<html><head>' the tag is at index 6 and
								// the style starts at 12. Otherwise a new head containing the
								// style is prepended.
								int index= xhtml.indexOf("<head>"); //$NON-NLS-1$
								if(index > 0) {
									index+="<head>".length(); //$NON-NLS-1$
									String style= "<style type=\"text/css\">"; //$NON-NLS-1$
									xhtml.insert(index, style);
									index+=style.length();
									xhtml.insert(index, css);
									index+=css.length();
									xhtml.insert(index, "</style>"); //$NON-NLS-1$
								} else {
									index= 0;
									String style= "<head><style type=\"text/css\">"; //$NON-NLS-1$
									xhtml.insert(index, style);
									index+=style.length();
									xhtml.insert(index, css);
									index+=css.length();
									xhtml.insert(index, "</style></head>"); //$NON-NLS-1$
								}
							}
							fBrowser.setText(xhtml.toString());
						}
    				});
					// Called after setText has completed, so the executor works against the newly
					// set page.
					fScriptExecutor.schedule();
				}
			});
		 	
    	}
    	// The layout switch and the clearing of hints happen whether or not the page was
    	// re-rendered.
    	updateStackLayout();
    	if(fInformationProvider != null) {
    		fInformationProvider.clear();
    	}
    }
    
    @Override
    public Object getAdapter(Class adapter) {
    	// The information provider may still be null if no hint has been shown yet; the help
    	// context provider is created on first request.
    	if(IInformationMessageProvider.class.isAssignableFrom(adapter)) {
    		return fInformationProvider;
    	}
    	if(IContextProvider.class.isAssignableFrom(adapter)) {
    		if(fHelpContextProvider == null) {
    			fHelpContextProvider= new WikiPageContextProvider();
    		}
    		return fHelpContextProvider;
    	}
    	
    	return super.getAdapter(adapter);
    }
    
    Browser getBrowser() {
    	return fBrowser;
    }
    
    public TableViewer getAttachmentsViewer() {
    	return fTableViewer;
    }
   
    public boolean getEditMode() {
		return fEditMode;
	}

	/**
	 * {@inheritDoc}
	 */
	public Action getAction(String id) {
		// Returns null before createFormContent has created the action group.
		if(fActionGroup != null)
			return fActionGroup.getAction(id);
		return null;
	}
	
	/**
	 * Runs on the UI thread, posted there by fTextListener.
	 */
	private void updateContentDependentActions() {
		fActionGroup.updateActions(
			ActionFactory.FIND.getId(),
			ITextEditorActionDefinitionIds.FIND_NEXT,
			ITextEditorActionDefinitionIds.FIND_PREVIOUS,
			ActionFactory.SELECT_ALL.getId(),
			ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS
		);
	}

	/**
	 * Runs on the UI thread, posted there by fSelectionListener.
	 */
	private void updateSelectionDependantActions() {
	    fActionGroup.updateActions(
	            ActionFactory.COPY.getId(),
	            ActionFactory.CUT.getId(),
	            "com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem" //$NON-NLS-1$
	    );
	}
	
	
	/**
	 * Help context follows the current page's name; with no page there is no context.
	 */
	private class WikiPageContextProvider implements IContextProvider {
		public int getContextChangeMask() {
			return NONE;
		}
		
		public IContext getContext(Object target) {
			ResolvedWikiPage input= getInput();
			if(input != null) {
				String contextId= getHelpContextId(input);
				return HelpSystem.getContext(contextId);
			}
			return null;
		}
		
		public String getSearchExpression(Object target) {
			return null;
		}
	}  
	
	
	 /**
	  * Handles browser navigation. JavaScript and about:blank locations proceed normally; the edit
	  * command, attachment service URLs and every other parseable URI are handled here and the
	  * navigation is cancelled.
	  */
	 private LocationListener fLocationListener= new LocationAdapter() {
	        public void changing(LocationEvent event) {
	            if(event.location.startsWith(JS_INVALID_LOC_EVENT))
	                return;

	            if(ABOUT_BLANK.equals(event.location))
	                return;
	            
	            // The edit command always cancels navigation, but editing starts only when the
	            // plan editor's edit action exists and is enabled.
	            if(EDIT_CMD.equals(event.location)) {
	            	IterationPlanEditor planEditor= (IterationPlanEditor)getEditor();
	                Action action= planEditor.getAction("com.ibm.team.apt.action.pages.editPage"); //$NON-NLS-1$
	                if(action != null && action.isEnabled()) {
	                	startEdit();
	                	planEditor.updateHeaderToolBar();
	                }
	        		event.doit= false;
	                return;
	            } 
	            
	            URI uri;
	            // Locations that do not parse as a URI are left to the browser.
	            try {
	                uri= new URI(event.location);
	            } catch (URISyntaxException ex) {
	                return;
	            }
	      
	            boolean custom= false;
	            // Attachment service URLs carry the item id at the end of the query. For a query
	            // ending in itemId=U, lastIndexOf finds itemId, and skipping its length plus one
	            // for the '=' yields U for the download action.
	            if(uri.getPath() != null && uri.getPath().contains(IWikiPageAttachmentService.class.getName())) {
	            	String query= uri.getQuery();
	            	int index= query.lastIndexOf("itemId"); //$NON-NLS-1$
	            	if(index != -1) {
	            		String uuid= query.substring(index + 1 + "itemId".length(), query.length()); //$NON-NLS-1$
	            		 new DownloadAttachmentAction(WikiFormPage2.this).runFromUUID(uuid);
	            		 custom= true;
	            		 event.doit= false;
	            	}
                }

	            // Everything else opens through Hyperlinks with this page's context instead of
	            // navigating the browser.
	            if(!custom) {
		            Hyperlinks.open(uri, fContextProvider);
		            event.doit= false;
	            }
	        }
	    };
	    
	    /**
	     * In view mode, a typed character switches the page to edit mode and is inserted into the
	     * wiki text, after an optional question to the user.
	     */
	    private KeyListener fKeyListener= new KeyListener() {
            
            private void handleKeyEvent(final KeyEvent e) {
                if(getEditMode())
                    return;
                
                int type= Character.getType(e.character);
                if(type == Character.CONTROL) // may be control key
                    return;
                
                IPreferenceStore preferenceStore= PlanningUIPlugin.getDefault().getPreferenceStore();
                if(preferenceStore.getBoolean(PREF_AUTO_EDIT_OFF)) {
                    return;
                }
                
                // The question is asked until it is answered with the toggle set, and then the
                // answer is remembered: No sets PREF_AUTO_EDIT_OFF and turns auto-edit off, Yes
                // leaves it on.
                if(!preferenceStore.getBoolean(PREF_AUTO_EDIT_TOGGLE_MSG)) {
                    MessageDialogWithToggle dialog= MessageDialogWithToggle.openYesNoQuestion(
                            getSite().getShell(), 
                            Messages.WikiFormPage2_AUTO_EDIT_TITLE, 
                            Messages.WikiFormPage2_AUTO_EDIT_MSG,
                            Messages.WikiFormPage2_AUTI_EDIT_TOGGLE_MSG, true, preferenceStore, PREF_AUTO_EDIT_TOGGLE_MSG);
                    if(dialog.getToggleState()) {
                        preferenceStore.putValue(PREF_AUTO_EDIT_OFF, String.valueOf(dialog.getReturnCode() == IDialogConstants.NO_ID));
                        preferenceStore.putValue(PREF_AUTO_EDIT_TOGGLE_MSG, String.valueOf(true));
                    }
                    // Answering No without the toggle simply ignores this key press.
                    if(dialog.getReturnCode() == IDialogConstants.NO_ID)
                        return;
                }
                final String c= String.valueOf(e.character);
                final StyledText text= fWikiViewer.getTextWidget();
                // The character is inserted at the caret, and the caret is moved past it; for
                // example, caret 10 becomes 11.
                int offset= text.getCaretOffset();
                text.insert(c);
                text.setCaretOffset(offset + 1);
                
                startEdit();
                ((IterationPlanEditor)getEditor()).updateHeaderToolBar();
                
                // A balloon below the inserted character names the character that was typed and is
                // disposed after 1000 ms.
                final ToolTip tooltip= new ToolTip(text.getShell(), SWT.BALLOON);
                Point point= text.getLocationAtOffset(offset + 1);
                point= text.getDisplay().map(text, null, point);
                // The point is mapped from widget to display coordinates and moved down one line
                // height, so the balloon sits under the line.
                point.y+= text.getLineHeight(offset + 1);
                tooltip.setLocation(point);
                tooltip.setAutoHide(true);
                tooltip.setMessage(NLS.bind(Messages.WikiFormPage2_AUTO_EDIT_INSERTED_CHAR, c));
                text.getDisplay().timerExec(1000, new Runnable() {
					@Override
					public void run() {
						tooltip.dispose();
					}
				});
                tooltip.setVisible(true);
                
            }
            
            public void keyPressed(KeyEvent e) {
                   
            }

            // Key events are handled on release; keyPressed does nothing.
            public void keyReleased(KeyEvent e) {
                handleKeyEvent(e);
            }  
            
        };
     
}
