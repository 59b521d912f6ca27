package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.List;

/**
 * LNK packaging step interface.
 * 
 */
public interface IPackagingStepLnk extends IPackagingStep {

	/**
	 * Get optionCall field.
	 * 
	 * @return Binder CALL option value.
	 */
	public IPackagingVariables.BinderCall getOptionCall();
	
	/**
	 * Set optionCall field.
	 * 
	 * @param optionCall New binder CALL option value.
	 */
	public void setOptionCall(IPackagingVariables.BinderCall optionCall);

	/**
	 * Get optionLet field.
	 * 
	 * @return Binder LET option value.
	 */
	public IPackagingVariables.BinderLet getOptionLet();
	
	/**
	 * Set optionLet field.
	 * 
	 * @param optionLet New binder LET option value.
	 */
	public void setOptionLet(IPackagingVariables.BinderLet optionLet);

	/**
	 * Get optionOther field.
	 * 
	 * @return Other option values.
	 */
	public String getOptionOther();
	
	/**
	 * Set optionOther field.
	 * 
	 * @param optionOther New other option values.
	 */
	public void setOptionOther(String optionOther);

	/**
	 * Get optionReus field.
	 * 
	 * @return Binder REUS option value.
	 */
	public IPackagingVariables.BinderReus getOptionReus();
	
	/**
	 * Set optionReus field.
	 * 
	 * @param optionReus New binder REUS option value.
	 */
	public void setOptionReus(IPackagingVariables.BinderReus optionReus);

	/**
	 * Get optionXref field.
	 * 
	 * @return Binder XREF option value.
	 */
	public IPackagingVariables.BinderXref getOptionXref();
	
	/**
	 * Set optionXref field.
	 * 
	 * @param optionXref New binder XREF option value.
	 */
	public void setOptionXref(IPackagingVariables.BinderXref optionXref);

	/**
	 * Get resourceSyslmod field.
	 * 
	 * @return SYSLMOD resource values.
	 */
	public String getResourceSyslmod();
	
	/**
	 * Set resourceSyslmod field.
	 * 
	 * @param resourceSyslmod New SYSLMOD resource values.
	 */
	public void setResourceSyslmod(String resourceSyslmod);

	/**
	 * Get resourceSysprint field.
	 * 
	 * @return Resource SYSPRINT values.
	 */
	public String getResourceSysprint();
	
	/**
	 * Set resourceSysprint field.
	 * 
	 * @param resourceSysprint New Resource SYSPRINT values.
	 */
	public void setResourceSysprint(String resourceSysprint);

	/**
	 * Get resourceTasklib field.
	 * 
	 * @return Resource TASKLIB values.
	 */
	public List<ILanguageDataset> getResourceTasklib();
	
	/**
	 * Set resourceTasklib field.
	 * 
	 * @param resourceTasklib New resource TASKLIB values.
	 */
	public void setResourceTasklib(List<ILanguageDataset> resourceTasklib);

}
