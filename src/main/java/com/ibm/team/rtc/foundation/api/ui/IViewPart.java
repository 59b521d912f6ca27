package com.ibm.team.rtc.foundation.api.ui;

/**
 * Base-level interface for a view as a member of the main navigation area.
 * Implementers of views will also implement a subinterface based on the view type
 * (e.g. IEntryViewPart for views with entries, or IForm for forms)
 * 
 */
public interface IViewPart {
}
