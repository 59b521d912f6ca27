package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * Data structure for an item that is referenced 
 * in the context of the generic item structure. 
 * The intention is to separate the data and its structure from conditions
 * when and where it should be rendered.
 * 
 */
public interface IAction {
	/**
	 * Unique ID for internal references.
	 * Two items with the same ID will overwrite each other, only the one added last will be effective.
	 * The ID <code>"separator"</code> is a reserved word for separators but may occur multiple times.
	 * 
	 * @return unique ID of this item. May be <code>null</code> iff this is a separator.
	 */
	public String getId();
	/**
	 * Name for external (user) reference
	 * @return user-displayable name of this item.
	 */
	public String getName();
	/**
	 * Optional and supplementary to the name
	 * @return Url for icon to be displayed in a column where configured 
	 */
	public String getIconUrl();
	/**
	 * Checks whether this action has enabled state.
	 * Visual representation should depend on this property.
	 * @return true iff this action has enabled state
	 */
	public boolean canHandle();
	/**
	 * Executes the action asociated with this item. May be executed only if this item has enabled state. 
	 */
	public void handle();
}
