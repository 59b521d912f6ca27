/*
 * A test dialog for creating back links from several remote resources to one local resource, and
 * for removing them again. postCreate calls load, which fills the template's attach points with
 * picker buttons and the Create, Revert and Close buttons. Picks are stored both as PickerResult
 * data and as rendered DOM nodes. createBackLinks and deleteBackLinks turn the remote picks into
 * "add" or "del" operations and post them through CALMFoundationClient. A successful delete clears
 * every selection. Create is enabled only when a local resource and at least one remote resource
 * are picked, and Revert only after a successful create.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.Dialog.DialogParameters;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.IPickerResultCallback;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.PickerResult;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient.PostBackLinksParams;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;

public class BackLinkCreationTestDialog extends _Widget implements _Templated {
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.calm.foundation.web", "calmdialogs/testapp/templates/BackLinkCreationTestDialog.html");
	
    /**
     * Configuration passed to the constructor, with one entry for each private field of the same
     * name; resourcePicker opens the pickers and logger receives service errors.
     */
    public static class BackLinkCreationTestDialogParams extends _Widget._WidgetParameters {
        public String localServiceProviderName;
        public String localResourceType;
        public PickerDescriptionDTO localPickerDescription;
        public String remoteServiceProviderName;
        public String remoteResourceType;
        public String calmLinkType;
        public String serviceDocument;
		public RemoteItemPickerOpener resourcePicker;
        public ITestLog logger;
    }
    
    private String localServiceProviderName;
    private String localResourceType;
    private PickerDescriptionDTO localPickerDescription;
    private String remoteServiceProviderName;
    private String remoteResourceType;
    private String calmLinkType;
    private String serviceDocument;
    private RemoteItemPickerOpener resourcePicker;
    private ITestLog logger;
    
    // divs created by the template
    private HTMLElement localServiceProviderButton;
    private HTMLElement remoteServiceProviderButton;
    private HTMLElement localResourcesContainer;
    private HTMLElement remoteResourcesContainer;
    private HTMLElement buttonsDiv;

    /**
     * The rendered node for the current local pick, kept so a later pick can remove it from
     * localResourcesContainer before adding its own.
     */
    private Element fLocalSelectedElement;
    /**
     * Parallel to fRemoteSelectedResources: entries are pushed in pairs, so index i of both arrays
     * describes the same pick, and clear uses this array to remove the nodes.
     */
    private Element[] fRemoteSelectedElements;
    private HTMLButtonElement fCreateBackLinksButton;
    private HTMLButtonElement fRevertButton;
    private HTMLButtonElement fCloseButton;

    /**
     * One entry of the JSON array sent as serializedBackLinks, built by convert for each remote
     * pick.
     */
    static class ResourceLinkOp
    {
        // operation to be performed on the link from the local resource to another resource:
        // "add" : addition of links, "del" : deletion
        String operation;
        String comment;
        // specify the resource.
        String resourceUrl;
        String linkTypeId;
    }
    /**
     * Null until a local resource is picked and again after clear; create and delete read its
     * label and url without a null check, so both need a pick first.
     */
    private RemoteItemPicker.PickerResult fLocalResource;
    private RemoteItemPicker.PickerResult[] fRemoteSelectedResources = (RemoteItemPicker.PickerResult[]) JSArrays.create();
    private Dialog fDialog;

    /**
     * Only the remote element list is initialised here; the configuration fields are not assigned
     * in this constructor.
     */
    public BackLinkCreationTestDialog(BackLinkCreationTestDialogParams params)
    {
        fRemoteSelectedElements = (Element[]) JSArrays.create();
    }

    @Override
    public void postCreate() {
        super.postCreate();
        // Runs after super.postCreate, when the template's attach-point nodes exist, because load
        // appends into them.
        load();
    }
    
	/**
	 * Must be called before Close is clicked, because the Close handler calls close on fDialog,
	 * which is set only here.
	 */
	public void open() {
		DialogParameters args = new DialogParameters();
        args.primaryTitle = "Back links creation dialog";
 		args.contentNode = domNode;
        fDialog = new Dialog(args);
	}

	private void load()
    {
		Document doc = dojo.doc;
		
		Text text = doc.createTextNode("Pick "+localResourceType+" from project \""+localServiceProviderName+"\" to which back links has to be created...");
		HTMLElement localSelectLabel = (HTMLElement) doc.createElement("h4");
		localSelectLabel.appendChild(text);
		localServiceProviderButton.appendChild(text);
        final HTMLButtonElement localSelectPicker = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
		localSelectPicker.appendChild(doc.createTextNode("Select"));
		dojo.connect(localSelectPicker, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            
            @Override
            public void handle(MouseEvent event) {
                // Opens the picker from localPickerDescription; only the first result is used, so
                // a single local resource is kept.
                resourcePicker.openPicker(localPickerDescription, new IPickerResultCallback() {
                    
                    @Override
                    public void onResult(PickerResult[] result) {
                        Element selectedResource = _onResourceSelected(result[0]);
                        if (selectedResource != null) { // remove the older selected resource,
                                                        // add the newly selected one to the
                                                        // container.
                            if (fLocalSelectedElement != null) {
                                localResourcesContainer.removeChild(fLocalSelectedElement);
                            }
                            localResourcesContainer.appendChild(selectedResource);
                            fLocalSelectedElement = selectedResource;
                            fLocalResource = result[0];
                            // Covers the case where the remote picks came first: for example, two
                            // remote picks followed by a local pick give a length of 2 and enable
                            // Create.
                            if (fRemoteSelectedResources.length > 0) {
                                fCreateBackLinksButton.removeAttribute("disabled");
                            }
                        }
                    }
                });
            }
        });
		localServiceProviderButton.appendChild(localSelectPicker);

		text = doc.createTextNode("Pick "+remoteResourceType+"s from project \"" + this.remoteServiceProviderName+"\" from which back links has to be created...");
		HTMLElement remoteSelectLabel = (HTMLElement) doc.createElement("h4");
		remoteSelectLabel.appendChild(text);
		remoteServiceProviderButton.appendChild(text);
        final HTMLButtonElement remoteSelectPicker = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
		remoteSelectPicker.appendChild(doc.createTextNode("Select"));
		dojo.connect(remoteSelectPicker, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The remote picker is found from the link type and service document. Each call
                // adds to the current remote picks rather than replacing them.
                resourcePicker.findAndOpenPicker(calmLinkType, serviceDocument, PickerType.SELECTION, new IPickerResultCallback() {
                    
                    @Override
                    public void onResult(PickerResult[] result) {
                        for(final PickerResult pickedResource : result){
                            Element selectedResource = _onResourceSelected(pickedResource);
                            if(selectedResource!=null){
                                remoteResourcesContainer.appendChild(selectedResource);
                                // add this to currently selected remote resources list
                                JSArrays.push(fRemoteSelectedResources, pickedResource);
                                JSArrays.push(fRemoteSelectedElements, selectedResource);
                                
                                // Covers the case where the local pick came first; if no local
                                // resource is picked yet, Create stays disabled until the local
                                // handler runs.
                                if(fLocalResource != null ){ //local resource  exists.
                                    fCreateBackLinksButton.removeAttribute("disabled");
                                }
                            }
                        }
                    }
                });
            }
        });
		remoteServiceProviderButton.appendChild(remoteSelectPicker);

		fCreateBackLinksButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
		fCreateBackLinksButton.appendChild(doc.createTextNode("Create"));
		// Starts disabled, and the pick handlers enable it once both sides have a selection.
		fCreateBackLinksButton.setAttribute("disabled", "true");
		dojo.connect(fCreateBackLinksButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                createBackLinks();
            }
        });
		
		buttonsDiv.appendChild(fCreateBackLinksButton);

		fRevertButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
		fRevertButton.appendChild(doc.createTextNode("Revert"));
		// Enabled only by a successful createBackLinks, so a revert has a prior create to undo.
		fRevertButton.setAttribute("disabled", "true");
		dojo.connect(fRevertButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                deleteBackLinks();
            }
        });

		buttonsDiv.appendChild(fRevertButton);

        fCloseButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
        fCloseButton.appendChild(doc.createTextNode("Close"));
        dojo.connect(fCloseButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                fDialog.close(event);
            }

        });
        
        buttonsDiv.appendChild(fCloseButton);
    }
    
    /**
     * Maps each pick to one operation with the dialog's link type, the pick's url and its label as
     * the comment. For example, two picks with "add" give two ops that differ only in resourceUrl
     * and comment; an empty input gives an empty array.
     */
    private ResourceLinkOp[] convert(RemoteItemPicker.PickerResult[] pickedResources, String operation){
        ResourceLinkOp[] resourceLinks = (ResourceLinkOp[]) JSArrays.create();
        for(PickerResult pickedResource : pickedResources){
            ResourceLinkOp resLinkOp = new ResourceLinkOp();
            resLinkOp.linkTypeId = this.calmLinkType;
            resLinkOp.resourceUrl = pickedResource.url;
            resLinkOp.comment = pickedResource.label;
            resLinkOp.operation = operation;
            JSArrays.push(resourceLinks, resLinkOp);
        }
        return resourceLinks;
    }

    public  void createBackLinks()
    // binding to create button.
    {
        PostBackLinksParams params = new PostBackLinksParams();
        
        params.resourceName = fLocalResource.label; //local resource
        params.resourceUrl = fLocalResource.url;
        
        // The false argument to dojo.toJson turns off pretty printing, so the list is sent as
        // compact JSON.
        params.serializedBackLinks = dojo.toJson(this.convert(fRemoteSelectedResources, "add"), false); 
        
        // ServiceResponseHandler looks up the callbacks in this map by the key names passed to its
        // constructor, so the keys and those strings must match.
        JSMap<IServiceResponseCallback<?>> context = new JSMap<IServiceResponseCallback<?>>();
        context.put("onSuccess", new IServiceResponseCallback<String>() {
            public void invoke(String result) {
                // On success Revert becomes usable and Create is disabled, so the same set cannot
                // be posted twice from the same state.
                fRevertButton.removeAttribute("disabled");
                fCreateBackLinksButton.setAttribute("disabled", "true");
            }
        });

        context.put("onFailure", new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData error) {
                logger.handleError(error);
            }
        });
        ServiceResponseHandler<String> sh = new ServiceResponseHandler<String>(context, "onSuccess", "onFailure");
       
        CALMFoundationClient.postBackLinks(sh, params);
    }

    /**
     * Sends "del" operations for whatever is in the selection lists at the time of the click.
     * Remote picks made after a successful create are therefore included too.
     */
    public void deleteBackLinks()
    {
        PostBackLinksParams params = new PostBackLinksParams();
        params.resourceName = fLocalResource.label; //local resource
        params.resourceUrl = fLocalResource.url;
        
        params.serializedBackLinks = dojo.toJson(this.convert(fRemoteSelectedResources, "del"), false); 
        
        JSMap<IServiceResponseCallback<?>> context = new JSMap<IServiceResponseCallback<?>>();
        context.put("onSuccess", new IServiceResponseCallback<String>() {
            public void invoke(String result) {
                // After a successful delete Revert is disabled and every selection is cleared.
                // Create stays disabled until new local and remote picks are made.
                fRevertButton.setAttribute("disabled", "true");
                clear();
            }
        });

        context.put("onFailure", new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData error) {
                logger.handleError(error);
            }
        });
        ServiceResponseHandler<String> sh = new ServiceResponseHandler<String>(context, "onSuccess", "onFailure");
       
        CALMFoundationClient.postBackLinks(sh, params);
    }
    
    /**
     * Builds a div, then a span, then an anchor showing the pick's label. The anchor opens the url
     * in a new window and is also wrapped by a ResourceLink for the same uri and label. A new
     * element is returned on every call.
     */
    private Element _onResourceSelected(PickerResult result)
    {
        Document document = BrowserEnvironment.window.document;
        Element divElement = (Element) document.createElement("div");
        
        Element spanElement = document.createElement("span");
        divElement.appendChild(spanElement);
        
        
        HTMLAnchorElement anchor = (HTMLAnchorElement) document.createElement(HTMLTags.A);
        anchor.appendChild(document.createTextNode(result.label));
        anchor.href = result.url;
        anchor.target = "_blank";
        
        ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
        args.uri = result.url;
        args.label = result.label;
        new ResourceLink(args, anchor);
        
        spanElement.appendChild(anchor);
     
        return divElement;
    }
    
    /**
     * Resets the data and the DOM together. It expects fLocalSelectedElement to be non-null, which
     * holds when a delete can run, because Create needed a local pick.
     */
    private void clear(){
        fLocalResource = null;
        fRemoteSelectedResources = (RemoteItemPicker.PickerResult[]) JSArrays.create();

	  	this.localResourcesContainer.removeChild(fLocalSelectedElement);
	    fLocalSelectedElement = null;
	  	
	  	// Removes the remote nodes one by one before the list is replaced, so the container is
	  	// left empty.
	  	for(Element element : fRemoteSelectedElements){
	  		this.remoteResourcesContainer.removeChild(element);
	  	}
	  	fRemoteSelectedElements = (Element[]) JSArrays.create();
    }

    /**
     * The Dialog created by open is destroyed first and the field is nulled, so a second destroy
     * skips it.
     */
    public void destroy(boolean preserveDom) {
    	if (fDialog != null) {
	    	fDialog.destroy(preserveDom);
	    	fDialog = null;
    	}
        super.destroy(preserveDom);
    }
}
