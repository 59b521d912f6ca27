/*
 * Builds tooltip markup for a control. The element comes from the base lookup or, failing that,
 * from data attached to a combo's selected item or to the control itself. When that element is an
 * IOslcURIReference, its link becomes a URI reference made resolvable against the stored
 * repository before the base class renders it.
 */
package com.ibm.team.filesystem.ui.tooltips;

import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

public class OslcURITooltipSupport extends TooltipSupport {
	
	private ITeamRepository repo;

	public OslcURITooltipSupport(Control control, ITeamRepository inRepo) {
		super(control, true, true);
		this.repo = inRepo;
	}
	
	@Override
	public Object getElement(Control control, int x, int y) {
		Object element = super.getElement(control, x, y);
		// Whatever the base lookup finds wins; the fallbacks run only when it yields null.
		if (element != null)
			return element;
		if (control instanceof Combo) {
			int index = ((Combo)control).getSelectionIndex();
			// nothing selected, so there is no element to show
			if (index < 0)
				return null;
			String str = ((Combo)control).getItem(index);
			// Item data is looked up by the item's display text, so it must be stored under that
			// same label.
			element = ((Combo) control).getData(str);
			return element;
		}
		if (control instanceof CCombo) {
			int index = ((CCombo)control).getSelectionIndex();
			if (index < 0)
				return null;
			String str = ((CCombo)control).getItem(index);
			element = ((CCombo) control).getData(str);
			return element;
		}
		element = control.getData();
		return element;
	}
	
	@Override
	protected String getMarkup(Object element, boolean isFocus) {
		// Any other element type yields null markup.
		if (!(element instanceof IOslcURIReference)) {
			return null;
		}
		IOslcURIReference node = (IOslcURIReference)element;		
		IURIReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(node.getOslcFileLink());
		ResourceReferenceResolver resolver = new ResourceReferenceResolver();
		// The cast expects makeResolvable to return an IURIReference.
		IURIReference resolvedReference = (IURIReference) resolver.makeResolvable(reference, repo);
		return super.getMarkup(resolvedReference, isFocus);	
	}
}
