/*
 * Builds a wizard page that gathers import processing options: baseline, encoding and reconcile
 * areas, all sharing one ImportConfiguration. The encoding editor is kept apart from the generic
 * areas. This page loads, validates, enables and stores it directly. Changes in the encoding
 * editor rerun updateEnablements.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

public class ConfigureImportProcessingPage extends AbstractImportWizardPage implements IPropertyChangeListener {

    private final ImportConfiguration configuration;
    private ImportEncodingFieldEditor encodingOptions;

    protected ConfigureImportProcessingPage(String pageName, String title, ImageDescriptor titleImage,
            ImportConfiguration configuration) {
        super(pageName, title, titleImage);
        this.configuration = configuration;
    }

    protected void createPageAreas(Composite composite) {
        BaselineOptions baselineOptions = new BaselineOptions(composite, configuration);
        addArea(baselineOptions);

        // The encoding editor is not registered with addArea, so the superclass's area loops never
        // reach it, and each lifecycle step below handles it explicitly.
        encodingOptions = new ImportEncodingFieldEditor(composite, configuration);
        encodingOptions.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateEnablements();
            }
        });

        ReconcileOptionsArea reconcileOptions = new ReconcileOptionsArea(composite, configuration);
        addArea(reconcileOptions);
    }

    @Override
    protected void initControls() {
        // The encoding editor is loaded before the superclass initializes the registered areas.
        encodingOptions.load();

        super.initControls();
    }

    @Override
    protected IStatus validatePageState() {
        // An invalid encoding fails the page with an error before any superclass check runs.
        if (!encodingOptions.isValid())
            return StatusUtil.newStatus(this, IStatus.ERROR, SCMImportMessages.ConfigureImportPage_0);

        return super.validatePageState();
    }

    protected ImportConfiguration getConfiguration() {
        return configuration;
    }

    public void updateEnablements() {
        // Every registered area and the encoding editor are enabled only when the configuration
        // imports into the workspace; otherwise all of them are disabled.
        for (AbstractOptionsArea area : getAreas())
            area.setEnabled(getConfiguration().isImportIntoWorkspace());

        encodingOptions.setEnabled(getConfiguration().isImportIntoWorkspace(), null);

        super.updateEnablements();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        getConfiguration().removePropertyChangeListener(this);
    }
    
    public void storeValues() {
        // Only the encoding editor's value is written by this method.
        encodingOptions.store();
    }

    @Override
    protected String getHelpContextId() {
        return IHelpContextIds.HELP_CONTEXT_CONFIGURE_IMPORT_PAGE;
    }
}
