/*
 * Ordered, changeable list of color filters that serves as the grid's model input. Add, remove and
 * replace match elements by their IdentityDelegate identifier, falling back to a plain array
 * lookup, and each change refreshes the viewer's view model. The list exposes its array directly,
 * so callers share and change the same instance.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ColorFiltersList extends DojoObject implements IMappable {

	/**
	 * Random for each instance, so each list gets its own identifier from getIdentifier.
	 */
	private final String fId= PseudoRandomUUID.generate().getUuidValue();
	
	public final QuickQueryDefinition quickQueryDefinition;
	private final GridViewer fViewer;
	private JSArray<Object> fColorFilters= new JSArray<Object>();

	public ColorFiltersList(QuickQueryDefinition qQueryDefinition, GridViewer viewer) {
		quickQueryDefinition= qQueryDefinition;
		fViewer= viewer;
	}

	public void addColorFilter(Object element) {
		int idx= indexOf(fColorFilters, element);
		if (idx == -1) {
			fColorFilters.push(element);
			refresh();
		}
	}

	public void removeColorFilter(Object element) {
		int idx= indexOf(fColorFilters, element);
		if (idx != -1) {
			fColorFilters.splice(idx, 1);
			refresh();
		}
	}
	
	/**
	 * A null newElement changes nothing. Otherwise the new element takes the old one's place:
	 * replacing b in [a,b,c] removes index 1 and inserts there, giving [a,new,c].
	 */
	public void replaceColorFilter(Object oldElement, Object newElement) {
		if (newElement != null) {
			int idx= indexOf(fColorFilters, oldElement);
			if (idx != -1) {
				fColorFilters.splice(idx, 1);
			}
			fColorFilters.splice(idx, 0, newElement);
			refresh();
		}
	}

	public String getIdentifier() {
		return NLS.bind("${0}__${1}", Types.getName(ColorizeDescription.class), fId); //$NON-NLS-1$
	}
	
	private void refresh() {
		fViewer.getViewModel().refresh();
	}
	
	/**
	 * Returns the first index whose identifier equals the element's identifier. Otherwise it
	 * returns the plain array index, which is -1 when the element is absent.
	 */
	private static int indexOf(JSArray<Object> array, Object element) {
		String identifier= IdentityDelegate.INSTANCE.getIdentifier(element);
		for (int i=0; i<array.length; i++) {
			String otherIdentifier= IdentityDelegate.INSTANCE.getIdentifier(array.get(i));
			if (identifier == otherIdentifier)
				return i;
		}
		return array.indexOf(element);
	}

	
	public JSArray<Object> getColorFilters() {
		return fColorFilters;
	}
	
	public void setColorFilters(JSArray<Object> colorFilters) {
		this.fColorFilters= colorFilters;	
	}
}
