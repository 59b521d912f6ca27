package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

import java.sql.Timestamp;

/**
 * A representation of the model object '<em><b>Output Build File</b></em>'.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link OutputBuildFile#getType <em>Type</em>}</li>
 * <li>{@link OutputBuildFile#getOutputType <em>Output Type</em>}</li>
 * <li>{@link OutputBuildFile#getDeployType <em>Deploy Type</em>}</li>
 * <li>{@link OutputBuildFile#getBuildFile <em>Build File</em>}</li>
 * <li>{@link OutputBuildFile#getBuildPath <em>Build Path</em>}</li>
 * <li>{@link OutputBuildFile#getModule <em>Module</em>}</li>
 * <li>{@link OutputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}</li>
 * <li>
 * {@link OutputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}</li>
 * <li>{@link OutputBuildFile#getTimestamp <em>Timestamp</em>}</li>
 * <li>{@link OutputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}</li>
 * <li>{@link OutputBuildFile#isSequential <em>Sequential</em>}</li>
 * <li>{@link OutputBuildFile#getServiceProgram <em>Service Program</em>}</li>
 * <li>{@link OutputBuildFile#isConsumableAsSource <em>Consumable As Source</em>}</li>
 * <li>{@link OutputBuildFile#isArchived <em>Archived</em>}</li>
 * <li>{@link OutputBuildFile#getReserved <em>Reserved</em>}</li>
 * <li>{@link OutputBuildFile#isHFS <em>HFS</em>}</li>
 * <li>{@link OutputBuildFile#isEmpty <em>Empty</em>}</li>
 * </ul>
 * </p>
 */
public interface OutputBuildFile extends Auditable, OutputBuildFileHandle, IOutputBuildFile {
    /**
     * Returns the value of the '<em><b>Type</b></em>' attribute.
     * 
     * @return the value of the '<em>Type</em>' attribute.
     * @see #setType(String)
     */
    String getType();

