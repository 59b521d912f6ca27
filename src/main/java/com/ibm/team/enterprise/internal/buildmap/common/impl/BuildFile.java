/*
 * A mutable record of one file that takes part in a build: names, paths, data set and resource
 * definition IDs, file UUIDs with their state UUIDs, types, a timestamp and free-form user
 * properties. The constructor sets nearly every string to the empty string, so getters return ""
 * rather than null until a value is set. fComponentUUID is the exception and starts null. The
 * overloaded equals methods compare chosen subsets of fields through the null-tolerant
 * compareObjects, isDependencyMatch uses a narrower key, and clone copies values field by field
 * through the setters into a new instance.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.util.HashMap;
import java.util.Map;

public class BuildFile implements IBuildFile {

	/**
	 * The default for string fields, so a fresh instance prints and compares as empty rather than
	 * null.
	 */
	private static final String ZERO_LENGTH_STRING = "";

	private String fBuildFile;

	private String fBuildPath;

	private String fComponentName;

	/**
	 * Not set in the constructor, so it starts null. A null here does not equal an empty string
	 * under compareObjects.
	 */
	private String fComponentUUID;

	private String fDataSetName;

	private String fDataSetDefinitionUUID;

	private String fDataSetDefinitionStateUUID;

	private String fFileUUID;

	private String fFileStateUUID;

	private String fInputType;

	private String fMemberName;

	private String fModule;

	private String fOutputType;

	private String fPathName;

	private String fProjectName;

	private String fResourceDefinitionID;
	
	private String fResourceDefinitionStateID;

	private String fResourceName;
	
	private String fSCMLocation;

	private String fServiceProgram;

	/**
	 * 0 until set. It is not compared by any equals overload, so files with different timestamps
	 * can still be equal.
	 */
	private long fTimestamp;

	private String fType;

	private String fPromotionBuildPath;

	private String fSequential;

	private String fDeployType;

	/**
	 * The only field that starts true. Neither equals overload nor toString reads it.
	 */
	private boolean fUsedAsInput = true; // defaults to true

	/**
	 * False until set. It is copied by clone but ignored by the equals overloads and toString.
	 */
	private boolean fHFS;
	
	private String fResolvedTo;

	/**
	 * Map to hold custom user variables
	 */
	private Map<String, String> fUserProperties;

	/**
	 * Instantiates a new {@link BuildFile}.
	 */
	public BuildFile() {
		super();

		// Empty strings keep toString and the equals checks working without null values for every
		// field except fComponentUUID.
		fBuildFile = ZERO_LENGTH_STRING;
		fBuildPath = ZERO_LENGTH_STRING;
		fPromotionBuildPath = ZERO_LENGTH_STRING;
		fComponentName = ZERO_LENGTH_STRING;
		fDataSetDefinitionUUID = ZERO_LENGTH_STRING;
		fDataSetDefinitionStateUUID = ZERO_LENGTH_STRING;
		fDataSetName = ZERO_LENGTH_STRING;
		fFileUUID = ZERO_LENGTH_STRING;
		fFileStateUUID = ZERO_LENGTH_STRING;
		fInputType = ZERO_LENGTH_STRING;
		fModule = ZERO_LENGTH_STRING;
		fMemberName = ZERO_LENGTH_STRING;
		fOutputType = ZERO_LENGTH_STRING;
		fPathName = ZERO_LENGTH_STRING;
		fProjectName = ZERO_LENGTH_STRING;
		fResourceDefinitionID = ZERO_LENGTH_STRING;
		fResourceDefinitionStateID = ZERO_LENGTH_STRING;
		fResourceName = ZERO_LENGTH_STRING;
		fSCMLocation = ZERO_LENGTH_STRING;
		fServiceProgram = ZERO_LENGTH_STRING;
		fTimestamp = 0;
		fType = ZERO_LENGTH_STRING;
		// Starts as an empty map, but setUserProperties can later store null, which
		// getUserPropertyValue guards against.
		fUserProperties = new HashMap<String, String>();
		
		fSequential = ZERO_LENGTH_STRING;;
		fDeployType = ZERO_LENGTH_STRING;;
		fResolvedTo = ZERO_LENGTH_STRING;
	}

	/**
	 * Prints one "name = value" pair per line. fComponentUUID, fUsedAsInput and fHFS are not
	 * included, so two outputs can match for files that differ in those fields.
	 */
	public String toString() {
		return new StringBuilder().append("fBuildFile = ").append(fBuildFile).append("\n").append("fBuildPath = ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(fBuildPath).append("\n").append("fPromotionBuildPath = ").append(fPromotionBuildPath).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fComponentName = ").append(fComponentName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fDataSetDefinitionUUID = ").append(fDataSetDefinitionUUID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fDataSetDefinitionStateUUID = ").append(fDataSetDefinitionStateUUID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fDataSetName = ").append(fDataSetName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fFileUUID = ").append(fFileUUID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fFileStateUUID = ").append(fFileStateUUID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fInputType = ").append(fInputType).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fModule = ").append(fModule).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fMemberName = ").append(fMemberName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fOutputType = ").append(fOutputType).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fPathName = ").append(fPathName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fProjectName = ").append(fProjectName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fResourceDefinitionID = ").append(fResourceDefinitionID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fResourceDefinitionStateID = ").append(fResourceDefinitionStateID).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fResourceName = ").append(fResourceName).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fSCMLocation = ").append(fSCMLocation).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fServiceProgram = ").append(fServiceProgram).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fTimestamp = ").append(fTimestamp).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fType = ").append(fType).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fUserProperties = ").append(fUserProperties).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fSequential = ").append(fSequential).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fDeployType = ").append(fDeployType).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("fResolvedTo = ").append(fResolvedTo).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
				.toString();
	}

	@Override
	public String getBuildFile() {
		return fBuildFile;
	}

	@Override
	public String getBuildPath() {
		return fBuildPath;
	}

	@Override
	public String getComponentName() {
		return fComponentName;
	}

	@Override
	public String getComponentUUID() {
		return fComponentUUID;
	}

	@Override
	public String getDataSetDefinitionUUID() {
		return fDataSetDefinitionUUID;
	}

	@Override
	public String getDataSetDefinitionStateUUID() {
		return fDataSetDefinitionStateUUID;
	}

	@Override
	public String getDataSetName() {
		return fDataSetName;
	}

	@Override
	public String getFileUUID() {
		return fFileUUID;
	}

	@Override
	public String getFileStateUUID() {
		return fFileStateUUID;
	}

	@Override
	public String getInputType() {
		return fInputType;
	}

	@Override
	public String getMemberName() {
		return fMemberName;
	}

	@Override
	public String getModule() {
		return fModule;
	}

	@Override
	public String getServiceProgram() {
		return fServiceProgram;
	}

	@Override
	public String getOutputType() {
		return fOutputType;
	}

	@Override
	public String getPathName() {
		return fPathName;
	}

	@Override
	public String getProjectName() {
		return fProjectName;
	}

	@Override
	public String getResourceDefinitionID() {
		return fResourceDefinitionID;
	}

	@Override
	public String getResourceDefinitionStateID() {
		return fResourceDefinitionStateID;
	}

	@Override
	public String getResourceName() {
		return fResourceName;
	}

	@Override
	public String getSCMLocation() {
		return fSCMLocation;
	}

	@Override
	public long getTimestamp() {
		return fTimestamp;
	}

	@Override
	public String getType() {
		return fType;
	}

	@Override
	public void setBuildFile(String fileName) {
		fBuildFile = fileName;
	}

	@Override
	public void setBuildPath(String buildPath) {
		fBuildPath = buildPath;
	}

	@Override
	public void setComponentName(String componentName) {
		fComponentName = componentName;
	}

	@Override
	public void setComponentUUID(String componentUUID) {
		fComponentUUID = componentUUID;
	}

	@Override
	public void setDataSetDefinitionUUID(String uuid) {
		fDataSetDefinitionUUID = uuid;
	}

	@Override
	public void setDataSetDefinitionStateUUID(String uuid) {
		fDataSetDefinitionStateUUID = uuid;
	}

	@Override
	public void setDataSetName(String dataSetName) {
		fDataSetName = dataSetName;
	}

	@Override
	public void setFileUUID(String fuuid) {
		fFileUUID = fuuid;
	}

	@Override
	public void setFileStateUUID(String fFileStateUUID) {
		this.fFileStateUUID = fFileStateUUID;
	}

	@Override
	public void setInputType(String inputType) {
		fInputType = inputType;
	}

	@Override
	public void setMemberName(String memberName) {
		fMemberName = memberName;
	}
	
	@Override
	public void setModule(String moduleName) {
		fModule = moduleName;
	}

	@Override
	public void setServiceProgram(String serviceProgram) {
		fServiceProgram = serviceProgram;
	}

	@Override
	public void setOutputType(String outputType) {
		fOutputType = outputType;
	}

	@Override
	public void setPathName(String pathName) {
		fPathName = pathName;
	}

	@Override
	public void setProjectName(String projectName) {
		fProjectName = projectName;
	}

	@Override
	public void setResourceDefinitionID(String id) {
		fResourceDefinitionID = id;
	}

	@Override
	public void setResourceDefinitionStateID(String id) {
		fResourceDefinitionStateID = id;
	}

	@Override
	public void setResourceName(String resourceName) {
		fResourceName = resourceName;
	}

	@Override
	public void setSCMLocation(String scmLocation) {
		fSCMLocation = scmLocation;
	}

	@Override
	public void setTimestamp(long timestamp) {
		fTimestamp = timestamp;
	}

	@Override
	public void setType(String type) {
		fType = type;
	}

	@Override
	public String getUserVariableValue(String variableName) {
		// Returns null whatever name is passed. Values stored in fUserProperties are read through
		// getUserPropertyValue instead.
		return null;
	}

	@Override
	public boolean equals(IBuildFile buildFile) {
		// Ignores the file state UUID but still compares module and service program.
		return this.equals(buildFile, false);
	}

	@Override
	public boolean equals(IBuildFile buildFile, boolean compareState) {
		// Module and service program are always compared on this path; only the state comparison
		// is switched by the caller.
		return this.equals(buildFile, compareState, true, true);
	}

	/**
	 * These overloads take an IBuildFile and do not override Object.equals(Object). HashSet and
	 * HashMap therefore still use identity for BuildFile keys. The checks return false at the
	 * first differing field, with member name first. Path name, timestamp, promotion build path,
	 * user properties, sequential, deploy type, used-as-input, HFS and resolved-to are never
	 * compared.
	 */
	@Override
	public boolean equals(IBuildFile buildFile, boolean compareState, boolean compareModule, boolean compareServiceProgram) {

		if (buildFile == null) {
			return false;
		}

		if (!compareObjects(fMemberName, buildFile.getMemberName())) {
			return false;
		}

		if (compareModule && !compareObjects(fModule, buildFile.getModule())) {
			return false;
		}

		if (compareServiceProgram && !compareObjects(fServiceProgram, buildFile.getServiceProgram())) {
			return false;
		}

		if (!compareObjects(fBuildFile, buildFile.getBuildFile())) {
			return false;
		}

		if (!compareObjects(fBuildPath, buildFile.getBuildPath())) {
			return false;
		}

		if (!compareObjects(fComponentName, buildFile.getComponentName())) {
			return false;
		}

		if (!compareObjects(fComponentUUID, buildFile.getComponentUUID())) {
			return false;
		}

		if (!compareObjects(fDataSetDefinitionUUID, buildFile.getDataSetDefinitionUUID())) {
			return false;
		}

		if (!compareObjects(fDataSetDefinitionStateUUID, buildFile.getDataSetDefinitionStateUUID())) {
			return false;
		}

		if (!compareObjects(fDataSetName, buildFile.getDataSetName())) {
			return false;
		}

		if (!compareObjects(fFileUUID, buildFile.getFileUUID())) {
			return false;
		}

		if (!compareObjects(fInputType, buildFile.getInputType())) {
			return false;
		}

		if (!compareObjects(fOutputType, buildFile.getOutputType())) {
			return false;
		}

		if (!compareObjects(fProjectName, buildFile.getProjectName())) {
			return false;
		}

		if (!compareObjects(fResourceName, buildFile.getResourceName())) {
			return false;
		}

		if (!compareObjects(fResourceDefinitionID, buildFile.getResourceDefinitionID())) {
			return false;
		}

		if (!compareObjects(fResourceDefinitionStateID, buildFile.getResourceDefinitionStateID())) {
			return false;
		}

		if (!compareObjects(fType, buildFile.getType())) {
			return false;
		}

		if (!compareObjects(fSCMLocation, buildFile.getSCMLocation())) {
			return false;
		}

		// The state check comes last and only runs when requested. Example: two files equal except
		// state UUIDs "s1" and "s2" give equals(b) true but equals(b, true) false.
		if (compareState && !compareObjects(fFileStateUUID, buildFile.getFileStateUUID())) {
			return false;
		}

		return true;
	}

	/**
	 * Two nulls match, null against non-null fails in either order, and otherwise o1.equals
	 * decides. So an empty string and null never match.
	 */
	private static boolean compareObjects(final Object o1, final Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		}
		return o1 != null && o1.equals(o2);
	}

	@Override
	public IBuildFile clone() {
		// Builds a new instance and copies each value through its setter. The user properties map
		// is passed by reference, so the clone and the original share one map, and a put through
		// either is seen by both.
		final BuildFile f = new BuildFile();
		f.setBuildFile(this.getBuildFile());
		f.setBuildPath(this.getBuildPath());
		f.setComponentName(this.getComponentName());
		f.setComponentUUID(this.getComponentUUID());
		f.setDataSetName(this.getDataSetName());
		f.setDataSetDefinitionUUID(this.getDataSetDefinitionUUID());
		f.setDataSetDefinitionStateUUID(this.getDataSetDefinitionStateUUID());
		// Reading the field directly yields the same value as the getter.
		f.setFileStateUUID(this.fFileStateUUID);
		f.setFileUUID(this.getFileUUID());
		f.setInputType(this.getInputType());
		f.setMemberName(this.getMemberName());
		f.setOutputType(this.getOutputType());
		f.setPathName(this.getPathName());
		f.setProjectName(this.getProjectName());
		f.setResourceDefinitionID(this.getResourceDefinitionID());
		f.setResourceDefinitionStateID(this.getResourceDefinitionStateID());
		f.setResourceName(this.getResourceName());
		f.setServiceProgram(fServiceProgram);
		f.setModule(this.getModule());
		f.setTimestamp(this.getTimestamp());
		f.setType(this.getType());
		f.setSCMLocation(this.getSCMLocation());
		f.setPromotionBuildPath(this.getPromotionBuildPath());
		f.setUserProperties(this.getUserProperties());
		f.setSequential(this.getSequential());
		f.setDeployType(this.getDeployType());
		f.setHFS(this.isHFS());
		f.setResolvedTo(this.getResolvedTo());
		return f;
	}

	@Override
	public String getPromotionBuildPath() {
		return fPromotionBuildPath;
	}

	@Override
	public void setPromotionBuildPath(String promotionBuildPath) {
		this.fPromotionBuildPath = promotionBuildPath;
	}

	@Override
	public void setUserProperties(Map<String, String> userProperties) {
		fUserProperties = userProperties;
	}

	@Override
	public Map<String, String> getUserProperties() {
		return fUserProperties;
	}

	@Override
	public String getUserPropertyValue(String propertyName) {
		// Needed because setUserProperties can replace the map with null; a missing key also
		// yields null, so callers cannot tell the two cases apart.
		if (fUserProperties == null) {
			return null;
		}
		return fUserProperties.get(propertyName);
	}

	/**
	 * Determines if input is a possible dependency match for this IBuildFile.
	 * 
	 * @param buildFile
	 *            The IBuildFile
	 * @param compareFileStateUuid
	 *            A boolean value that determines if the input fFileStateUUID is
	 *            compared to the current fFileStateUUID.
	 * @return A boolean value indicating if the input IBuildFile is an
	 *         dependency match.
	 */
	@Override
	public boolean isDependencyMatch(IBuildFile buildFile, boolean compareFileStateUuid) {
		// A narrower match than equals. Only build file, build path and file UUID must agree, plus
		// the state UUID when compareFileStateUuid is true.
		if (buildFile == null) {
			return false;
		}
		// The state clause reduces to "not requested, or the states are equal". Example: same
		// name, path and UUID but states s1 and s2 give true with false and false with true.
		// Member name, module, type and resource fields are not consulted.
		if (compareObjects(fBuildFile, buildFile.getBuildFile()) && compareObjects(fBuildPath, buildFile.getBuildPath()) && compareObjects(fFileUUID, buildFile.getFileUUID()) &&
				(!compareFileStateUuid || compareFileStateUuid && compareObjects(fFileStateUUID, buildFile.getFileStateUUID()))) {
			return true;
		}
		return false;
	}

	@Override
	public String getSequential() {
		return fSequential;
	}

	@Override
	public void setSequential(String fSequential) {
		this.fSequential = fSequential;
	}

	@Override
	public String getDeployType() {
		return fDeployType;
	}

	@Override
	public void setDeployType(String fDeployType) {
		this.fDeployType = fDeployType;
	}

	@Override
	public boolean isUsedAsInput() {
		return fUsedAsInput;
	}

	@Override
	public void setUsedAsInput(boolean usedAsInput) {
		fUsedAsInput = usedAsInput;
	}

	@Override
	public boolean isHFS() {
		return fHFS;
	}

	@Override
	public void setHFS(boolean hfs) {
		this.fHFS = hfs;
	}

	@Override
	public void setResolvedTo(String resolvedTo) {
		this.fResolvedTo = resolvedTo;
	}

	@Override
	public String getResolvedTo() {
		return fResolvedTo;
	}

}
