package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.List;

/**
 * ASM packaging step interface.
 * 
 */
public interface IPackagingStepAsm extends IPackagingStep {

	/**
	 * Get optionAdata field.
	 * 
	 * @return HLASM ADATA option value.
	 */
	public IPackagingVariables.HlasmAdata getOptionAdata();
	
	/**
	 * Set optionAdata field.
	 * 
	 * @param optionAdata HLASM ADATA option value.
	 */
	public void setOptionAdata(IPackagingVariables.HlasmAdata optionAdata);

	/**
	 * Get optionOther field.
	 * 
	 * @return Other option value.
	 */
	public String getOptionOther();
	
	/**
	 * Set optionOther field.
	 * 
	 * @param optionOther Other option value.
	 */
	public void setOptionOther(String optionOther);

	/**
	 * Get optionRent field.
	 * 
	 * @return HLASM RENT option value.
	 */
	public IPackagingVariables.HlasmRent getOptionRent();
	
	/**
	 * Set optionRent field.
	 * 
	 * @param optionRent New HLASM RENT option value.
	 */
	public void setOptionRent(IPackagingVariables.HlasmRent optionRent);

	/**
	 * Get optionTerm field.
	 * 
	 * @return HLASM TERM option value.
	 */
	public IPackagingVariables.HlasmTerm getOptionTerm();
	
	/**
	 * Set optionTerm field.
	 * 
	 * @param optionTerm New HLASM TERM option value.
	 */
	public void setOptionTerm(IPackagingVariables.HlasmTerm optionTerm);

	/**
	 * Get optionUsing field.
	 * 
	 * @return HLASM USING option value.
	 */
	public IPackagingVariables.HlasmUsing getOptionUsing();
	
	/**
	 * Set optionUsing field.
	 * 
	 * @param optionUsing New HLASM USING option value.
	 */
	public void setOptionUsing(IPackagingVariables.HlasmUsing optionUsing);

	/**
	 * Get optionXref field.
	 * 
	 * @return HLASM XREF option value.
	 */
	public IPackagingVariables.HlasmXref getOptionXref();
	
	/**
	 * Set optionXref field.
	 * 
	 * @param optionXref New HLASM XREF option value.
	 */
	public void setOptionXref(IPackagingVariables.HlasmXref optionXref);

	/**
	 * Get resourceSysin field.
	 * 
	 * @return HLASM SYSIN resource value.
	 */
	public String getResourceSysin();
	
	/**
	 * Set resourceSysin field.
	 * 
	 * @param resourceSysin New HLASM SYSIN resource value.
	 */
	public void setResourceSysin(String resourceSysin);

	/**
	 * Get resourceSyslib field.
	 * 
	 * @return HLASM SYSLIB resource values.
	 */
	public List<ILanguageDataset> getResourceSyslib();
	
	/**
	 * Set resourceSyslib field.
	 * 
	 * @param resourceSyslib New HLASM SYSLIB resource values.
	 */
	public void setSyslib(List<ILanguageDataset> resourceSyslib);

	/**
	 * Get resourceSyslin field.
	 * 
	 * @return HLASM SYSLIN resource value.
	 */
	public String getResourceSyslin();
	
	/**
	 * Set resourceSyslin field.
	 * 
	 * @param resourceSyslin New HLASM SYSLIN resource value.
	 */
	public void setResourceSyslin(String resourceSyslin);

	/**
	 * Get resourceSysprint field.
	 * 
	 * @return HLASM SYSPRINT resource value.
	 */
	public String getResourceSysprint();
	
	/**
	 * Set resourceSysprint field.
	 * 
	 * @param resourceSysprint HLASM SYSPRINT resource value.
	 */
	public void setResourceSysprint(String resourceSysprint);

	/**
	 * Get resourceTasklib field.
	 * 
	 * @return HLASM TASKLIB resource values.
	 */
	public List<ILanguageDataset> getResourceTasklib();
	
	/**
	 * Set resourceTasklib field.
	 * 
	 * @param resourceTasklib New HLASM TASKLIB resource values.
	 */
	public void setResourceTasklib(List<ILanguageDataset> resourceTasklib);

}
