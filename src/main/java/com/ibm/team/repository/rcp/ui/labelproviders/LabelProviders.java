package com.ibm.team.repository.rcp.ui.labelproviders;

import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetWithListenersToRemoveNotifier;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;

/**
 * Creates the standard label providers: each finds the labeler for an element's type and forgets
 * it when the element is removed.
 */
public final class LabelProviders {

    private LabelProviders() {
    }

    /**
     * @param knownElements the elements to be labelled; removing one from the set frees what its
     *            label held
     */
    public static IViewerLabelProvider create(ISetWithListeners knownElements) {
        return create(new SetWithListenersToRemoveNotifier(knownElements));
    }

    /**
     * The provider of {@link #create(ISetWithListeners)}, for the viewers and dialogs that take a
     * plain {@link ILabelProvider}.
     */
    public static ILabelProvider createLabelProvider(ISetWithListeners knownElements) {
        return new StandardLabelProvider(new SetWithListenersToRemoveNotifier(knownElements));
    }

    /**
     * @param notifier tells when an element labelled by the provider is removed
     */
    public static IViewerLabelProvider create(IElementRemovedNotifier notifier) {
        return new StandardLabelProvider(notifier);
    }
}
