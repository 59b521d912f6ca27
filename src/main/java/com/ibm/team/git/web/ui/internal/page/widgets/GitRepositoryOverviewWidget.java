/*
 * Shows and edits a Git repository's URL, description, secret key and owning process area, plus a
 * read-only key row, and reports user edits through optional callbacks in the parameters.
 * postCreate hides the key row, applies the initial values, attaches hover help to three nodes,
 * then connects key-up and click handlers whose handles destroy later disconnects. The secret key
 * checkbox enables or disables the key input and reports its state. Selecting an owner opens a
 * dialog offering project and team areas. The owner link carries a delete button, which asks for
 * confirmation and then notifies the optional delete handler and the controller.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.git.web.model.internal.ProcessModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.ProcessAreaSelectionDialog;
import com.ibm.team.git.web.ui.internal.TextHoverHelp;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.git.web.ui.internal.page.view.GitRepositoryEditorController;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * GitRepositoryOverviewWidget.
 */
public class GitRepositoryOverviewWidget extends _Widget implements _Templated {
	/** templatePath. */
	@InitializeInPrototype @SuppressWarnings("serial")
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/widgets/templates/GitRepositoryOverviewWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$
	/** messages bundle reference. */
	@InitializeInPrototype @SuppressWarnings("serial")
	private final Class<Messages> messages = Messages.class;

	/** urlInputNode. */
	private HTMLInputElement urlInputNode;

	/**
	 * Text input for the secret key; it is disabled whenever secretKeyCBNode is unchecked.
	 */
	private HTMLInputElement secretKeyNode;

	/**
	 * Checkbox that turns use of the secret key on or off.
	 */
	private HTMLInputElement secretKeyCBNode;
	/** ownerLinkContainerNode. */
	private HTMLElement ownerLinkContainerNode;
	/** ownerSelectionButtonNode. */
	private HTMLElement ownerSelectionButtonNode;

	/**
	 * Node that receives hover help for the URL field.
	 */
	private HTMLElement help_url;

	/**
	 * Node that receives hover help for the owner field.
	 */
	private HTMLElement help_owner;

	/**
	 * Node that receives hover help for the secret key field.
	 */
	private HTMLElement help_secretKey;

	/** keyRowNode. */
	private HTMLElement keyRowNode;

	/** keyContainerNode. */
	private HTMLElement keyContainerNode;

	/** descriptionTextAreaNode. */
	private HTMLInputElement descriptionTextAreaNode;

	/** Array to keep connection handles hEvents. */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();

	/**
	 * Callback given the full current text of a field after each key release, or an owner item id
	 * after selection; GitRefOverviewWidget reuses it.
	 */
	public interface ITextChangeHandler extends IJSFunction {
		public void onTextChanged(String newText);
	}

	/**
	 * Callback given the checkbox's checked state after a click.
	 */
	public interface ICheckBoxChangeHandler extends IJSFunction {
		public void onClick(boolean checked);
	}

	static public class _GitRepositoryOverviewWidgetParameters extends _WidgetParameters {
		public  ITextChangeHandler urlChangeHandler = null;

		public ITextChangeHandler descriptionChangeHandler = null;
		public  ITextChangeHandler ownerChangeHandler = null;

		public  ITextChangeHandler secretKeyChangeHandler = null;

		public  ICheckBoxChangeHandler useSecretKeyClickHandler = null;

		/**
		 * Invoked with the click event after the user confirms owner removal, before the
		 * controller is notified.
		 */
		public IJSFunction ownerDeleteHandler = null;



		public  String initialUrlValue = "";//$NON-NLS-1$

		public  String initialDescriptionValue = "";//$NON-NLS-1$

		public  String initialKeyValue = "";//$NON-NLS-1$

		public String initialOwnerItemId = "";//$NON-NLS-1$

		public  String initialSecretKey = "";//$NON-NLS-1$

		/**
		 * When false, the owner container is emptied and initialOwnerItemId is ignored.
		 */
		public boolean initialOwnerPresent = true;

