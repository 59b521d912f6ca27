package com.ibm.team.interop.common;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import java.util.Map;

/**
 * Represents the state of an external item.
 */
public interface IExternalState extends IExternalStateHandle, IAuditable {
	/**
	 * ItemType
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(InteropPackage.eINSTANCE.getExternalState().getName(), "com.ibm.team.interop");

	/**
	 * This is the entry in the vessel for replicated items which represents the state
	 */
	public static final String REPLICATED_STATE_PROPERTY = "com.ibm.team.repository.item.allStateExtensions";
	
	/**
	 * Returns the current state of this item.
	 * 
	 * @return Map<String, Object> the state
	 */
	public Map<String, Object> getState();
	
	/**
	 * Sets the current state of this item.
	 * 
	 * @param state the new state
	 */
	public void setState(Map<String, ?> state);
	
	/**
	 * Transform IContent into a string to store in the state.
	 * 
	 * @param content
	 */
	public String encodeContentDescriptor(IContent content);
	
	/**
	 * Transform the result of encodeContentDescriptor back into an IContent
	 * 
	 * @param content a string produced by encodeContentDescriptor
	 */
	public IContent decodeContentDescriptor(String content);
}
