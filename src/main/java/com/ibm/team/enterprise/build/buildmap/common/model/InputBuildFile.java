package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;

/**
 * A representation of the model object '<em><b>Input Build File</b></em>'.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link InputBuildFile#getType <em>Type</em>}</li>
 * <li>{@link InputBuildFile#getInputType <em>Input Type</em>}</li>
 * <li>{@link InputBuildFile#getBuildFile <em>Build File</em>}</li>
 * <li>{@link InputBuildFile#getBuildPath <em>Build Path</em>}</li>
 * <li>{@link InputBuildFile#getComponent <em>Component</em>}</li>
 * <li>{@link InputBuildFile#getFile <em>File</em>}</li>
 * <li>{@link InputBuildFile#getFileStateUUID <em>File State UUID</em>}</li>
 * <li>{@link InputBuildFile#getModule <em>Module</em>}</li>
 * <li>{@link InputBuildFile#getPathName <em>Path Name</em>}</li>
 * <li>{@link InputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}</li>
 * <li>
 * {@link InputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}</li>
 * <li>{@link InputBuildFile#getSCMLocation <em>SCM Location</em>}</li>
 * <li>{@link InputBuildFile#getServiceProgram <em>Service Program</em>}</li>
 * <li>{@link InputBuildFile#getTimestamp <em>Timestamp</em>}</li>
 * <li>{@link InputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}</li>
 * <li>{@link InputBuildFile#isArchived <em>Archived</em>}</li>
 * <li>{@link InputBuildFile#getReserved <em>Reserved</em>}</li>
 * <li>{@link InputBuildFile#isHFS <em>HFS</em>}</li>
 * <li>{@link InputBuildFile#getResolvedTo <em>Resolved To</em>}</li>
 * </ul>
 * </p>
 */
public interface InputBuildFile extends Auditable, InputBuildFileHandle, IInputBuildFile {
    /**
     * Returns the value of the '<em><b>Type</b></em>' attribute.
     * 
     * @return the value of the '<em>Type</em>' attribute.
     * @see #setType(String)
     */
    String getType();

