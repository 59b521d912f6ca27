package com.ibm.team.enterprise.build.ant.types.resources.selectors;

import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;

import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.selectors.ResourceSelector;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * An ant resource selector that selects a resource based upon an Modern Toolkit component name
 * matching a given pattern.
 *
 * Example usage, add the need for an &lt;lt:definition> to the build if the file resides in
 * a component with a matching code pattern
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${buildName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;and xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *       &lt;filename pattern="*.cbl" />
 *       &lt;xcframework.images.types.resources.selectors:ComponentSelector name="COBOLCode"
 *         xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *     &lt;/and>
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;toolkitsourcepath fullComponentNames="true" />
 *   &lt;/path>
 * &lt;/componentInput>
 * &lt;selectedInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;and xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *       &lt;filename pattern="*.cbl" />
 *       &lt;xcframework.images.types.resources.selectors:ComponentSelector name="COBOLCode"
 *         xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *     &lt;/and>
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;componentinput />
 *   &lt;/path>
 * &lt;/selectedInput>
 * &lt;componentOutput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;componentinput />
 * &lt;/componentOutput>
 * &lt;/lt:definition>
 * </pre>
 *
 * Example usage, add the need for an &lt;lt:definition> to the build if the file
 * **does not** reside in a component with a matching code pattern, e.g. no
 * build definition is needed for COBOL copybooks.
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${componentName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;and xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *       &lt;filename pattern="*.cbd"/>
 *       &lt;not>
 *         &lt;xcframework.images.types.resources.selectors:ComponentSelector name="COBOLCopybooks"
 *           xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *       &lt;/not>
 *     &lt;/and>
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;toolkitsourcepath fullComponentNames="true"/>
 *   &lt;/path>
 * &lt;/componentInput>
 * &lt;selectedInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;and xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *       &lt;filename pattern="*.cbl"/>
 *       &lt;not>
 *         &lt;xcframework.images.types.resources.selectors:ComponentSelector
 *           name="COBOLCopybooks"
 *           xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *       &lt;/not>
 *     &lt;/and>
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;componentinput />
 *   &lt;/path>
 * &lt;/selectedInput>
 * &lt;componentOutput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;componentinput />
 * &lt;/componentOutput>
 * &lt;/lt:definition>
 * </pre>
 */
public class ComponentSelector implements ResourceSelector {

	/**
	 * Filled only through setName, so Ant takes it from the "name" attribute. It stays null until
	 * that attribute is set.
	 */
	private String pattern;
	/**
	 * True unless setCaseSensitive(false) is called, so "cobol*" does not match "COBOLCode" by
	 * default.
	 */
	private boolean caseSensitive = true;

	public ComponentSelector() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.types.resources.selectors.ResourceSelector#getName()
	 */
	public String getName() {
		return pattern;
	}

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.types.resources.selectors.ResourceSelector#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.pattern = name;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.apache.tools.ant.types.resources.selectors.ResourceSelector#isSelected(org.apache.tools.ant.types.Resource)
	 */
	public boolean isSelected(Resource r) {
		final boolean result;

		// A null resource, or any resource that is not a BuildableResource, is never selected,
		// whatever the pattern.
		if (r != null && r instanceof BuildableResource) {
			String component = ((BuildableResource) r).getComponentName();

			// A resource with no component name is never selected, even by "*". Wrapped in a
			// <not>, such a resource is therefore always selected.
			if (component == null) {
				result = false;
			} else {
				// Ant wildcard match over the whole component name. For example, "COBOL*" matches
				// "COBOLCode" but not "MyCOBOLCode", and "COBOL????" matches "COBOLCode" because
				// each ? stands for exactly one character.
				result = SelectorUtils.match(pattern, component, caseSensitive);
			}
		} else
			result = false;

		return result;
	}

	/**
	 * Whether processing should be case sensitive, default is true.
	 *
	 * @return whether processing should be case sensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Set whether to behave case sensitive.
	 *
	 * @param caseSensitive
	 *            if true to behave case sensitive.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

} // ComponentSelector
