/*
 * Declares the item-level accessor contract for a git repository record: name, description, URL,
 * key, owning process area, the list of ref descriptors, configuration content, a secret key and
 * an owner-present flag. Each value has get, unset and isSet methods, and every value except the
 * ref list also has a setter. It extends both SimpleItem and the repository handle type, so a full
 * descriptor can be passed wherever a handle is expected.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * A GitRepositoryDescriptor descriptor stores information about a particular git repository.
 * Information such as the url of the repository, the name and description are captured here.
 * It also stores all the git refs
 * 
 */
public interface GitRepositoryDescriptor extends SimpleItem, GitRepositoryDescriptorHandle, IGitRepositoryDescriptor {

	
	public String getName();
	public void setName(String name);
	public void unsetName();
	public boolean isSetName();

	public String getDescription();
	public void setDescription(String description);
	public void unsetDescription();
	public boolean isSetDescription();
	
	public String getUrl();
	public void setUrl(String url);
	public void unsetUrl();
	public boolean isSetUrl();

	public String getKey();
	public void setKey(String key);
	public void unsetKey();
	public boolean isSetKey();
	
	public IProcessAreaHandle getOwner();
	public void setOwner(IProcessAreaHandle handle);
	public void unsetOwner();
	public boolean isSetOwner();
	
	/**
	 * No setter is declared for the ref list, and the returned List is raw, so its element type is
	 * not checked at compile time.
	 */
	public List getRefDescriptors();
	public void unsetRefDescriptors();
	public boolean isSetRefDescriptors();
	
	public IContent getConfigurationData();
	public void setConfigurationData(IContent configurationData);
	public void unsetConfigurationData();
	public boolean isSetConfigurationData();
	
	public String getSecretKey();
	public void setSecretKey(String key);
	public void unsetSecretKey();
	public boolean isSetSecretKey();
		
	/**
	 * The owner-present flag is a primitive boolean, so its getter cannot return null;
	 * isSetOwnerPresent tells whether the flag was set.
	 */
	public boolean isOwnerPresent();
	public void setOwnerPresent(boolean value);
	public void unsetOwnerPresent();
	public boolean isSetOwnerPresent();
}
