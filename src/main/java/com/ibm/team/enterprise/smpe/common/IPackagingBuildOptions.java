package com.ibm.team.enterprise.smpe.common;

/**
 * Each development language can be used to create unique
 * artifact types as well as deployed modules.
 * 
 */
public interface IPackagingBuildOptions {

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isCompileEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param compileEnabled Compile enabled boolean.
	 */
	public void setCompileEnabled(boolean compileEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isLibraryEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param libraryEnabled Library enabled boolean.
	 */
	public void setLibraryEnabled(boolean libraryEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isPackageEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param packageEnabled Package enabled boolean.
	 */
	public void setPackageEnabled(boolean packageEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isProductEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param productEnabled Product enabled boolean.
	 */
	public void setProductEnabled(boolean productEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isRefreshEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param refreshEnabled Refresh enabled boolean.
	 */
	public void setRefreshEnabled(boolean refreshEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isServiceEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param serviceEnabled Service enabled boolean.
	 */
	public void setServiceEnabled(boolean serviceEnabled);

	/**
	 * Gets enabled field status.
	 * 
	 * @return Boolean value specifying if the feature is enabled or not.
	 */
	public boolean isUnitfvtEnabled();

	/**
	 * Sets enabled field status.
	 * 
	 * @param unitfvtEnabled UnitFVT enabled boolean.
	 */
	public void setUnitfvtEnabled(boolean unitfvtEnabled);
	
	/**
	 * Get id field.
	 * 
	 * @return Identifier value.
	 */
	public String getId();
	
	/**
	 * Set id field.
	 * 
	 * @param id Identifier value.
	 */
	public void setId(String id);

	/**
	 * Get compile field.
	 * 
	 * @return Compile status.
	 */
	public boolean isCompile();
	
	/**
	 * Set compile field.
	 * 
	 * @param compile Compile status.
	 */
	public void setCompile(boolean compile);
	
	/**
	 * Get library field.
	 * 
	 * @return Library status.
	 */
	public boolean isLibrary();
	
	/**
	 * Set library field.
	 * 
	 * @param library Library status.
	 */
	public void setLibrary(boolean library);
	
	/**
	 * Get package field.
	 * 
	 * @return Package status.
	 */
	public boolean isPackage();
	
	/**
	 * Set package field.
	 * 
	 * @param packageBuild Package status.
	 */
	public void setPackage(boolean packageBuild);
	
	/**
	 * Get product field.
	 * 
	 * @return Product status.
	 */
	public boolean isProduct();
	
	/**
	 * Set product field.
	 * 
	 * @param product Product status.
	 */
	public void setProduct(boolean product);
	
	/**
	 * Get refresh field.
	 * 
	 * @return Refresh status.
	 */
	public boolean isRefresh();
	
	/**
	 * Set refresh field.
	 * 
	 * @param refresh Refresh status.
	 */
	public void setRefresh(boolean refresh);
	
	/**
	 * Get service field.
	 * 
	 * @return Service status.
	 */
	public boolean isService();
	
	/**
	 * Set service field.
	 * 
	 * @param service Service status.
	 */
	public void setService(boolean service);
	
	/**
	 * Get unitfvt field.
	 * 
	 * @return UnitFVT status.
	 */
	public boolean isUnitfvt();
	
	/**
	 * Set unitfvt field.
	 * 
	 * @param unitfvt UnitFVT status.
	 */
	public void setUnitfvt(boolean unitfvt);
	
}
