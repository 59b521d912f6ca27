/*
 * Renders a plan grid cell for a link attribute and lets the user change its links from the cell.
 * Content is built in one of three forms by link count, and a clicked icon opens a menu, built
 * once, that adds or manages links. Drops go through canDrop, which checks the dragged data and
 * returns a response object, then drop, which turns that response into new references, fetching
 * titles first for browser drags of URLs. setBaseTextDir adds bidi embedding marks to link labels
 * and menu names, and it discards the cached menu when the viewer's text direction changes.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.DataTransfer;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IReferenceCreator;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.internal.editor.actions.ManageLinkAction;
import com.ibm.team.apt.web.ui.internal.util.DragDropUtil;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFutureBuilder;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Handle;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.ItemDirector;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.WorkItemUtil;

import java.util.List;

public class ReferenceCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IDropTarget {
	/**
	 * Created only when the cell holds exactly one link; doDestroy destroys it.
	 */
	private ResourceLink fResourceLink;
	private HTMLElement fIconContainer;
	private HTMLElement fContentContainer;
	private HTMLElement fLoadingElement;
	private GridMenu fGridMenu;
	/**
	 * Last text direction read from the viewer; menu item names are built with it, so a change
	 * forces the menu to be rebuilt.
	 */
	private String textDir;
	/**
	 * Connection to the resource link's title updates; doDestroy disconnects it.
	 */
	private ConnectHandle fOnTitleChangeHandler;

	/**
	 * Drop response for plan elements dragged from the grid.
	 */
	private static class ReferenceDropResponse extends DojoObject implements IDropResponse {
		/**
		 * Only elements that passed the IPlanElement check in canDrop; doDrop links each of them.
		 */
		public final IPlanElement[] fElements;

		public ReferenceDropResponse(IPlanElement[] elements) {
			fElements = elements;
		}

		@Override
		public int getOperation() {
			// Fixed operation code for grid drags, unlike the native response, which derives it
			// from the browser's allowed effect.
			return 2;
		}

		public int getFeedback() {
			return 1;
		}

		@Override
		public Object getData() {
			return null;
		}
	}

	/**
	 * Drop response for native (browser) drag data.
	 */
	private static class NativeReferenceDropResponse extends DojoObject implements IDropResponse {
		private final NativeDragData fDragData;
		private final ItemType fTargetItemType;

		public NativeReferenceDropResponse(NativeDragData dragData, ItemType itemType) {
			fDragData = dragData;
			fTargetItemType = itemType;
		}

		@Override
		public int getOperation() {
			// IE does not expose effectAllowed, so everything is allowed there
			DataTransfer.Effect effectAllowed =
			dojo.isIE() ? DataTransfer.Effect.all : fDragData.getDataTransfer().effectAllowed;
			// Maps the allowed effect to an operation code: link or linkMove give 2, move gives 1,
			// and any other value, including the IE fallback, gives 3.
			switch (effectAllowed) {
			case link:
			case linkMove:
				return 2;
			case move:
				return 1;
			default:
				return 3;
			}
		}

		public int getFeedback() {
			return 1;
		}

		public ItemType getTargetItemType() {
			return fTargetItemType;
		}

		public NativeDragData getDragData() {
			return fDragData;
		}

		@Override
		public Object getData() {
			return null;
		}
	}

	public ReferenceCell(IPlanningAttribute<?> attribute, IPropertyColumn column,
			IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected boolean isDefaultValue(Object value) {
		// An empty reference list counts as default only for a read-only cell; an editable empty
		// cell stays non-default so its add icon can still be reached. Example: zero links and not
		// read-only returns false.
		if (!super.isDefaultValue(value) && (((IReferences) value).getReferences().length != 0 || !isReadOnly())) {
			return false;
		}
		return true;
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, final Object value) {
		dojo.addClass(cellContainer, "ReferenceCell");
		// Wrapped in a scope variable so the value can be captured by closures in the generated
		// script.
		final ScopeVariable<IReferences> references = new ScopeVariable<IReferences>((IReferences) value);
		IReference firstReference = references.value.getReferences()[0];
		int len = references.value.getReferences().length;
		HTMLElement img = null;
		fContentContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null);
		fIconContainer = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("inline-div dropdown"), fContentContainer);
		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("inline-div"), fContentContainer);
		// Exactly one branch fills fIconContainer and labelContainer, chosen by link count: zero,
		// one, or more than one.
		if (len == 0) {
			// no links yet: show the icon of the opposite endpoint and a placeholder
			ReferenceAttribute referenceAttribute = (ReferenceAttribute) Types.cast(fAttribute,
					ReferenceAttribute.class);
			// The icon shown belongs to the far end of the link, so a source attribute uses the
			// target descriptor and the reverse.
			Endpoint endPoint = referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source;
			String iconUri = referenceAttribute.getLinkType().getEndpointDescriptor(endPoint).getIconUri();
			img = Sprites.create(ImageSource.fromIconUri(iconUri), new HTMLElement.HTMLElementAttrs().className("icon"),
					fIconContainer);
			HTMLElement label = (HTMLElement) dojo.create(HTMLTags.SPAN,
					new HTMLElement.HTMLElementAttrs().className("label-endpoint"), labelContainer);
			label.appendChild(dojo.doc.createTextNode("--"));
		} else if (len == 1) {
			// Only the single-link case keeps a ResourceLink in a field and sets labelElement, so
			// setBaseTextDir and the title handler act on this case alone.
			img = (HTMLElement) dojo.create(HTMLTags.IMG,
					new HTMLImageElement.HTMLImageElementAttrs().src(firstReference.getIconUri()).className("icon"),
					fIconContainer);
			HTMLAnchorElement link = (HTMLAnchorElement) dojo.create(HTMLTags.A,
					new HTMLAnchorElement.HTMLAnchorElementAttrs().className("label"), labelContainer);
			renderReferenceElement(firstReference, link);
			ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
			params.uri = firstReference.getUri();
			params.iconNode = img;
			fResourceLink = new ResourceLink(params, link);
			fOnTitleChangeHandler = dojo.connect(fResourceLink, "_applyTitle", this, "_titleChanged");
			this.labelElement = link;
			this.setBaseTextDir();
		} else {
			// With several links the label shows the count, followed by one numbered anchor per
			// link, for example "Links (3):" then 1, 2, 3.
			img = Sprites.create(ImageSource.fromIconUri(firstReference.getIconUri()),
					new HTMLImageElement.HTMLImageElementAttrs().className("icon"), fIconContainer);
			HTMLElement label = (HTMLElement) dojo.create(HTMLTags.SPAN,
					new HTMLElement.HTMLElementAttrs().className("label-endpoint"), labelContainer);
			label.appendChild(dojo.doc.createTextNode(NLS.bind("Links (${0}):", len)));
			IReference[] allReferences = references.value.getReferences();
			for (int i = 0; i < allReferences.length; i++) {
				IReference reference = allReferences[i];
				HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, null, labelContainer);
				ResourceLink.ResourceLinkParameters linkParams = new ResourceLink.ResourceLinkParameters();
				// Keeping the link text makes each anchor keep its number instead of taking the
				// resource title.
				linkParams.retainLinkText = true;
				linkParams.uri = reference.getUri();
				linkParams.label = String.valueOf(i + 1);
				new ResourceLink(linkParams, anchor);
				if (i + 1 != allReferences.length) {
					// 添加一个逗号 分割
					labelContainer.appendChild(dojo.doc.createTextNode(", "));
				}
			}
		}
		cellContainer.appendChild(fContentContainer);
		// Built but not attached; toogleUI swaps it in for fContentContainer while a browser drop
		// is loading.
		fLoadingElement = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("dropping"));
		fLoadingElement.appendChild(Sprites.create(CommonPlanImagePool.PROGRESS));
		dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML("Dropping").className("label"),
				fLoadingElement);
	}

	/**
	 * Renders the label of a reference: its comment, else the referenced item, else its uri.
	 */
	protected void renderReferenceElement(IReference reference, HTMLElement parent) {
		String comment = reference.getComment();
		IUIItemHandle<IUIItem> handle = reference.getItemHandle();
		String uri = reference.getUri();
		// A comment that is only whitespace is skipped, and so is a blank URI, so such a reference
		// may render no label at all.
		if (comment != null && dojo.trim(comment).length() != 0) {
			parent.appendChild(dojo.doc.createTextNode(comment));
			this.setBaseTextDir();
		} else if (handle != null) {
			// The item label is filled in asynchronously by FutureLabel once the handle resolves.
			FutureLabel.FutureLabelParameters<IUIItem> params = new FutureLabel.FutureLabelParameters<IUIItem>(
					handle);
			params.fStyles = new FutureLabel.Style[] { FutureLabel.Style.LabelOnly };
			params.fDomNode = parent;
			new FutureLabel(params);
		} else if (uri != null && dojo.trim(uri).length() != 0) {
			parent.appendChild(dojo.doc.createTextNode(uri));
		}
	}

	public boolean onMouseEnter(HTMLElement element) {
		// Hover styling applies only to the icon area of an editable cell; returning false leaves
		// the event to other handlers.
		if (!this.isReadOnly() && dojo.isDescendant(element, this.fIconContainer)) {
			dojo.addClass(this.fIconContainer, "hover");
			return true;
		} else {
			return false;
		}
	}

	public boolean onMouseLeave(HTMLElement element) {
		if (!this.isReadOnly() && dojo.isDescendant(element, this.fIconContainer)) {
			dojo.removeClass(this.fIconContainer, "hover");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the link menu when the icon is clicked; the menu is built lazily.
	 */
	public boolean onMouseClick(MouseEvent event) {
		// Only clicks on the icon of an editable cell open the menu.
		if(this.isReadOnly() == true || dojo.isDescendant(event.target, this.fIconContainer) == false){
			return false;
		}
		
		if((this.fAttribute instanceof ReferenceAttribute) == false){
			return false;
		}else{
			// The menu is cached; setBaseTextDir sets it back to null when the direction changes,
			// so the next click rebuilds it with new names.
			if(this.fGridMenu == null){
				ReferenceAttribute attribute = (ReferenceAttribute) Types.cast(this.fAttribute, ReferenceAttribute.class);
				IPlanElement element = (IPlanElement)this.fRowEntry.getElement();
				this.fGridMenu = new GridMenu(this.fViewer);
				
				// The add action picks items for the far endpoint, the same choice of endpoint
				// used for the icon and in canDrop.
				OpenPickerAction addAction = (new OpenPickerAction(
						attribute.getLinkType(),
						attribute.isSource() ? Endpoint.Target
								: Endpoint.Source, null, new IPlanElement[]{element}));
				addAction.setName(NLS.bind("Add ${0}...",addAction.getName()));
				this.fGridMenu.addAction(addAction);
				
				this.fGridMenu.addMenuItem(new Separator(this.fAttribute.getId()));
				// Manage entries reflect the value at the time the menu was first built; links
				// added later do not appear until the menu is rebuilt.
				IReferences value = (IReferences) getAttributeValue();
				
				IReference[] references = value.getReferences();
				for (int i = 0; i < references.length; i++) {
					final IReference reference =references[i];
					final ManageLinkAction manageAction =new ManageLinkAction(element, attribute, reference);
					// Names are left unchanged when the direction is unset or "none"; "auto"
					// derives the direction from the name itself.
					if (this.textDir != null && !this.textDir.equals("none")) {
						String name = manageAction.getName();
						String dir = this.textDir
								.equals("auto") ? WorkItemUtil
								.getStringBaseTextDir(name, null)
								: this.textDir;
						// embed the part after ": " with bidi marks
						if (name != null && name.indexOf(": ") > 0) {
							// Only text after the first ": " is embedded, for example "Task:
							// Title" becomes "Task: " plus a directional mark, an embedding start,
							// "Title" and the pop directional formatting mark.
							int pos = name.indexOf(": ");
							String mark = dir == "ltr" ? "\u202a"
									: "\u202b";
							String mark2 = dir == "ltr" ? "\u200e"
									: "\u200f";
							name = name.substring(0, pos + 2)
									+ mark2 + mark
									+ name.substring(pos + 2)
									+ "\u202c";
							manageAction.setName(name);
						}
					}
					this.fGridMenu.addAction(manageAction);
				}
				
			}
			this.fGridMenu.open(this);
		}
		
		return true;
	}

	/**
	 * Returning null refuses the drop; a non-null response is later passed back into drop.
	 */
	public IDropResponse canDrop(DropEvent event) {		
		if (this.isReadOnly()) {
			return null;
		}
		ReferenceAttribute attribute = (ReferenceAttribute) Types.cast(this.fAttribute, ReferenceAttribute.class);
		IEndpointDescriptor endpointDescriptor = attribute.getLinkType().getEndpointDescriptor(
				attribute.isSource() ? Endpoint.Target : Endpoint.Source);
		ItemType itemType = endpointDescriptor.getReferencedItemType();
		if (itemType == null) {
			return null;
		}
		// Test if there is a DND event in the table
		if (event.dragData instanceof ViewEntryDragData) {
			// Grid drags are refused for OSLC item types, while native drags below are accepted
			// only for them, so each type accepts exactly one kind of drag.
			if (itemType.isOslcResource()) {
				return null;
			}
			List<IViewEntry<?>> targetEntries = ((ViewEntryDragData) event.dragData).getViewEntries();
			// Entries that are not plan elements are dropped; if none remain the drop is refused.
			IPlanElement[] elements = (IPlanElement[]) JSArrays.create();
			for (IViewEntry<?> entry : targetEntries) {
				Object elem = entry.getElement();
				if (elem instanceof IPlanElement) {
					JSArrays.push(elements, (IPlanElement) elem);
				}
			}
			return (elements.length > 0) ? new ReferenceDropResponse(elements) : null;
		}
		// native drops are only accepted for OSLC resources
		if ((Object) event.dragData instanceof NativeDragData) {
			// Other native drags, or native drags onto a non-OSLC type, fall through to null.
			if (itemType.isOslcResource()) {
				return new NativeReferenceDropResponse((NativeDragData) (Object) event.dragData, itemType);
			}
		}
		return null;
	}

	/**
	 * Both paths need the row's work item; the response type chosen in canDrop decides the path.
	 */
	public boolean drop(IDropResponse dropResponse) {
		IReferenceCreator referenceCreator = (IReferenceCreator) this.fAttribute.getAdapter(IReferenceCreator.class);
		IPlanElement sourceElement = (IPlanElement) this.fRowEntry.getElement();
		IWorkItem sourceItem = ((IPlanItem) sourceElement.getAdapter(IPlanItem.class)).getWorkItem();
		if (dropResponse instanceof ReferenceDropResponse) {
			ReferenceDropResponse r = (ReferenceDropResponse) dropResponse;
			return doDrop(referenceCreator, sourceItem, r);
		} else if (dropResponse instanceof NativeReferenceDropResponse) {
			NativeReferenceDropResponse r = (NativeReferenceDropResponse) dropResponse;
			return doNativeDrop(referenceCreator, sourceElement, sourceItem, r);
		}
		return false;
	}

	/**
	 * Each new reference runs from the row's work item to the dragged work item, using both labels
	 * as comments, and is added to the dragged element's own value of this attribute; elements
	 * without a plan item or work item are skipped.
	 */
	private boolean doDrop(IReferenceCreator referenceCreator, IWorkItem sourceItem, ReferenceDropResponse response) {
		// add reference
		for (IPlanElement element : response.fElements) {
			IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
			if (planItem != null) {
				IWorkItem workItem = planItem.getWorkItem();
				if (workItem != null) {
					IReferences references = (IReferences) element.getAttributeValue(fAttribute);
					IReference reference = referenceCreator.createWithComments(sourceItem, sourceItem.getLabel(),
							workItem, workItem.getLabel());
					references = references.add(reference);
					element.setAttributeValue(fAttribute, references);
				}
			}
		}
		
		return true;
	}

	private boolean doNativeDrop(final IReferenceCreator referenceCreator,
			final IPlanElement sourceElement, final IWorkItem sourceItem,
			NativeReferenceDropResponse response) {
		NativeDragData data = response.getDragData();
		final ScopeVariable<String[]> urls=new ScopeVariable<String[]>(new String[0]);
		// The browser URL list separates entries with CRLF.
		urls.value = JSStrings.split(DragDropUtil.getUrlListString(data.getDataTransfer()), "\r\n");
		int i = 0;
		// drop everything that is not an http url or is blank
		while (i < urls.value.length) {
			if (JSStrings.toLocaleLowerCase(JSStrings.substring(urls.value[i], 0, 4)) != "http") {
				JSArrays.splice(urls.value, i, 1);
				i = i - 1;
			} else if (dojo.trim(urls.value[i]).length() == 0) {
				JSArrays.splice(urls.value, i, 1);
				i = i - 1;
			}
			i = i + 1;
		}
		// With no usable URL nothing is loaded and the drop reports failure.
		if (urls.value.length == 0) {
			return false;
		}
		ItemType itemType = response.getTargetItemType();
		final ReferenceCell self = this;
		// The loading indicator appears only after 250 ms, so a fast load that finishes first
		// cancels the swap and the indicator never shows.
		toogleUI(fLoadingElement, fContentContainer, 250);
		final ItemDirector director = ItemDirector.getInstance();
		final JSArray<Item> items = new JSArray<Item>();
		// Each URL becomes an item handle of the target type, and its title is requested; the
		// builder combines those requests into one future.
		CountDownFutureBuilder builder = new CountDownFutureBuilder();
		for (int j = 0;j < urls.value.length;j++) {
			Handle handle = Handle.itemHandle(itemType.getQualifiedName(), urls.value[j]);
			Item item = director.getItem(handle);
			builder.add(director.initialize(item, new Profile().attr("dcterms:title"), false));
			items.push(item);
		}
		final Future<Void> future = builder.build();
		future.onSuccess(new Future.ICallback<Void>(){
			@Override
			public void call(Void result) {
				// Restores the content with no delay; if the loading swap was still pending it is
				// cancelled and nothing moves, because the content is still attached.
				self.toogleUI(self.fContentContainer, self.fLoadingElement, 0);
				IReferences references = (IReferences) sourceElement.getAttributeValue(self.fAttribute);
				for (int i = 0;i < items.length;i++) {
					Item item = (Item) items.get(i);
					// The item id serves as the link target and the fetched title as its comment;
					// all references are set in a single update at the end.
					IReference reference = referenceCreator.createWithComments(sourceItem, null, item
							.getItemId(), (String) item.getAttributeValue("dcterms:title"));
					references = references.add(reference);
				}
				sourceElement.setAttributeValue(self.fAttribute, references);
			}
		});
		future.onError(new Future.ICallback<Object>(){
			public void call(Object error) {
				self.toogleUI(self.fContentContainer, self.fLoadingElement, 0);
				Status status;
				// The message names the URL when one was dropped, otherwise it gives the count.
				if (urls.value.length == 1)
					status = new Status(Severity.INFO, NLS.bind("Oops - Could not create a reference between '${0}' and '${1}'.", sourceItem.getLabel(), urls.value[0]), null);
				else
					status = new Status(Severity.INFO, NLS.bind("Oops - Could not create a references between '${0}' and ${1} items.", sourceItem.getLabel(), urls.value.length), null);
				
				self.showStatus(status);
			}
		});
		return true;
	}

	/**
	 * Undefined means no swap is pending; the deferred runnable resets it after running.
	 */
	private int fTimeoutHandle = Undefined.INT();

	/**
	 * Replaces oldElement with newElement after the given delay, cancelling a pending swap.
	 */
	protected void toogleUI(final HTMLElement newElement, final HTMLElement oldElement, int delay) {
		// A pending swap is always cancelled first, even when the new call then returns early.
		if (this.fTimeoutHandle != Undefined.INT()){
			BrowserEnvironment.window.clearTimeout(this.fTimeoutHandle);
		}	
		// An element that is already attached needs no swap, which is how a swap back to the
		// content is skipped when the loading indicator never appeared.
		if(newElement.parentNode !=null){
			return;
		}	
		Window.IDeferredRunnable runnable = new Window.IDeferredRunnable(){
			@Override
			public void run() {
				oldElement.parentNode.replaceChild(newElement, oldElement);
				ReferenceCell.this.fTimeoutHandle=Undefined.INT();
			}
		};
		
		// Negative delays are clamped to zero.
		this.fTimeoutHandle=BrowserEnvironment.window.setTimeout(runnable, JSMath.max(0,delay));
	}


	/**
	 * Show status message
	 */
	protected void showStatus(Status status) {
		// Without a message service the status is only written to the console.
		IMessageService messageService = (IMessageService) PlanningClient2.getInstance().getService(
				IMessageService.class);
		if (messageService != null) {
			messageService.showMessage(status);
		} else {
			Console.warn("NO MESSAGE SERVICE FOUND");
			Console.log(status);
		}
	}

	@Override
	public void setBaseTextDir() {
		// A falsy direction from the viewer leaves both the menu and the label unchanged.
		String dir = this.fViewer.getBaseTextDir();
		if (!JSUtil.isTruthy(dir)) {
			return;
		}
		if (!dir.equals(this.textDir)) {
			// the menu item names depend on the text direction
			if (this.fGridMenu != null) {
				// The menu's names carry marks for the old direction, so it is destroyed and
				// rebuilt on the next click.
				this.fGridMenu.destroy(false);
				this.fGridMenu = null;
			}
			this.textDir = dir;
		}
		if (labelElement == null) {
			return;
		}
		// The body's computed direction stands in for "none" and for "auto" when no direction can
		// be derived.
		final String defDir = dojo.style(dojo.body(), "direction");
		Node node = labelElement.firstChild;
		// Only the first text node is processed; other nodes are skipped until one is found, then
		// the loop breaks.
		while (node != null) {
			if (node.nodeType != 3) {//TEXT_NODE
				node = node.nextSibling;
				continue;
			}
			// strip previously inserted bidi marks
			String text = node.nodeValue;
			// Marks from an earlier call are removed first, so repeated calls do not stack them.
			if (text != null) {
				text = text.replace("\u202a", "");
				text = text.replace("\u202b", "");
				text = text.replace("\u202c", "");
				text = text.replace("\u200e", "");
				text = text.replace("\u200f", "");
				node.nodeValue = text;
			}
			// For "none" no marks are inserted, and the element takes the body direction.
			if (dir == "none") {
				dir = defDir;
			} else {
				if (dir == "auto") {
					dir = WorkItemUtil.getStringBaseTextDir(text, defDir);
				}
				// Once the text after ": " is embedded with its own direction, the element itself
				// takes the page direction. Example: "Bug: title" with rtl gets the right-to-left
				// mark and embedding and the element is styled with the body direction.
				if (text != null && text.indexOf(": ") > 0) {
					int pos = text.indexOf(": ");
					String _dir = dir == "ltr" ? "\u202a" : "\u202b";
					String _dir2 = dir == "ltr" ? "\u200e" : "\u200f";
					node.nodeValue = text.substring(0, pos + 2) + _dir2 + _dir + text.substring(pos + 2) + "\u202c";
					dir = defDir;
				}
			}
			break;
		}
		// An "auto" that was never resolved, when no text node exists, falls back to the body
		// direction.
		if (dir.equals("auto")) {
			dir = defDir;
		}
		// The embed value makes the chosen direction apply to the label's inline content.
		dojo.style(labelElement, "direction", dir);
		dojo.style(labelElement, "unicodeBidi", "embed");
	}

	/**
	 * Reapplies the text direction after the resource link changed its title.
	 */
	private void _titleChanged() {
		// Connected after the link's _applyTitle, so the new title text is in the DOM; the short
		// delay gives that update time to finish before the marks are reapplied.
		Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {

			@Override
			public void run() {
				ReferenceCell.this.setBaseTextDir();
			}

		};
		BrowserEnvironment.window.setTimeout(runnable, 10);
	}

	@Override
	protected void doDestroy() {
		// Releases the title connection, resource link and menu before the base class cleans up
		// the cell.
		if (this.fOnTitleChangeHandler != null) {
			dojo.disconnect(this.fOnTitleChangeHandler);
		}
		if (this.fResourceLink != null) {
			this.fResourceLink.destroy(false);
		}
		if (this.fGridMenu != null) {
			this.fGridMenu.destroy(false);
		}
		super.doDestroy();
	}

}
