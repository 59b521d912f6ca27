package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigAntData;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationDetailsAnt;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

/**
 * <p>
 * Encapsulates the Ant {@code BuildConfigAntProperty} element of the
 * <b>createBuildDefinition</b> Ant task. The {@link Property Property} element
 * is used to supply a build system name property.
 * <p>
 * <pre>
 * &lt;property name=&quot;property-name&quot; value=&quot;property-value&quot; /&gt;
 * </pre>
 * <p>
 * <b>Attributes</b>
 * <table border="1">
 * <tr>
 * <th>Attribute</th>
 * <th>Description</th>
 * <th align="center">Required</th>
 * </tr>
 * <tr>
 * <td valign="top">name</td>
 * <td>A build system related name.</td>
 * <td valign="top">Yes</td>
 * </tr>
 * <tr>
 * <td valign="top">value</td>
 * <td>The value to be assigned to the property.</td>
 * <td valign="top">Yes*</td>
 * </tr>
 * </table>
 * <br>
 * <p>
 * * The value can also be provided as the character data within the body of the
 * {@code property} element.
 * <p>
 * <b>Element Body</b>
 * <p>
 * The body of the {@code property} element is the property value.
 * <p>
 * Refer to the Javadoc for the implementation class {@link CreateBuildDefinitionConfigAntType CreateBuildDefinitionConfigAntType} for more information.
 * 
 * @see CreateBuildDefinitionConfigAntType
 *      CreateBuildDefinitionConfigAntType
 * 
 */
public class CreateBuildDefinitionConfigAntType extends AbstractBuildDefinitionConfigType implements IBuildDefinitionProperty {

  /**
   * The configuration rule name constant.
   */
  private static final String rule = Messages.CBD_TYPE_ANTBUILDPROPERTY;

  /**
   * The suppressed debugger.
   */
  private IDebugger dbg;
  
  /**
   * The simple name of the class.
   */
  private final String simpleName;
  
  /**
   * The project.
   */
  private final Project project;
  
  /**
   * Attribute - Name {@code name}
   */
  private String name;

  /**
   * Attribute - Value {@code value}
   */
  private String value;

  /**
   * Attribute - Override {@code override}
   */
  private Boolean override = false;
  
  /**
   * 
   * Instantiate a {@code BuildConfigAntProperty} Ant helper object and set the Ant project.
   *
   * @param project the Ant project.
   */
  public CreateBuildDefinitionConfigAntType (Project project) {
    // Ant creates nested elements through this Project constructor. The project is kept so that
    // addText can expand property references in the element body.
    this.simpleName = this.getClass().getSimpleName();
    this.project = project;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#validateName(com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector)
   */
  @Override
  public final boolean validateName(IBuildDefinitionDataCollector dataCollector) {
    // The collector must be a CreateBuildDefinitionConfigAntData. The cast runs before any check,
    // so a different collector type fails even when the name is blank.
    CreateBuildDefinitionConfigAntData dataCollectorAnt = (CreateBuildDefinitionConfigAntData) dataCollector;

    // Check name
    if (name == null || name.equals("")) { //$NON-NLS-1$
      // Null and empty names stop here. A name made only of spaces passes this check and is
      // rejected by the whitespace check below.
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NONBLANK, rule), 0);
      return false;
    }

