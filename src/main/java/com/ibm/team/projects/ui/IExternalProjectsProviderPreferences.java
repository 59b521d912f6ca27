package com.ibm.team.projects.ui;

/**
 * Declares no members, so implementing it adds no methods to a class.
 */
public interface IExternalProjectsProviderPreferences {
}
