/*
 * Holds the fields of one file entry from a build map; BuildFileDefaultHandler fills it through
 * setters as it meets each element, and callers read it back through getters. Most members just
 * read or write one field. The exceptions are getBuildFile and getBuildPath, which return an empty
 * string instead of null for HFS entries, and the nested BuildPathDD, which holds a list of
 * BuildPathTranslator objects. Defaults matter: sequential starts as the string false, doLoad as
 * true, hfs as false and timestamp as 0.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import java.util.ArrayList;
import java.util.List;

public class BuildFileXMLModel {
    private String buildFile;
    private String buildPath;
    private String parserOutputBuildPath;
    private String promotionBuildPath;
    private String type;
    private String componentUUID;
    private String componentName;
    private String fileUUID;
    private String fileStateUUID;
    private String resourceDefinitionUUID;
    private String resourceDefinitionStateUUID;
    private String module;
    private String pathName;
    private String scmLocation;
    private String serviceProgram;
    /**
     * Stays 0 when no timestamp is set, because a long cannot be null.
     */
    private long   timestamp;
    private String inputType;
    private String outputType;
	
    /**
     * Groups a DD name with its translators. The list is created once and never replaced, so
     * entries only build up.
     */
    public static class BuildPathDD {
    	private String dd;
        private final List<BuildPathTranslator> translators = new ArrayList<BuildPathTranslator>();
    	public BuildPathDD() {
        	
        }
    	/**
    	 * Like addTranslator it appends to the list, but it builds the empty translator itself and
    	 * returns it for the caller to fill.
    	 */
    	public BuildPathTranslator createBuildPathTranslator () {
    		BuildPathTranslator result = new BuildPathTranslator();
    		translators.add(result);
    		return result;
    	}
        public void setName(String name) {
        	dd = name;
        }
        
        public String getName() {
        	return dd;
        }
        
        public void addTranslator(BuildPathTranslator t) {
        	translators.add(t);
        }
        
        /**
         * Returns the live list, not a copy, so changes made through it alter this DD.
         */
        public List<BuildPathTranslator> getTranslators() {
        	return translators;
        }
    }
    
    /**
     * Holds one translator text. BuildFileDefaultHandler sets it from the text of a translator
     * element.
     */
    public static class BuildPathTranslator {
    	private String translator;
    	public BuildPathTranslator() {
    	
    	}
        
    	public String getTranslator() {
    		return translator;
    	}
    	
        public void setTranslator(String translator) {
        	this.translator = translator;
        }
        
    }
    
    /**
     * Replaces any existing DD and discards its name and translators. Call getBuildPathDD first to
     * extend an existing one.
     */
    public BuildPathDD createBuildPathDD() {
    	this.buildPathDD = new BuildPathDD();
    	return this.buildPathDD;
    }
    
    /**
     * Null until createBuildPathDD has been called.
     */
    public BuildPathDD getBuildPathDD() {
    	return this.buildPathDD;
    }

	/**
	 * @return Returns the deployType.
	 * 
	 * @see #setDeployType(String)
	 */
	public String getDeployType() {
		return deployType;
	}

	/**
	 * @param deployType The deployType to set.
	 * 
	 * @see #getDeployType()
	 */
	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}
	
	/**
	 * Kept as text and defaulting to "false" through Boolean.FALSE.toString(). setSequential
	 * stores whatever string it gets, including null.
	 */
	private String sequential = Boolean.FALSE.toString();
	private String deployType;
	private String consumableAsSource;
	private String reserved;
	private boolean hfs;
	private String resolvedTo;
	/**
	 * Defaults to true, so an entry loads unless setDoLoad(false) is called.
	 */
	private boolean doLoad = true;
	private BuildPathDD buildPathDD;

    /**
     * The HFS test runs at call time, so setting buildFile and hfs in either order gives the same
     * result. For example, a null buildFile with hfs true returns "", and with hfs false returns
     * null.
     */
    public String getBuildFile() {
    	// HFS file can have a empty string for buildFile
    	// All other files should have a non-empty string
    	// for buildFile
    	if (this.buildFile == null && this.isHFS()) {
    		return "";
    	}
        return buildFile;
    }

    public void setBuildFile(String buildFile) {
        this.buildFile = buildFile;
    }

    /**
     * Follows the same rule as getBuildFile: a null path reads as "" only when isHFS is true.
     * parserOutputBuildPath and promotionBuildPath get no such substitution.
     */
    public String getBuildPath() {
    	// HFS files can have an empty build path
    	// All other file types should have a non-empty build path
    	if (this.buildPath == null && this.isHFS()) {
    		return "";
    	}
        return buildPath;
    }

    public void setBuildPath(String buildPath) {
        this.buildPath = buildPath;
    }

    public void setParserOutputBuildPath(String parserOutputBuildPath) {
        this.parserOutputBuildPath = parserOutputBuildPath;
    }

    public String getParserOutputBuildPath() {
        return parserOutputBuildPath;
    }

    public String getPromotionBuildPath() {
        return promotionBuildPath;
    }

    public void setPromotionBuildPath(String promotionBuildPath) {
        this.promotionBuildPath = promotionBuildPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComponentUUID() {
        return componentUUID;
    }

    public void setComponentUUID(String componentUUID) {
        this.componentUUID =componentUUID;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getFileUUID() {
        return fileUUID;
    }

    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    public String getFileStateUUID() {
        return fileStateUUID;
    }

    public void setFileStateUUID(String fileStateUUID) {
        this.fileStateUUID = fileStateUUID;
    }

    public String getResourceDefinitionUUID() {
        return resourceDefinitionUUID;
    }

    public void setResourceDefinitionUUID(String resourceDefinitionUUID) {
        this.resourceDefinitionUUID = resourceDefinitionUUID;
    }

    public String getResourceDefinitionStateUUID() {
        return resourceDefinitionStateUUID;
    }

    public void setResourceDefinitionStateUUID(String resourceDefinitionStateUUID) {
        this.resourceDefinitionStateUUID = resourceDefinitionStateUUID;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getPathName() {
    	return pathName;
    }
    
    public void setPathName(String pathName) {
    	this.pathName = pathName;
    }
    
    public String getScmLocation() {
    	return scmLocation;
    }
    
    public void setScmLocation(String scmLocation) {
    	this.scmLocation = scmLocation;
    }

    public String getServiceProgram() {
        return serviceProgram;
    }

    public void setServiceProgram(String serviceProgram) {
        this.serviceProgram = serviceProgram;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

	/**
	 * @return Returns the sequential.
	 * 
	 * @see #setSequential(String)
	 */
	public String getSequential() {
		return sequential;
	}

	/**
	 * @param sequential The sequential to set.
	 * 
	 * @see #getSequential()
	 */
	public void setSequential(String sequential) {
		this.sequential = sequential;
	}

	public String getConsumableAsSource() {
		return this.consumableAsSource;
	}
	
	public void setConsumableAsSource(String consumableAsSource) {
		this.consumableAsSource = consumableAsSource;
	}
	
	public String getReserved() {
		return this.reserved;
	}
	
	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	/**
	 * Read by getBuildFile and getBuildPath to decide their empty-string fallback.
	 */
	public boolean isHFS() {
		return this.hfs;
	}
	
	public void setHFS(boolean hfs) {
		this.hfs = hfs;
	}
	
	public String getResolvedTo() {
		return resolvedTo;
	}

	public void setResolvedTo(String resolvedTo) {
		this.resolvedTo = resolvedTo;
	}
	
	public void setDoLoad(boolean doLoad) {
		this.doLoad = doLoad; 
	}
	
	/**
	 * Returns the flag last passed to setDoLoad, or true if setDoLoad was never called.
	 */
	public boolean doLoad() {
		return this.doLoad;
	}

}
