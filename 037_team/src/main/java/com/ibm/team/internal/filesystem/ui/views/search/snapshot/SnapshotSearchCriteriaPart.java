/*
 * Builds the input form for a snapshot search and reads it back as a new criteria object. The
 * constructor lays out a repository picker, a name-prefix text field, an owner combo and an
 * explanatory note in a two-column grid, then fills the fields from the given criteria. Switching
 * repository resets the owner combo. getResult combines the chosen repository, the typed prefix
 * and the selected owner.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.internal.filesystem.ui.util.NoteComposite;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SnapshotSearchCriteriaPart extends AbstractSearchCriteriaPart<SnapshotSearchCriteria> {
    private Text name;

    public SnapshotSearchCriteriaPart(IControlSite site, SnapshotSearchCriteria input) {
        super(site, input);

        WidgetFactoryContext context = site.getContext();
        MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());
        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();

        createRepoLabel(parent, context);    
        createRepositoryCombo(parent, getConfigPrefs(), context);
        
        toolkit.createLabel(parent, mnemonics.generate(Messages.SnapshotSearchCriteriaPart_nameBeginsWithFieldLabel));
        name = toolkit.createText(parent, ""); //$NON-NLS-1$
        name.setText(input.getStartsWith());
        
        createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createLocationCombo(parent, context, 5, Messages.SnapshotSearchCriteriaPart_ANY_OWNER);
        NoteComposite.createNoteComposite(JFaceResources.getDialogFont(), parent, Messages.SnapshotSearchCriteriaPart_NOTE_TITLE, Messages.SnapshotSearchCriteriaPart_NOTE_MESSAGE);
        Dialog.applyDialogFont(parent);
        // The grid layout is generated only after every widget exists, because it lays out the
        // children present at that moment. The creation order above therefore fixes which label
        // and field share each row.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
        
        // The fields are filled from the input last, once the combos exist. Only the repository
        // and the owner are passed, and the other slots are null.
        initialize(input.getRepository(), null, input.getSnapshotOwner(), null, null);
    }

    /**
     * The default impl of this finds prefs for the class name of this part.
     * It can be overriden if needed.
     * @return the Eclipse preferences for this search
     */
    protected IEclipsePreferences getConfigPrefs() {
		// The node name includes the runtime class name, so each subclass stores its settings
		// under its own configuration-scope node.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/"+getClass().getName());  //$NON-NLS-1$
		return result;
	}
    
    public void updateRepository(ITeamRepository repository) {
    	super.updateRepository(repository);
    	//reset location combo's any node for this repo.
    	LocationCombo owner = getLocationCombo();
    	// Owners listed for the previous repository do not apply to the new one, so the combo
    	// falls back to its any-owner entry once the combo has been created.
    	if (owner != null)
    		owner.selectTheAnyNode();
    }

    public SnapshotSearchCriteria getResult() {
        IWorkspaceHandle owner = null;
        ContextWrapper locationComboSelection = getLocationCombo().getSelectedLocation();
        if (locationComboSelection != null) {
	        IContextHandle contextHandle = locationComboSelection.getContextHandle();
	        // Only a workspace-handle selection becomes the owner. No selection, or a different
	        // kind of context, leaves owner null, which the criteria treat as any owner.
	        if (contextHandle instanceof IWorkspaceHandle)
	        	owner = (IWorkspaceHandle)contextHandle;
        }
        return new SnapshotSearchCriteria(getRepository(), ConnectedProjectAreaRegistry.getDefault(), name.getText(), owner);
    }
}
