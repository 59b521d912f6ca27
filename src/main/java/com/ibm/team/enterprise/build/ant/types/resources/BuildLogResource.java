package com.ibm.team.enterprise.build.ant.types.resources;

import org.apache.tools.ant.types.Resource;

/**
 * A data type for a build log resource attribute and extension.
 */ 
public class BuildLogResource extends Resource {
  /**
   * The relative or absolute path to the source build log file.
   */
  private String logFile;

  /**
   * An absolute path to the directory of the source build log file.
   */
  private String logPath;
  
  /**
   * If <code>false</code>, the uncompressed build log resource(s) will be uploaded.
   * If <code>true</code>, the compressed build log(s) will be uploaded.
   */
  private boolean compacted = false;

  /**
   * Defaults to false when the attribute is not given.
   */
  private boolean prefix;
  
  /**
   * The id of the resource definition.
   */
  private String resourceDefinitionId;
  
  /**
   * The id of the resource definition state.
   */
  private String resourceDefinitionStateId;

  /**
   * The id of an optional translator.
   */
  private String translatorId;
  
  /**
   * The id of a state of an optional translator.
   */
  private String translatorStateId;
  
  /**
   * The index of an optional dynamic build definition. 
   */
  private int ddIndex;
  
  /**
   * Stored as text as given; nothing in this class parses it.
   */
  private String sequential;
  
  private String type;
  
  private String ifProperty;
  
  public String getLogFile() {
    return logFile;
  }
  
  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }
  
  public String getLogPath() {
    return logPath;
  }
  
  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  /**
   * @return <code>true</code> if the build logs are compressed.
   */
  public boolean isCompacted() {
    // Returns false unless setCompacted(true) was called.
    return compacted;
  }

  /**
   * If <code>true</code>, the compressed build log(s) will be uploaded.
   * @param compacted
   */
  public void setCompacted(boolean compacted) {
    this.compacted = compacted;
  }

  /**
   * @return the resourceDefinitionId
   */
  public String getResourceDefinitionId() {
    return resourceDefinitionId;
  }

  /**
   * @param resourceDefinitionId the resourceDefinitionId to set
   */
  public void setResourceDefinitionId(String resourceDefinitionId) {
    this.resourceDefinitionId = resourceDefinitionId;
  }

  /**
   * @return the resourceDefinitionStateId
   */
  public String getResourceDefinitionStateId() {
    return resourceDefinitionStateId;
  }

  /**
   * @param resourceDefinitionStateId the resourceDefinitionStateId
   */
  public void setResourceDefinitionStateId(String resourceDefinitionStateId) {
    this.resourceDefinitionStateId = resourceDefinitionStateId;
  }

  /**
   * @return the translatorId
   */
  public String getTranslatorId() {
    return translatorId;
  }

  /**
   * @param translatorId the translatorId to set
   */
  public void setTranslatorId(String translatorId) {
    this.translatorId = translatorId;
  }

  /**
   * @return the translatorStateId
   */
  public String getTranslatorStateId() {
    return translatorStateId;
  }

  /**
   * @param translatorStateId the translatorStateId to set
   */
  public void setTranslatorStateId(String translatorStateId) {
    this.translatorStateId = translatorStateId;
  }

  /**
   * @return the ddIndex
   */
  public int getDdIndex() {
    // Returns 0 when never set, so an unset index cannot be told apart from index 0.
    return ddIndex;
  }

  /**
   * @param ddIndex the index of an optional dynamic build definition to set
   */
  public void setDdIndex(int ddIndex) {
    this.ddIndex = ddIndex;
  }

	public boolean isPrefix() {
		return prefix;
	}
	
	public void setPrefix(boolean prefix) {
		this.prefix = prefix;
	}

	public String getSequential() {
		return sequential;
	}

	public void setSequential(String sequential) {
		this.sequential = sequential;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The Java field cannot be named after the keyword if. This getter/setter pair is what exposes
	 * the value as the Ant attribute "if".
	 */
	public String getIf() {
		return ifProperty;
	}

	/**
	 * Ant maps the attribute "if" to this setter by its name.
	 */
	public void setIf(String ifProperty) {
		this.ifProperty = ifProperty;
	}  
}
