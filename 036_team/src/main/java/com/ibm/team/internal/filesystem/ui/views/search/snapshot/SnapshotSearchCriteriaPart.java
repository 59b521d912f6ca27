/*
 * Builds the controls for editing snapshot search criteria: repository combo, name-prefix text,
 * ignore-case checkbox, owner combo, a note, and a custom attribute section. Each change in these
 * controls calls notifySearchCriteriaUpdated. getResult reads the current widget state into a new
 * SnapshotSearchCriteria. That new criteria is also pushed to the custom attribute section
 * whenever the repository or owner selection changes. The listener added to that section is kept
 * in a field so dispose can remove it.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForSnapshotQueryEditor;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.internal.filesystem.ui.util.NoteComposite;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The part of the editor that allows the user to select the criteria that will be applied to the
 * search of snapshots.
 */
public class SnapshotSearchCriteriaPart extends AbstractSearchCriteriaPart<SnapshotSearchCriteria> {

    private Text nameOrPatternText;

    private Button ignoreCaseButton;

    private CustomAttributeSectionForSnapshotQueryEditor customAttributeSectionForQueryEditor;

    /**
     * Kept so dispose can remove the same instance from the custom attribute section.
     */
    private IChangeListener listener;

    /**
     * @param site
     * @param input
     */
    public SnapshotSearchCriteriaPart(IControlSite site, SnapshotSearchCriteria input) {
        super(site, input);
        final WidgetFactoryContext context = site.getContext();
        final MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());
        final Composite parent = site.getParent();
        final WidgetToolkit toolkit = site.getToolkit();

        // The repository combo is created before the custom attribute section exists, which is why
        // the selection handlers below check that field for null.
        createRepoLabel(parent, context);
        createRepositoryCombo(parent, getConfigPrefs(), context);

        toolkit.createLabel(parent, mnemonics.generate(Messages.SnapshotSearchCriteriaPart_nameBeginsWithFieldLabel));
        nameOrPatternText = toolkit.createText(parent, ""); //$NON-NLS-1$
        final String inputNameOrPattern = input.getNameOrPattern();
        if (inputNameOrPattern != null)
            nameOrPatternText.setText(inputNameOrPattern);
        nameOrPatternText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                notifySearchCriteriaUpdated();
            }
        });

        // Fills the first column of the two-column grid so the checkbox lines up under the text
        // field.
        new Label(parent, SWT.NONE); // spacer
        ignoreCaseButton = toolkit.createButton(parent, Messages.SnapshotSearchCriteriaPart_IgnoreCaseButton, SWT.CHECK);
        ignoreCaseButton.setSelection(input.isIgnoreCase());
        ignoreCaseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                notifySearchCriteriaUpdated();
            }
        });

        createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createLocationCombo(parent, context, 5, Messages.SnapshotSearchCriteriaPart_ANY_OWNER);

        NoteComposite.createNoteComposite(JFaceResources.getDialogFont(), parent,
                Messages.SnapshotSearchCriteriaPart_NOTE_TITLE,
                Messages.SnapshotSearchCriteriaPart_NOTE_MESSAGE);

        createCustomAttributeFilter(parent, toolkit, input);

        Dialog.applyDialogFont(parent);
        // Runs after every control is created, because generateLayout lays out the children that
        // exist when it is called.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);

        // Called last so that the repository and owner selections are applied to combos that
        // already exist.
        initialize(input.getRepository(), null, input.getSnapshotOwner(), null, null);
    }

    /**
     * @param parent
     * @param toolkit
     * @param input
     */
    private void createCustomAttributeFilter(Composite parent, WidgetToolkit toolkit, SnapshotSearchCriteria input) {
        customAttributeSectionForQueryEditor = new CustomAttributeSectionForSnapshotQueryEditor(getControlSite().getOperationRunner(), parent, toolkit, input);
        // Spans both grid columns, takes the extra space and sits 10 pixels below the controls
        // above it.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(0, 10).applyTo(customAttributeSectionForQueryEditor.getControl());
        customAttributeSectionForQueryEditor.setInput(input);
        listener = new IChangeListener() {
            public void changed(Object source, Object property) {
                notifySearchCriteriaUpdated();
            }
        };
        customAttributeSectionForQueryEditor.addListener(listener);
    }

    protected IEclipsePreferences getConfigPrefs() {
        // The node name includes the runtime class name, so a subclass gets its own preference
        // node.
        IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
        return result;
    }

    @Override
    public void repositoryComboSelectionChanged(SelectionChangedEvent event)
    {
        super.repositoryComboSelectionChanged(event);
        if (customAttributeSectionForQueryEditor != null) {
            // Rebuilds the criteria from the widgets so the section follows the newly chosen
            // repository.
            customAttributeSectionForQueryEditor.setSearchCriteria(getResult());
        }
    }

    @Override
    public void locationComboSelectionChanged() {
        super.locationComboSelectionChanged();
        if (customAttributeSectionForQueryEditor != null) {
            customAttributeSectionForQueryEditor.setSearchCriteria(getResult());
        }
    }

    @Override
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        LocationCombo owner = getLocationCombo();
        if(owner != null) {
            // After a repository change, the owner selection goes back to the any-owner entry.
            owner.selectTheAnyNode();
        }
    }

    @Override
    public SnapshotSearchCriteria getResult() {
        ContextWrapper locationComboSelection = getLocationCombo().getSelectedLocation();
        IWorkspaceHandle owner = null;
        // Only a workspace context becomes the owner. No selection, or any other kind of context,
        // gives a null owner, which matches all owners.
        if (locationComboSelection != null) {
            IContextHandle contextHandle = locationComboSelection.getContextHandle();
            if (contextHandle instanceof IWorkspaceHandle)
                owner = (IWorkspaceHandle) contextHandle;
        }
        // Each call builds a new criteria from the widgets, so later edits do not change criteria
        // already returned.
        SnapshotSearchCriteria snapshotSearchCriteria = new SnapshotSearchCriteria(getRepository(), nameOrPatternText.getText(), owner);
        snapshotSearchCriteria.setIgnoreCase(ignoreCaseButton.getSelection());
        
        Object[] customAttributes = customAttributeSectionForQueryEditor.getCustomAttributes();
        for (Object object : customAttributes) {
            // The section returns plain objects, so anything that is not a CustomAttributeEntry is
            // skipped. Entries with the same name collapse to the last one.
            if (object instanceof CustomAttributeEntry) {
                CustomAttributeEntry entry = (CustomAttributeEntry) object;
                snapshotSearchCriteria.setCustomAttribute(entry.getName(), entry.getValue());
            }
        }
        
        return snapshotSearchCriteria;
    }

    public Text getNameOrPatternText() {
        return nameOrPatternText;
    }

    public Button getIgnoreCaseButton() {
        return ignoreCaseButton;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        
        Text nameText = getNameOrPatternText();
        // These checks let setEnabled be called before the controls are created or after they are
        // disposed.
        if (nameText!=null && !nameText.isDisposed()){
            nameText.setEnabled(isEnabled);
        }
        
        Button ignoreCaseButton = getIgnoreCaseButton();
        if (ignoreCaseButton!=null && !ignoreCaseButton.isDisposed()){
            ignoreCaseButton.setEnabled(isEnabled);
        }
    }
    
    @Override
    protected void dispose(){
        if (customAttributeSectionForQueryEditor != null) {
            // The listener is removed before the superclass cleanup, so the section stops calling
            // back into this part.
            customAttributeSectionForQueryEditor.removeListener(listener);
        }
        super.dispose();
    }
}
