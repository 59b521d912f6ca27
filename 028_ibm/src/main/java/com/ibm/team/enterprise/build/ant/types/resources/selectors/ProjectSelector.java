package com.ibm.team.enterprise.build.ant.types.resources.selectors;

import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;

import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.selectors.ResourceSelector;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * An ant resource selector that selects a resource based upon an Modern Toolkit project name
 * matching a given pattern.
 *
 * Example usage, add the need for an &lt;lt:definition> to the build if the file resides in
 * a project with a matching project name pattern
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${buildName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;xcframework.images.types.resources.selectors:ProjectSelector name="TPFVal*" xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *   &lt;/selector>
 *   &lt;path>
 *         &lt;toolkitsourcepath fullComponentNames="true">
 *             &lt;include name="**.pl1"/>
 *       &lt;/toolkitsourcepath>
 *       &lt;toolkitsourcepath fullComponentNames="true">
 *             &lt;include name="**.pli"/>
 *       &lt;/toolkitsourcepath>
 *   &lt;/path>
 * &lt;/componentInput>
 * &lt;selectedInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *          &lt;or xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *              &lt;filename pattern="**.pli"/>
 *              &lt;filename pattern="**.pl1"/>
 *         &lt;/or>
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
 * **does not** reside in a project with a matching project name pattern, e.g. no
 * build definition is needed for COBOL copybooks.
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${componentName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *     &lt;and xmlns="antlib:org.apache.tools.ant.types.resources.selectors">
 *       &lt;filename pattern="*.cbd"/>
 *       &lt;not>
 *         &lt;xcframework.images.types.resources.selectors:ProjectSelector name="TPFCopy*"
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
 *                 &lt;xcframework.images.types.resources.selectors:ProjectSelector
 *                     name="TPFCopy*"
 *                     xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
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
public class ProjectSelector implements ResourceSelector {

	/**
	 * Set only through setName, so Ant fills it from the "name" attribute, as in the examples. It
	 * stays null until then.
	 */
	private String pattern;
	/**
	 * True by default, so "tpfval*" does not match a project named "TPFValidation" unless case
	 * sensitivity is turned off.
	 */
	private boolean caseSensitive = true;

	@Override
	public String getName() {
		return pattern;
	}

	@Override
	public void setName(String name) {
		this.pattern = name;
	}

	public boolean isSelected(Resource r) {
		// Starts false. Only a BuildableResource that has a project name can turn it true, so null
		// and all other resource types are not selected.
		boolean isSelected = false;
		if (r instanceof BuildableResource) {
			final BuildableResource br = (BuildableResource) r;
			final String project = br.getProjectName();
			// A resource with no project name is never selected. Under a <not>, as in the copybook
			// example, it is therefore always selected.
			if (project != null) {
				// The match covers the full project name. For example, "TPFVal*" matches
				// "TPFValidation", but "TPFVal" alone does not, and "TPFCopy*" matches
				// "TPFCopyLib".
				isSelected = SelectorUtils.match(pattern, project, caseSensitive);
			}
		}
		return isSelected;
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

} // ProjectSelector
