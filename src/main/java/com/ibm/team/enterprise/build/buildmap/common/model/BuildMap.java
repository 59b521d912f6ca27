/*
 * Defines the writable model interface for a build map, an auditable item that links a buildable
 * file and build definition to build results, a workspace, a snapshot and lists of input, output,
 * parser-output, work item and log entries. Scalar properties come with get, set, unset and isSet
 * methods. List properties have only get, unset and isSet, so their contents change through the
 * returned list. It narrows IBuildMap, which declares the same getters with generic list types and
 * fewer setters.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

/**
 * Where both this interface and IBuildMap declare a list getter, the raw List here overrides the
 * generic one, so code typed to BuildMap receives unchecked lists.
 */
public interface BuildMap extends Auditable, BuildMapHandle, IBuildMap {
    public IVersionableHandle getBuildableFile();
    public void setBuildableFile(IVersionableHandle buildableFile);
    public void unsetBuildableFile();
    public boolean isSetBuildableFile();

    public IBuildDefinitionHandle getBuildDefinition();
    public void setBuildDefinition (IBuildDefinitionHandle buildDefinition);
    public void unsetBuildDefinition();
    public boolean isSetBuildDefinition();

    public IBuildResultHandle getBuildResult();
    public void setBuildResult(IBuildResultHandle buildResult);
    public void unsetBuildResult();
    public boolean isSetBuildResult();

    public IBuildResultHandle getPromotionBuildResult();
    public void setPromotionBuildResult(IBuildResultHandle promotionBuildResult);
    public void unsetPromotionBuildResult();
    public boolean isSetPromotionBuildResult();

    public String getBuildLabel();
    public void setBuildLabel(String buildLabel);
    public void unsetBuildLabel();
    public boolean isSetBuildLabel();

    public IWorkspaceHandle getWorkspace();
    public void setWorkspace(IWorkspaceHandle workspace);
    public void unsetWorkspace();
    public boolean isSetWorkspace();

    public String getSnapshot();
    public void setSnapshot(String snapshot);
    public void unsetSnapshot();
    public boolean isSetSnapshot();

    public String getResourcePrefix();
    public void setResourcePrefix(String resourcePrefix);
    public void unsetResourcePrefix();
    public boolean isSetResourcePrefix();

    public String getFetchDestination();
    public void setFetchDestination(String fetchDestination);
    public void unsetFetchDestination();
    public boolean isSetFetchDestination();

    /**
     * The promoted source slug is held as a String even though the setter names its argument
     * slugUUID, so a caller holding a UUID must pass its text form.
     */
    public String getPromotedSourceBuildMapSlug();
    public void setPromotedSourceBuildMapSlug(String slugUUID);
    public void unsetPromotedSourceBuildMapSlug();
    public boolean isSetPromotedSourceBuildMapSlug();

    /**
     * The language definition is referenced by two raw UUIDs, one for the item and one for its
     * state, not by a handle, and each can be unset on its own.
     */
    public UUID getLanguageDefinitionUUID();
    public void setLanguageDefinitionUUID(UUID languageDefinitionUUID);
    public void unsetLanguageDefinitionUUID();
    public boolean isSetLanguageDefinitionUUID();

    public UUID getLanguageDefinitionStateUUID();
    public void setLanguageDefinitionStateUUID(UUID languageDefinitionStateUUID);
    public void unsetLanguageDefinitionStateUUID();
    public boolean isSetLanguageDefinitionStateUUID();

    /**
     * Self is typed as an input build file handle, the element type IBuildMap gives the inputs
     * list, while the buildable file above is a plain versionable handle.
     */
    public IInputBuildFileHandle getSelf();
    public void setSelf(IInputBuildFileHandle self);
    public void unsetSelf();
    public boolean isSetSelf();

    /**
     * In IBuildMap this list is typed List<IInputBuildFileHandle> and the inputStates list is
     * typed List<UUID>. They are separate properties, and nothing in these types ties their
     * lengths or order together.
     */
    public List getInputs ();
    public void unsetInputs();
    public boolean isSetInputs();

    /**
     * The out-of-sync flag is a settable property of its own next to the lists, and since it is a
     * primitive boolean, isSet tells an unset flag from false.
     */
    public boolean isInputStatesOutOfSync();
    public void setInputStatesOutOfSync(boolean inputStatesOutOfSync);
    public void unsetInputStatesOutOfSync();
    public boolean isSetInputStatesOutOfSync();

    public List getInputStates ();
    public void unsetInputStates();
    public boolean isSetInputStates();

    public List getOutputs ();
    public void unsetOutputs();
    public boolean isSetOutputs();

    public List getOutputStates ();
    public void unsetOutputStates();
    public boolean isSetOutputStates();

    public boolean isOutputStatesOutOfSync();
    public void setOutputStatesOutOfSync(boolean outputStatesOutOfSync);
    public void unsetOutputStatesOutOfSync();
    public boolean isSetOutputStatesOutOfSync();

    /**
     * Parser outputs form a second list of output build file handles, kept apart from outputs with
     * their own states list and out-of-sync flag.
     */
    public List getParserOutputs ();
    public void unsetParserOutputs();
    public boolean isSetParserOutputs();

    public List getParserOutputStates ();
    public void unsetParserOutputStates();
    public boolean isSetParserOutputStates();

    public boolean isParserOutputStatesOutOfSync();
    public void setParserOutputStatesOutOfSync(boolean outputStatesOutOfSync);
    public void unsetParserOutputStatesOutOfSync();
    public boolean isSetParserOutputStatesOutOfSync();

    public List getWorkitems ();
    public void unsetWorkitems();
    public boolean isSetWorkitems();

    /**
     * The v5 slug and self can be written only through this interface, because IBuildMap declares
     * their getters but no setters.
     */
    public String getV5slug();
    public void setV5slug(String slug);
    public void unsetV5slug();
    public boolean isSetV5slug();

    /**
     * Archived and temporary are primitive booleans, so isSet is needed to tell an unset flag from
     * false.
     */
    public boolean isArchived();
    public void setArchived(boolean archived);
    public void unsetArchived();
    public boolean isSetArchived();

    public boolean isTemporary();
    public void setTemporary(boolean temp);
    public void unsetTemporary();
    public boolean isSetTemporary();

    public String getReserved();
    public void setReserved(String reserved);
    public void unsetReserved();
    public boolean isSetReserved();

    /**
     * The logs list holds build log handles in IBuildMap's typed view and, like the other lists,
     * can only be changed through the returned list or cleared with unset.
     */
    public List getLogs();
    public void unsetLogs();
    public boolean isSetLogs();
}