    // Check if property and ignore other checks
    if (name.startsWith("${") || name.startsWith("$${")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      // A name still starting with ${ is an Ant property reference that was not expanded. $${ is
      // Ant's escaped form of the same text.
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_PROPERTY, rule, LogString.valueOf(name)), 0);
      return false;
    }

    // Check characters of name
    Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
    // Any whitespace character anywhere in the name fails it, so "my name" and a name with a
    // trailing tab are both rejected.
    Matcher m = p.matcher(name);
    if (m.find()) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_WHITESPC, rule, LogString.valueOf(name)), 0);
      return false;
    }

    // Check the property name exists
    if (!BuildConfigurationDetailsAnt.getName().contains(name)) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTFOUND, rule, LogString.valueOf(name)), 0);
      return false;
    }

    // Set the kind of the supplied property
    kindEnum = BuildConfigurationDetailsAnt.getKind().get(name);

    // Check kind definable
    if (isKindNotDefinable()) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTRSRVD, rule, LogString.valueOf(name)), 0);
      return false;
    }
    
    // Check kind supported
    if (isKindNotSupported()) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTVALID, rule, LogString.valueOf(name)), 0);
      return false;
    }

    // Check visible or over-riding
    if (!isVisible() & !isOverride()) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_INTERNAL, rule, LogString.valueOf(name)), 0);
      return false;
    }
      
    // The property is registered under its name only after every check has passed, so rejected
    // properties never reach the collector.
    dataCollectorAnt.getPropertySpecified().put(name, this);
    
    if (dbg.isDebug()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), LogString.valueOf(name) });
    
    return true;    
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#validateValue()
   */
  @Override
  public final boolean validateValue(IBuildDefinitionDataCollector dataCollector) {
    // Check value
    if (value == null) {
      // Call this after validateName, which assigns kindEnum for this name. Only null fails here;
      // an empty value goes on to the kind checks.
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NONNULL, rule, LogString.valueOf(name)), 0);
      return false;
    }

    // Validate a boolean kind
    if (isKindBoolean() && !Verification.isTrueFalseEmpty(value)) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
      return false;
    }

    // Validate an integer kind
    if (isKindInteger() && !Numerics.isInteger(value)) {
      dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTINTEGER, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
      return false;
    }

    if (dbg.isDebug()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), LogString.valueOf(name) });
    
    return true;    
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getKindEnum()
   */
  @Override
  public final IBuildPropertyKindEnumeration.Kind getKindEnum() {
    // Stays unset until validateName reaches the kind lookup. A name rejected before that point
    // leaves the previous value in place.
    return kindEnum;
  }
  
  /**
   * Get the alias of the property.
   *
   * @return the property alias.
   */
  public final String getAlias() {
    // Looked up by the current name on each call, so the result follows any later setName.
    return BuildConfigurationDetailsAnt.getAlias().get(name);
  }

  /**
   * Get the property default value.
   *
   * @return the property default value.
   */
  public final String getDefault() {
    return BuildConfigurationDetailsAnt.getDefaults().get(name);
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getElement()
   */
  @Override
  public final String getElement() {
    return BuildConfigurationDetailsAnt.getElement().get(name);
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getKind()
   */
  @Override
  public final String getKind() {
    // The lookup result is dereferenced directly, so call this only for a name present in the kind
    // table.
    return BuildConfigurationDetailsAnt.getKind().get(name).getKind(null);
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildConfigurationProperty#getElementId()
   */
  @Override
  public final String getElementId() {
    // Fixed id of the configuration element that goes with the BuildConfigurationDetailsAnt tables
    // used throughout this class.
    return "com.ibm.team.build.ant"; //$NON-NLS-1$
  }

  /**
   * Get the property visibility.
   *
   * @return the visibility boolean.
   */
  @Override
  public final Boolean isVisible() {
    return BuildConfigurationDetailsAnt.getVisible().get(name);
  }

  /**
   * Get the property inclusion into configuration.
   *
   * @return the inclusion boolean.
   */
  @Override
  public final Boolean isInclude() {
    return BuildConfigurationDetailsAnt.getInclude().get(name);
  }

  /**
   * Get the override setting.
   *
   * @return the override boolean.
   */
  public final Boolean isOverride() {
    // Defaults to false, so a hidden property is rejected unless override is set.
    return override;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.ILogger#setDebugger
   * (com.ibm.team.build.extensions.common.debug.IDebugger)
   */
  @Override
  public final void setDebugger(IDebugger dbg) {
    // The debugger is kept both here and in the base class. It must be set before any setter,
    // addText or validation runs, since those call dbg directly.
    super.setDebugger(dbg);
    this.dbg = dbg;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildConfigurationProperty#getName()
   */
  @Override
  public final String getName() {
    return name;
  }

  /**
   * Sets the name.
   * 
   * @param name
   *            The name to set.
   */
  @Override
  public final void setName(String name) {
    this.name = name;
    if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.name });
  }

  /* (non-Javadoc)
   * @see com.ibm.team.build.extensions.common.IBuildConfigurationProperty#getValue()
   */
  @Override
  public final String getValue() {
    return value;
  }

  /**
   * Sets the value.
   * 
   * @param value
   *            The value to set.
   */
  @Override
  public final void setValue(String value) {
    this.value = value;
    if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.value });
  }

  /**
   * Get the override setting.
   *
   * @return the override boolean.
   */
  public final Boolean getOverride() {
    return override;
  }

  /**
   * Sets the override.
   * 
   * @param override
   *            The override to set.
   */
  public final void setOverride(Boolean override) {
    this.override = override;
    if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), Boolean.toString(this.override) });
  }

  /**
   * Adds descriptive valued text to the element which becomes the property
   * value.
   * 
   * @param text
   *            The text value.
   */
  public void addText(String text) {
    // Ant passes the element body here. ${...} references are expanded against the project, and
    // the result replaces any value given as an attribute.
    this.value = project.replaceProperties(text);
    if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.value });
  }
}
