package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;

/**
 * Action that is used for managing a link from a plan element to some outside
 * resource. It is implemented as an {@link IPopupMenuItem} action in order to
 * allow adding multiple actions applicable for the given reference. The deletion
 * of the actual link is also part of this action.
 * 
 *
 */
public class ManageLinkAction extends AbstractAction implements IPopupMenuItem {

	private final String fIdentifier;
	private final IReference fReference;
	private RemoveLinkAction fRemoveLinkAction;

	/**
	 * Creates the manage link action for the given link reference. This action
	 * behaves like a separate menu.
	 * 
	 * @param planElement The {@link IPlanElement} proxy this reference belongs to.
	 * @param attribute The {@link ReferenceAttribute} representing a collection of references.
	 * @param reference The {@link IReference} an action is being provided for.
	 */
	public ManageLinkAction(IPlanElement planElement, ReferenceAttribute attribute, IReference reference) {
		fReference = reference;
		// A fresh random id per instance. Two actions for the same reference still get distinct
		// ids in one menu.
		fIdentifier = PseudoRandomUUID.generate().getUuidValue();
		// Built once and reused by every popup menu getPopupMenu returns.
		fRemoveLinkAction = new RemoveLinkAction(planElement, attribute, reference);
		setName(reference.getComment());
		// Enabled only when the reference has a URI, because handle navigates to it.
		setCanHandle(fReference.getUri() != null);
		setIconUrl(reference.getLink().getIconUrl(reference.getEndpoint()));
	}

	@Override
	public String getId() {
		return fIdentifier;
	}
	
	@Override
	public void handle() {
		// Navigates the current window, so the plan page is left rather than a new window opened.
		BrowserEnvironment.window.location.assign(fReference.getUri());
	}
	
	public int getStyle() {
		// style bits of this popup menu item
		return 9;
	}

	/**
	 * Choosing the item itself follows the link. Removal is reachable only through the popup.
	 */
	@Override
	public IAbstractItem getDefaultAction() {
		return this;
	}
	
	@Override
	public IPopupMenuManager getPopupMenu() {
		// A new manager on each call, all sharing the one remove action.
		SimplePopupMenuManager result = new SimplePopupMenuManager();
		result.addAction(fRemoveLinkAction);
		return result;
	}
}
