/*
 * Wizard page that lets the user choose the snapshot used to resolve paths. The repository comes
 * from the initial snapshot given to the constructor. createBody shows the description, then a
 * labelled LocationCombo preselected with the initial snapshot, and binds the combo's validation
 * status to the page message. getSelectedSnapshot reads the combo, so it only works after
 * createBody has run.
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
	private CombinedStatus combinedStatus = new CombinedStatus();
	/**
	 * Passed unchanged to the LocationCombo.
	 */
	private int flags;
	private String dialogDescription;

	public PathResolverSelectionPage(String pageName, SnapshotId initialSnapshot, int flags, String dialogDescription) {
		super(pageName, Messages.PathResolverSelectionPage_pageTitle, null);
		setDescription(Messages.PathResolverSelectionPage_pageDescription);
		this.repo = initialSnapshot.getRepository();
		this.initialSnapshot = initialSnapshot;
		this.flags = flags;
		this.dialogDescription = dialogDescription;
	}

	protected void createBody(Composite parent) {
		WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		WidgetToolkit toolkit = context.getToolkit();
		
		toolkit.createLabel(parent, dialogDescription, SWT.WRAP);
		
		// Remote Option
		Composite remoteOption = toolkit.createComposite(parent);
		// The label text gets a generated mnemonic.
		toolkit.createLabel(remoteOption, context.getMnemonics().generate(Messages.PathResolverSelectionPage_resolvePathsComboLabel));
		
		selectedLocation = new LocationCombo(remoteOption, context,
				repo, flags);
		selectedLocation.setSelectedSnapshot(initialSnapshot);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectedLocation.getControl());

		// Two columns: the label on the left and the combo, which grabs the extra width, on the
		// right.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(remoteOption);
		
		// Layout page
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(parent);
		// The combo's validation errors reach the page message through the combined status.
		combinedStatus.addStatus(selectedLocation.getValidationStatus());
		DatabindingUtil.bindMessage(this, combinedStatus);
	}

	public SnapshotId getSelectedSnapshot() {
		SnapshotId snap = selectedLocation.getSelectedSnapshot();
		// When nothing is selected, an empty snapshot id for the initial repository is returned
		// instead of null.
		if (snap == null) {
			return SnapshotId.createEmptyId(repo);
		}
		return snap;
	}

	@Override
	public void dispose() {
		// The combined status is disposed before the page's own disposal.
		combinedStatus.dispose();
		
		super.dispose();
	}
}
