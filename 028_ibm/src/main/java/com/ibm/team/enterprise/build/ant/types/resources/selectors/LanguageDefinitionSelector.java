package com.ibm.team.enterprise.build.ant.types.resources.selectors;

import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;

import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.selectors.ResourceSelector;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * An ant resource selector that selects a resource based upon a language definition name matching a given pattern.
 *
 * Example usage: Add output type to a resource based on its language definition.
 *
 * <pre>
 * &lt;lt:definition name="zDuplicateObject" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant" xmlns:rt="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *      &lt;or>
 *          &lt;each>
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionAssembler Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionBin2Hex Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionBinder Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionISPF Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionPacbase Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionPanvalet Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionPrevious Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionPrinter Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionSeparate Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionTransfer Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionVisiFile Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionVTAMTCTFT Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionDocument Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionTE-DL/I Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionDynamicBMS Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionJES Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionETO Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *              &lt;xcframework.images.types.resources.selectors:LanguageDefinitionSelector pattern="VisionANSI Definition"
 *                  xmlns:xcframework.images.types.resources.selectors="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors" />
 *          &lt;/each>
 *      &lt;/or>
 *   &lt;/selector>
 *
 *  &lt;outputDef:output xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources.definitions" outputType="PantvetSource"
 *          xmlns:outputDef="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *          &lt;selector>
 *              &lt;un:languagedefinition pattern="ASSEMBLER Definition" xmlns:un="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *          &lt;/selector>
 *          &lt;toolkitsourcepath fullComponentNames="false" outputType="PantvetSource" segmentName="AssemblerListing">
 *              &lt;globmapper from="*.asm" to="panvet/*.asm"/>
 *          &lt;/toolkitsourcepath>
 *      &lt;/outputDef:output>
 *  &lt;outputDef:output xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources.definitions" outputType="PantvetSource"
 *          xmlns:outputDef="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *          &lt;selector>
 *              &lt;un:languagedefinition pattern="Intel Assembler Definition" xmlns:un="antlib:com.ibm.team.enterprise.build.ant.types.resources.selectors"/>
 *          &lt;/selector>
 *          &lt;toolkitsourcepath fullComponentNames="false" outputType="PantvetSource" segmentName="IntelAssemblerListing">
 *              &lt;globmapper from="*" to="panvet/%d.%0"/>
 *          &lt;/toolkitsourcepath>
 *      &lt;/outputDef:output>
 *&lt;componentOutput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *      &lt;componentinput />
 * &lt;/componentOutput>
 * &lt;/lt:definition>
 * </pre>
 * <p>
 * Example usage, add the need for an &lt;lt:definition> to the build if the file
 * has a language definition matching the pattern.
 * <pre>
 * &lt;lt:definition includeTimeStamp="false" name="${componentName}" xmlns:lt="antlib:com.ibm.team.enterprise.build.ant">
 * &lt;componentInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *      &lt;languagedefinition pattern="COBOL Program Definition" />
 *   &lt;/selector>
 *   &lt;path>
 *     &lt;toolkitsourcepath fullComponentNames="true" />
 *   &lt;/path>
 * &lt;/componentInput>
 * &lt;selectedInput xmlns="antlib:com.ibm.team.enterprise.build.ant.types.resources">
 *   &lt;selector>
 *      &lt;languagedefinition pattern="COBOL Program Definition" />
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

public class LanguageDefinitionSelector implements ResourceSelector {

	/**
	 * Set only through setName, so Ant fills it from the "name" attribute. It stays null until
	 * that attribute is set.
	 */
	private String pattern;
	/**
	 * True unless setCaseSensitive(false) is called. By default, "cobol program definition" does
	 * not match "COBOL Program Definition".
	 */
	private boolean caseSensitive = true;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.apache.tools.ant.types.resources.selectors.ResourceSelector#isSelected()
	 */
	public boolean isSelected(Resource r) {
		// Selects a resource when its language definition name, from getLangDefName, matches the
		// pattern. The name is compared as a plain string, so spaces and other characters in the
		// pattern must match exactly, apart from the * and ? wildcards.
		final boolean result;
		// instanceof is false for null, so a null resource and any non-BuildableResource fall
		// through to false.
		if (r instanceof BuildableResource) {
			final BuildableResource br = (BuildableResource) r;
			final String languageDefinitionName = br.getLangDefName();
			// A resource without a language definition name is never selected, even by "*". Inside
			// a <not>, such a resource is always selected.
			if (languageDefinitionName == null) {
				result = false;
			} else {
				// The match covers the full name. For example, "COBOL*" matches "COBOL Program
				// Definition", and "* Definition" matches both "ASSEMBLER Definition" and "Intel
				// Assembler Definition". "COBOL" on its own matches neither, because nothing may
				// follow it. When several of these selectors sit under an <or>, each one tests the
				// resource on its own.
				result = SelectorUtils.match(pattern, languageDefinitionName, caseSensitive);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the pattern, not a display name. It is null until setName has been called.
	 */
	public String getName() {
		return pattern;
	}

	/**
	 * Replaces the pattern used by every later isSelected call on this instance.
	 */
	public void setName(String name) {
		this.pattern = name;
	}

	/**
	 * Whether processing should be case sensitive, default is true.
	 *
	 * @return whether processing should be case sensitive
	 */
	public boolean isCaseSensitive() {
		// Reports the flag passed to SelectorUtils.match. It is true unless changed.
		return caseSensitive;
	}

	/**
	 * Set whether to behave case sensitive.
	 *
	 * @param caseSensitive
	 *            if true to behave case sensitive.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		// With false, "cobol*" also matches "COBOL Program Definition". The flag only affects
		// calls to isSelected made afterwards.
		this.caseSensitive = caseSensitive;
	}
} // LanguageDefinitionSelector
