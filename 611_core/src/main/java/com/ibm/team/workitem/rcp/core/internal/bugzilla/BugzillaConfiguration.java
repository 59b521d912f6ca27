/*
 * Holds the settings for a Bugzilla import, adding a client team repository and a client-side
 * importer adapter to the shared importer configuration. Every public constructor funnels into the
 * private one. That one builds the adapter only when a repository is known, then sets the base
 * URL, the repository, the default localization and save-without-validation.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.importer.WorkItemImporterConfiguration;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;

/**
 * Class encapsulating all configuration settings for the Bugzilla import utility
 */
public class BugzillaConfiguration extends WorkItemImporterConfiguration {

    private ITeamRepository fTeamRepository;

    public BugzillaConfiguration(IProjectAreaHandle projectArea) {
        this("", projectArea); //$NON-NLS-1$
    }

    public BugzillaConfiguration(String baseURL, IProjectAreaHandle projectArea) {
        // The repository is taken from the project area's origin, so a null project area yields a
        // null repository.
        this(baseURL,
                projectArea != null ? (ITeamRepository) projectArea.getOrigin() : null,
                projectArea);
    }

    /**
     * @deprecated Use {@link #BugzillaConfiguration(String, IProjectAreaHandle)}
     *             instead.
     */
@Deprecated
    public BugzillaConfiguration(String baseURL, ITeamRepository teamRepository) {
        // The deprecated path has no project area and passes null for it.
        this(baseURL, teamRepository, null);
    }

    private BugzillaConfiguration(String baseURL, ITeamRepository teamRepository, IProjectAreaHandle projectArea) {
        // Without a repository no ClientWorkItemImporterAdapter is built, and the superclass
        // receives null.
        super(projectArea, teamRepository != null ? new ClientWorkItemImporterAdapter(teamRepository) : null);
        setBaseURL(baseURL);
        setTeamRepository(teamRepository);
        setLocalizationContext(LocalizationContext.getDefault());
        setSaveWithoutValidation(true);
    }

    private void setTeamRepository(ITeamRepository teamRepository) {
        fTeamRepository = teamRepository;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    /**
     * @return true if API supports web URI import
     */
    public boolean isWebImport() {
        // Always false for this configuration.
        return false;
    }
}
