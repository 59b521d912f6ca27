/*
 * Holds the record of one build of one buildable file: an IBuild with the build metadata, input
 * and output sets, a parser-output object and several flags. Most metadata accessors keep no state
 * here and forward to the IBuild created in the constructor, so they work on a new instance with
 * no setup. getSlug joins the buildable file UUID, the build definition UUID and any true flags
 * into one key string. getStorageRepresentation hands this object to BuildMapUtil to render one
 * XmlType view as XML, and returns null when rendering fails.
 */
package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.buildmap.common.IBuild;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IInputs;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.IOutputs;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * The build map represents the build inputs, outputs, and other metadata (such as build label) that were used
 * in order to build a particular instance of a buildable object.
 */
public class BuildMap implements IBuildMap {
	
	/**
	 * Stays null until setBuildableFile is called; getSlug would then append the text "null" in
	 * its place.
	 */
	private String fBuildableFileUUID = null;  // Internal UUID of buildable file
	/**
	 * Created in the constructor and never reassigned here, so every getBuild caller and every
	 * forwarding setter work on the same IBuild.
	 */
	private IBuild fBuild;
	/**
	 * Starts empty; entries are added through the live set that getInputs returns.
	 */
	private IInputs fInputs;
	/**
	 * Starts empty; entries are added through the live set that getOutputs returns.
	 */
	private IOutputs fOutputs;
		
	private String fUri = null;
	/**
	 * Untyped; the PARSER_OUTPUTS case of getStorageRepresentation renders it on its own.
	 */
	private Object fParserOutputs;
	/**
	 * This flag, fRebuild and fIsTemporaryPromotionBuildMap each add a segment to the slug only
	 * when true, so maps that differ only in these flags get distinct slugs.
	 */
	private boolean fPersonalBuild;
	private boolean fRebuild;
	
