/*
 * Base class for every DOM-backed piece of the grid. createGadget builds the node through the
 * subclass's doCreate and registers the gadget with the viewer. destroy reverses this: it
 * unregisters, runs doDestroy, destroys the children added through registerChild, and detaches the
 * node. The read-only flag and the children list are propagated down this tree, and the parent is
 * looked up through the viewer rather than stored.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;

public abstract class GridGadget extends DojoObject {

	protected final GridViewer fViewer;
	protected HTMLElement fGadgetNode;
	protected GridGadget[] fChildGadgets = new GridGadget[0];
	protected boolean fIsReadOnly;

	public GridGadget(final GridViewer viewer) {
		this.fViewer = viewer;
		this.fIsReadOnly = false;
	}

	public HTMLElement createGadget() {
		// A gadget can be created only once; a second call trips the assertion.
		assert this.fGadgetNode == null : "duplicate gadget creation";
		this.fGadgetNode = doCreate();
		// Registration comes after doCreate, so the viewer only sees gadgets that already have a
		// node.
		this.fViewer.registerGadget(this);
		
		// without native keyboard navigation, links are taken out of the tab order
		if(!fViewer.useNativeKeyboardNavigation()) {			
			dojo.query("a", this.fGadgetNode).forEach(new dojo.Iterator<HTMLElement>() {
				public void apply(HTMLElement item, int index, HTMLElement[] array) {
					((HTMLAnchorElement)item).tabIndex = -1;
				}
			});
		}
		return this.fGadgetNode;
	}

	public HTMLElement getGadgetNode() {
		return this.fGadgetNode;
	}

	/**
	 * Only children added here are destroyed with this gadget and follow its read-only state.
	 */
	protected <T extends GridGadget> T registerChild(final T child) {
		JSArrays.push(this.fChildGadgets, child);
		return child;
	}

	public final void destroy() {
		// Calling destroy before createGadget or twice trips the assertion, because fGadgetNode is
		// null then.
		assert this.fGadgetNode != null : "duplicate gadget disposal";
		this.fViewer.unregisterGadget(this);
		// Subclass cleanup runs while the node is still attached and the children are still alive.
		doDestroy();
		for (final GridGadget childGadget : this.fChildGadgets) {
			childGadget.destroy();
		}
		// The children array is nulled after destruction, so setReadOnly must not be called on a
		// destroyed gadget.
		this.fChildGadgets = null;
		if (this.fGadgetNode.parentNode != null)
			this.fGadgetNode.parentNode.removeChild(this.fGadgetNode);
		this.fGadgetNode = null;
	}

	public boolean isReadOnly() {
		return this.fIsReadOnly;
	}

	public void setReadOnly(final boolean readOnly) {
		this.fIsReadOnly = readOnly;
		for (final GridGadget childGadget : this.fChildGadgets) {
			childGadget.setReadOnly(readOnly);
		}
	}

	protected GridGadget getParent() {
		return this.fViewer.getParentGadget(this);
	}

	protected abstract HTMLElement doCreate();

	protected void doDestroy() {
		// do nothing by default
	}

	protected IViewModel getViewModel() {
		return this.fViewer.getViewModel();
	}

	protected IModificationPolicy getModificationPolicy() {
		return this.fViewer.getViewModel().getModificationPolicy();
	}
	
	/**
	 * Matches this gadget only if the point lies inside its node's on-screen box; subclasses can
	 * override this to search their children.
	 */
	protected GridGadget findGadget(int x, int y) {
		return Utils.contains(dojo.position(this.fGadgetNode), x, y) ? this : null;
	}
}