    /**
     * Sets the value of the '{@link OutputBuildFile#getType <em>Type</em>}' attribute.
     * 
     * @param value the new value of the '<em>Type</em>' attribute.
     * @see #getType()
     */
    void setType(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getType <em>Type</em>}' attribute.
     * 
     * @see #isSetType()
     * @see #getType()
     * @see #setType(String)
     */
    void unsetType();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getType <em>Type</em>}' attribute
     * is set.
     * 
     * @return whether the value of the '<em>Type</em>' attribute is set.
     * @see #unsetType()
     * @see #getType()
     * @see #setType(String)
     */
    boolean isSetType();

    /**
     * Returns the value of the '<em><b>Output Type</b></em>' attribute.
     * 
     * @return the value of the '<em>Output Type</em>' attribute.
     * @see #setOutputType(String)
     */
    String getOutputType();

    /**
     * Sets the value of the '{@link OutputBuildFile#getOutputType <em>Output Type</em>}' attribute.
     * 
     * @param value the new value of the '<em>Output Type</em>' attribute.
     * @see #getOutputType()
     */
    void setOutputType(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getOutputType <em>Output Type</em>}' attribute.
     * 
     * @see #isSetOutputType()
     * @see #getOutputType()
     * @see #setOutputType(String)
     */
    void unsetOutputType();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getOutputType <em>Output Type</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Output Type</em>' attribute is set.
     * @see #unsetOutputType()
     * @see #getOutputType()
     * @see #setOutputType(String)
     */
    boolean isSetOutputType();

    /**
     * Returns the value of the '<em><b>Deploy Type</b></em>' attribute.
     * 
     * @return the value of the '<em>Deploy Type</em>' attribute.
     * @see #setDeployType(String)
     */
    String getDeployType();

    /**
     * Sets the value of the '{@link OutputBuildFile#getDeployType <em>Deploy Type</em>}' attribute.
     * 
     * @param value the new value of the '<em>Deploy Type</em>' attribute.
     * @see #getDeployType()
     */
    void setDeployType(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getDeployType <em>Deploy Type</em>}' attribute.
     * 
     * @see #isSetDeployType()
     * @see #getDeployType()
     * @see #setDeployType(String)
     */
    void unsetDeployType();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getDeployType <em>Deploy Type</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Deploy Type</em>' attribute is set.
     * @see #unsetDeployType()
     * @see #getDeployType()
     * @see #setDeployType(String)
     */
    boolean isSetDeployType();

    /**
     * Returns the value of the '<em><b>Build File</b></em>' attribute.
     * 
     * @return the value of the '<em>Build File</em>' attribute.
     * @see #setBuildFile(String)
     */
    String getBuildFile();

    /**
     * Sets the value of the '{@link OutputBuildFile#getBuildFile <em>Build File</em>}' attribute.
     * 
     * @param value the new value of the '<em>Build File</em>' attribute.
     * @see #getBuildFile()
     */
    void setBuildFile(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getBuildFile <em>Build File</em>}' attribute.
     * 
     * @see #isSetBuildFile()
     * @see #getBuildFile()
     * @see #setBuildFile(String)
     */
    void unsetBuildFile();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getBuildFile <em>Build File</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Build File</em>' attribute is set.
     * @see #unsetBuildFile()
     * @see #getBuildFile()
     * @see #setBuildFile(String)
     */
    boolean isSetBuildFile();

    /**
     * Returns the value of the '<em><b>Build Path</b></em>' attribute.
     * 
     * @return the value of the '<em>Build Path</em>' attribute.
     * @see #setBuildPath(String)
     */
    String getBuildPath();

    /**
     * Sets the value of the '{@link OutputBuildFile#getBuildPath <em>Build Path</em>}' attribute.
     * 
     * @param value the new value of the '<em>Build Path</em>' attribute.
     * @see #getBuildPath()
     */
    void setBuildPath(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getBuildPath <em>Build Path</em>}' attribute.
     * 
     * @see #isSetBuildPath()
     * @see #getBuildPath()
     * @see #setBuildPath(String)
     */
    void unsetBuildPath();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getBuildPath <em>Build Path</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Build Path</em>' attribute is set.
     * @see #unsetBuildPath()
     * @see #getBuildPath()
     * @see #setBuildPath(String)
     */
    boolean isSetBuildPath();

    /**
     * Returns the value of the '<em><b>Module</b></em>' attribute.
     * 
     * @return the value of the '<em>Module</em>' attribute.
     * @see #setModule(String)
     */
    String getModule();

    /**
     * Sets the value of the '{@link OutputBuildFile#getModule <em>Module</em>}' attribute.
     * 
     * @param value the new value of the '<em>Module</em>' attribute.
     * @see #getModule()
     */
    void setModule(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getModule <em>Module</em>}' attribute.
     * 
     * @see #isSetModule()
     * @see #getModule()
     * @see #setModule(String)
     */
    void unsetModule();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getModule <em>Module</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Module</em>' attribute is set.
     * @see #unsetModule()
     * @see #getModule()
     * @see #setModule(String)
     */
    boolean isSetModule();

    /**
     * Returns the value of the '<em><b>Resource Definition UUID</b></em>' attribute.
     * 
     * @return the value of the '<em>Resource Definition UUID</em>' attribute.
     * @see #setResourceDefinitionUUID(UUID)
     */
    UUID getResourceDefinitionUUID();

    /**
     * Sets the value of the '{@link OutputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute.
     * 
     * @param value the new value of the '<em>Resource Definition UUID</em>' attribute.
     * @see #getResourceDefinitionUUID()
     */
    void setResourceDefinitionUUID(UUID value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute.
     * 
     * @see #isSetResourceDefinitionUUID()
     * @see #getResourceDefinitionUUID()
     * @see #setResourceDefinitionUUID(UUID)
     */
    void unsetResourceDefinitionUUID();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Resource Definition UUID</em>' attribute is set
     * @see #unsetResourceDefinitionUUID()
     * @see #getResourceDefinitionUUID()
     * @see #setResourceDefinitionUUID(UUID)
     */
    boolean isSetResourceDefinitionUUID();

    /**
     * Returns the value of the '<em><b>Resource Definition State UUID</b></em>' attribute.
     * 
     * @return the value of the '<em>Resource Definition State UUID</em>' attribute.
     * @see #setResourceDefinitionStateUUID(UUID)
     */
    UUID getResourceDefinitionStateUUID();

    /**
     * Sets the value of the '{@link OutputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute.
     * 
     * @param value the new value of the '<em>Resource Definition State UUID</em>' attribute.
     * @see #getResourceDefinitionStateUUID()
     */
    void setResourceDefinitionStateUUID(UUID value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute.
     * 
     * @see #isSetResourceDefinitionStateUUID()
     * @see #getResourceDefinitionStateUUID()
     * @see #setResourceDefinitionStateUUID(UUID)
     */
    void unsetResourceDefinitionStateUUID();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Resource Definition State UUID</em>' attribute is set
     * @see #unsetResourceDefinitionStateUUID()
     * @see #getResourceDefinitionStateUUID()
     * @see #setResourceDefinitionStateUUID(UUID)
     */
    boolean isSetResourceDefinitionStateUUID();

    /**
     * Returns the value of the '<em><b>Timestamp</b></em>' attribute.
     * 
     * @return the value of the '<em>Timestamp</em>' attribute.
     * @see #setTimestamp(Timestamp)
     */
    Timestamp getTimestamp();

    /**
     * Sets the value of the '{@link OutputBuildFile#getTimestamp <em>Timestamp</em>}' attribute.
     * 
     * @param value the new value of the '<em>Timestamp</em>' attribute.
     * @see #getTimestamp()
     */
    void setTimestamp(Timestamp value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getTimestamp <em>Timestamp</em>}' attribute.
     * 
     * @see #isSetTimestamp()
     * @see #getTimestamp()
     * @see #setTimestamp(Timestamp)
     */
    void unsetTimestamp();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getTimestamp <em>Timestamp</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Timestamp</em>' attribute is set.
     * @see #unsetTimestamp()
     * @see #getTimestamp()
     * @see #setTimestamp(Timestamp)
     */
    boolean isSetTimestamp();

    /**
     * Returns the value of the '<em><b>Promotion Build Path</b></em>' attribute.
     * 
     * @return the value of the '<em>Promotion Build Path</em>' attribute.
     * @see #setPromotionBuildPath(String)
     */
    String getPromotionBuildPath();

    /**
     * Sets the value of the '{@link OutputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute.
     * 
     * @param value the new value of the '<em>Promotion Build Path</em>' attribute.
     * @see #getPromotionBuildPath()
     */
    void setPromotionBuildPath(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute.
     * 
     * @see #isSetPromotionBuildPath()
     * @see #getPromotionBuildPath()
     * @see #setPromotionBuildPath(String)
     */
    void unsetPromotionBuildPath();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Promotion Build Path</em>' attribute is set.
     * @see #unsetPromotionBuildPath()
     * @see #getPromotionBuildPath()
     * @see #setPromotionBuildPath(String)
     */
    boolean isSetPromotionBuildPath();

    /**
     * Returns the value of the '<em><b>Sequential</b></em>' attribute.
     * 
     * @return the value of the '<em>Sequential</em>' attribute.
     * @see #setSequential(boolean)
     */
    boolean isSequential();

    /**
     * Sets the value of the '{@link OutputBuildFile#isSequential <em>Sequential</em>}' attribute.
     * 
     * @param value the new value of the '<em>Sequential</em>' attribute.
     * @see #isSequential()
     */
    void setSequential(boolean value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#isSequential <em>Sequential</em>}' attribute.
     * 
     * @see #isSetSequential()
     * @see #isSequential()
     * @see #setSequential(boolean)
     */
    void unsetSequential();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#isSequential <em>Sequential</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Sequential</em>' attribute is set.
     * @see #unsetSequential()
     * @see #isSequential()
     * @see #setSequential(boolean)
     */
    boolean isSetSequential();

    /**
     * Returns the value of the '<em><b>Service Program</b></em>' attribute.
     * 
     * @return the value of the '<em>Service Program</em>' attribute.
     * @see #setServiceProgram(String)
     */
    String getServiceProgram();

    /**
     * Sets the value of the '{@link OutputBuildFile#getServiceProgram <em>Service Program</em>}' attribute.
     * 
     * @param value the new value of the '<em>Service Program</em>' attribute.
     * @see #getServiceProgram()
     */
    void setServiceProgram(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getServiceProgram <em>Service Program</em>}' attribute.
     * 
     * @see #isSetServiceProgram()
     * @see #getServiceProgram()
     * @see #setServiceProgram(String)
     */
    void unsetServiceProgram();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getServiceProgram <em>Service Program</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Service Program</em>' attribute is set
     * @see #unsetServiceProgram()
     * @see #getServiceProgram()
     * @see #setServiceProgram(String)
     */
    boolean isSetServiceProgram();

    /**
     * Returns the value of the '<em><b>Consumable As Source</b></em>' attribute.
     * 
     * @return the value of the '<em>Consumable As Source</em>' attribute.
     * @see #setConsumableAsSource(boolean)
     */
    boolean isConsumableAsSource();

    /**
     * Sets the value of the '{@link OutputBuildFile#isConsumableAsSource <em>Consumable As Source</em>}' attribute.
     * 
     * @param value the new value of the '<em>Consumable As Source</em>' attribute.
     * @see #isConsumableAsSource()
     */
    void setConsumableAsSource(boolean value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#isConsumableAsSource <em>Consumable As Source</em>}' attribute.
     * 
     * @see #isSetConsumableAsSource()
     * @see #isConsumableAsSource()
     * @see #setConsumableAsSource(boolean)
     */
    void unsetConsumableAsSource();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#isConsumableAsSource <em>Consumable As Source</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Consumable As Source</em>' attribute is set.
     * @see #unsetConsumableAsSource()
     * @see #isConsumableAsSource()
     * @see #setConsumableAsSource(boolean)
     */
    boolean isSetConsumableAsSource();

    /**
     * Returns the value of the '<em><b>Archived</b></em>' attribute.
     * 
     * @return the value of the '<em>Archived</em>' attribute.
     * @see #setArchived(boolean)
     */
    boolean isArchived();

    /**
     * Sets the value of the '{@link OutputBuildFile#isArchived <em>Archived</em>}' attribute.
     * 
     * @param value the new value of the '<em>Archived</em>' attribute.
     * @see #isArchived()
     */
    void setArchived(boolean value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#isArchived <em>Archived</em>}' attribute.
     * 
     * @see #isSetArchived()
     * @see #isArchived()
     * @see #setArchived(boolean)
     */
    void unsetArchived();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#isArchived <em>Archived</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Archived</em>' attribute is set.
     * @see #unsetArchived()
     * @see #isArchived()
     * @see #setArchived(boolean)
     */
    boolean isSetArchived();

    /**
     * Returns the value of the '<em><b>Reserved</b></em>' attribute.
     * 
     * @return the value of the '<em>Reserved</em>' attribute.
     * @see #setReserved(String)
     */
    String getReserved();

    /**
     * Sets the value of the '{@link OutputBuildFile#getReserved <em>Reserved</em>}' attribute.
     * 
     * @param value the new value of the '<em>Reserved</em>' attribute.
     * @see #getReserved()
     */
    void setReserved(String value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#getReserved <em>Reserved</em>}' attribute.
     * 
     * @see #isSetReserved()
     * @see #getReserved()
     * @see #setReserved(String)
     */
    void unsetReserved();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#getReserved <em>Reserved</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Reserved</em>' attribute is set.
     * @see #unsetReserved()
     * @see #getReserved()
     * @see #setReserved(String)
     */
    boolean isSetReserved();

    /**
     * Returns the value of the '<em><b>HFS</b></em>' attribute.
     * 
     * @return the value of the '<em>HFS</em>' attribute.
     * @see #setHFS(boolean)
     */
    boolean isHFS();

    /**
     * Sets the value of the '{@link OutputBuildFile#isHFS <em>HFS</em>}' attribute.
     * 
     * @param value the new value of the '<em>HFS</em>' attribute.
     * @see #isHFS()
     */
    void setHFS(boolean value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#isHFS <em>HFS</em>}' attribute.
     * 
     * @see #isSetHFS()
     * @see #isHFS()
     * @see #setHFS(boolean)
     */
    void unsetHFS();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#isHFS <em>HFS</em>}' attribute is
     * set.
     * 
     * @return whether the value of the '<em>HFS</em>' attribute is set.
     * @see #unsetHFS()
     * @see #isHFS()
     * @see #setHFS(boolean)
     */
    boolean isSetHFS();

    /**
     * Returns the value of the '<em><b>Empty</b></em>' attribute.
     * 
     * @return the value of the '<em>Empty</em>' attribute.
     * @see #setEmpty(boolean)
     */
    boolean isEmpty();

    /**
     * Sets the value of the '{@link OutputBuildFile#isEmpty <em>Empty</em>}' attribute.
     * 
     * @param value the new value of the '<em>Empty</em>' attribute.
     * @see #isEmpty()
     */
    void setEmpty(boolean value);

    /**
     * Unsets the value of the '{@link OutputBuildFile#isEmpty <em>Empty</em>}' attribute.
     * 
     * @see #isSetEmpty()
     * @see #isEmpty()
     * @see #setEmpty(boolean)
     */
    void unsetEmpty();

    /**
     * Returns whether the value of the '{@link OutputBuildFile#isEmpty <em>Empty</em>}' attribute
     * is set.
     * 
     * @return whether the value of the '<em>Empty</em>' attribute is set.
     * @see #unsetEmpty()
     * @see #isEmpty()
     * @see #setEmpty(boolean)
     */
    boolean isSetEmpty();

} // OutputBuildFile