	private boolean fIsTemporaryPromotionBuildMap;
	/**
	 * Read and written only through isMigrated and setMigrated; unlike the flags above, it does
	 * not enter the slug.
	 */
	private boolean fIsMigrated;
	private boolean fIsComponentMigrated;

	
	/**
	 * All three parts are built eagerly, so getBuild, getInputs and getOutputs never return null
	 * and the forwarding accessors need no null check.
	 */
	public BuildMap() {
		fBuild = new Build();
		fInputs = new Inputs();
		fOutputs = new Outputs();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getSlug()
	 */
	public String getSlug() {
		// Segment order is fixed and false flags are left out. Example: buildable file "f1",
		// definition "d1" and a personal build only give
		// "_buildableFileUUID=f1_buildDefinitionUUID=d1_personalBuild=true". Because a flag is
		// appended only when true, a flag segment always reads "=true".
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(fBuildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(getBuildDefinitionUUID());
		if (isPersonalBuild()) {
			slugBuffer.append("_personalBuild=");
			slugBuffer.append(isPersonalBuild());
		}

		if (isRebuild()) {
			slugBuffer.append("_rebuild=");
			slugBuffer.append(isRebuild());
		}
		
		if (isTemporaryForPromotion()) {
			slugBuffer.append("_temporaryForPromotion=");
			slugBuffer.append(isTemporaryForPromotion());
		}

		return slugBuffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setRepositoryAddress(java.lang.String)
	 */
	public void setRepositoryAddress(String repositoryAddress) {
		getBuild().setRepositoryAddress(repositoryAddress);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getStorageRepresentation()
	 */
	public String getStorageRepresentation() {
		// Defaults to the FULL view.
		return getStorageRepresentation(XmlType.FULL);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getStorageRepresentation(com.ibm.team.enterprise.buildmap.common.IBuildMap$XmlType)
	 */
	public String getStorageRepresentation(XmlType xmlType) {
		return getStorageRepresentation(xmlType, null); // no inputs revisions tracked by default
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getStorageRepresentation(com.ibm.team.enterprise.buildmap.common.IBuildMap$XmlType, java.util.Map)
	 */
	public String getStorageRepresentation(XmlType xmlType, Map<String, String> inputRevisions) {
		// Stays null if rendering throws or xmlType matches none of the cases, so callers must
		// check for null.
		String s = null;
		
		// Each caught exception and the factory configuration error is printed to standard error
		// and swallowed, so none of them reaches the caller.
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
				// Only the BUILD view receives inputRevisions; the other cases ignore the map.
				s = BuildMapUtil.getBuildXmlString(this, inputRevisions);
				break;
			case FULL:
				s = BuildMapUtil.getXmlString(this);
				break;
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getRepositoryAddress()
	 */
	public String getRepositoryAddress() {
		return getBuild().getRepositoryAddress();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setBuildDefinitionUUID(java.lang.String)
	 */
	public final void setBuildDefinitionUUID(String buildDefinitionUUID) {
		getBuild().setBuildDefinitionUUID(buildDefinitionUUID);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getBuildDefinitionUUID()
	 */
	public String getBuildDefinitionUUID() {
		return getBuild().getBuildDefinitionUUID();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setBuildResultUUID(java.lang.String)
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		getBuild().setBuildResultUUID(buildResultUUID);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getBuildResultUUID()
	 */
	public String getBuildResultUUID() {
		return getBuild().getBuildResultUUID();		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setBuildLabel(java.lang.String)
	 */
	public void setBuildLabel(String buildLabel) {
		getBuild().setBuildLabel(buildLabel);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getBuildLabel()
	 */
	public String getBuildLabel() {
		return getBuild().getBuildLabel();		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setWorkspaceUUID(java.lang.String)
	 */
	public void setWorkspaceUUID(String workspaceUUID) {
		getBuild().setWorkspaceUUID(workspaceUUID);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getWorkspaceUUID()
	 */
	public String getWorkspaceUUID() {
		return getBuild().getWorkspaceUUID();		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setSnapshot(java.lang.String)
	 */
	public void setSnapshot(String snapshot) {
		getBuild().setSnapshot(snapshot);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getSnapshot()
	 */
	public String getSnapshot() {
		return getBuild().getSnapshot();		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setDatasetPrefix(java.lang.String)
	 */
	public void setDatasetPrefix(String datasetPrefix) {
		getBuild().setDatasetPrefix(datasetPrefix);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getDatasetPrefix()
	 */
	public String getDatasetPrefix() {
		return getBuild().getDatasetPrefix();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setResourcePrefix(java.lang.String)
	 */
	public void setResourcePrefix(String resourcePrefix) {
		getBuild().setResourcePrefix(resourcePrefix);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getResourcePrefix()
	 */
	public String getResourcePrefix() {
		return getBuild().getResourcetPrefix();		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setFetchDestination(java.lang.String)
	 */
	public void setFetchDestination(String fetchDestination) {
		// Writes the same load-directory value as setLoadDirectory, so whichever of the two is
		// called last wins, and getLoadDirectory returns that value as well.
		getBuild().setLoadDirectory(fetchDestination);
	}
	
	/**
	 * The fetch destination is stored as the load directory of the build.
	 */
	public String getFetchDestination() {
		return getBuild().getLoadDirectory();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setLoadDirectory(java.lang.String)
	 */
	public void setLoadDirectory(String loadDirectory) {
		getBuild().setLoadDirectory(loadDirectory);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getLoadDirectory()
	 */
	public String getLoadDirectory() {
		return getBuild().getLoadDirectory();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getBuild()
	 */
	public IBuild getBuild() {
		return fBuild;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getInputs()
	 */
	public Set<IInput> getInputs() {
		// Returns the set held by Inputs itself, not a copy, so adding or removing here changes
		// this map's inputs. Input keeps Object equality, so two Input objects for the same
		// artifact are both kept.
		return fInputs.getInputs();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getOutputs()
	 */
	public Set<IOutput> getOutputs() {
		// Same live-set behaviour as getInputs, backed by the Outputs set.
		return fOutputs.getOutputs();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getUri()
	 */
	public String getUri() {
		return fUri;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setUri(java.lang.String)
	 */
	public void setUri(String uri) {
		// Stored only in this object; it takes no part in the slug or in the IBuild.
		fUri = uri;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getBuildableFile()
	 */
	public String getBuildableFile() {
		return fBuildableFileUUID;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setBuildableFile(java.lang.String)
	 */
	public void setBuildableFile(String buildableFile) {
		fBuildableFileUUID = buildableFile;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getParserOutputs()
	 */
	public Object getParserOutputs() {
		return fParserOutputs;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setParserOutputs(java.lang.Object)
	 */
	public void setParserOutputs(Object parserOutputs) {
		fParserOutputs = parserOutputs;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#isPersonalBuild()
	 */
	public boolean isPersonalBuild() {
		return fPersonalBuild;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setPersonalBuild(boolean)
	 */
	public void setPersonalBuild(boolean personalBuild) {
		fPersonalBuild = personalBuild;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#isRebuild()
	 */
	public boolean isRebuild() {
		return fRebuild;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setRebuild(boolean)
	 */
	public void setRebuild(boolean rebuild) {
		fRebuild = rebuild;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getSourceBuildMapSlug()
	 */
	public String getSourceBuildMapSlug() {
		// Kept on the IBuild, unlike this map's own slug, which getSlug recomputes from current
		// values on each call.
		return getBuild().getSourceBuildMapSlug();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setSourceBuildMapSlug(java.lang.String)
	 */
	public void setSourceBuildMapSlug(String buildMapSlug) {
		getBuild().setSourceBuildMapSlug(buildMapSlug);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#isTemporaryForPromotion()
	 */
	public boolean isTemporaryForPromotion() {
		return fIsTemporaryPromotionBuildMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setTemporaryForPromotion(boolean)
	 */
	public void setTemporaryForPromotion(boolean temporary) {
		// Changing this changes what getSlug returns, because a true value adds the
		// _temporaryForPromotion segment.
		fIsTemporaryPromotionBuildMap = temporary;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setWorkItems(java.lang.String[])
	 */
	public void setWorkItems(final String[] workItems) {
		getBuild().setWorkItems(workItems);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#getWorkItems()
	 */
	public String[] getWorkItems() {
		return getBuild().getWorkItems();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#isMigrated()
	 */
	public boolean isMigrated() {
		return fIsMigrated;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IBuildMap#setMigrated(boolean)
	 */
	public void setMigrated(boolean value) {
		fIsMigrated = value;
	}

	/**
	 * Sets the unique id for the promotion result for this buildmap.
	 * 
	 * @param promotionResultUUID
	 *            the promotion result uuid
	 */
	public void setPromotionResultUUID(String promotionResultUUID) {
		// Kept on the IBuild like the other build metadata, not in a field of this class.
		getBuild().setPromotionResultUUID(promotionResultUUID);
	}

	/**
	 * Gets the unique id for the promotion result for this buildmap.
	 * 
	 * @return promotionResultUUID
	 *            the promotion result uuid
	 */
	public String getPromotionResultUUID() {
		return getBuild().getPromotionResultUUID();
	}
}
