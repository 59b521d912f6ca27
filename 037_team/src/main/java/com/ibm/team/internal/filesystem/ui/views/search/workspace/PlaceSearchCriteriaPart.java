/*
 * Builds the form for editing a place search: a repository combo, a name text, an owner combo and
 * three radio buttons for workspaces, streams or both. It also turns the form back into a
 * PlaceSearchCriteria. The constructor fills the controls from the given criteria, adds
 * searchValidation to the inherited validation status, and routes name, type, owner and repository
 * changes to updateEnablement. updateEnablement sets an error status unless streams only are
 * chosen, a name is typed or an owner is selected. getResult reads the controls and maps no owner
 * to the null contributor id.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class PlaceSearchCriteriaPart extends AbstractSearchCriteriaPart<PlaceSearchCriteria> {

    private Text name;
    /**
     * Holds one of the three type markers; each RadioAction gets this value together with its own
     * marker.
     */
    private WritableValue searchType = new WritableValue(PlaceSearchCriteria.TYPE_ANY);
    /**
     * Eclipse data binding value holding an IStatus; it starts as OK and is set only by
     * updateEnablement.
     */
    private org.eclipse.core.databinding.observable.value.WritableValue searchValidation = new org.eclipse.core.databinding.observable.value.WritableValue(Status.OK_STATUS, IStatus.class);

    public PlaceSearchCriteriaPart(IControlSite site, PlaceSearchCriteria input) {

        super(site, input);
        // Create the page
        WidgetFactoryContext context = site.getContext();
        // Local generator built from the site's generator and used for the name label and the
        // radio buttons.
        MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());
        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();

        createRepoLabel(parent, context);
        createRepositoryCombo(parent, getConfigPrefs(), context);

        toolkit.createLabel(parent, mnemonics.generate(Messages.PlaceSearchCriteriaPart_workspaceNameFieldLabel));
        name = toolkit.createText(parent, ""); //$NON-NLS-1$
        // The text starts from the criteria's name before the modify listener exists, so this does
        // not call updateEnablement.
        name.setText(input.getNameContains());

        createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createOwnerCombo(parent, context, 15);

        Group searchFor = new Group(parent, SWT.NONE);
        searchFor.setText(Messages.PlaceSearchCriteriaPart_searchForGroup);
        // Set before the radio actions are created, so they start from the criteria's type.
        searchType.setValue(input.getType());
        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(Messages.PlaceSearchCriteriaPart_workspacesRadio, PlaceSearchCriteria.TYPE_WORKSPACE, searchType));
        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(Messages.PlaceSearchCriteriaPart_streamsRadio, PlaceSearchCriteria.TYPE_STREAM, searchType));
        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(Messages.PlaceSearchCriteriaPart_allOfTheAboveRadio, PlaceSearchCriteria.TYPE_ANY, searchType));
        
        Dialog.applyDialogFont(searchFor);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(searchFor);
        // The group spans both columns of the parent's two-column grid.
        GridDataFactory.generate(searchFor, 2, 1);

        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
        // Only the repository and the owner come from the input; the other arguments are null.
        initialize(input.getRepository(), null, null, input.getOwnedBy(), null);
        // Adds searchValidation to the part's overall validation status, so updateEnablement's
        // error counts there.
        getValidationStatus().addStatus(searchValidation);

        name.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateEnablement();
            }
        });

        searchType.addListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                updateEnablement();
            }
        });
        
        // Sets the initial status from the starting values before any edit happens.
        updateEnablement();
    }

    protected IEclipsePreferences getConfigPrefs() {
        // The node path ends with the runtime class name, so a subclass gets its own configuration
        // node.
        IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
        return result;
    }

    @Override
    public void ownerComboSelectionChanged() {
        updateEnablement();
    }

    @Override
    public void repositoryComboSelectionChanged(SelectionChangedEvent event) {
        super.repositoryComboSelectionChanged(event);
        updateEnablement();
    }

    @Override
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        OwnerSelectionField owner = getOwnerCombo();
        if (owner != null) {
            owner.selectTheAnyNode();
        }
    }

    public void updateEnablement() {
        // Example: TYPE_ANY, an empty name and no owner give the error status; choosing streams,
        // typing a name or picking an owner turns it back to OK.
        if (searchType.getValue() != PlaceSearchCriteria.TYPE_STREAM && name.getText().equals(""/*nameContains*/) && getOwnerCombo().getSelection() == null) { //$NON-NLS-1$
            searchValidation.setValue(StatusUtil.newStatus(this, IStatus.ERROR,
                -1163014131, Messages.ChangeSetSearchCriteriaWizardPage_pageDescription));
        } else {
            searchValidation.setValue(Status.OK_STATUS);
        }
    }

    @Override
    public PlaceSearchCriteria getResult() {
        ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
        // No selection means any owner, stored as the null contributor id, which
        // PlaceSearchCriteria treats as any owner.
        if (selectedOwner == null) {
            selectedOwner = ItemId.getNullItem(IContributor.ITEM_TYPE);
        }
        // Uses the default registry, not the registry of the input criteria.
        return new PlaceSearchCriteria(getRepository(),
            ConnectedProjectAreaRegistry.getDefault(),
            name.getText(),
            searchType.getValue(),
            selectedOwner);
    }

}
