/*
 * Builds the list of pages for the iteration plan editor from this plugin's
 * "iterationPlanEditorPages" extension contributions, through one shared instance. Each
 * contributed element becomes a PageDescriptor, and it is kept only if it reports itself enabled
 * for the given plan.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PageManager {

	private static final PageManager fgInstance= new PageManager();
	
	public static PageManager getInstance() {
		return fgInstance;
	}
	
	private PageManager() {
		//singleton
	}
	
	public List<PageDescriptor> getPages(IResolvedIterationPlanRecord planDescription, boolean showChartEditor) {
		IExtensionRegistry registry= Platform.getExtensionRegistry();
		IConfigurationElement[] elements= registry.getConfigurationElementsFor(PlanningUIPlugin.getPluginId(), "iterationPlanEditorPages"); //$NON-NLS-1$
		List<PageDescriptor> pages= new ArrayList<PageDescriptor>();
		for (int i= 0; i < elements.length; i++) {
			PageDescriptor pd= new PageDescriptor(elements[i]);
			
			// The chart page passes this check only when showChartEditor is true. Every other id
			// goes straight on to the enabled check.
			if (!"com.ibm.team.reports.apt.ide.ui.internal.ChartPage".equals(pd.getId()) || showChartEditor) { //$NON-NLS-1$
				if (pd.isEnabled(planDescription)) {
					pages.add(pd);
				}	
			}
		}

		return pages;
	}
}
