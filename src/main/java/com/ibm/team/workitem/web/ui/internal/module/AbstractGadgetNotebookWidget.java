package com.ibm.team.workitem.web.ui.internal.module;

import jazz.opensocial.Gadget;

/**
 * Base class for a notebook of embedded gadgets. Subclasses navigate the notebook to a gadget
 * and show messages.
 */
public abstract class AbstractGadgetNotebookWidget extends AbstractGadgetContainerWidget {


    /**
     * Adds nothing of its own. Frame message handling starts only when
     * _addFrameMessageEventHandler is called.
     */
    @Override
    public void postCreate() {
        super.postCreate();
    }

    /**
     * Navigates the notebook to the specified gadget with the provided parameters.
     *
     * @param gadget
     * @param parameters
     */
    protected abstract Object _navigateTo(final Gadget gadget, final String parameters);

    /**
     * Shows a message in the notebook.
     */
    protected abstract void _setMessage(String message);

}
