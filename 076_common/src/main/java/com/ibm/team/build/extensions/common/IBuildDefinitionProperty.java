package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

/**
 * <b>
 * Interface methods to access the build property item processing parameters.
 * </b>
 * <p>
 * To access the processing methods, simply implement the interface and then
 * use the functional method. Example:
 * </p>
 *
 * <pre>
 * &lt;code&gt;
 *  public class MyClass implements IBuildDefinitionProperty {
 *      ... some methods ...
 *      public void myMethod() {
 *          ... some code ...
 *          ... value = isRequired();
 *          ... some more code ...
 *      }
 *  }
 * &lt;/code&gt;
 * </pre>
 *
 * <p>
 * <b>Accepted String Values 'types':</b>
 * </p>
 * <ul>
 * <li><i>is</i> -- Description Boolean property</li>
 * <li><i>get</i> -- Description String property</li>
 * </ul>
 */
public interface IBuildDefinitionProperty {

	/**
	 * Build property validation methods
	 */
	public boolean validateName(IBuildDefinitionDataCollector collector);

	/**
	 * Both validators take the collector as a raw type, so values read from its specified-property
	 * map come back as Object and need casting.
	 */
	public boolean validateValue(IBuildDefinitionDataCollector collector);

	public IBuildPropertyKindEnumeration.Kind getKindEnum();

	public String getAlias();

	public String getDefault();

	public String getElement();

	public String getException();

	public String getSeparator();

	/**
	 * These flags and kind tests return boxed Boolean, so unboxing a null result into a boolean
	 * throws NullPointerException.
	 */
	public Boolean isVisible();

	public Boolean isInclude();

	public Boolean isRequired();

	public Boolean isGenericEditAllowed();

	public Boolean isWellKnown();

	public Boolean isScheduleOverride();

	public Boolean isOverride();

	public Boolean isKindBoolean();

	public Boolean isKindBuild();

	public Boolean isKindBuildResult();

	public Boolean isKindComponent();

	public Boolean isKindCustom();

	public Boolean isKindDataset();

	public Boolean isKindInteger();

	public Boolean isKindLanguage();

	public Boolean isKindLibrary();

	public Boolean isKindLibraryList();

	public Boolean isKindNotDefinable();

	public Boolean isKindNotSupported();

	public Boolean isKindSearchPath();

	public Boolean isKindStream();

	public Boolean isKindString();

	public Boolean isKindTimestamp();

	public Boolean isKindTranslator();

	public Boolean isKindWorkitem();

	public Boolean isKindWorkspace();

	/**
	 * Sets the debugger for this property.
	 *
	 * @param debugger An {@link IDebugger} implementation to receive debugging messages
	 */
	public void setDebugger(IDebugger debugger);

	public String getName();

	public void setName(String name);

	public String getValue();

	public void setValue(String value);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * Several KIND_ constants hold the same string value, so a kind string alone may not tell
	 * kinds apart. Use getKindEnum or the isKind tests to get the finer distinction.
	 */
	public String getKind();

	public void setKind(String kind);

	public String getLabel();

	public void setLabel(String label);

	public Boolean getRequired();

	public void setRequired(Boolean required);

	public Boolean getGenericEditAllowed();

	public void setGenericEditAllowed(Boolean genericEditAllowed);

	public Boolean getWellKnown();

	public void setWellKnown(Boolean wellKnown);

	public Boolean getScheduleOverride();

	public void setScheduleOverride(Boolean scheduleOverride);

	public Boolean getOverride();

	public void setOverride(Boolean override);

	public Boolean getAsis();

	public void setAsis(Boolean asis);

}
