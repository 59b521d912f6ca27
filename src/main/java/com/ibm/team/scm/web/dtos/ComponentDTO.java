package com.ibm.team.scm.web.dtos;

/**
 * represents a component
 * 
 */
public class ComponentDTO  {
	// human readable name for this component
	public String name;
	
	// the component uuid
	public String itemId;
	
	/**
	 * Nested component and owner travel alongside the flat name and itemId above.
	 */
	public Component component;
	public OwnerObject owner;
}
