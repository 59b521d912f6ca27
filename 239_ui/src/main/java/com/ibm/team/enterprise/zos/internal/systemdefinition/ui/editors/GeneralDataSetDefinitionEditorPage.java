/*
 * Builds the general tab of the data set definition editor. It has two sections: the general
 * section on the left and a details section to its right. Both are built on one
 * DataSetDefinitionCommon made from the working copy and configuration. setConfiguration and
 * setWorkingCopy must be called before createContent, because the common object reads the fields
 * only at that point. validate delegates to the common object, so it needs createContent to have
 * run.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.content.DataSetDefinitionCommon;
import com.ibm.team.enterprise.systemdefinition.ui.content.DataSetDefinitionDetails;
import com.ibm.team.enterprise.systemdefinition.ui.content.DataSetDefinitionGeneral;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GeneralDataSetDefinitionEditorPage extends AbstractDataSetDefinitionEditorPage {

    private DataSetDefinitionCommon common;

    private IDataSetDefinition dataSetWorkingCopy;

    private IEnterpriseConfiguration configuration;

    public GeneralDataSetDefinitionEditorPage(String id, String title) {
        super(id, title);
    }

    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        parent.setLayout(new FormLayout());
        // One shared common object means both sections read and write the same working copy and
        // validate together.
        common = new DataSetDefinitionCommon(dataSetWorkingCopy, configuration, toolkit, fDataSetDefinitionEditor, this);
        final DataSetDefinitionGeneral general= new DataSetDefinitionGeneral(common);
        general.createContent(parent);
        FormData formData = new FormData();
        // The general section sits 10 pixels from the top and left edges, with its right edge at
        // 50% of the parent's width.
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(50);
        general.getSection().setLayoutData(formData);
        
        final DataSetDefinitionDetails details = new DataSetDefinitionDetails(common);
        details.createContent(parent);
        formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        // The details section starts 10 pixels to the right of the general section's right edge,
        // at the same top offset.
        formData.left = new FormAttachment(general.getSection(), 10);
        formData.right = new FormAttachment(100, 10);
        details.getSection().setLayoutData(formData);
    }

    public void setConfiguration(IEnterpriseConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setWorkingCopy(ISystemDefinition cd) {
        // The cast requires a data set definition; any other system definition throws
        // ClassCastException.
        this.dataSetWorkingCopy = (IDataSetDefinition) cd;
    }

    @Override
    public boolean validate() {
        // common is null until createContent runs, so calling this earlier throws
        // NullPointerException.
        return common.validate();
    }
    
    @Override
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_datasetdefinition"; //$NON-NLS-1$
    }
}
