package com.ibm.team.enterprise.build.ant.types.resources.selectors;

import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;

import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.selectors.ResourceSelector;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * An ant resource selector that selects a resource based upon a language code matching a given pattern.
 *
 * Example usage: Add output type to a resource based on its language code.
 *
 * <pre>
 * &lt;lt:definition name="zMFBuild" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant" xmlns:rt="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *      &lt;selector>
 *          &lt;un:languagecode pattern="PL*" xmlns:un="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *      &lt;/selector>
 * &lt;outputDef:output xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources.definitions" outputType="XRefToPDDatasets"
 *      xmlns:outputDef="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *      &lt;selector>
 *          &lt;un:languagecode pattern="*" xmlns:un="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *       &lt;/selector>
 *           &lt;toolkitsourcepath fullComponentNames="false" outputType="XRefListing" segmentName="XREF_Listing">
 *                &lt;globmapper from="*.zxml" to="xrefListing/*"/>
 *           &lt;/toolkitsourcepath>
 *    &lt;/outputDef:output>
 * &lt;/componentInput>
 * &lt;/lt:definition>
 * </pre>
 * <p>
 * Example usage, add the need for an &lt;lt:definition> to the build if the file
 * has a language code matching the pattern.
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${componentName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *      &lt;languagecode pattern="PL1" />
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;toolkitsourcepath fullComponentNames="true" />
 *   &lt;/path>
 * &lt;/componentInput>
 * &lt;selectedInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *      &lt;languagecode pattern="PL1" />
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

public class LanguageCodeSelector  implements ResourceSelector {

	/**
	 * Set only through setName, so Ant fills it from the "name" attribute. It stays null until
	 * then.
	 */
	private String pattern;
	/**
	 * True by default, so "pl*" does not match "PL1" unless case sensitivity is turned off.
	 */
	private boolean caseSensitive = true;

	@Override
	public boolean isSelected(Resource r) {
		final boolean result;
		// instanceof is false for null, so a null resource and any non-BuildableResource are never
		// selected.
		if (r instanceof BuildableResource) {
			final BuildableResource br = (BuildableResource) r;
			final String languageCode = br.getLanguageCode();
			// A resource without a language code is never selected, not even by "*".
			if (languageCode == null) {
				result = false;
			} else {
				// The pattern must cover the whole code. For example, "PL*" matches "PL1" and
				// "PLX", and "PL?" matches "PL1" but not "PL10".
				result = SelectorUtils.match(pattern, languageCode, caseSensitive);
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public String getName() {
		return pattern;
	}

	@Override
	public void setName(String name) {
		this.pattern = name;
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

} // LanguageCodeSelector
