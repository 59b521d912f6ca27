/*
 * Wizard page that lets the user pick the snapshot used to resolve unresolved paths. It shows an
 * explanation and a labelled LocationCombo preset to an initial snapshot. The combo's validation
 * status is bound to the page message. getSelectedSnapshot() returns an empty snapshot id instead
 * of null when nothing is chosen.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PathResolverSelectionPage extends BaseWizardPage {

    private ITeamRepository repo;
    private SnapshotId initialSnapshot;
    private LocationCombo selectedLocation;
    
    /**
     * Collects validation statuses for the page message and is owned by this page, which disposes
     * it.
     */
    private CombinedStatus combinedStatus = new CombinedStatus();
    private int flags;
    
    /**
     * initialSnapshot must not be null, because its repository is read here and also seeds the
     * combo.
     */
    public PathResolverSelectionPage(String pageName, SnapshotId initialSnapshot, int flags) {
        super(pageName, Messages.PathResolverSelectionPage_pageTitle, null);
        setDescription(Messages.PathResolverSelectionPage_pageDescription);
        this.repo = initialSnapshot.getRepository();
        this.initialSnapshot = initialSnapshot;
        this.flags = flags;
    }

    protected void createBody(Composite parent) {
        WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
        WidgetToolkit toolkit = context.getToolkit();
        
        toolkit.createLabel(parent, Messages.PathResolverSelectionPage_unresolvedPathsExplanationText, SWT.WRAP);
        
        Composite remoteOption = toolkit.createComposite(parent);
        toolkit.createLabel(remoteOption, context.getMnemonics().generate(Messages.PathResolverSelectionPage_resolvePathsComboLabel));
        // The flags are passed unchanged to the LocationCombo.
        this.selectedLocation = new LocationCombo(remoteOption, context, repo, flags);
        selectedLocation.setSelectedSnapshot(initialSnapshot);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(selectedLocation.getControl());
        // Two columns place the label and the combo side by side, and only the combo grabs
        // horizontal space.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(remoteOption);
        
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(parent);
        
        // Binding the combined status makes combo validation errors appear as the page message.
        combinedStatus.addStatus(selectedLocation.getValidationStatus());
        DatabindingUtil.bindMessage(this, combinedStatus);
    }

    /**
     * Valid only after createBody() has created the combo. The fallback empty id uses the
     * repository of the initial snapshot.
     */
    public SnapshotId getSelectedSnapshot() {
        SnapshotId snap = selectedLocation.getSelectedSnapshot();
        
        if (snap == null) {
            return SnapshotId.createEmptyId(repo);
        } else {
            return snap;
        }
    }
    
    @Override
    public void dispose() {
        // The combined status is disposed before the page itself.
        combinedStatus.dispose();
        super.dispose();
    }

}
