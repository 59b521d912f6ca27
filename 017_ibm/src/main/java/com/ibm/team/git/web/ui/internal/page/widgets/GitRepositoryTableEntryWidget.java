/*
 * Builds one table row describing a registered Git repository. postCreate fills the template's row
 * node with cells for a name link, the URL, the owner, a ref count, the key (masked with asterisks
 * when it is absent or an item id) and a toolbar with edit and delete buttons. Button clicks go
 * through private handlers that pass the descriptor's key to callbacks supplied in the parameters.
 * destroy tears down the buttons and toolbar before emptying the row. If the parameters or their
 * descriptor are missing, the row stays empty.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class GitRepositoryTableEntryWidget extends _Widget implements _Templated{
    
    /**
     * Set in the prototype, so all instances share it; the template it names supplies
     * repoTableEntryNode.
     */
    @InitializeInPrototype
    private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/widgets/templates/GitRepositoryTableEntryWidget.html"); //$NON-NLS-1$
    @InitializeInPrototype
    private final Class<Messages> messages = Messages.class;
    
    public interface IDeleteGitRepositoryHandler extends IJSFunction{
        void onDeleteGitRepository(String repositoryKey);
    }
    
    public interface IEditGitRepositoryHandler extends IJSFunction{
        void onEditGitRepository(String repositoryKey);
    }
    
    public static class _GitRepositoryTableEntryWidgetParameters extends _WidgetParameters {
        
        public GitRepositoryDescriptorDTO gitRepositoryData = null;
        
        public IDeleteGitRepositoryHandler deleteGitRepositoryHandler = null; 

        public IEditGitRepositoryHandler editGitRepositoryHandler = null;
        
    }

    /**
     * Thirty-two asterisks, shown in the key cell in place of a key that is missing or is an item
     * id.
     */
    private static final String ASTERISK_32 = "********************************"; //$NON-NLS-1$
    /**
     * Set by the constructor and read later by postCreate and both click handlers.
     */
    private _GitRepositoryTableEntryWidgetParameters params = null;
    
    private HTMLElement repoTableEntryNode; //Set by the template
    private Toolbar actionsToolbar = null;
    private Button editButton = null;
    private Button deleteButton = null; 

	/**
	 * Only stores the parameters; the cells are built in postCreate, once the template has
	 * produced repoTableEntryNode.
	 */
	public GitRepositoryTableEntryWidget(_GitRepositoryTableEntryWidgetParameters params) {
		super();
			this.params = params;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        // Each value is checked for both undefined and null, as the Undefined helper is used for
        // JavaScript values; if either check fails, no cells are added.
        if(Undefined.isDefined(params) && params != null && Undefined.isDefined(params.gitRepositoryData) && params.gitRepositoryData != null){
            dojo.addClass(repoTableEntryNode,"git_repo_table_entry"); //$NON-NLS-1$
        	HTMLAnchorElement.HTMLAnchorElementAttrs aAttrs = new HTMLAnchorElement.HTMLAnchorElementAttrs();
			aAttrs.href = UIUtils.makeGitRepositoryEditorUrl(params.gitRepositoryData.key);
			HTMLAnchorElement a = (HTMLAnchorElement) dojo.create(HTMLTags.A,aAttrs);
			// The name is escaped before it is assigned to innerHTML, so any markup in it shows as
			// plain text.
			a.innerHTML = Html.escape(params.gitRepositoryData.name);
			//fill table
			//name
			HTMLElement tdName = (HTMLElement) dojo.create(HTMLTags.TD);
			tdName.appendChild(a);
			dojo.addClass(tdName, "result_cell"); //$NON-NLS-1$
			tdName.id = "name_column"; //$NON-NLS-1$
			repoTableEntryNode.appendChild(tdName);
			
			//url
			HTMLElement tdUrl = (HTMLElement) dojo.create(HTMLTags.TD);
			// A text node is used, so the URL needs no escaping.
			tdUrl.appendChild(BrowserEnvironment.window.document.createTextNode(params.gitRepositoryData.url));
			dojo.addClass(tdUrl, "result_cell"); //$NON-NLS-1$
			tdUrl.id = "url_column"; //$NON-NLS-1$
			repoTableEntryNode.appendChild(tdUrl);
			
			//owner
			if (Undefined.isDefined(params.gitRepositoryData.ownerItemId) && params.gitRepositoryData.ownerItemId != null && params.gitRepositoryData.ownerPresent) {
				HTMLElement tdOwner = (HTMLElement) dojo.create(HTMLTags.TD);
				HTMLAnchorElement ownerLink = (HTMLAnchorElement) dojo.create(HTMLTags.A);
				ownerLink.href = Utils.getProcessAreaEditorUrl2(params.gitRepositoryData.ownerItemId, params.gitRepositoryData.isOwnerPa);
				ownerLink.innerHTML = params.gitRepositoryData.ownerName != null ? Html.escape(params.gitRepositoryData.ownerName) : null;
				tdOwner.appendChild(ownerLink);
				dojo.addClass(tdOwner, "result_cell"); //$NON-NLS-1$
				tdOwner.id = "owner_column"; //$NON-NLS-1$
				repoTableEntryNode.appendChild(tdOwner);
			} else {
				HTMLElement tdOwner = (HTMLElement) dojo.create(HTMLTags.TD);
				tdOwner.appendChild(BrowserEnvironment.window.document.createTextNode("None")); //$NON-NLS-1$
				dojo.addClass(tdOwner, "result_cell"); //$NON-NLS-1$
				tdOwner.id = "owner_column"; //$NON-NLS-1$
				repoTableEntryNode.appendChild(tdOwner);				
			}

			//Refs
			HTMLElement tdRefs = (HTMLElement) dojo.create(HTMLTags.TD);
			int nrRefs = 0;
			// The count stays 0 unless the descriptor list and its length are both defined: three
			// descriptors show "3", and a missing list shows "0".
			if(Undefined.isDefined(params.gitRepositoryData.refDescriptors) && params.gitRepositoryData.refDescriptors != null && Undefined.isDefined(params.gitRepositoryData.refDescriptors.length))
				nrRefs = params.gitRepositoryData.refDescriptors.length;
			
			HTMLElement refsText = (HTMLElement) dojo.create(HTMLTags.SPAN);
			refsText.appendChild(BrowserEnvironment.window.document.createTextNode(nrRefs+""));  //$NON-NLS-1$
			
			tdRefs.appendChild(refsText);		
			tdRefs.id = "refs_column"; //$NON-NLS-1$
			dojo.addClass(tdRefs, "result_cell"); //$NON-NLS-1$
			repoTableEntryNode.appendChild(tdRefs);
			
			
			//key
			Text keyTextNode = null;
			// The real key is shown only when it is defined, non-null and not an item id according
			// to UIUtils.isKeyItemId; in every other case the asterisk mask is shown.
			if(Undefined.isDefined(params.gitRepositoryData.key) && params.gitRepositoryData.key != null && !UIUtils.isKeyItemId(params.gitRepositoryData.key)){
				keyTextNode = BrowserEnvironment.window.document.createTextNode(params.gitRepositoryData.key);
			}else{
				keyTextNode = BrowserEnvironment.window.document.createTextNode(ASTERISK_32);
			}
			
			HTMLElement tdKey = (HTMLElement) dojo.create(HTMLTags.TD);
			tdKey.appendChild(keyTextNode);
			dojo.addClass(tdKey, "result_cell"); //$NON-NLS-1$
			tdKey.id = "key_column"; //$NON-NLS-1$
			repoTableEntryNode.appendChild(tdKey);
			//actions

			HTMLElement tdActions = (HTMLElement) dojo.create(HTMLTags.TD);
			actionsToolbar = new Toolbar();
			
			Button.ButtonParameters editButtonParms = new Button.ButtonParameters();
			editButtonParms.imgClass = Sprites.cssClassName(GitImagePool.EDIT);
			// The private method is looked up by name and bound to this widget, so renaming
			// _onEditGitRepository means changing this string as well.
			editButtonParms.onClick = (IEventHandler<MouseEvent>) Functions.getFunction(this, "_onEditGitRepository"); //$NON-NLS-1$
			editButtonParms.title = "Edit the Git Repository details"; //$NON-NLS-1$
			editButton = new Button(editButtonParms);
			actionsToolbar.addChild(editButton);
		

			Button.ButtonParameters deleteButtonParms = new Button.ButtonParameters();
			deleteButtonParms.imgClass = Sprites.cssClassName(GitImagePool.DELETE);
			// Bound by name in the same way, so this string must match _onDeleteGitRepository.
			deleteButtonParms.onClick = (IEventHandler<MouseEvent>) Functions.getFunction(this, "_onDeleteGitRepository"); //$NON-NLS-1$
			deleteButtonParms.title = "Unregisters the Git Repository"; //$NON-NLS-1$
			deleteButton = new Button(deleteButtonParms);
			actionsToolbar.addChild(deleteButton);
			
			tdActions.appendChild(actionsToolbar.domNode);
			dojo.addClass(tdActions, "result_cell"); //$NON-NLS-1$
			tdActions.id = "actions_column"; //$NON-NLS-1$
			repoTableEntryNode.appendChild(tdActions);
        }
    }
    
    /**
     * Passes this row's repository key to the delete callback, and does nothing if no callback was
     * supplied. The button only exists when postCreate found a descriptor, so gitRepositoryData is
     * set here.
     */
    private void _onDeleteGitRepository(MouseEvent event){
    	if(Undefined.isDefined(params.deleteGitRepositoryHandler) && params.deleteGitRepositoryHandler != null){
    		String oid = params.gitRepositoryData.key;
    		params.deleteGitRepositoryHandler.onDeleteGitRepository(oid);
    	}
    }
    
    /**
     * Same as the delete path, but passes the key to the edit callback.
     */
    private void _onEditGitRepository(MouseEvent event){
        if(Undefined.isDefined(params.editGitRepositoryHandler) && params.editGitRepositoryHandler != null){
            String oid = params.gitRepositoryData.key;
            params.editGitRepositoryHandler.onEditGitRepository(oid);
        }        
    }
    
	@Override
	public void destroy(boolean preserveDom) {
		if(Undefined.isDefined(deleteButton) && deleteButton != null){
			deleteButton.destroy(preserveDom);
			deleteButton = null;
		}
		if(Undefined.isDefined(editButton) && editButton != null){
			editButton.destroy(preserveDom);
			editButton = null;
		}
		if(Undefined.isDefined(actionsToolbar) && actionsToolbar != null){
			actionsToolbar.destroy(preserveDom);
			actionsToolbar = null;
		}
		dojo.empty(repoTableEntryNode);
		super.destroy(preserveDom);
	}
}
