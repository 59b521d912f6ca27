package com.ibm.team.apt.api.ui.essentials;

/**
 * A marker that a plan view shows in place of, or beside, its entries (a location or a list of
 * messages, for instance). It declares nothing: viewers tell the kinds of markers apart by their
 * classes.
 */
public interface IMarker {
}
