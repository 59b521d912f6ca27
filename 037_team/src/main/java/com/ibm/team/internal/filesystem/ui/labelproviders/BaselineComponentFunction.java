/*
 * Maps each baseline wrapper in a set to a locator for the component that holds the baseline,
 * letting the shared component-function base class work over baselines; the constructor only
 * forwards the domain, runner, display and lazy flag.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.AbstractComponentFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.swt.widgets.Display;

/**
 * Function that computes the component containing a baseline
 */
public class BaselineComponentFunction extends AbstractComponentFunction<BaselineWrapper> {

    public BaselineComponentFunction(ISetWithListeners<BaselineWrapper> domain, IOperationRunner runner, Display display, boolean isLazy) {
        super(domain, runner, display, isLazy);
    }

    @Override
    protected ItemLocator<IComponent> getComponent(BaselineWrapper next){
        // Builds the locator from the component handle carried by the wrapper.
        return ItemLocator.forItem(next.getComponent());
    }
}
