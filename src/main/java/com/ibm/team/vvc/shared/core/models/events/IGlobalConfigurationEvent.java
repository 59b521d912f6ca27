/*
 * Empty marker type; ContributionEvent implements it so such events can be picked out by type
 * alone.
 */
package com.ibm.team.vvc.shared.core.models.events;

public interface IGlobalConfigurationEvent {
	// Tagging interface
}