		/**
		 * Receives _onOwnerDeleteClicked by name after every confirmed owner removal, whether or
		 * not ownerDeleteHandler is set.
		 */
		public GitRepositoryEditorController controller = null;
	}

	private _GitRepositoryOverviewWidgetParameters params = null;

    /**
     * Instantiates a new git repository overview widget.
     *
     * @param params the params
     */
    public GitRepositoryOverviewWidget(_GitRepositoryOverviewWidgetParameters params) {
    	super (params);
    	this.params = params;
    }

    @Override
    public void postCreate() {
    	super.postCreate();

    	// The key row starts hidden; setKeyValue shows it only for a displayable key.
    	dojo.addClass(this.keyRowNode, "no_display"); //$NON-NLS-1$

    	// Must run after super.postCreate because it reads attach points that only exist once the
    	// template is built.
    	setOwnerPresent(this.params.initialOwnerPresent, this.params.initialOwnerItemId);

    	setUrlValue(this.params.initialUrlValue);
    	setDescriptionValue(this.params.initialDescriptionValue);
    	setKeyValue(this.params.initialKeyValue);
    	// Both calls take the same initial secret: for a non-empty one the key is filled in, the
    	// box checked and the input enabled; for an empty one the box is unchecked and the input
    	// disabled.
    	setSecretKey(this.params.initialSecretKey);
    	setSecretKeyCB(this.params.initialSecretKey);

    	// One parameter object is refilled for each of the three help nodes, and a new
    	// TextHoverHelp is built after each refill.
    	TextHoverHelp.TextHoverHelpParameters thParams = new TextHoverHelp.TextHoverHelpParameters();
		thParams.helpContentString = "Enter the URL of the Git Repository. Example: https://host:9090/git/repos/repo1.git";
		thParams.contentNode = this.help_url;
		new TextHoverHelp(thParams);

		thParams.helpContentString = "Select the project area or team area that controls which users can commit or push changes to the Git repository and that enforces process based on user roles and work item attribute values.";
		thParams.contentNode = this.help_owner;
		new TextHoverHelp(thParams);

		thParams.helpContentString = "Enter a secret key that will digitally sign the Git request for authorization. This key is used in the GitHub integration with Rational Team Concert.";
		thParams.contentNode = this.help_secretKey;
		new TextHoverHelp(thParams);

    	// Handlers are bound by method name string, so renaming a private handler must keep these
    	// strings in step.
    	this.hEvents.push(dojo.connect(this.urlInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this, "_onUrlChanged")));  //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.descriptionTextAreaNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this, "_onDescriptionChanged"))); //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.secretKeyNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this, "_onSecretKeyChanged"))); //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.secretKeyCBNode, MouseEventType.CLICK, (IEventHandler) Functions.getFunction(this, "_onSecretKeyCBClicked"))); //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.ownerSelectionButtonNode, MouseEventType.CLICK, (IEventHandler) Functions.getFunction(this, "_onOwnerBrowseClicked")));//$NON-NLS-1$
    }

	/**
	 * Unlike GitRefOverviewWidget, a missing or empty id clears the owner container right away
	 * rather than leaving the old link.
	 */
	public void setOwnerItemIdValue(final String ownerItemId) {
		if (Undefined.isDefined(ownerItemId) && ownerItemId != null && ownerItemId.length() > 0) {
			Promise<ProcessClient.ProcessAreaDTO> hierarchy = ProcessModel.getCurrentProjectAreaHierarchy();

			hierarchy.then(new Promise.IDeferredHandler<ProcessClient.ProcessAreaDTO>() {
				@Override
				public ProcessClient.ProcessAreaDTO handle(ProcessClient.ProcessAreaDTO processAreaRoot) {
					//populate the Owner
					ProcessClient.ProcessAreaDTO paDto = Utils.getProcessAreaInfoFromItemId(processAreaRoot, ownerItemId);
					_populateOwnerLink(paDto);
					return processAreaRoot;
				}
			});

		} else {
			dojo.empty(this.ownerLinkContainerNode);
		}
	}

	public void setUrlValue(String url) {
		if (!Undefined.isDefined(url) || url == null) {
			url = "";//$NON-NLS-1$
		}
		if (url == this.urlInputNode.value) {
			return;
		}

		this.urlInputNode.value = url;
	}

	public void setSecretKey(String key) {
		if (!Undefined.isDefined(key) || key == null) {
			key = "";//$NON-NLS-1$
		}
		if (key == this.secretKeyNode.value) {
			return;
		}

		this.secretKeyNode.value = key;
	}

	/**
	 * An absent owner is mapped to a null id so that setOwnerItemIdValue takes its clearing
	 * branch.
	 */
	public void setOwnerPresent(boolean ownerPresent, String ownerItemId) {
		if (ownerPresent) {
			setOwnerItemIdValue(ownerItemId);
		} else {
			setOwnerItemIdValue(null);
		}
	}

	/**
	 * Returns false only when the box is checked and the key is empty or null; with the box
	 * unchecked it returns true even if the key is empty, e.g. unchecked plus an empty key gives
	 * true, checked plus an empty key gives false.
	 */
	public boolean isSecretAuthValuePresent() {
		if (this.secretKeyCBNode.checked) {
			if (this.secretKeyNode.value=="" || this.secretKeyNode.value==null) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * Enabling follows the checked state, so the key input can only be typed into while the box is
	 * ticked.
	 */
	public void setSecretKeyCB(String key) {
		if (Undefined.isDefined(key) && key != null && key!="") { //$NON-NLS-1$
    		this.secretKeyCBNode.checked = true;
    		this.secretKeyNode.disabled = false;
    	} else {
    		this.secretKeyCBNode.checked = false;
    		this.secretKeyNode.disabled = true;
    	}
	}

	public void setDescriptionValue(String description) {
		if (!Undefined.isDefined(description) || description == null) {
			description = "";//$NON-NLS-1$
		}
		if (description == this.descriptionTextAreaNode.value) {
			return;
		}

		this.descriptionTextAreaNode.value = description;
	}

	/**
	 * A key is shown only when it is defined, non-null and not recognised by UIUtils.isKeyItemId;
	 * removeClass with no class name strips every class from the row, so the hide branch re-adds
	 * no_display afterwards. The key goes in as a text node, so no markup in it is interpreted.
	 */
	public void setKeyValue(String key) {
		if (Undefined.isDefined(key) && key != null && !UIUtils.isKeyItemId(key)) {
			dojo.empty(this.keyContainerNode);
			this.keyContainerNode.appendChild(BrowserEnvironment.window.document.createTextNode(key));
			dojo.removeClass(this.keyRowNode);
		} else {
			dojo.empty(this.keyContainerNode);
			dojo.removeClass(this.keyRowNode);
			dojo.addClass(this.keyRowNode, "no_display"); //$NON-NLS-1$
		}
	}

	private void _onUrlChanged(@SuppressWarnings("unused") KeyboardEvent event) {
		if ((Undefined.isDefined(this.params.urlChangeHandler) && this.params.urlChangeHandler != null)) {
			this.params.urlChangeHandler.onTextChanged(this.urlInputNode.value);
		}
	}

	private void _onDescriptionChanged(@SuppressWarnings("unused") KeyboardEvent event) {
		if ((Undefined.isDefined(this.params.descriptionChangeHandler) && this.params.descriptionChangeHandler != null)) {
			this.params.descriptionChangeHandler.onTextChanged(this.descriptionTextAreaNode.value);
		}
	}

	private void _onSecretKeyChanged(@SuppressWarnings("unused") KeyboardEvent event) {
		if ((Undefined.isDefined(this.params.secretKeyChangeHandler) && this.params.secretKeyChangeHandler != null)) {
			this.params.secretKeyChangeHandler.onTextChanged(this.secretKeyNode.value);
		}
	}

	/**
	 * The browser has already toggled the box when the click fires, so the input's disabled state
	 * is synced to the new value before the handler is told.
	 */
	private void _onSecretKeyCBClicked(MouseEvent event) {
		this.secretKeyNode.disabled = !(this.secretKeyCBNode.checked);
		if ((Undefined.isDefined(this.params.useSecretKeyClickHandler) && this.params.useSecretKeyClickHandler != null)) {
			this.params.useSecretKeyClickHandler.onClick(this.secretKeyCBNode.checked);
		}
	}

	/**
	 * Unlike the ref widget, this dialog offers both project and team areas within the current
	 * project area.
	 */
	private void _onOwnerBrowseClicked(@SuppressWarnings("unused") MouseEvent event) {
		ProcessClient.ProcessAreaDTO paDto = Utils.getCurrentProjectArea();
		ProcessAreaSelectionDialog.ProcessAreaSelectionDialogParams params = new ProcessAreaSelectionDialog.ProcessAreaSelectionDialogParams();
		params.filterProjectArea = paDto.itemId;
		params.projects = true;
		params.teams = true;
		params.onOk = (ProcessAreaSelectionDialog.IOkCallback) Functions.getFunction(this, "_onOwnerSelected");
		new ProcessAreaSelectionDialog(params);
	}

	/**
	 * Cancelling the confirm returns before anything is notified; the link itself is not cleared
	 * here, so removing it is up to the handler or the controller.
	 */
	private void _onOwnerDeleted(MouseEvent event) {
		boolean bContinue = BrowserEnvironment.window.confirm("This action also removes any mapped git references. Do you want to continue?");//$NON-NLS-1$
		if (!bContinue) {
			return;
		}

		if (Undefined.isDefined(this.params.ownerDeleteHandler) && this.params.ownerDeleteHandler != null) {
			Functions.call(this.params.ownerDeleteHandler, new Object[]{event});
		}

		Functions.callDirect(this.params.controller,"_onOwnerDeleteClicked",new Object[]{event}); //$NON-NLS-1$
	}

	/**
	 * As in the ref widget, the link is redrawn and the id reported only when an owner handler is
	 * set; otherwise the selection is dropped.
	 */
	private void _onOwnerSelected(ProcessClient.ProcessAreaDTO paDto) {
		if (Undefined.isDefined(paDto) && paDto != null) {
			if ((Undefined.isDefined(this.params.ownerChangeHandler) && this.params.ownerChangeHandler != null)) {
				_populateOwnerLink(paDto);

				this.params.ownerChangeHandler.onTextChanged(paDto.itemId);
			}
		}
	}

	/**
	 * Empties the container so it holds one anchor and one delete button; the name is escaped
	 * before going into innerHTML, and the button's click runs _onOwnerDeleted.
	 */
	private void _populateOwnerLink(ProcessClient.ProcessAreaDTO paDto) {
		if (Undefined.isDefined(paDto) && paDto != null) {
			dojo.empty(this.ownerLinkContainerNode);
			HTMLAnchorElement.HTMLAnchorElementAttrs aAttrs = new HTMLAnchorElement.HTMLAnchorElementAttrs();
			//update the link
			aAttrs.href = Utils.getProcessAreaEditorUrl(paDto);
			HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, aAttrs);
			anchor.innerHTML = Html.escape(paDto.name);
			this.ownerLinkContainerNode.appendChild(anchor);

			Button.ButtonParameters deleteButtonParms = new Button.ButtonParameters();
			deleteButtonParms.imgClass = Sprites.cssClassName(GitImagePool.DELETE);
			deleteButtonParms.onClick = (IEventHandler) Functions.getFunction(this, "_onOwnerDeleted");
			deleteButtonParms.title = "Click to remove linked process area. Useful when no process governance is required from RTC side.";//$NON-NLS-1$
			Button deleteMappingButton = new Button(deleteButtonParms);

			this.ownerLinkContainerNode.appendChild(deleteMappingButton.domNode);
		}

	}

	/**
	 * Disconnects each stored handle and nulls the array so a repeated destroy skips the loop,
	 * then calls the base destroy.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (Undefined.isDefined(this.hEvents) && this.hEvents != null) {
			for (int i =0; i<this.hEvents.length; i++) {
				ConnectHandle hConnect = this.hEvents.get(i);
				if (Undefined.isDefined(hConnect) && hConnect != null) {
					dojo.disconnect(hConnect);
				}
			}

			this.hEvents = null;
		}

		super.destroy(preserveDom);
	}

}
