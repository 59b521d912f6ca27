package com.ibm.team.enterprise.systemdefinition.common.packaging;

/**
 * The build options of one step of a packaging language: for each kind of build (compile,
 * initial, library, package, product, refresh, service, testing) whether the step runs in it, and
 * whether that choice may be changed.
 */
public interface IPackagingBuildOptions {

	public String getId();

	public boolean isCompile();

	public void setCompile(boolean compile);

	public boolean isCompileEnabled();

	public boolean isInitial();

	public void setInitial(boolean initial);

	public boolean isInitialEnabled();

	public boolean isLibrary();

	public void setLibrary(boolean library);

	public boolean isLibraryEnabled();

	public boolean isPackage();

	public void setPackage(boolean packageBuild);

	public boolean isPackageEnabled();

	public boolean isProduct();

	public void setProduct(boolean product);

	public boolean isProductEnabled();

	public boolean isRefresh();

	public void setRefresh(boolean refresh);

	public boolean isRefreshEnabled();

	public boolean isService();

	public void setService(boolean service);

	public boolean isServiceEnabled();

	public boolean isTesting();

	public void setTesting(boolean testing);

	public boolean isTestingEnabled();
}
