/*
 * Wizard page for creating a new data source, delegating its controls and property collection to a
 * GenericDataSourcePage, with page completion following that page's listener.
 */
package com.ibm.team.reports.ide.ui.oda.internal.wizards;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class GenericDataSourceWizardPage extends DataSourceWizardPage {

  private GenericDataSourcePage page;

  public GenericDataSourceWizardPage(String pageName) {
    super(pageName);
    page = new GenericDataSourcePage();
  }

  public GenericDataSourceWizardPage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
    page = new GenericDataSourcePage();
  }

  @Override
  public Properties collectCustomProperties() {
    return page.collectCustomProperties();
  }

  @Override
  public void createPageCustomControl(Composite parent) {
    // Starts incomplete so the wizard cannot finish until the listener reports that repository,
    // snapshot and project area are all non-empty.
    setPageComplete(false);
    page.createPageCustomControl(parent, new GenericDataSourcePage.IPageCompleteListener() {

      public void handleEvent(boolean isPageComplete) {
        setPageComplete(isPageComplete);
      }
    });
  }

  @Override
  public void setInitialProperties(Properties dataSourceProps) {
  }
}
