/*
 * Represents a link between a source entry and a target entry in one column, and tracks whether
 * the viewer still has to add or remove it. collectUpdates turns that pending step into a viewer
 * function. processUpdate then settles the step and asks the model to drop the link if it was
 * removed.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.LinkElement;

import java.util.List;

public class LinkEntry extends DojoObject implements ILinkEntry {

	private enum StateTransition { Add, Remove };

	private final ViewModel fViewModel;

	private final IViewEntry<? extends IMappable> fSource, fTarget;
	private final IPropertyColumn fColumn;
	private final LinkElement fLinkElement;

	/**
	 * Starts as Add so that a new link is added on the first collect; null means nothing is
	 * pending.
	 */
	private StateTransition fStateTransition = StateTransition.Add;

	public LinkEntry(IViewEntry<? extends IMappable> source, IViewEntry<? extends IMappable> target, IPropertyColumn column, LinkElement linkElement, ViewModel viewModel) {
		fSource = source;
		fTarget = target;
		fColumn = column;
		fLinkElement = linkElement;
		fViewModel = viewModel;
	}

	public IViewEntry<? extends IMappable> getSource() { return fSource; }
	public IViewEntry<? extends IMappable> getTarget() { return fTarget; }

	public IPropertyColumn getColumn() { return fColumn; }
	public LinkElement getLinkElement() { return fLinkElement; }

	/**
	 * For source id a, target id b and column id c this gives "a->b@c".
	 */
	public String getIdentifier() {
		return new StringBuilder(String.valueOf(fSource.getIdentifier()))
			.append("->").append(fTarget.getIdentifier())
			.append("@").append(fColumn.getIdentifier())
			.toString();
	}

	public void remove() { fStateTransition = StateTransition.Remove; }

	protected void collectUpdates(IViewModelViewer viewer, List<IViewModelFunction> viewerUpdates) {
		if (fStateTransition == StateTransition.Add)
			viewerUpdates.add(ViewerUpdater.getAddLinkRunnable(viewer, this));
		else if (fStateTransition == StateTransition.Remove)
			viewerUpdates.add(ViewerUpdater.getRemoveLinkRunnable(viewer, this));
	}

	public void processUpdate() {
		if (fStateTransition == StateTransition.Remove)
			fViewModel.doRemoveLinkEntry(this);

		// After this, collectUpdates adds nothing until remove() sets Remove again.
		fStateTransition = null;
	}

}
