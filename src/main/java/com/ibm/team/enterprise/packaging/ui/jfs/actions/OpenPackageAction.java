/*
 * Shows a packaging result, picked in a binding selection, as HTML in a browser. aboutToOpen
 * stores the selection, and open then reads the package and definition UUID bindings from it. open
 * fetches the package and its build definition from the selection's repository. It picks an HTML
 * translator by the definition's template id and passes the page to OpenBrowserAction.
 */
package com.ibm.team.enterprise.packaging.ui.jfs.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.automation.internal.ui.actions.OpenBrowserAction;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.internal.build.client.packaging.IBMiPackageHtmlTranslator;
import com.ibm.team.enterprise.internal.build.client.packaging.ZOSPackageHtmlTranslator;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class OpenPackageAction extends Action implements IDefaultActionHandlerAction {

    /**
     * Set only by aboutToOpen and dereferenced without a check in open, so aboutToOpen must run
     * first.
     */
    private IBindingSelection bindingSelection;
    
    public OpenPackageAction() {
        super();
    }
    
    public void open() {
        // With no selected result, open does nothing.
        if(this.bindingSelection.getSelectResult() != null) {
            String buildDefinitionUUID = Util.getBindingValue(bindingSelection.getSelectResult(), "packageDefinitionUUID"); //$NON-NLS-1$
            String buildResultUUID = Util.getBindingValue(bindingSelection.getSelectResult(), "packageResultUUID"); //$NON-NLS-1$
            // Both ids are needed: the package lookup takes both, and the definition id alone
            // yields the template. If either binding is empty, nothing opens.
            if(!buildDefinitionUUID.equals("") && !buildResultUUID.equals("")){ //$NON-NLS-1$ //$NON-NLS-2$
                IPackageJFSClient packageJFSClient = (IPackageJFSClient) this.bindingSelection.getRepository().getClientLibrary(IPackageJFSClient.class);
                try {
                    // Fetch the result
                    IPackage resultPackage = packageJFSClient.getPackage(UUID.valueOf(buildResultUUID),UUID.valueOf(buildDefinitionUUID));
                    // Fetch build definition
                    IBuildDefinitionHandle buildDefinitionHandle= (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
                    // The handle built above carries only the UUID, so the complete item is
                    // fetched to read its template property.
                    IBuildDefinition buildDefinition = (IBuildDefinition) this.bindingSelection.getRepository().itemManager().fetchCompleteItem(buildDefinitionHandle, 0, null); 
                    // Get build definition template
                    String buildTemplateId = buildDefinition.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
                    String html;
                    // Only the nonsequential z/OS template gets the z/OS translator; any other
                    // template id falls through to the IBM i translator.
                    if(buildTemplateId.equals("com.ibm.team.enterprise.packaging.nonseq.zos")){ //$NON-NLS-1$
                        html = (new ZOSPackageHtmlTranslator()).translate(resultPackage);
                    } else {
                        html = (new IBMiPackageHtmlTranslator()).translate(resultPackage);
                    }
                    // The dialog title is the message pattern bound with the package label.
                    new OpenBrowserAction().open(NLS.bind(Messages.OpenPackageAction_DIALOG_TITLE, resultPackage.getLabel()), html);
                } catch (TeamRepositoryException e) {
                    // A failed fetch is only printed, so no browser opens and the caller sees no
                    // error.
                    e.printStackTrace();
                }
            } 
        }
    }

    public void aboutToOpen(IBindingSelection bindingSelection) {
        this.bindingSelection = bindingSelection;
    }

    public void init(Shell shell) {
    }
}
