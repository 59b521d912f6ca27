package com.ibm.team.process.internal.rcp.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Represent a selection of a tree. When converting a tree selection into a
 * regular selection, we do not use only converted tree paths, but also create
 * at the same time a corresponding structured selection. This class actually
 * wraps both and provides access to the structured selection, but refering to
 * the tree selection.
 * 
 */
public class DomainSelection extends StructuredSelection {
	/**
	 * The unconverted selection. It can hold more entries than this selection, because elements
	 * whose conversion fails or has no domain are dropped.
	 */
	IStructuredSelection fOriginal;

	/**
	 * Create an instance of this class.
	 * 
	 * @param original
	 * @param elements
	 */
	DomainSelection(IStructuredSelection original, List elements) {
		super(elements);
		fOriginal = original;
	}
	
	/**
	 * @return Returns the original source selection.
	 */
	public IStructuredSelection getOriginal() {
		return fOriginal;
	}
}
