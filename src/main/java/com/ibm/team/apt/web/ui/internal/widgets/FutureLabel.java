/*
 * Renders an item into a DOM node once the item loads. The constructor fills defaults and calls
 * reloadContents. reloadContents asks the planning item store for the item behind the handle
 * through a Future and starts a 500 ms timer. The timer shows a "Pending..." placeholder if
 * nothing has been shown yet. On success the timer is cleared and the item is drawn. On error the
 * load is retried once, unless the item was not found, and then an error placeholder is drawn.
 * Placeholders are GenericUIItem instances, so isResolved stays false and getItem returns null
 * until the real item is shown.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;

public class FutureLabel extends DojoObject {

	public interface IDecorator<L extends IUIItem> extends IJSFunction {
		public Node decorate(L item);
	}

	public enum Style {
		/** Show only the icon. */
		IconOnly,
		/** Show only the label. */
		LabelOnly,
		/** Show link around label. */
		Link;
		
		/**
		 * Returns true when dojo.indexOf finds the style in the array. An empty array contains no
		 * style.
		 */
		public static boolean contains(Style[] styles,Style style) {
			if(dojo.indexOf(styles,style) != -1) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Draws the item label as a plain text node. Placeholders always use this decorator, even when
	 * another one is configured.
	 */
	private IDecorator<IUIItem> fDefaultDecorator = new IDecorator<IUIItem>() {
		public Node decorate(IUIItem item) {
			return dojo.doc.createTextNode(item.getLabel());
		}
	};
	/**
	 * Stays null until setUIItem first runs. After that it holds either the real item or a
	 * GenericUIItem placeholder.
	 */
	private IUIItem fItem;
	
	public final HTMLElement domNode;
	private IDecorator<? extends IUIItem> fDecorator;
	private final Style[] fStyles;
	private final ImageSource fIcon;
	private final String fIconClassName;
	private final String fLabelClassName;
	private final String fLinkClassName;
	private final String fHref;

	private IUIItemHandle<? extends IUIItem> fHandle;
	// ensures a failed load is retried only once
	private boolean fDidRetry;
	/**
	 * Id of the pending-placeholder timer. Both the success callback and the final error path
	 * clear it so the placeholder cannot replace a drawn result.
	 */
	private int timerId;
	// "none", "auto" or an explicit direction for the label text
	private String fTextDir;

	public static class FutureLabelParameters<L extends IUIItem> {
		public FutureLabelParameters(IUIItemHandle<L> handle) {
			super();
			fHandle = handle;
		}
		public IUIItemHandle<L> fHandle;
		public IDecorator<L> fDecorator;
		public HTMLElement fDomNode;
		public Style[] fStyles;
		public ImageSource fIcon;
		public String fIconClassName;
		public String fLabelClassName;
		public String fLinkClassName;
		public String fHref;
		public String fTextDir;
	}

	/**
	 * Creates the label and starts loading the item of the given handle.
	 * The icon, label and link class names default to "icon", "label" and "link".
	 * If no icon is given, the icon of the item is used.
	 */
	public <T extends IUIItem> FutureLabel(FutureLabelParameters<T> params) {
		// Missing styles become an empty array so Style.contains always gets an array. With no
		// styles, both icon and label are drawn and no link is made.
		fStyles = params.fStyles != null ? params.fStyles : new Style[0];
		// When no node is given, a new div is created. The caller must then place domNode into the
		// page.
		domNode = params.fDomNode != null ? params.fDomNode : (HTMLElement) dojo.create(HTMLTags.DIV, null);
		fDecorator = params.fDecorator != null ? params.fDecorator : fDefaultDecorator;
		fIcon = params.fIcon;
		fIconClassName = params.fIconClassName != null ? params.fIconClassName : "icon";
		fLabelClassName = params.fLabelClassName != null ? params.fLabelClassName : "label";
		fLinkClassName = params.fLinkClassName != null ? params.fLinkClassName : "link";
		fHref = params.fHref != null ? params.fHref : null;
		fDidRetry = false;

		fHandle = params.fHandle;
		fTextDir = params.fTextDir;
		reloadContents();
	}

	private <T extends IUIItem> void reloadContents() {
		PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		Future<T, Object> future = new Future<T, Object>();
		future.setErrCallback(new IFuture.IResultCallback<Object>() {

			public void call(Object result) {
				Console.error(result);
				// Try reloading once, unless the item was not found; then show the error immediately.
				if(!fDidRetry && (!(result instanceof ItemNotFoundException))) {
					reloadContents();
					fDidRetry = true;
				} else {
					BrowserEnvironment.window.clearTimeout(timerId);
					setUIItem(new GenericUIItem(null,com.ibm.team.apt.web.ui.internal.widgets.Messages.FutureLabel_ERROR_LABEL));
				}
			}

		});
		future.setCallback(new IFuture.IResultCallback<T>() {

			public void call(T result) {
				BrowserEnvironment.window.clearTimeout(timerId);
				setUIItem(result);
			}

		});

		// Fires after 500 ms but only draws the pending text while fItem is still null. An item or
		// error drawn earlier therefore wins.
		timerId = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

			public void run() {
				if (fItem == null) {
					setUIItem(new GenericUIItem(null, com.ibm.team.apt.web.ui.internal.widgets.Messages.FutureLabel_PENDING_LABEL));
				}
			}
		}, 500);
		
		// The stored handle is cast to the method's type parameter so it matches the Future.
		store.withItem((IUIItemHandle<T>) fHandle, future);
	}

	/**
	 * Empties domNode and rebuilds everything, so it can run repeatedly: placeholder then item, or
	 * again after setBaseTextDir.
	 */
	private void setUIItem(IUIItem item) {
		fItem = item;
		dojo.empty(domNode);
		HTMLElement parent = domNode;
		// A link is made only when the Link style and an href are both present. Otherwise icon and
		// label go straight into domNode. The link's title is the item label.
		if (Style.contains(fStyles,Style.Link) && fHref != null) {
			parent = (HTMLElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(fHref).title(item.getLabel()).className(fLinkClassName));
			dojo.place(parent, domNode, dojo.Position.last);
		}
	
		// A configured icon wins over the item's own icon. Placeholders have no icon URI, so they
		// get an icon only when fIcon is set.
		ImageSource icon = fIcon;
		if (icon == null) {
			if (item.getIconUri() != null) {
				icon = ImageSource.fromIconUri(item.getIconUri());
			}
		}
		if (!Style.contains(fStyles,Style.LabelOnly) && icon != null) {
			Sprites.create(icon, new HTMLElement.HTMLElementAttrs().className(fIconClassName), parent, dojo.Position.last);
		}
	
		if (!Style.contains(fStyles,Style.IconOnly)) {
			HTMLElement label = (HTMLElement) dojo.create(HTMLTags.SPAN, null);
			// Placeholder items and labels without a text direction need no bidi styling
			if (fItem instanceof GenericUIItem || fTextDir == null || fTextDir.equals("none")) {
				// The configured decorator is called through a raw cast so it can take the plain
				// IUIItem.
				dojo.place(item instanceof GenericUIItem ? fDefaultDecorator.decorate(item) : ((IDecorator) fDecorator).decorate(item), label);
			} else {
				// Is fTextDir "auto"?
				String dir = fTextDir;
				if (dir.equals("auto")) {
					// Use the direction detected from the label text
					dir = WorkItemUtil.getStringBaseTextDir(item.getLabel(), null);
				}
				// For example, "rtl" gives the span direction rtl with unicode-bidi embed, so the
				// text is laid out on its own inside the surrounding text.
				dojo.style(label, "direction", dir);
				dojo.style(label, "unicodeBidi", "embed");
				
				dojo.place(item instanceof GenericUIItem ? fDefaultDecorator.decorate(item) : ((IDecorator) fDecorator).decorate(item), label);
			}
			dojo.addClass(label, fLabelClassName);
			dojo.place(label, parent, dojo.Position.last);
		}
	}

	/**
	 * A placeholder counts as unresolved, so a pending or error label is never reported as the
	 * item.
	 */
	public boolean isResolved() {
		return fItem != null && !(fItem instanceof GenericUIItem);
	}

	public IUIItem getItem() {
		return isResolved() ? fItem : null;
	}
	
	public void setBaseTextDir (String dir) {
		fTextDir = dir;
		
		// Re-render only once the item has been resolved
		if (isResolved()) {
			// Placeholders are not redrawn, since they never get bidi styling.
			setUIItem(this.fItem);
		}
	}

	@SuppressWarnings("unused")
	private static final class GenericUIItem extends DojoObject implements IUIItem {

		private final String fIconUri;
		private final String fMessage;

		public GenericUIItem(String iconUri, String message) {
			fIconUri = iconUri;
			fMessage = message;
		}

		public String getLabel() {
			return fMessage;
		}

		public String getIconUri() {
			return fIconUri;
		}

		public boolean isNew() {
			return false;
		}

		public boolean isArchived() {
			return false;
		}

		public String getItemId() {
			return null;
		}

		public ItemType getItemType() {
			return null;
		}

		public String getStateId() {
			return null;
		}

	}

}
