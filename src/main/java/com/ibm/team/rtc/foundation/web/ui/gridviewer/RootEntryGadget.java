package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Represents the root model element of the view
 * 
 */
public class RootEntryGadget extends ViewEntryGadget {

	/**
	 * Constructs a gadget for an entry representing the root
	 * entry of the view model.
	 * 
	 * @param rootEntry	The root entry (an entry whose
	 * 	element is IViewModel.Domain.Content).
	 * @param readAccessor	A model read accessor for this view. 
	 * 		This is just the root accessor passed
	 * 		in, but we are assured it has the right type. 
	 * @param gadgetFactory	The gadget factory which
	 * 		this gadget uses to build its children.
	 * @param gridViewer	The grid viewer that
	 * 		hosts this root element.
	 */
	public RootEntryGadget(IViewEntry<IViewModel.Domain> rootEntry, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer gridViewer) {
		// The root gadget always uses the reader's root column.
		super(rootEntry, readAccessor.getRootColumn(), readAccessor, gadgetFactory, gridViewer);
		// Checked only when assertions are enabled. Otherwise any entry is accepted.
		assert rootEntry.getElement() == IViewModel.Domain.Content;
	}

	protected HTMLElement doCreate() {
		HTMLElement node = (HTMLElement) dojo.create(HTMLTags.DIV, 
				new HTMLElement.HTMLElementAttrs().className("root")); //$NON-NLS-1$
		return node;
	}

	/**
	 * The root element has no content node.
	 */
	protected HTMLElement doCreateContent() {
		return null;
	}
	
	/**
	 * The entry argument is ignored. A refresh of the root always rebuilds from existingEntries
	 * and readAccessor.
	 */
	public void buildEntryForRefresh(TypedJSSet<IViewEntry<?>> existingEntries, IViewModelReader readAccessor, IViewEntry<? extends IMappable> entry) {
		buildEntry(existingEntries, readAccessor);
	}

	/**
	 * The root element is always expanded.
	 */
	protected boolean isAlwaysExpanded() {
		// Expansion state is never consulted for the root, so its children are always built.
		return true;
	}
}
