package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.ILinkType;

/**
 * Definition of a CALM link type
 */
public interface ICALMServiceProvider extends IUIItem {

	/**
	 * @return true if this service has a selection dialog.
	 */
	boolean hasSelectionDialog();
	
	/**
	 * @return true if this service has a creation dialog.
	 */
	boolean hasCreationDialog();
	
	/**
	 * @return the repository's link type for this CALM link.
	 */
	IUIItemHandle<ILinkType> getLinkType();

	/**
	 * @return display name of this link (shown in editors).
	 */
	String getLinkName();
	
	/**
	 * @return the URL of the service document
	 */
	String getServiceDocumentURL();
}
