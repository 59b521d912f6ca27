/*
 * An event that carries the selection of a hovered chart element with the viewer as its source.
 * BarViewer fires it to hover listeners when no custom tooltip markup is produced.
 */
package com.ibm.team.jface.charts;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;

public class HoverEvent extends EventObject {

	private static final long serialVersionUID= 7217014544208566883L;
	
	private ISelection selection;

	public HoverEvent(Viewer viewer, ISelection selection) {
		super(viewer);
		// A null selection fails this assertion.
		Assert.isNotNull(selection);
		this.selection= selection;
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Returns the viewer generating this event.
	 *
	 * @return this viewer
	 */
	public Viewer getViewer() {
		return (Viewer) getSource();
	}
}
