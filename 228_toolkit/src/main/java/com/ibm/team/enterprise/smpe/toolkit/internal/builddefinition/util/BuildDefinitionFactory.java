package com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util;

import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.BuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

/**
 * Class for creating configuration element details and properties.
 *
 */
public class BuildDefinitionFactory {
  
  // disable the default constructor
  private BuildDefinitionFactory() { }

  /**
   * Use this method to create build configuration element details based on the elementId.
   * @param id config element ID
   * @return {@link IBuildConfigurationDetails}
   * @throws TeamRepositoryException thrown if config element ID is invalid
   */
  public static IBuildConfigurationDetails createElementDetails(String id) throws TeamRepositoryException {
    // Rejects an unknown ID before anything is built, so callers get a TeamRepositoryException
    // carrying the ID instead of details for an element that does not exist.
    if (!BuildConfigurationDetails.isElementValid(id)) {
      throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDELEMENT,LogString.valueOf(id),new Object[] {}));
    }
    return new BuildConfigurationDetails(id);
  }
  
  /**
   * Use this method to create build configuration element details
   * for buildconfiguration elements of type IBuildOrchestratorConfigurationElement.
   * @return {@link IBuildConfigurationDetails}
   */
  public static IBuildConfigurationDetails createBorcElementDetails() {
    // This literal must stay equal, ignoring case, to the BORC ID in ConfigurationElement, or
    // createConfigProperty cannot resolve these details.
    return new BuildConfigurationDetails("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement");
  }

  /**
   * Use this method to create build configuration element details
   * for buildconfiguration elements of type IOrchestratedBuildConfigurationElement.
   * @return {@link IBuildConfigurationDetails}
   */
  public static IBuildConfigurationDetails createOrcbElementDetails() {
    // This literal must stay equal, ignoring case, to the ORCB ID in ConfigurationElement, or
    // createConfigProperty cannot resolve these details.
    return new BuildConfigurationDetails("com.ibm.team.enterprise.smpe.common.build.IOrchestratedBuildConfigurationElement");
  }
  
  /**
   * Use this method to create build configuration properties based on the IBuildConfigurationDetails.
   * @param configDetails {@link IBuildConfigurationDetails}
   * @param configProperty {@link IConfigurationProperty}
   * @param dbg {@link IDebugger}
   * @return {@link IBuildDefinitionProperty}
   */
  public static IBuildDefinitionProperty createConfigProperty(
      IBuildConfigurationDetails configDetails, IConfigurationProperty configProperty, 
      IDebugger dbg) {
    IBuildDefinitionProperty result = null;
    // set the value based on the type discriminated by configElementID
    ConfigurationElement configElement = ConfigurationElement.fromID(configDetails.getElementId());
    // The element ID picks the property class. Whatever value the create method leaves behind is
    // overwritten by the configured value set after the switch.
    switch(configElement) {
    case BORC:
      result = BuildDefinitionFactory.createConfigPropertyBorc(
          configProperty.getName(),dbg);
      break;
    case ORCB:
      result = BuildDefinitionFactory.createConfigPropertyOrcb(
          configProperty.getName(),dbg);
      break;
    default:
      ; // do nothing
    }
    // take the value from the configuration property
    result.setValue(configProperty.getValue());
    return result;
  }
  
  /**
   * Factory method to create {@link BuildConfigurationPropertyBorc} from a property name.
   * @param name property name
   * @param dbg {@link IDebugger}
   * @return {@link BuildConfigurationPropertyBorc}
   */
  public static IBuildDefinitionProperty createConfigPropertyBorc(String name, IDebugger dbg) {
    // Name is validated before value. Both calls pass null as the data collector.
    IBuildDefinitionProperty result = new BuildConfigurationPropertyBorc(name, dbg);
    result.validateName(null);
    result.validateValue(null);
    return result;
  }

  /**
   * Factory method to create {@link BuildConfigurationPropertyOrcb} from a property name.
   * @param name property name
   * @param dbg {@link IDebugger}
   * @return {@link BuildConfigurationPropertyOrcb}
   */
  public static IBuildDefinitionProperty createConfigPropertyOrcb(String name, IDebugger dbg) {
    // Name is validated before value. Both calls pass null as the data collector.
    IBuildDefinitionProperty result = new BuildConfigurationPropertyOrcb(name, dbg);
    result.validateName(null);
    result.validateValue(null);
    return result;
  }

  // local enum to select the right configuration element IDs
  private enum ConfigurationElement {
    BORC("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"),
    ORCB("com.ibm.team.enterprise.smpe.common.build.IOrchestratedBuildConfigurationElement")
    ;
  
  // constructor for enum constants
  private ConfigurationElement(String elementId) {
    // Each constant keeps the element ID that fromID compares against.
    this.elementId = elementId;
  }
  
  /**
   * Factory method to get the corresponding enum based
   * on the given configElementId.
   * 
   * @param elementId the configElementID.
   * @return the enum or null.
   */
  public static ConfigurationElement fromID(String elementId) {
    // A null ID matches no constant and yields null.
    if (elementId != null)
    for (ConfigurationElement e : values()) {
      // The comparison ignores case, and the first matching constant wins.
      if (elementId.equalsIgnoreCase(e.elementId)) {
        return e;
      }
    }
    return null;
  }
  
  /** ID of the configuration element. */
  private String elementId;
}
}
