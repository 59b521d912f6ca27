package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * Data structure for a generic item that is directly included in
 * the context of the generic item structure. 
 * The intention is to separate the data and its structure from conditions
 * when and where it should be rendered.
 * 
 */
public interface IMenuItem extends IAbstractItem {
	// no further methods
}
