package com.ibm.team.git.common.internal.model.dto;

import com.ibm.team.process.common.ITeamArea;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Ref Descriptor DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName <em>Ref Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId <em>Ref Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner <em>Owner</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRefDescriptorDTO()
 * @generated
 */
public interface GitRefDescriptorDTO {
	/**
	 * Returns the value of the '<em><b>Ref Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Ref Name</em>' attribute.
	 * @see #isSetRefName()
	 * @see #unsetRefName()
	 * @see #setRefName(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRefDescriptorDTO_RefName()
	 * @generated
	 */
	String getRefName();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName <em>Ref Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Ref Name</em>' attribute.
	 * @see #isSetRefName()
	 * @see #unsetRefName()
	 * @see #getRefName()
	 * @generated
	 */
	void setRefName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName <em>Ref Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRefName()
	 * @see #getRefName()
	 * @see #setRefName(String)
	 * @generated
	 */
	void unsetRefName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefName <em>Ref Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Ref Name</em>' attribute is set.
	 * @see #unsetRefName()
	 * @see #getRefName()
	 * @see #setRefName(String)
	 * @generated
	 */
	boolean isSetRefName();

	/**
	 * Returns the value of the '<em><b>Ref Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Ref Id</em>' attribute.
	 * @see #isSetRefId()
	 * @see #unsetRefId()
	 * @see #setRefId(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRefDescriptorDTO_RefId()
	 * @generated
	 */
	String getRefId();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId <em>Ref Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Ref Id</em>' attribute.
	 * @see #isSetRefId()
	 * @see #unsetRefId()
	 * @see #getRefId()
	 * @generated
	 */
	void setRefId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId <em>Ref Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRefId()
	 * @see #getRefId()
	 * @see #setRefId(String)
	 * @generated
	 */
	void unsetRefId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getRefId <em>Ref Id</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Ref Id</em>' attribute is set.
	 * @see #unsetRefId()
	 * @see #getRefId()
	 * @see #setRefId(String)
	 * @generated
	 */
	boolean isSetRefId();

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #setDescription(String)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRefDescriptorDTO_Description()
	 * @generated
	 */
	String getDescription();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription <em>Description</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	void unsetDescription();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getDescription <em>Description</em>}' attribute is set.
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
	 * Returns the value of the '<em><b>Owner</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #setOwner(ITeamArea)
	 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage#getGitRefDescriptorDTO_Owner()
	 * @generated
	 */
	ITeamArea getOwner();

	/**
	 * Sets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @generated
	 */
	void setOwner(ITeamArea value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetOwner()
	 * @see #getOwner()
	 * @see #setOwner(ITeamArea)
	 * @generated
	 */
	void unsetOwner();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO#getOwner <em>Owner</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Owner</em>' reference is set.
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @see #setOwner(ITeamArea)
	 * @generated
	 */
	boolean isSetOwner();

} // GitRefDescriptorDTO
