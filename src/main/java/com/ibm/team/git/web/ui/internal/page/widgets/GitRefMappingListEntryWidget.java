/*
 * Renders one ref name as a clickable link followed by a toolbar holding a delete button, both
 * built in postCreate inside two container nodes from the template. A link click and a delete
 * click each pass the ref name to a callback taken from the constructor parameters. Either
 * callback may be absent, and the click then does nothing. destroy disconnects the link handler
 * and destroys the button and toolbar before handing over to the base widget.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * A widget representing a ref mapping list entry, with a link and a delete button.
 */
public class GitRefMappingListEntryWidget extends _Widget implements _Templated {

	/**
	 * Callback for link clicks; it receives the entry's ref name.
	 */
	public interface IRefMappingLinkClickHandler extends IJSFunction{
		public void onRefMappingClick(final String refName);
	}
	
	/**
	 * Callback for the delete button; it receives the entry's ref name.
	 */
	public interface IDeleteRefHandler extends IJSFunction{
		public void onDeleteRef(final String refName);
	}
	
	/**
	 * refName is both the link text and the value passed to each callback; both handlers are
	 * optional.
	 */
	public static class _GitRefMappingListEntryWidgetParameters extends _Widget._WidgetParameters{
		public String refName=null;
		public String repoKey=null;
		public IDeleteRefHandler deleteRefHandler=null;
		public IRefMappingLinkClickHandler refMappingClickHandler=null;
	}
	
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", //$NON-NLS-1$
			"ui/internal/page/widgets/templates/GitRefMappingListEntryWidget.html"); //$NON-NLS-1$

	@InitializeInPrototype
	private final Class<Messages> messages = Messages.class;
	
	/**
	 * Holds the link's click connection so destroy can release it.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
	private _GitRefMappingListEntryWidgetParameters params = null;
	private HTMLAnchorElement refMappingEditorLink = null;
	private Toolbar refNameToolbar = null;
	private Button deleteMappingButton = null;
	//IDs from template
	private HTMLElement refNameLinkContainerNode;
	private HTMLElement refNameEntryToolbarContainerNode;

	/**
	 * Keeps the parameters for postCreate and the click handlers, which read refName and the
	 * callbacks from them.
	 */
	public GitRefMappingListEntryWidget(_GitRefMappingListEntryWidgetParameters params) {
		this.params = params;
	}

	
	@Override
	public void postCreate() {
		super.postCreate();
		
		HTMLAnchorElement.HTMLAnchorElementAttrs refMappingEditorLinkAttrs = new HTMLAnchorElement.HTMLAnchorElementAttrs();
		refMappingEditorLinkAttrs.href="#";
		this.refMappingEditorLink = (HTMLAnchorElement)dojo.create(HTMLTags.A, refMappingEditorLinkAttrs);
		// The handler is looked up by method name, so renaming _onRefMappingLinkClicked breaks
		// this binding; the handle is kept for destroy.
		this.hEvents.push(dojo.connect(this.refMappingEditorLink, MouseEventType.CLICK, (IEventHandler) Functions.getFunction(this, "_onRefMappingLinkClicked")));		
		
		// The link text is set from the ref name, e.g. refName "main" makes the link read "main".
		this.refMappingEditorLink.appendChild(BrowserEnvironment.window.document.createTextNode(this.params.refName));
		this.refNameLinkContainerNode.appendChild(this.refMappingEditorLink);
		
		//add delete button
		this.refNameToolbar = new Toolbar();
		Button.ButtonParameters deleteButtonParms = new Button.ButtonParameters();
		deleteButtonParms.imgClass = Sprites.cssClassName(GitImagePool.DELETE);
		// Bound by method name, like the link handler, so _onDelete must keep its name.
		deleteButtonParms.onClick=(IEventHandler) Functions.getFunction(this, "_onDelete");
		deleteButtonParms.title="Delete";
		this.deleteMappingButton = new Button(deleteButtonParms);
		this.refNameToolbar.addChild(this.deleteMappingButton);
		this.refNameEntryToolbarContainerNode.appendChild(this.refNameToolbar.domNode);
	}

	private void _onRefMappingLinkClicked(Event event){
		//keep the browser from following the "#" link
		dojo.stopEvent(event);		
		// Undefined and null both count as no handler.
		if (Undefined.isDefined(this.params.refMappingClickHandler)
			&& (this.params.refMappingClickHandler != null)){

			this.params.refMappingClickHandler.onRefMappingClick(this.params.refName);
			
		}
	}
	
	/**
	 * Forwards the ref name to the delete callback if one was given; this widget does not remove
	 * itself.
	 */
	private void _onDelete(MouseEvent event){
		if (Undefined.isDefined(this.params.deleteRefHandler)
				&& (this.params.deleteRefHandler != null))
				this.params.deleteRefHandler.onDeleteRef(this.params.refName);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Handles are disconnected first, then the button is destroyed before the toolbar that
		// contains it. Each reference is set to null, so a second destroy skips these steps.
		if(Undefined.isDefined(this.hEvents)&&(this.hEvents!=null)){
			for(int i=0;i<this.hEvents.length;i++){
				ConnectHandle hConnect = this.hEvents.get(i);
				if(Undefined.isDefined(hConnect)&&(hConnect!=null))
					dojo.disconnect(hConnect);
			}
			this.hEvents = null;
		}

		if(Undefined.isDefined(this.deleteMappingButton)&&(this.deleteMappingButton!=null)){
			this.deleteMappingButton.destroy(preserveDom);
			this.deleteMappingButton=null;
		}

		if(Undefined.isDefined(this.refNameToolbar)&&(this.refNameToolbar!=null)){
			this.refNameToolbar.destroy(preserveDom);
			this.refNameToolbar=null;
		}
		super.destroy(preserveDom);		
	}		
}
