/*
 * Holds the metadata for one build map and renders it as XML: a buildable file, the build record
 * it belongs to, its input, output and log sets, parser results and several flags. Most
 * build-level properties are not stored here but forwarded to the single Build created in the
 * constructor; these include the definition, result, label, workspace, snapshot, prefixes, load
 * directory, work items and promotion result. getSlug joins the buildable file, the build
 * definition and any flags that are set into one identifier string. Serialization is handed to
 * BuildMapUtil, which receives this object and writes the section chosen by the requested XmlType.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IBuild;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IInputs;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutputs;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

public class BuildMap implements IBuildMap {

	/**
	 * Null until setBuildableFile is called; getSlug then appends the literal text "null" for it.
	 */
	private String fBuildableFileUUID = null;

	private final IBuild fBuild;

	private final IInputs fInputs;

	private final IOutputs fOutputs;

	private String fUri = null;

	/**
	 * Stored untyped and returned exactly as given; nothing in this class inspects or checks it.
	 */
	private Object fParserOutputs;

	private boolean fPersonalBuild;

	private boolean fRebuild;

	private boolean fIsTemporaryPromotionBuildMap;

	private boolean fIsMigrated;
	
	/**
	 * Logs use the same Outputs type as the build outputs but a separate instance, so the two
	 * groups are held apart.
	 */
	private final IOutputs fLogs;
	
	private boolean fHFS;

	/**
	 * All four holders are created up front and are final, so the delegating accessors can call
	 * getBuild() and the set getters without null checks; later only their contents change, never
	 * the holders themselves.
	 */
	public BuildMap() {
		fBuild = new Build();
		fInputs = new Inputs();
		fOutputs = new Outputs();
		fLogs = new Outputs();
	}

	@Override
	public String getSlug() {
		final StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID="); //$NON-NLS-1$
		slugBuffer.append(fBuildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID="); //$NON-NLS-1$
		slugBuffer.append(getBuildDefinitionUUID());
		if (isPersonalBuild()) {
			slugBuffer.append("_personalBuild="); //$NON-NLS-1$
			slugBuffer.append(isPersonalBuild());
		}
		if (isRebuild()) {
			slugBuffer.append("_rebuild="); //$NON-NLS-1$
			slugBuffer.append(isRebuild());
		}
		if (isTemporaryForPromotion()) {
			slugBuffer.append("_temporaryForPromotion="); //$NON-NLS-1$
			slugBuffer.append(isTemporaryForPromotion());
		}
		return slugBuffer.toString();
	}

	@Override
	public void setRepositoryAddress(final String repositoryAddress) {
		getBuild().setRepositoryAddress(repositoryAddress);
	}

	@Override
	public String getStorageRepresentation() {
		return getStorageRepresentation(XmlType.FULL);
	}

	@Override
	public String getStorageRepresentation(XmlType xmlType) {
		// Passes null revision IDs, which only the BUILD case would use.
		return getStorageRepresentation(xmlType, null);
	}

	@Override
	public String getStorageRepresentation(XmlType xmlType, Map<String, String> revisionIDs) {
		String s = null;
		try {
			switch (xmlType) {
			case INPUTS:
				s = BuildMapUtil.getInputsXmlString(this);
				break;
			case OUTPUTS:
				s = BuildMapUtil.getOutputsXmlString(this);
				break;
			case PARSER_OUTPUTS:
				s = BuildMapUtil.getParserOutputsXmlString(this);
				break;
			case BUILD:
				s = BuildMapUtil.getBuildXmlString(this, revisionIDs);
				break;
			case FULL:
				s = BuildMapUtil.getXmlString(this);
				break;
			}

		} catch (final TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (final TransformerException e) {
			e.printStackTrace();
		} catch (final ParserConfigurationException e) {
			e.printStackTrace();
		}

		return s;
	}

	@Override
	public String getRepositoryAddress() {
		return getBuild().getRepositoryAddress();
	}

	@Override
	public final void setBuildDefinitionUUID(final String buildDefinitionUUID) {
		getBuild().setBuildDefinitionUUID(buildDefinitionUUID);
	}

	@Override
	public String getBuildDefinitionUUID() {
		return getBuild().getBuildDefinitionUUID();
	}

	@Override
	public void setBuildResultUUID(final String buildResultUUID) {
		getBuild().setBuildResultUUID(buildResultUUID);
	}

	@Override
	public String getBuildResultUUID() {
		return getBuild().getBuildResultUUID();
	}

	@Override
	public void setBuildLabel(final String buildLabel) {
		getBuild().setBuildLabel(buildLabel);
	}

	@Override
	public String getBuildLabel() {
		return getBuild().getBuildLabel();
	}

	@Override
	public void setWorkspaceUUID(final String workspaceUUID) {
		getBuild().setWorkspaceUUID(workspaceUUID);
	}

	@Override
	public String getWorkspaceUUID() {
		return getBuild().getWorkspaceUUID();
	}

	@Override
	public void setSnapshot(final String snapshot) {
		getBuild().setSnapshot(snapshot);
	}

	@Override
	public String getSnapshot() {
		return getBuild().getSnapshot();
	}

	@Override
	public void setDatasetPrefix(String datasetPrefix) {
		getBuild().setDatasetPrefix(datasetPrefix);
	}

	@Override
	public String getDatasetPrefix() {
		return getBuild().getDatasetPrefix();
	}

	/**
	 * Sets the resource prefix
	 * 
	 * @param resourcePrefix
	 *            The resource prefix.
	 */
	@Override
	public void setResourcePrefix(String resourcePrefix) {
		getBuild().setResourcePrefix(resourcePrefix);
	}

	/**
	 * Gets the resource prefix value.
	 * 
	 * @return The resource prefix.
	 */
	@Override
	public String getResourcePrefix() {
		// Reads through the IBuild getter as it is spelled, getResourcetPrefix, which pairs with
		// setResourcePrefix above.
		return getBuild().getResourcetPrefix();
	}

	@Override
	public void setFetchDestination(final String fetchDestination) {
		// Fetch destination and load directory are one stored value in Build, so setting either
		// overwrites the other and both getters return the same string.
		getBuild().setLoadDirectory(fetchDestination);
	}

	public String getFetchDestination() {
		return getBuild().getLoadDirectory();
	}
	
	@Override
	public void setLoadDirectory(final String loadDirectory) {
		getBuild().setLoadDirectory(loadDirectory);
	}

	@Override
	public String getLoadDirectory() {
		return getBuild().getLoadDirectory();
	}
	
	@Override
	public IBuild getBuild() {
		return fBuild;
	}

	@Override
	public Set<IInput> getInputs() {
		return fInputs.getInputs();
	}

	@Override
	public Set<IOutput> getOutputs() {
		return fOutputs.getOutputs();
	}

	@Override
	public String getUri() {
		return fUri;
	}

	@Override
	public void setUri(String uri) {
		this.fUri = uri;
	}

	@Override
	public String getBuildableFile() {
		return fBuildableFileUUID;
	}

	@Override
	public void setBuildableFile(String buildableFile) {
		this.fBuildableFileUUID = buildableFile;
	}

	@Override
	public Object getParserOutputs() {
		return fParserOutputs;
	}

	@Override
	public void setParserOutputs(final Object parserOutputs) {
		fParserOutputs = parserOutputs;
	}

	@Override
	public boolean isPersonalBuild() {
		return fPersonalBuild;
	}

	@Override
	public void setPersonalBuild(boolean isPersonalBuild) {
		this.fPersonalBuild = isPersonalBuild;
	}

	@Override
	public boolean isRebuild() {
		return fRebuild;
	}

	@Override
	public void setRebuild(boolean isRebuild) {
		this.fRebuild = isRebuild;
	}

	@Override
	public String getSourceBuildMapSlug() {
		return getBuild().getSourceBuildMapSlug();
	}

	@Override
	public void setSourceBuildMapSlug(String buildMapSlug) {
		getBuild().setSourceBuildMapSlug(buildMapSlug);
	}

	@Override
	public boolean isTemporaryForPromotion() {
		return fIsTemporaryPromotionBuildMap;
	}

	@Override
	public void setTemporaryForPromotion(boolean temporary) {
		this.fIsTemporaryPromotionBuildMap = temporary;
	}

	@Override
	public void setWorkItems(String[] fWorkItems) {
		getBuild().setWorkItems(fWorkItems);
	}

	@Override
	public String[] getWorkItems() {
		return getBuild().getWorkItems();
	}

	@Override
	public boolean isMigrated() {
		return fIsMigrated;
	}
	
	@Override
	public void setMigrated(boolean value) {
		fIsMigrated = value;
	}

	@Override
	public void setPromotionResultUUID(String promotionResultUUID) {
		getBuild().setPromotionResultUUID(promotionResultUUID);
	}

	@Override
	public String getPromotionResultUUID() {
		return getBuild().getPromotionResultUUID();
	}
	
	@Override
	public Set<IOutput> getLogs() {
		return fLogs.getOutputs();
	}
	
	@Override
	public boolean isHFS() {
		return fHFS;
	}

	@Override
	public void setHFS(boolean value) {
		fHFS = value;
	}

}
