package com.ibm.team.repotools.commands.upgrade;

/**
 * Defines behaviour for a descriptor that can instantiate an {@link IUpgradeStepFactory}
 *
 */
public interface IUpgradeStepFactoryDescriptor {

	/**
	 * Name of the extension element that declares a step factory.
	 */
	public static final String ELEMENT= "stepFactory";
	
	String getClassAttribute();
	
	String getId();

}