    /**
     * Sets the value of the '{@link InputBuildFile#getType <em>Type</em>}' attribute.
     * 
     * @param value the new value of the '<em>Type</em>' attribute.
     * @see #getType()
     */
    void setType(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getType <em>Type</em>}' attribute.
     * 
     * @see #isSetType()
     * @see #getType()
     * @see #setType(String)
     */
    void unsetType();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getType <em>Type</em>}' attribute
     * is set.
     * 
     * @return whether the value of the '<em>Type</em>' attribute is set.
     * @see #unsetType()
     * @see #getType()
     * @see #setType(String)
     */
    boolean isSetType();

    /**
     * Returns the value of the '<em><b>Input Type</b></em>' attribute.
     * 
     * @return the value of the '<em>Input Type</em>' attribute.
     * @see #setInputType(String)
     */
    String getInputType();

    /**
     * Sets the value of the '{@link InputBuildFile#getInputType <em>Input Type</em>}' attribute.
     * 
     * @param value the new value of the '<em>Input Type</em>' attribute.
     * @see #getInputType()
     */
    void setInputType(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getInputType <em>Input Type</em>}' attribute.
     * 
     * @see #isSetInputType()
     * @see #getInputType()
     * @see #setInputType(String)
     */
    void unsetInputType();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getInputType <em>Input Type</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Input Type</em>' attribute is set.
     * @see #unsetInputType()
     * @see #getInputType()
     * @see #setInputType(String)
     */
    boolean isSetInputType();

    /**
     * Returns the value of the '<em><b>Build File</b></em>' attribute.
     * 
     * @return the value of the '<em>Build File</em>' attribute.
     * @see #setBuildFile(String)
     */
    String getBuildFile();

    /**
     * Sets the value of the '{@link InputBuildFile#getBuildFile <em>Build File</em>}' attribute.
     * 
     * @param value the new value of the '<em>Build File</em>' attribute.
     * @see #getBuildFile()
     */
    void setBuildFile(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getBuildFile <em>Build File</em>}' attribute.
     * 
     * @see #isSetBuildFile()
     * @see #getBuildFile()
     * @see #setBuildFile(String)
     */
    void unsetBuildFile();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getBuildFile <em>Build File</em>}'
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
     * Sets the value of the '{@link InputBuildFile#getBuildPath <em>Build Path</em>}' attribute.
     * 
     * @param value the new value of the '<em>Build Path</em>' attribute.
     * @see #getBuildPath()
     */
    void setBuildPath(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getBuildPath <em>Build Path</em>}' attribute.
     * 
     * @see #isSetBuildPath()
     * @see #getBuildPath()
     * @see #setBuildPath(String)
     */
    void unsetBuildPath();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getBuildPath <em>Build Path</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Build Path</em>' attribute is set.
     * @see #unsetBuildPath()
     * @see #getBuildPath()
     * @see #setBuildPath(String)
     */
    boolean isSetBuildPath();

    /**
     * Returns the value of the '<em><b>Component</b></em>' attribute.
     * 
     * @return the value of the '<em>Component</em>' attribute.
     * @see #setComponent(IComponentHandle)
     */
    IComponentHandle getComponent();

    /**
     * Sets the value of the '{@link InputBuildFile#getComponent <em>Component</em>}' attribute.
     * 
     * @param value the new value of the '<em>Component</em>' attribute.
     * @see #getComponent()
     */
    void setComponent(IComponentHandle value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getComponent <em>Component</em>}' attribute.
     * 
     * @see #isSetComponent()
     * @see #getComponent()
     * @see #setComponent(IComponentHandle)
     */
    void unsetComponent();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getComponent <em>Component</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Component</em>' attribute is set.
     * @see #unsetComponent()
     * @see #getComponent()
     * @see #setComponent(IComponentHandle)
     */
    boolean isSetComponent();

    /**
     * Returns the value of the '<em><b>File</b></em>' attribute.
     * 
     * @return the value of the '<em>File</em>' attribute.
     * @see #setFile(IVersionableHandle)
     */
    IVersionableHandle getFile();

    /**
     * Sets the value of the '{@link InputBuildFile#getFile <em>File</em>}' attribute.
     * 
     * @param value the new value of the '<em>File</em>' attribute.
     * @see #getFile()
     */
    void setFile(IVersionableHandle value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getFile <em>File</em>}' attribute.
     * 
     * @see #isSetFile()
     * @see #getFile()
     * @see #setFile(IVersionableHandle)
     */
    void unsetFile();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getFile <em>File</em>}' attribute is
     * set.
     * 
     * @return whether the value of the '<em>File</em>' attribute is set.
     * @see #unsetFile()
     * @see #getFile()
     * @see #setFile(IVersionableHandle)
     */
    boolean isSetFile();

    /**
     * Returns the value of the '<em><b>File State UUID</b></em>' attribute.
     * 
     * @return the value of the '<em>File State UUID</em>' attribute.
     * @see #setFileStateUUID(UUID)
     */
    UUID getFileStateUUID();

    /**
     * Sets the value of the '{@link InputBuildFile#getFileStateUUID <em>File State UUID</em>}'
     * attribute.
     * 
     * @param value the new value of the '<em>File State UUID</em>' attribute.
     * @see #getFileStateUUID()
     */
    void setFileStateUUID(UUID value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getFileStateUUID <em>File State UUID</em>}'
     * attribute.
     * 
     * @see #isSetFileStateUUID()
     * @see #getFileStateUUID()
     * @see #setFileStateUUID(UUID)
     */
    void unsetFileStateUUID();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getFileStateUUID <em>File State UUID</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>File State UUID</em>' attribute is set
     * @see #unsetFileStateUUID()
     * @see #getFileStateUUID()
     * @see #setFileStateUUID(UUID)
     */
    boolean isSetFileStateUUID();

    /**
     * Returns the value of the '<em><b>Module</b></em>' attribute.
     * 
     * @return the value of the '<em>Module</em>' attribute.
     * @see #setModule(String)
     */
    String getModule();

    /**
     * Sets the value of the '{@link InputBuildFile#getModule <em>Module</em>}' attribute.
     * 
     * @param value the new value of the '<em>Module</em>' attribute.
     * @see #getModule()
     */
    void setModule(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getModule <em>Module</em>}' attribute.
     * 
     * @see #isSetModule()
     * @see #getModule()
     * @see #setModule(String)
     */
    void unsetModule();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getModule <em>Module</em>}' attribute
     * is set.
     * 
     * @return whether the value of the '<em>Module</em>' attribute is set.
     * @see #unsetModule()
     * @see #getModule()
     * @see #setModule(String)
     */
    boolean isSetModule();

    /**
     * Returns the value of the '<em><b>Path Name</b></em>' attribute.
     * 
     * @return the value of the '<em>Path Name</em>' attribute.
     * @see #setPathName(String)
     */
    String getPathName();

    /**
     * Sets the value of the '{@link InputBuildFile#getPathName <em>Path Name</em>}' attribute.
     * 
     * @param value the new value of the '<em>Path Name</em>' attribute.
     * @see #getPathName()
     */
    void setPathName(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getPathName <em>Path Name</em>}' attribute.
     * 
     * @see #isSetPathName()
     * @see #getPathName()
     * @see #setPathName(String)
     */
    void unsetPathName();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getPathName <em>Path Name</em>}'
     * attribute is set.
     * 
     * @return whether the value of the '<em>Path Name</em>' attribute is set.
     * @see #unsetPathName()
     * @see #getPathName()
     * @see #setPathName(String)
     */
    boolean isSetPathName();

    /**
     * Returns the value of the '<em><b>Resource Definition UUID</b></em>' attribute.
     * 
     * @return the value of the '<em>Resource Definition UUID</em>' attribute.
     * @see #setResourceDefinitionUUID(UUID)
     */
    UUID getResourceDefinitionUUID();

    /**
     * Sets the value of the '{@link InputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute.
     * 
     * @param value the new value of the '<em>Resource Definition UUID</em>' attribute.
     * @see #getResourceDefinitionUUID()
     */
    void setResourceDefinitionUUID(UUID value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute.
     * 
     * @see #isSetResourceDefinitionUUID()
     * @see #getResourceDefinitionUUID()
     * @see #setResourceDefinitionUUID(UUID)
     */
    void unsetResourceDefinitionUUID();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}' attribute is set.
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
     * Sets the value of the '{@link InputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute.
     * 
     * @param value the new value of the '<em>Resource Definition State UUID</em>' attribute.
     * @see #getResourceDefinitionStateUUID()
     */
    void setResourceDefinitionStateUUID(UUID value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute.
     * 
     * @see #isSetResourceDefinitionStateUUID()
     * @see #getResourceDefinitionStateUUID()
     * @see #setResourceDefinitionStateUUID(UUID)
     */
    void unsetResourceDefinitionStateUUID();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Resource Definition State UUID</em>' attribute is set
     * @see #unsetResourceDefinitionStateUUID()
     * @see #getResourceDefinitionStateUUID()
     * @see #setResourceDefinitionStateUUID(UUID)
     */
    boolean isSetResourceDefinitionStateUUID();

    /**
     * Returns the value of the '<em><b>SCM Location</b></em>' attribute.
     * 
     * @return the value of the '<em>SCM Location</em>' attribute.
     * @see #setSCMLocation(String)
     */
    String getSCMLocation();

    /**
     * Sets the value of the '{@link InputBuildFile#getSCMLocation <em>SCM Location</em>}' attribute.
     * 
     * @param value the new value of the '<em>SCM Location</em>' attribute.
     * @see #getSCMLocation()
     */
    void setSCMLocation(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getSCMLocation <em>SCM Location</em>}' attribute.
     * 
     * @see #isSetSCMLocation()
     * @see #getSCMLocation()
     * @see #setSCMLocation(String)
     */
    void unsetSCMLocation();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getSCMLocation <em>SCM Location</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>SCM Location</em>' attribute is set.
     * @see #unsetSCMLocation()
     * @see #getSCMLocation()
     * @see #setSCMLocation(String)
     */
    boolean isSetSCMLocation();

    /**
     * Returns the value of the '<em><b>Service Program</b></em>' attribute.
     * 
     * @return the value of the '<em>Service Program</em>' attribute.
     * @see #setServiceProgram(String)
     */
    String getServiceProgram();

    /**
     * Sets the value of the '{@link InputBuildFile#getServiceProgram <em>Service Program</em>}' attribute.
     * 
     * @param value the new value of the '<em>Service Program</em>' attribute.
     * @see #getServiceProgram()
     */
    void setServiceProgram(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getServiceProgram <em>Service Program</em>}' attribute.
     * 
     * @see #isSetServiceProgram()
     * @see #getServiceProgram()
     * @see #setServiceProgram(String)
     */
    void unsetServiceProgram();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getServiceProgram <em>Service Program</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Service Program</em>' attribute is set
     * @see #unsetServiceProgram()
     * @see #getServiceProgram()
     * @see #setServiceProgram(String)
     */
    boolean isSetServiceProgram();

    /**
     * Returns the value of the '<em><b>Timestamp</b></em>' attribute.
     * 
     * @return the value of the '<em>Timestamp</em>' attribute.
     * @see #setTimestamp(Timestamp)
     */
    Timestamp getTimestamp();

    /**
     * Sets the value of the '{@link InputBuildFile#getTimestamp <em>Timestamp</em>}' attribute.
     * 
     * @param value the new value of the '<em>Timestamp</em>' attribute.
     * @see #getTimestamp()
     */
    void setTimestamp(Timestamp value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getTimestamp <em>Timestamp</em>}' attribute.
     * 
     * @see #isSetTimestamp()
     * @see #getTimestamp()
     * @see #setTimestamp(Timestamp)
     */
    void unsetTimestamp();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getTimestamp <em>Timestamp</em>}'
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
     * Sets the value of the '{@link InputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute.
     * 
     * @param value the new value of the '<em>Promotion Build Path</em>' attribute.
     * @see #getPromotionBuildPath()
     */
    void setPromotionBuildPath(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute.
     * 
     * @see #isSetPromotionBuildPath()
     * @see #getPromotionBuildPath()
     * @see #setPromotionBuildPath(String)
     */
    void unsetPromotionBuildPath();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Promotion Build Path</em>' attribute is set.
     * @see #unsetPromotionBuildPath()
     * @see #getPromotionBuildPath()
     * @see #setPromotionBuildPath(String)
     */
    boolean isSetPromotionBuildPath();

    /**
     * Returns the value of the '<em><b>Archived</b></em>' attribute.
     * 
     * @return the value of the '<em>Archived</em>' attribute.
     * @see #setArchived(boolean)
     */
    boolean isArchived();

    /**
     * Sets the value of the '{@link InputBuildFile#isArchived <em>Archived</em>}' attribute.
     * 
     * @param value the new value of the '<em>Archived</em>' attribute.
     * @see #isArchived()
     */
    void setArchived(boolean value);

    /**
     * Unsets the value of the '{@link InputBuildFile#isArchived <em>Archived</em>}' attribute.
     * 
     * @see #isSetArchived()
     * @see #isArchived()
     * @see #setArchived(boolean)
     */
    void unsetArchived();

    /**
     * Returns whether the value of the '{@link InputBuildFile#isArchived <em>Archived</em>}'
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
     * Sets the value of the '{@link InputBuildFile#getReserved <em>Reserved</em>}' attribute.
     * 
     * @param value the new value of the '<em>Reserved</em>' attribute.
     * @see #getReserved()
     */
    void setReserved(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getReserved <em>Reserved</em>}' attribute.
     * 
     * @see #isSetReserved()
     * @see #getReserved()
     * @see #setReserved(String)
     */
    void unsetReserved();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getReserved <em>Reserved</em>}'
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
     * Sets the value of the '{@link InputBuildFile#isHFS <em>HFS</em>}' attribute.
     * 
     * @param value the new value of the '<em>HFS</em>' attribute.
     * @see #isHFS()
     */
    void setHFS(boolean value);

    /**
     * Unsets the value of the '{@link InputBuildFile#isHFS <em>HFS</em>}' attribute.
     * 
     * @see #isSetHFS()
     * @see #isHFS()
     * @see #setHFS(boolean)
     */
    void unsetHFS();

    /**
     * Returns whether the value of the '{@link InputBuildFile#isHFS <em>HFS</em>}' attribute is
     * set.
     * 
     * @return whether the value of the '<em>HFS</em>' attribute is set.
     * @see #unsetHFS()
     * @see #isHFS()
     * @see #setHFS(boolean)
     */
    boolean isSetHFS();

    /**
     * Returns the value of the '<em><b>Resolved To</b></em>' attribute.
     * 
     * @return the value of the '<em>Resolved To</em>' attribute.
     * @see #setResolvedTo(String)
     */
    String getResolvedTo();

    /**
     * Sets the value of the '{@link InputBuildFile#getResolvedTo <em>Resolved To</em>}' attribute.
     * 
     * @param value the new value of the '<em>Resolved To</em>' attribute.
     * @see #getResolvedTo()
     */
    void setResolvedTo(String value);

    /**
     * Unsets the value of the '{@link InputBuildFile#getResolvedTo <em>Resolved To</em>}' attribute.
     * 
     * @see #isSetResolvedTo()
     * @see #getResolvedTo()
     * @see #setResolvedTo(String)
     */
    void unsetResolvedTo();

    /**
     * Returns whether the value of the '{@link InputBuildFile#getResolvedTo <em>Resolved To</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Resolved To</em>' attribute is set
     * @see #unsetResolvedTo()
     * @see #getResolvedTo()
     * @see #setResolvedTo(String)
     */
    boolean isSetResolvedTo();

} // InputBuildFile
