/*
 * Builds the "data" node of the project configuration, which groups static configuration data
 * extensions by category. Its children are computed only through doComputeChildren, which asks the
 * process extension registry for all extensions and waits for the server. Each CategoryExtension
 * that has at least one matching data extension becomes a ConfigurationDataCategoryAspect. All
 * data extensions left without a matching category are collected under a single
 * CategoryExtension.UNDEFINED node. The model element is the data element of a
 * ProjectConfigurationElement.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtension;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.extension.StaticConfigurationDataExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class DataAspect extends LazyProcessAspect {
	public static final String ASPECT_ID = "project.data"; //$NON-NLS-1$

	public DataAspect(ProjectConfigurationAspect parent) {
		super(ASPECT_ID, Messages.DataAspect_0, "data", parent); //$NON-NLS-1$
	}

	public String getHtmlDescription() {
		return Messages.DataAspect_1
				+ "<ul><li>" + Messages.DataAspect_3 //$NON-NLS-1$
				+ "</li><li>" + Messages.DataAspect_5 //$NON-NLS-1$
				+ "</li><li>" + Messages.DataAspect_7 //$NON-NLS-1$
				+ "</li></ul>"; //$NON-NLS-1$
	}

	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isTeamAspect() {
		return false;
	}

	public boolean isProjectAspect() {
		return true;
	}

	public boolean isConfigurable() {
		return false;
	}

	public boolean hasSortedChildren() {
		return false;
	}

	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		// Any parent that is not a ProjectConfigurationElement yields null, meaning this aspect
		// has no element there.
		if (parentElement instanceof ProjectConfigurationElement) {
			return ((ProjectConfigurationElement) parentElement).getData();
		}
		return null;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	protected List fastComputeChildren() {
		return null;
	}

	protected List doComputeChildren(IProgressMonitor monitor) {
		ProcessExtensionRegistry registry = getSpecificationModelHandleProvider().getProcessExtensionRegistry();
		// Passes waitForServer as true, so the registry may block while fetching extensions; the
		// monitor is handed through for progress.
		return computeCategories(registry, true, monitor);
	}

	/**
	 * Makes two passes over the same array: first it buckets data extensions by category id, then
	 * it turns categories into children. For example, [data A (c1), category c1, data B (c2), data
	 * C (c1)] yields map {c1:[A,C], c2:[B]}. The second pass creates a c1 node holding [A,C]. The
	 * leftover c2 list [B] goes under the UNDEFINED node. A null extension array gives an empty
	 * list.
	 */
	private List computeCategories(ProcessExtensionRegistry registry, boolean waitForServer, IProgressMonitor monitor) {
		List children = new ArrayList();
		IProcessExtension[] processExtensions = registry.getProcessExtensions(waitForServer, monitor);
		Map categoryIdToDataExtensions = new HashMap();
		if (processExtensions != null) {
			// find static configuration data extensions and store them by category id in the same
			// order as they come in
			for (int i = 0; i < processExtensions.length; i++) {
				IProcessExtension processExtension = processExtensions[i];
				if (processExtension instanceof StaticConfigurationDataExtension) {
					StaticConfigurationDataExtension dataExtension = (StaticConfigurationDataExtension) processExtension;
					String categoryId = dataExtension.getCategoryId();
					// HashMap accepts a null key, so data extensions with a null category id are
					// bucketed together. Since categories with null ids are skipped below, these
					// always end up uncategorized.
					List dataExtensions = (List) categoryIdToDataExtensions.get(categoryId);
					if (dataExtensions == null) {
						dataExtensions = new ArrayList();
						categoryIdToDataExtensions.put(categoryId, dataExtensions);
					}
					dataExtensions.add(dataExtension);
				}
			}
			for (int i = 0; i < processExtensions.length; i++) {
				IProcessExtension processExtension = processExtensions[i];
				if (processExtension instanceof CategoryExtension) {
					CategoryExtension category = (CategoryExtension) processExtension;
					String categoryId = category.getIdentifier();
					if (categoryId != null) {
						// The list is removed rather than read. A second category with the same id
						// therefore finds nothing and creates no node, and whatever remains in the
						// map afterwards is exactly the unmatched data.
						List dataExtensions = (List) categoryIdToDataExtensions.remove(categoryId);
						// A category with no data extensions creates no child node.
						if (dataExtensions != null) {
							children.add(new ConfigurationDataCategoryAspect(category, this, dataExtensions));
						}
					}
				}
			}
			if (!categoryIdToDataExtensions.isEmpty()) {
				// Add category for data extensions without a matching category
				List uncategorizedDataExtensions = new ArrayList();
				// The uncategorized lists are merged in HashMap iteration order, so their order is
				// not tied to registry order, although each bucket keeps its own insertion order.
				for (Iterator i = categoryIdToDataExtensions.values().iterator(); i.hasNext();) {
					List dataExtensions = (List) i.next();
					uncategorizedDataExtensions.addAll(dataExtensions);
				}
				children.add(new ConfigurationDataCategoryAspect(CategoryExtension.UNDEFINED, this, uncategorizedDataExtensions));
			}
		}
		return children;
	}

}
