/*
 * Shows an editable Git ref name, a description and an owner link, and reports user edits back
 * through callbacks supplied in the parameters. postCreate fills the fields from the initial
 * values, then connects key-up and click handlers and keeps their handles in hEvents, which
 * destroy later disconnects. Choosing an owner opens a process area selection dialog that offers
 * only team areas. The chosen area is drawn as an escaped link and its item id is passed to the
 * owner callback. Setting the owner by item id is asynchronous: the link appears only once the
 * current project area hierarchy promise resolves.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.util.Html;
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

/**
 * The Class GitRefOverviewWidget.
 */
public class GitRefOverviewWidget extends _Widget implements _Templated {
	/** templatePath. */
	@InitializeInPrototype @SuppressWarnings("serial")
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/widgets/templates/GitRefOverviewWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$
	/** messages bundle reference. */
	@InitializeInPrototype @SuppressWarnings("serial")
	private final Class<Messages> messages = Messages.class;

	/** refNameInputNode. */
	private HTMLInputElement refNameInputNode;

	/** ownerLinkContainerNode. */
	private HTMLElement ownerLinkContainerNode;
	/** ownerSelectionButtonNode. */
	private HTMLElement ownerSelectionButtonNode;

	/** descriptionTextAreaNode. */
	private HTMLInputElement descriptionTextAreaNode;

	/** Array to keep connection handles hEvents. */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();

	/**
	 * Construction options for the widget; every handler is checked for undefined and null before
	 * it is called, so leaving one unset just means that kind of edit is never reported, and the
	 * initial values default to empty strings.
	 */
	static public class _GitRefOverviewWidgetParameters extends _WidgetParameters {

		public GitRepositoryOverviewWidget.ITextChangeHandler refNameChangeHandler = null;

		public GitRepositoryOverviewWidget.ITextChangeHandler descriptionChangeHandler = null;
		public  GitRepositoryOverviewWidget.ITextChangeHandler ownerChangeHandler = null;
		public String initialRefNameValue = "";//$NON-NLS-1$
		public  String initialDescriptionValue = "";//$NON-NLS-1$
		public String initialOwnerItemId = "";//$NON-NLS-1$
	}


	/**
	 * Kept because the event handlers read the callbacks from it when events fire, long after
	 * construction.
	 */
	private _GitRefOverviewWidgetParameters params = null;

    /**
     * Instantiates a new git ref overview widget.
     *
     * @param params the params
     */
    public GitRefOverviewWidget(_GitRefOverviewWidgetParameters params) {
    	super (params);
    	this.params = params;
    }

    @Override
    public void postCreate() {
    	super.postCreate();

    	// Runs after super.postCreate because the template attach points such as refNameInputNode
    	// are only assigned once the template has been built; the setters write node values and
    	// raise no callbacks.
    	setRefNameValue(this.params.initialRefNameValue);
    	setDescriptionValue(this.params.initialDescriptionValue);
    	setOwnerItemIdValue(this.params.initialOwnerItemId);

    	// Handlers are looked up by method name, so renaming a private handler must keep these
    	// strings in step; only key-up and click are connected, so a change that involves no key
    	// release raises no callback.
    	this.hEvents.push(dojo.connect(this.refNameInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this, "_onRefNameChanged"))); //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.descriptionTextAreaNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this, "_onDescriptionChanged"))); //$NON-NLS-1$
    	this.hEvents.push(dojo.connect(this.ownerSelectionButtonNode, MouseEventType.CLICK, (IEventHandler) Functions.getFunction(this, "_onOwnerBrowseClicked")));//$NON-NLS-1$
    }

	/**
	 * An undefined, null or empty id returns early and leaves any existing link untouched;
	 * otherwise the id is resolved against the hierarchy and, if the lookup yields null or
	 * undefined, _populateOwnerLink leaves the container as it was.
	 */
	public void setOwnerItemIdValue(final String ownerItemId) {
		if (!Undefined.isDefined(ownerItemId) || ownerItemId == null || ownerItemId.length()<=0)
			return;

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

	}

	/**
	 * Missing values become the empty string, and the node is written only when the value differs
	 * from what it already holds.
	 */
	public void setRefNameValue(String refName) {
		if (!Undefined.isDefined(refName) || refName == null) {
			refName = "";//$NON-NLS-1$
		}
		if (refName == this.refNameInputNode.value) {
			return;
		}

		this.refNameInputNode.value = refName;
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
	 * Sends the whole current text on each key release, not just the key pressed; does nothing
	 * when no handler was supplied.
	 */
	private void _onRefNameChanged(@SuppressWarnings("unused") KeyboardEvent event) {
		if ((Undefined.isDefined(this.params.refNameChangeHandler) && this.params.refNameChangeHandler != null)) {
			this.params.refNameChangeHandler.onTextChanged(this.refNameInputNode.value);
		}
	}


	private void _onDescriptionChanged(@SuppressWarnings("unused") KeyboardEvent event) {
		if ((Undefined.isDefined(this.params.descriptionChangeHandler) && this.params.descriptionChangeHandler != null)) {
			this.params.descriptionChangeHandler.onTextChanged(this.descriptionTextAreaNode.value);
		}
	}

	/**
	 * The dialog is filtered to the current project area and offers teams only (projects is
	 * false); the pick comes back through _onOwnerSelected.
	 */
	private void _onOwnerBrowseClicked(@SuppressWarnings("unused") MouseEvent event) {
		ProcessClient.ProcessAreaDTO paDto = Utils.getCurrentProjectArea();
		ProcessAreaSelectionDialog.ProcessAreaSelectionDialogParams params = new ProcessAreaSelectionDialog.ProcessAreaSelectionDialogParams();
		params.filterProjectArea = paDto.itemId;
		params.projects = false;
		params.teams = true;
		params.onOk = (ProcessAreaSelectionDialog.IOkCallback) Functions.getFunction(this, "_onOwnerSelected");
		new ProcessAreaSelectionDialog(params);
	}

	/**
	 * The link is redrawn only when an owner handler exists, so without one a selection is
	 * discarded and the display keeps the old owner.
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
	 * Empties the container first so it holds exactly one anchor; the name is escaped before going
	 * into innerHTML so markup in an area name shows as text.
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
		}

	}

	/**
	 * Disconnects each stored handle, then nulls the array so a repeated destroy skips the loop,
	 * before handing off to the base widget.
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
