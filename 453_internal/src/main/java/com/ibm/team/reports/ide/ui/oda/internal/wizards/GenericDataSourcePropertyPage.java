/*
 * Lets the user edit an existing data source's properties by handing the form to a shared
 * GenericDataSourcePage. The page's completion callback drives setValid. The saved repository,
 * snapshot and projectArea profile values are pushed back into the combos, with a missing key
 * shown as empty text. When the session is not editable, the whole control is disabled.
 */
package com.ibm.team.reports.ide.ui.oda.internal.wizards;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.swt.widgets.Composite;

public class GenericDataSourcePropertyPage extends DataSourceEditorPage {

  private GenericDataSourcePage page;

  public GenericDataSourcePropertyPage() {
    super();
    page = new GenericDataSourcePage();
  }

  @Override
  public Properties collectCustomProperties(Properties profileProps) {
    // Ignores profileProps; the result holds only the non-empty values the page currently tracks.
    return page.collectCustomProperties();
  }

  @Override
  protected void createAndInitCustomControl(Composite parent, Properties profileProps) {
    page.createPageCustomControl(parent, new GenericDataSourcePage.IPageCompleteListener() {

      public void handleEvent(boolean isPageComplete) {
        setValid(isPageComplete);
      }
    });
    // Must run after createPageCustomControl, since the page's setters write into combos that only
    // exist once it has run.
    if (profileProps == null || profileProps.isEmpty()) {
      return;
    }

    /* Get the repository URI */
    String repositoryURI = profileProps.getProperty("repository"); //$NON-NLS-1$
    if (repositoryURI == null) {
      repositoryURI = ""; //$NON-NLS-1$
    }
    page.setRepositoryText(repositoryURI);

    /* If known, get the snapshot name */
    String snapshotName = profileProps.getProperty("snapshot"); //$NON-NLS-1$
    if (snapshotName == null) {
      snapshotName = ""; //$NON-NLS-1$
    }
    page.setSnapshotText(snapshotName);
    // Disabling the page's top control turns off every combo at once, so the user cannot change
    // loaded values.
    if (!isSessionEditable()) {
      getControl().setEnabled(false);
    }

    /* If known, get the project area name */
    String projectAreaName = profileProps.getProperty("projectArea"); //$NON-NLS-1$
    if (projectAreaName == null) {
      projectAreaName = ""; //$NON-NLS-1$
    }
    page.setProjectAreaText(projectAreaName);
    if (!isSessionEditable()) {
      getControl().setEnabled(false);
    }

    // Recomputed once all three values are loaded; e.g. a profile with repository and snapshot but
    // no projectArea leaves the page invalid.
    setValid(page.isComplete());
  }
}
