/*
 * Holds one build map: build metadata kept in an inner Build object, sets of input and output
 * entries, an untyped parser-output object, a location string and three flags. The build-level
 * getters and setters here forward to the Build created in the constructor, so the map and
 * getBuild() always read and write the same values. getSlug builds a key from the buildable file
 * UUID, the build definition UUID and whichever flags are true. getStorageRepresentation passes
 * the whole object to BuildMapUtil to get XML for one section or for all of it.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuild;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IInputs;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutputs;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.util.BuildMapUtil;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

public class BuildMap implements IBuildMap {

    /**
     * Starts null and stays null until setBuildableFile is called; getSlug then writes it as the
     * text null.
     */
    private String fBuildableFileUUID = null;

    private final IBuild fBuild;

    private final IInputs fInputs;

    private final IOutputs fOutputs;

    private String fUri = null;

    /**
     * Kept untyped; this class only stores and returns it, and the PARSER_OUTPUTS form of
     * getStorageRepresentation passes the whole map to BuildMapUtil.
     */
    private Object fParserOutputs;

    /**
     * These three flags are kept here, not in fBuild, and each one that is true adds a segment to
     * getSlug.
     */
    private boolean fPersonalBuild;

    private boolean fRebuild;

    private boolean fIsTemporaryPromotionBuildMap;

    public BuildMap() {
        super();

        // The parts are created at once into final fields, so getBuild, getInputs and getOutputs
        // never return null and keep referring to the same objects for the life of this map.
        fBuild = new Build();
        fInputs = new Inputs();
        fOutputs = new Outputs();
    }

    @Override
    public String getSlug() {
        // Segments always come in this order, and a flag is written only when it is true. For
        // example, buildable file A, definition B and only rebuild set give
        // "_buildableFileUUID=A_buildDefinitionUUID=B_rebuild=true". Two maps that differ only by
        // a false flag therefore get the same slug. StringBuffer.append writes a null UUID as the
        // text null.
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

    @Override
    public String getStorageRepresentation() {
        // Same result as asking for XmlType.FULL.
        return getStorageRepresentation(XmlType.FULL);
    }

    @Override
    public String getStorageRepresentation(XmlType xmlType) {
        // Stays null when the type matches no case, or when BuildMapUtil throws one of the caught
        // exceptions, which are only printed to standard error; callers must check the result for
        // null instead of expecting an exception.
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
                s = BuildMapUtil.getBuildXmlString(this);
                break;
            case FULL:
                s = BuildMapUtil.getXmlString(this);
                break;
            default:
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

    /**
     * This setter is final, unlike the other forwarding setters, so a subclass cannot change how
     * the definition UUID that feeds getSlug is stored.
     */
    public final void setBuildDefinitionUUID(String buildDefinitionUUID) {
        getBuild().setBuildDefinitionUUID(buildDefinitionUUID);
    }

    public String getBuildDefinitionUUID() {
        return getBuild().getBuildDefinitionUUID();
    }

    /**
     * Like the accessors that follow, down to getLoadDirectory, this holds no state of its own;
     * each one reads or writes the matching field of fBuild.
     */
    public void setBuildResultUUID(String buildResultUUID) {
        getBuild().setBuildResultUUID(buildResultUUID);
    }

    public String getBuildResultUUID() {
        return getBuild().getBuildResultUUID();
    }

    public void setBuildLabel(String buildLabel) {
        getBuild().setBuildLabel(buildLabel);
    }

    public String getBuildLabel() {
        return getBuild().getBuildLabel();
    }

    public void setWorkspaceUUID(String workspaceUUID) {
        getBuild().setWorkspaceUUID(workspaceUUID);
    }

    public String getWorkspaceUUID() {
        return getBuild().getWorkspaceUUID();
    }

    public void setSnapshot(String snapshot) {
        getBuild().setSnapshot(snapshot);
    }

    public String getSnapshot() {
        return getBuild().getSnapshot();
    }

    public void setDatasetPrefix(String datasetPrefix) {
        getBuild().setDatasetPrefix(datasetPrefix);
    }

    public String getDatasetPrefix() {
        return getBuild().getDatasetPrefix();
    }

    public void setLoadDirectory(String loadDirectory) {
        getBuild().setLoadDirectory(loadDirectory);
    }

    public String getLoadDirectory() {
        return getBuild().getLoadDirectory();
    }

    public IBuild getBuild() {
        return fBuild;
    }

    /**
     * Returns the set owned by Inputs itself, not a copy, so adding to it changes this map;
     * getOutputs works the same way.
     */
    public Set<IInput> getInputs() {
        return fInputs.getInputs();
    }

    public Set<IOutput> getOutputs() {
        return fOutputs.getOutputs();
    }

    public String getUri() {
        return fUri;
    }

    public void setUri(String uri) {
        fUri = uri;
    }

    public String getBuildableFile() {
        return fBuildableFileUUID;
    }

    public void setBuildableFile(String buildableFile) {
        this.fBuildableFileUUID = buildableFile;
    }

    public Object getParserOutputs() {
        return fParserOutputs;
    }

    public void setParserOutputs(Object parserOutputs) {
        fParserOutputs = parserOutputs;
    }

    public boolean isPersonalBuild() {
        return fPersonalBuild;
    }

    public void setPersonalBuild(boolean personalBuild) {
        fPersonalBuild = personalBuild;
    }

    public boolean isRebuild() {
        return fRebuild;
    }

    public void setRebuild(boolean rebuild) {
        fRebuild = rebuild;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildMap#getSourceBuildMapSlug()
     */
    @Override
    public String getSourceBuildMapSlug()
    {
        return getBuild().getSourceBuildMapSlug();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildMap#setSourceBuildMapSlug(java.lang.String)
     */
    @Override
    public void setSourceBuildMapSlug(String buildMapSlug)
    {
        getBuild().setSourceBuildMapSlug(buildMapSlug);
    }

    @Override
    public boolean isTemporaryForPromotion()
    {
        return fIsTemporaryPromotionBuildMap;
    }

    @Override
    public void setTemporaryForPromotion(boolean isTemporaryPromotionBuildMap)
    {
        this.fIsTemporaryPromotionBuildMap = isTemporaryPromotionBuildMap;
    }

    @Override
    public void setWorkItems(String[] fWorkItems)
    {
        // Build keeps the array reference as given, so later edits to the caller's array show
        // through getWorkItems.
        getBuild().setWorkItems(fWorkItems);
    }

    @Override
    public String[] getWorkItems()
    {
        return getBuild().getWorkItems();
    }
}
