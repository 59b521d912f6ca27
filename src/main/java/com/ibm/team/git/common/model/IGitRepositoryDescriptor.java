/*
 * Model item for a registered Git repository. It holds a name, description, owning process area,
 * URL, key, secret key, owner-present flag, ref descriptors and a configuration content value. The
 * CONFIG_KEY constants are the keys JSONUtil.createPreferenceJson writes into the default
 * configuration, with the two credential keys nested under the credentials object. Property-name
 * constants and the item type come from GitPackage metadata under the com.ibm.team.git namespace.
 */
package com.ibm.team.git.common.model;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

import java.util.List;

public interface IGitRepositoryDescriptor extends IGitRepositoryDescriptorHandle,
		ISimpleItem {

	String DUMMY_PASSWORD = "************";
	/**
	 * The same $user keyword, once bare and once as a slash-delimited path segment.
	 */
	String USER_KEYWORD_LITERAL = "$user";
	String USER_KEYWORD_FRAGMENT = "/$user/";
	
	String CONFIG_KEY_USE_REPOSITORY_PROCESS_AREA_FOR_UNMAPPED_REFS = "com_ibm_team_git_config_use_repository_process_area_unmapped_refs";
	String CONFIG_KEY_COMMIT_URL_FORMAT = "com_ibm_team_git_config_commit_url_format";
	String CONFIG_KEY_USER_BRANCHES_NAMESPACE = "com_ibm_team_git_config_user_branches_namespace";
	String CONFIG_KEY_GIT_SERVER_CREDENTIALS = "com_ibm_team_git_config_git_server_credentials";
	/**
	 * These two keys live inside the nested credentials object, not at the top level of the
	 * configuration.
	 */
	String CONFIG_KEY_GIT_SERVER_CREDENTIALS_USER_ID = "userId";
	String CONFIG_KEY_GIT_SERVER_CREDENTIALS_ENCRYPTED_PASSWORD = "encryptedPassword";

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE
			.getItemType(GitPackage.eINSTANCE.getGitRepositoryDescriptor().getName(), "com.ibm.team.git");

	String NAME_PROPERTY_NAME = GitPackage.eINSTANCE
	.getGitRepositoryDescriptor_Name().getName();
	
	String DESCRIPTION_PROPERTY_NAME = GitPackage.eINSTANCE
	.getGitRepositoryDescriptor_Description().getName();
	
	String OWNER_PROPERTY_NAME = GitPackage.eINSTANCE
	.getGitRepositoryDescriptor_Owner().getName();

	String URL_PROPERTY_NAME = GitPackage.eINSTANCE
	.getGitRepositoryDescriptor_Url().getName();

	String SECRET_KEY_PROPERTY_NAME = GitPackage.eINSTANCE
	.getGitRepositoryDescriptor_SecretKey().getName();
	/**
	 * Property name for the boolean read by isOwnerPresent.
	 */
	String OWNER_PRESENT_PROPERTY_FLAG = GitPackage.eINSTANCE.getGitRepositoryDescriptor_OwnerPresent().getName();
	
	String REF_DESCRIPTORS_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRepositoryDescriptor_RefDescriptors().getName();
	String CONFIGURATION_DATA_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRepositoryDescriptor_ConfigurationData().getName();
	
	String getDescription();
	void setDescription(String description);

	/**
	 * Name of the repository
	 * 
	 * @return name
	 */
	String getName();

	/**
	 * Set the name of the repository
	 * 
	 * @param value
	 */
	void setName(String value);

	/**
	 * The owning process area
	 * 
	 * @return process area
	 */
	IProcessAreaHandle getOwner();

	/**
	 * Set the owning process area
	 * 
	 * @param team_area
	 */
	void setOwner(IProcessAreaHandle team_area);

	/**
	 * Return the URL for the repository
	 * 
	 * @return the URL
	 */
	String getUrl();

	/**
	 * Key accessor with no matching setter in this interface, unlike the URL and the secret key.
	 */
	String getKey();
	
	/**
	 * Set the URL for the repository
	 * 
	 * @param value
	 */
	void setUrl(String value);
	
	/**
	 * A raw List, so callers must cast its elements themselves.
	 */
	public List getRefDescriptors();
	
	public IContent getConfigurationData();
	public void setConfigurationData(IContent value);
	
	public String getSecretKey();
	public void setSecretKey( String value );
	
	public boolean isOwnerPresent();
	public void setOwnerPresent( boolean value );
 }
