package com.ibm.team.dashboard.common;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Interface used to filter widgets based on dashboard scope. The
 * filter can decide whether or not a widget should be displayed based on
 * the dashboard scope and the current process area.
 */
public interface IViewletFilter {

    /**
     * Filter is running for a dashboard scoped at <code>processArea</code> and a given widget.
     * 
     * @param element  widget's configuration element
     * @param processArea  process area of the dashboard the widget is added to
     * @param serviceProvider a service provider for obtaining services to be passed to the filter.
     * @return If the filter returns true, the viewlet will be shown as a valid choice. If the filter return false, the widget will be
     * excluded from the list of valid choices. Implementers are responsible to guarantee the consistency of their filter implementations i.e. always return the same value for the same input
     * combination otherwise the filter may not work as expected.
     */
    public boolean accept(IProcessConfigurationElement element, IProcessArea processArea, IServiceProvider serviceProvider);

    /**
     * Filter is running for a dashboard scoped at <code>processArea</code> and a given widget.
     * 
     * @param element  widget's configuration element
     * @param processArea  process area of the dashboard the widget is added to
     * @param serviceProvider a service provider for obtaining services to be passed to the filter.
     * @return If the filter returns true, the viewlet will be shown as a valid choice. If the filter return false, the widget will be
     * excluded from the list of valid choices. Implementers are responsible to guarantee the consistency of their filter implementations i.e. always return the same value for the same input
     * combination otherwise the filter may not work as expected.
     */
    public boolean accept(IConfigurationElement element, IProcessArea processArea, IServiceProvider serviceProvider);
}
