package com.ibm.team.git.common.internal.model.dto;

import com.ibm.team.process.common.IProcessArea;

import java.util.List;

/**
 * GitRepositoryDescriptor
 *
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Git Repository Descriptor DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors <em>Ref Descriptors</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData <em>Configuration Data</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName <em>Owner Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId <em>Owner Item Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa <em>Is Owner Pa</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO()
 * @model
 * @generated
 */
public interface GitRepositoryDescriptorDTO 
{

   /**
    * Returns the value of the '<em><b>Name</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Name</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Name</em>' attribute.
    * @see #isSetName()
    * @see #unsetName()
    * @see #setName(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Name()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getName();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName <em>Name</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Name</em>' attribute.
    * @see #isSetName()
    * @see #unsetName()
    * @see #getName()
    * @generated
    */
   void setName(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName <em>Name</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetName()
    * @see #getName()
    * @see #setName(String)
    * @generated
    */
   void unsetName();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getName <em>Name</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Name</em>' attribute is set.
    * @see #unsetName()
    * @see #getName()
    * @see #setName(String)
    * @generated
    */
   boolean isSetName();

   /**
    * Returns the value of the '<em><b>Description</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Description</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Description</em>' attribute.
    * @see #isSetDescription()
    * @see #unsetDescription()
    * @see #setDescription(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Description()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getDescription();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription <em>Description</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Description</em>' attribute.
    * @see #isSetDescription()
    * @see #unsetDescription()
    * @see #getDescription()
    * @generated
    */
   void setDescription(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription <em>Description</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetDescription()
    * @see #getDescription()
    * @see #setDescription(String)
    * @generated
    */
   void unsetDescription();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getDescription <em>Description</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Description</em>' attribute is set.
    * @see #unsetDescription()
    * @see #getDescription()
    * @see #setDescription(String)
    * @generated
    */
   boolean isSetDescription();

   /**
    * Returns the value of the '<em><b>Url</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Url</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Url</em>' attribute.
    * @see #isSetUrl()
    * @see #unsetUrl()
    * @see #setUrl(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Url()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getUrl();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl <em>Url</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Url</em>' attribute.
    * @see #isSetUrl()
    * @see #unsetUrl()
    * @see #getUrl()
    * @generated
    */
   void setUrl(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl <em>Url</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetUrl()
    * @see #getUrl()
    * @see #setUrl(String)
    * @generated
    */
   void unsetUrl();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getUrl <em>Url</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Url</em>' attribute is set.
    * @see #unsetUrl()
    * @see #getUrl()
    * @see #setUrl(String)
    * @generated
    */
   boolean isSetUrl();

   /**
    * Returns the value of the '<em><b>Key</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Key</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Key</em>' attribute.
    * @see #isSetKey()
    * @see #unsetKey()
    * @see #setKey(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Key()
    * @model unsettable="true" required="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getKey();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey <em>Key</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Key</em>' attribute.
    * @see #isSetKey()
    * @see #unsetKey()
    * @see #getKey()
    * @generated
    */
   void setKey(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey <em>Key</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetKey()
    * @see #getKey()
    * @see #setKey(String)
    * @generated
    */
   void unsetKey();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getKey <em>Key</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Key</em>' attribute is set.
    * @see #unsetKey()
    * @see #getKey()
    * @see #setKey(String)
    * @generated
    */
   boolean isSetKey();

   /**
    * Returns the value of the '<em><b>Owner</b></em>' reference.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Owner</em>' reference isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Owner</em>' reference.
    * @see #isSetOwner()
    * @see #unsetOwner()
    * @see #setOwner(IProcessArea)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Owner()
    * @model unsettable="true"
    * @generated
    */
   IProcessArea getOwner();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner <em>Owner</em>}' reference.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Owner</em>' reference.
    * @see #isSetOwner()
    * @see #unsetOwner()
    * @see #getOwner()
    * @generated
     */
   void setOwner(IProcessArea value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner <em>Owner</em>}' reference.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetOwner()
    * @see #getOwner()
    * @see #setOwner(IProcessArea)
    * @generated
    */
   void unsetOwner();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwner <em>Owner</em>}' reference is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Owner</em>' reference is set.
    * @see #unsetOwner()
    * @see #getOwner()
    * @see #setOwner(IProcessArea)
    * @generated
    */
   boolean isSetOwner();

   /**
    * Returns the value of the '<em><b>Ref Descriptors</b></em>' containment reference list.
    * The list contents are of type {@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO}.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Ref Descriptors</em>' containment reference list isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Ref Descriptors</em>' containment reference list.
    * @see #isSetRefDescriptors()
    * @see #unsetRefDescriptors()
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_RefDescriptors()
    * @model containment="true" resolveProxies="true" unsettable="true" required="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   List getRefDescriptors();

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors <em>Ref Descriptors</em>}' containment reference list.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetRefDescriptors()
    * @see #getRefDescriptors()
    * @generated
    */
   void unsetRefDescriptors();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getRefDescriptors <em>Ref Descriptors</em>}' containment reference list is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Ref Descriptors</em>' containment reference list is set.
    * @see #unsetRefDescriptors()
    * @see #getRefDescriptors()
    * @generated
    */
   boolean isSetRefDescriptors();

   /**
    * Returns the value of the '<em><b>Configuration Data</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Configuration Data</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Configuration Data</em>' attribute.
    * @see #isSetConfigurationData()
    * @see #unsetConfigurationData()
    * @see #setConfigurationData(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_ConfigurationData()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getConfigurationData();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData <em>Configuration Data</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Configuration Data</em>' attribute.
    * @see #isSetConfigurationData()
    * @see #unsetConfigurationData()
    * @see #getConfigurationData()
    * @generated
    */
   void setConfigurationData(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData <em>Configuration Data</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetConfigurationData()
    * @see #getConfigurationData()
    * @see #setConfigurationData(String)
    * @generated
    */
   void unsetConfigurationData();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getConfigurationData <em>Configuration Data</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Configuration Data</em>' attribute is set.
    * @see #unsetConfigurationData()
    * @see #getConfigurationData()
    * @see #setConfigurationData(String)
    * @generated
    */
   boolean isSetConfigurationData();

   /**
    * Returns the value of the '<em><b>Message</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Message</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Message</em>' attribute.
    * @see #isSetMessage()
    * @see #unsetMessage()
    * @see #setMessage(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_Message()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getMessage();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage <em>Message</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Message</em>' attribute.
    * @see #isSetMessage()
    * @see #unsetMessage()
    * @see #getMessage()
    * @generated
    */
   void setMessage(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage <em>Message</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetMessage()
    * @see #getMessage()
    * @see #setMessage(String)
    * @generated
    */
   void unsetMessage();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getMessage <em>Message</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Message</em>' attribute is set.
    * @see #unsetMessage()
    * @see #getMessage()
    * @see #setMessage(String)
    * @generated
    */
   boolean isSetMessage();

   /**
    * Returns the value of the '<em><b>Owner Name</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Owner Name</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Owner Name</em>' attribute.
    * @see #isSetOwnerName()
    * @see #unsetOwnerName()
    * @see #setOwnerName(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_OwnerName()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getOwnerName();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName <em>Owner Name</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Owner Name</em>' attribute.
    * @see #isSetOwnerName()
    * @see #unsetOwnerName()
    * @see #getOwnerName()
    * @generated
    */
   void setOwnerName(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName <em>Owner Name</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetOwnerName()
    * @see #getOwnerName()
    * @see #setOwnerName(String)
    * @generated
    */
   void unsetOwnerName();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerName <em>Owner Name</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Owner Name</em>' attribute is set.
    * @see #unsetOwnerName()
    * @see #getOwnerName()
    * @see #setOwnerName(String)
    * @generated
    */
   boolean isSetOwnerName();

   /**
    * Returns the value of the '<em><b>Owner Item Id</b></em>' attribute.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Owner Item Id</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Owner Item Id</em>' attribute.
    * @see #isSetOwnerItemId()
    * @see #unsetOwnerItemId()
    * @see #setOwnerItemId(String)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_OwnerItemId()
    * @model unsettable="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   String getOwnerItemId();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId <em>Owner Item Id</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Owner Item Id</em>' attribute.
    * @see #isSetOwnerItemId()
    * @see #unsetOwnerItemId()
    * @see #getOwnerItemId()
    * @generated
    */
   void setOwnerItemId(String value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId <em>Owner Item Id</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetOwnerItemId()
    * @see #getOwnerItemId()
    * @see #setOwnerItemId(String)
    * @generated
    */
   void unsetOwnerItemId();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#getOwnerItemId <em>Owner Item Id</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Owner Item Id</em>' attribute is set.
    * @see #unsetOwnerItemId()
    * @see #getOwnerItemId()
    * @see #setOwnerItemId(String)
    * @generated
    */
   boolean isSetOwnerItemId();

   /**
    * Returns the value of the '<em><b>Is Owner Pa</b></em>' attribute.
    * The default value is <code>"false"</code>.
    * <!-- begin-user-doc -->
    * <p>
    * If the meaning of the '<em>Is Owner Pa</em>' attribute isn't clear,
    * there really should be more of a description here...
    * </p>
    * <!-- end-user-doc -->
    * @return the value of the '<em>Is Owner Pa</em>' attribute.
    * @see #isSetIsOwnerPa()
    * @see #unsetIsOwnerPa()
    * @see #setIsOwnerPa(boolean)
    * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRepositoryDescriptorDTO_IsOwnerPa()
    * @model default="false" unsettable="true" required="true"
    *        extendedMetaData="kind='element'"
    * @generated
    */
   boolean isIsOwnerPa();

   /**
    * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa <em>Is Owner Pa</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @param value the new value of the '<em>Is Owner Pa</em>' attribute.
    * @see #isSetIsOwnerPa()
    * @see #unsetIsOwnerPa()
    * @see #isIsOwnerPa()
    * @generated
    */
   void setIsOwnerPa(boolean value);

   /**
    * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa <em>Is Owner Pa</em>}' attribute.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @see #isSetIsOwnerPa()
    * @see #isIsOwnerPa()
    * @see #setIsOwnerPa(boolean)
    * @generated
    */
   void unsetIsOwnerPa();

   /**
    * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO#isIsOwnerPa <em>Is Owner Pa</em>}' attribute is set.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return whether the value of the '<em>Is Owner Pa</em>' attribute is set.
    * @see #unsetIsOwnerPa()
    * @see #isIsOwnerPa()
    * @see #setIsOwnerPa(boolean)
    * @generated
    */
   boolean isSetIsOwnerPa();

} // GitRepositoryDescriptorDTO
