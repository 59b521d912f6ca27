package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

import java.util.List;

/**
 * Common properties attributes
 * 
 */
public interface IPackagingProjectProperties {

	/**
	 * Add supplemental token objects to this list.
	 * 
	 * @param tokens List of {@code IPackagingToken} objects.
	 * @return List of {@code IPackagingToken} objects.
	 */
	public List<IPackagingToken> addTokens(List<IPackagingToken> tokens);

	/**
	 * Get token list.
	 * 
	 * @return List of {@code IPackagingToken} values.
	 */
	public List<IPackagingToken> createTokenList();

	/**
	 * Get debugger object.
	 * 
	 * @return Debugger object.
	 */
	public IDebugger getDbg();

	/**
	 * Get password field.
	 * 
	 * @return Password value.
	 */
	public String getPassword();
	
	/**
	 * Set password field.
	 * 
	 * @param password Encoded password value.
	 * @throws PackagingFactoryException 
	 */
	public void setPassword(String password) throws PackagingFactoryException;
	
	/**
	 * Set password field with an unencoded string value.
	 * 
	 * @param password String password.
	 */
	public void setPasswordString(String password);
	
	/**
	 * Get productDescription field.
	 * 
	 * @return Product description value.
	 */
	public String getProductDescription();
	
	/**
	 * Set productDescription field.
	 * 
	 * @param productDescription Product description.
	 */
	public void setProductDescription(String productDescription);
	
	/**
	 * Get productId field.
	 * 
	 * @return Product identifier.
	 */
	public String getProductId();
	
	/**
	 * Set productId field.
	 * 
	 * @param productId Product identifier.
	 */
	public void setProductId(String productId);

	/**
	 * Get productName field.
	 * 
	 * @return Product name.
	 */
	public String getProductName();
	
	/**
	 * Set productName field.
	 * 
	 * @param productName Product name.
	 */
	public void setProductName(String productName);

	/**
	 * Get project area field.
	 * 
	 * @return Project area.
	 */
	public String getProjectArea();
	
	/**
	 * Set project area field.
	 * 
	 * @param projectArea Project area.
	 */
	public void setProjectArea(String projectArea);

	/**
	 * Get repository address field.
	 * 
	 * @return Repository address.
	 */
	public String getRepositoryAddress();
	
	/**
	 * Set repository address field.
	 * 
	 * @param repositoryAddress Repository address.
	 */
	public void setRepositoryAddress(String repositoryAddress);

	/**
	 * Get user id field.
	 * 
	 * @return User id.
	 */
	public String getUserId();
	
	/**
	 * Set user id field.
	 * 
	 * @param userId User id.
	 */
	public void setUserId(String userId);

}
