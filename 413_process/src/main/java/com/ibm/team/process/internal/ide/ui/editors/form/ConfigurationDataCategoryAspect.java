/*
 * Groups static configuration data extensions under one category node in the project configuration
 * tree. The constructor takes the category and its data extensions and creates one
 * ConfigurationDataAspect child per extension, in list order. License and description queries come
 * from the wrapped CategoryExtension. The category has no model element of its own: it passes its
 * parent's element through to its children.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.StaticConfigurationDataExtension;

import java.util.Iterator;
import java.util.List;

public class ConfigurationDataCategoryAspect extends AbstractProcessAspect {

	private CategoryExtension fCategory;

	/**
	 * Every element of dataExtensions must be a StaticConfigurationDataExtension, or the cast in
	 * createChildren throws ClassCastException.
	 */
	public ConfigurationDataCategoryAspect(CategoryExtension category, DataAspect parent, List dataExtensions) {
		super(category.getIdentifier(), category.getName(), null, parent);
		fCategory = category;
		// Children are built after fCategory is set, so each ConfigurationDataAspect created here
		// sees a fully initialised parent.
		createChildren(dataExtensions);
	}

	public String getLicenseOperationId() {
		return fCategory.getLicenseOperationId();
	}

	public String getUnsupportedByLicenseMessage() {
		return fCategory.getUnsupportedByLicenseMessage();
	}

	public CategoryExtension getCategory() {
		return fCategory;
	}

	private void createChildren(List dataExtensions) {
		StaticConfigurationDataExtension dataExtension;
		for (Iterator i = dataExtensions.iterator(); i.hasNext();) {
			dataExtension = (StaticConfigurationDataExtension) i.next();
			addChild(new ConfigurationDataAspect(dataExtension, this));
		}
	}

	/**
	 * Returns the parent element unchanged, so each child data aspect looks up its own element
	 * directly under the parent's element.
	 */
	protected ModelElement getConfigurationElement(ModelElement parent) {
		return parent;
	}

	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isConfigurable() {
		return false;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isProjectAspect() {
		return true;
	}

	public boolean isTeamAspect() {
		return false;
	}

	public boolean hasSortedChildren() {
		// Returns the category's getNoChildrenSorting flag directly, with no negation.
		return fCategory.getNoChildrenSorting();
	}

	public String getHtmlDescription() {
		// Uses the category's own description when Util finds one; a null result falls back to the
		// inherited description.
		String desc = Util.getDescription(getCategory());
		if (desc != null) {
			return desc;
		}
		return super.getHtmlDescription();
	}

}
