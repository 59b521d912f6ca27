package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Entries in a localization bundle are translated. Placeholders such as ${0} are filled when shown
 * and must stay in any reworded text.
 */
@LocalizationBundle
public class CommonMessages extends DojoObject
{
	public final static String LABEL_OK = "OK"; //$NON-NLS-1$
	public final static String LABEL_CANCEL= "Cancel"; //$NON-NLS-1$
	
	public static final String NA = "N/A"; //$NON-NLS-1$


	public final static String AddTab = "Add Tab"; //$NON-NLS-1$

	public final static String NewTab = "New Tab"; //$NON-NLS-1$
	
	
	/**
	 * String constant used to indicate that contents are loading
	 */
	public static final String Loading = "Loading..."; //$NON-NLS-1$

	
	/**
	 * A warning message that indicates that customization will break the inheritance model
	 */
	public static final String WarningInherited = "This configuration data comes from the process defined in another project area, ${0}. If you customize this configuration data, this project area will no longer inherit changes to the data in ${0}."; //$NON-NLS-1$

	/**
	 * A warning message that says editing a configuration data that has been customized to contain deltas
	 * may be dangerous.
	 */
	public static final String WarningConfigDataDelta = "This configuration data has been customized to contain configuration data delta elements. If you customize it further with this user interface you would be unable to save it."; //$NON-NLS-1$
	
	/**
	 * The message string for a link which will show the source configuration data
	 */
	public static final String SeeAnchorText = "View this Configuration Data";  //$NON-NLS-1$

	/**
	 * The text for a link shown to the user that allows them to customize the given configuration data
	 */
	public static final String CustomizeAnchorText = "Customize this Configuration Data"; //$NON-NLS-1$
	
	/**
	 * The text of the checkbox that allows users to choose if a given configuration data element is final
	 */
	public static final String FinalCheckboxLabel = "Final (ignore customization of this data in child project areas)"; //$NON-NLS-1$
	/**
	 * A warning message that indicates that customization of a final element will be ignored
	 */
	public static final String warnFinalIgnored = "This configuration data comes from the process defined in another project area, ${0}. Since it is marked as 'final', customization of this data will be ignored."; //$NON-NLS-1$

	/**
	 * An error message to prevent user from being able to customize a given configuration data
	 * when it has been customized to contain data delta.
	 */
	public static final String ErrCantEditProcessWithDataDelta = "Cannot modify this configuration because it contains configuration data delta elements. Please use the process specification editor in the Eclipse client to modify the configuration source."; //$NON-NLS-1$

	
}
