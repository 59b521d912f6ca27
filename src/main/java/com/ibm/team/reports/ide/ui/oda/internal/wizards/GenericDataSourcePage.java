/*
 * Builds the form shared by the wizard and property pages: three editable combos for repository
 * URI, snapshot and project area. Each combo is mirrored into a String field that isComplete and
 * collectCustomProperties read. Editing the repository refills the snapshot and project area lists
 * through background jobs that query that repository. Those jobs then hand their results to UI
 * jobs, which replace the items while keeping the current text. createPageCustomControl must run
 * before any setter, since the setters write into the combos it creates.
 */
package com.ibm.team.reports.ide.ui.oda.internal.wizards;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.ide.ui.oda.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

public class GenericDataSourcePage {

  /**
   * Each combo is paired with the String holding its last known text; the strings, not the
   * widgets, decide completeness and the collected properties.
   */
  private Combo repository = null;
  private String repositoryURI = null;
  private Combo snapshot = null;
  private String snapshotName = null;
  private Combo projectArea = null;
  private String projectAreaName = null;

  /**
   * Callback through which the host page learns, after each edit, whether all three values are
   * non-empty.
   */
  public interface IPageCompleteListener {

    public void handleEvent(boolean isPageComplete);
  }

  /**
   * Null and empty count alike as missing; e.g. a repository set with an empty snapshot returns
   * false, whatever the project area holds.
   */
  public boolean isComplete() {
    if (repositoryURI == null || repositoryURI.length() == 0) {
      return false;
    }
    if (snapshotName == null || snapshotName.length() == 0) {
      return false;
    }
    if (projectAreaName == null || projectAreaName.length() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Builds a fresh Properties on each call and omits any key whose value is null or empty, so
   * callers see an absent key rather than an empty string.
   */
  public Properties collectCustomProperties() {
    Properties publicProps = new Properties();
    if (repositoryURI != null && repositoryURI.length() > 0) {
      publicProps.setProperty("repository", repositoryURI); //$NON-NLS-1$
    }
    if (snapshotName != null && snapshotName.length() > 0) {
      publicProps.setProperty("snapshot", snapshotName); //$NON-NLS-1$
    }
    if (projectAreaName != null && projectAreaName.length() > 0) {
      publicProps.setProperty("projectArea", projectAreaName); //$NON-NLS-1$
    }
    return publicProps;
  }

  public void createPageCustomControl(Composite parent, final IPageCompleteListener listener) {
    Composite content = new Composite(parent, SWT.NONE);
    // Two columns, so each label sits to the left of its combo.
    content.setLayout(new GridLayout(2, false));

    Label repositoryLabel = new Label(content, SWT.NONE);
    repositoryLabel.setText(Messages.getString("GenericDataSourcePage.0")); //$NON-NLS-1$
    // SWT.SIMPLE keeps the combo's list always visible, and the 100-pixel height hint gives that
    // list room.
    repository = new Combo(content, SWT.SIMPLE);
    GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(repository);

    Label snapshotLabel = new Label(content, SWT.NONE);
    snapshotLabel.setText(Messages.getString("GenericDataSourcePage.1")); //$NON-NLS-1$
    snapshot = new Combo(content, SWT.SIMPLE);
    GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(snapshot);

    Label projectAreaLabel = new Label(content, SWT.NONE);
    projectAreaLabel.setText(Messages.getString("GenericDataSourcePage.2")); //$NON-NLS-1$
    projectArea = new Combo(content, SWT.SIMPLE);
    GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(projectArea);

    // Fills the repository choices before any modify listener is attached.
    updateRepositoryCombo();

    repository.addModifyListener(new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        // A repository change invalidates both dependent lists, so both are refetched, while the
        // snapshot and project area text already typed is kept.
        repositoryURI = repository.getText();
        updateSnapshotCombo();
        updateProjectAreaCombo();
        checkPageComplete(listener);
      }
    });

    snapshot.addModifyListener(new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        snapshotName = snapshot.getText();
        checkPageComplete(listener);
      }
    });

    projectArea.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        projectAreaName = projectArea.getText();
        checkPageComplete(listener);
      }
    });
  }

  /**
   * Sets the field directly as well as the combo, so completeness and collected properties reflect
   * the value at once; the combo must already exist.
   */
  public void setRepositoryText(String repositoryURI) {
    this.repositoryURI = repositoryURI;
    repository.setText(repositoryURI);
  }

  public void setSnapshotText(String snapshotName) {
    this.snapshotName = snapshotName;
    snapshot.setText(snapshotName);
  }

  public void setProjectAreaText(String projectAreaName) {
    this.projectAreaName = projectAreaName;
    projectArea.setText(projectAreaName);
  }

  private void checkPageComplete(IPageCompleteListener listener) {
    listener.handleEvent(isComplete());
  }

  private void updateRepositoryCombo() {
    // Cleared first so repeated calls do not duplicate entries; lists the URI of each repository
    // the team platform currently knows.
    repository.removeAll();
    ITeamRepository[] repositories =
        TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    for (ITeamRepository repo : repositories) {
      repository.add(repo.getRepositoryURI());
    }
  }

  /**
   * Create a job to update the combo box with the contents of the repository. The snapshot names
   * and descriptors are fetched in the background. Only snapshots that have at least one table are
   * listed.
   */
  private void updateSnapshotCombo() {
    // A null or empty URI schedules nothing, leaving the current list in place.
    if (repositoryURI != null && repositoryURI.length() > 0) {
      final ITeamRepository repo =
          TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
      final IReportManager reportManager =
          (IReportManager) repo.getClientLibrary(IReportManager.class);

      Job job =
          new Job(Messages.getString("GenericDataSourcePage.3")) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
              try {
                // Runs off the UI thread; one descriptor fetch follows for each snapshot name, all
                // sharing this job's monitor.
                List<String> snapshots = reportManager.fetchAllSnapshotNames(monitor);
                // LinkedHashMap keeps the fetched name order for the combo and is sized to the
                // full list, since at most that many are kept.
                final Map<String, ISnapshotDescriptor> nonEmptySnapshots =
                    new LinkedHashMap<String, ISnapshotDescriptor>(snapshots.size());
                for (String n : snapshots) {
                  ISnapshotDescriptor s = reportManager.fetchSnapshotDescriptorByName(n, monitor);
                  // Snapshots without tables are dropped; e.g. names A, B and C, where B has no
                  // tables, give A and C.
                  if (s.getTableDescriptors().size() > 0) {
                    nonEmptySnapshots.put(n, s);
                  }
                }
                // Widgets may only be touched on the UI thread, so the result goes to a UIJob that
                // reuses this job's name.
                Job uiJob =
                    new UIJob(getName()) {
                      @Override
                      public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                          // The page may have closed while the fetch ran, so a disposed combo is
                          // left alone.
                          if (!snapshot.isDisposed()) {
                            /* Save the existing snapshot name */
                            String savedSnapshotName = (snapshotName == null) ? "" : snapshotName; //$NON-NLS-1$
                            // Items are replaced wholesale, and the saved name is put back even if
                            // it is not in the filtered list.
                            snapshot.removeAll();
                            for (String n : nonEmptySnapshots.keySet()) {
                              snapshot.add(n);
                            }
                            /* Restore the existing snapshot name */
                            snapshot.setText(savedSnapshotName);
                          }
                        } finally {
                          // Closes the UI job's own monitor, which shadows the background job's
                          // monitor.
                          monitor.done();
                        }
                        return Status.OK_STATUS;
                      }
                    };
                uiJob.setUser(true);
                uiJob.schedule();
              } catch (TeamRepositoryException e) {
                /* Leave the combo unchanged */
              } finally {
                // Marks the monitor done even when a fetch fails; a failure schedules no UI job
                // and the job still returns OK.
                monitor.done();
              }
              return Status.OK_STATUS;
            }
          };
      // setUser(true) marks the job as user-initiated, so the workbench shows its progress.
      job.setUser(true);
      job.schedule();
    }
  }

  /**
   * Create a job to update the combo box with the contents of the repository. The project areas are
   * fetched in the background.
   */
  private void updateProjectAreaCombo() {
    // Same guard as the snapshot refresh: no URI, no query.
    if (repositoryURI != null && repositoryURI.length() > 0) {
      final ITeamRepository repo =
          TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
      final IProcessItemService processService =
          (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);

      Job job =
          new Job(Messages.getString("GenericDataSourcePage.5")) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {

              try {
                // Requests only the name property of each project area, which is all the combo
                // shows.
                final List<?> projectAreas =
                    processService.findAllProjectAreas(Collections.singletonList("name"), //$NON-NLS-1$
                        monitor);

                Job uiJob =
                    new UIJob(getName()) {
                      @Override
                      public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                          if (!projectArea.isDisposed()) {
                            // Reads the field rather than the combo; a null field is restored as
                            // empty text.
                            String savedProjectAreaName = (projectAreaName == null) ? "" : projectAreaName; //$NON-NLS-1$

                            projectArea.removeAll();
                            for (Object o : projectAreas) {
                              // The list is untyped, so each element is cast to IProjectArea.
                              IProjectArea p = (IProjectArea) o;
                              projectArea.add(p.getName());
                            }
                            // Restores the user's text even if that name is not among the fetched
                            // areas.
                            projectArea.setText(savedProjectAreaName);
                          }
                        } finally {
                          monitor.done();
                        }
                        return Status.OK_STATUS;
                      }
                    };
                uiJob.setUser(true);
                uiJob.schedule();
              } catch (TeamRepositoryException e) {
                // ignore
              }
              // A failed lookup leaves the combo as it was and still returns OK.
              return Status.OK_STATUS;
            }
          };
      job.setUser(true);
      job.schedule();
    }
  }
}
