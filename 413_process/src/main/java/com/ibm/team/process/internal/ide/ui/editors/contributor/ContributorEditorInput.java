/*
 * Holds everything the contributor editor shows: the contributor item, its team areas, photo,
 * group roles, license data and flags about the logged-in user. The constructor calls initialize,
 * which copies the roles, image and license data into a ContributorWizardContext that the editor
 * pages share, and isDirty reads its answer from that context. Not every setter writes to the same
 * place. setImageData and setContributor change only this input's fields, the license setters
 * change only the context, and setAssignedRoles changes both. createFuture builds a
 * ContributorEditorInputFuture so the same contributor can be loaded again.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorStatusInput;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IServerLicenseType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

/**
 * The input for a contributor editor
 */
public class ContributorEditorInput extends AbstractItemEditorStatusInput {

    /**
     * getName dereferences this without a check, so it is expected to be non-null once the
     * constructor has run.
     */
    private IContributor fContributor;
    private List/*<IProjectAreaHandle> */fContributorTeamAreas;
    private List /* String */fAvailableRoles;
    private List /* String */fAssignedRoles;
    /**
     * Created once in the constructor and refilled by initialize; getModifiedSystemPermissions and
     * isDirty both read from it.
     */
    private ContributorWizardContext fContributorContext;
    private ImageData fImageData;
    /**
     * Both flags start false and stay false until the loading future sets them after construction.
     */
    private boolean fAuthorizedToEdit = false;
    private boolean fJazzAdmin = false;
    private boolean fExternalUserRegistryWriteable;
    /**
     * Stays null until setReadOnlyAttributes is called, and may still be null after that if the
     * registry lookup gave nothing.
     */
    private String[] fReadOnlyAttributes;
    private List /* String */fFullNames;
    private List /* String */fEmailAddresses;

    public ContributorEditorInput(IContributor contributor, List /* IProjectAreaHandle */contributorTeamAreas, ImageData imageData,
            List /* String */availableRoles, List /* String */assignedRoles, IContributorLicenseType[] availableLicenseTypes, String[] assignedLicenses,
            IServerLicenseType serverLicenseType, String activePageId) {
        super(contributor, activePageId);
        // The context must exist before initialize, because initialize calls clear() on it and
        // setAssignedRoles writes into it.
        this.fContributorContext = new ContributorWizardContext();
        this.initialize(contributor, contributorTeamAreas, imageData, availableRoles, assignedRoles, availableLicenseTypes, assignedLicenses, serverLicenseType);
    }

    public IContributor getContributor() {
        return this.fContributor;
    }

    /**
     * @return the fContributorContext
     */
    public ContributorWizardContext getContributorContext() {
        return this.fContributorContext;
    }

    protected AbstractItemEditorInputFuture createFuture() {
        // The cast assumes the item handle given to super was a contributor handle; the active
        // page id is passed along so a reload opens on the same page.
        return new ContributorEditorInputFuture((IContributorHandle) getItemHandle(), this.getActivePageId());
    }

    protected boolean isEquivalentInputClass(Class theClass) {
        // A loaded input, a pending future and an error input for a contributor all count as the
        // same input class.
        if (this.getClass().equals(theClass) || ContributorEditorInputFuture.class.equals(theClass) || ContributorEditorErrorInput.class.equals(theClass))
            return true;
        else
            return false;
    }

    public String getToolTipText() {
        return getName();
    }

    /**
     * A contributor name can legitimately be blank
     */
    public String getName() {
        String name = fContributor.getName();
        // A null or empty name falls back to a message; for example, "" returns
        // Messages.ContributorEditorInput_0.
        return (name == null || name.length() == 0) ? Messages.ContributorEditorInput_0 : name;
    }

    /**
     * @return the availableRoles
     */
    public List /* String */getAvailableRoles() {
        return this.fAvailableRoles;
    }

    /**
     * @return the assignedRoles
     */
    public List /* String */getAssignedRoles() {
        return this.fAssignedRoles;
    }

    public Map getModifiedSystemPermissions() {
        // initialize creates this map with one key per distinct non-null available role, and each
        // value starts as null.
        return this.fContributorContext.fModifiedSystemPermissions;
    }

    /**
     * @return the imageData
     */
    public ImageData getImageData() {
        return this.fImageData;
    }

    public List/* <IProjectAreaHandle> */getContributorTeamAreas() {
        return this.fContributorTeamAreas;
    }

    public boolean isDirty() {
        // The dirty state is taken from the shared context, not from this input's own fields.
        return this.fContributorContext.isContributorInfoModified();
    }

    private void initialize(IContributor contributor, List/* <IProjectAreaHandle> */contributorTeamAreas, ImageData imageData, List /* String */availableRoles,
            List /* String */assignedRoles, IContributorLicenseType[] availableLicenseTypes, String[] assignedLicenses, IServerLicenseType serverLicenseType) {
        this.fContributor = contributor;
        this.fContributorTeamAreas = contributorTeamAreas;
        this.fImageData = imageData;
        // Resets the context before any of its fields are assigned.
        this.fContributorContext.clear();
        this.fContributorContext.fContributor = contributor;
        // Sets both the field and the context, so they refer to the same list.
        this.setAssignedRoles(assignedRoles);
        // store the available roles in the context too, so it is available throughout
        // without having to do another expensive client operation to retrieve the list.
        this.fContributorContext.fAvailableRoles = availableRoles;
        // set image data in context
        this.fContributorContext.fImageData = imageData;

        this.fAvailableRoles = availableRoles;
        this.fContributorContext.fAvailableLicenseTypes = availableLicenseTypes;
        this.fContributorContext.fAssignedLicenses = assignedLicenses;
        this.fContributorContext.fServerLicenseType = serverLicenseType;

        // set up modified system permissions
        this.fContributorContext.fModifiedSystemPermissions = new HashMap();
        // availableRoles must not be null here or the iterator call fails; the future always
        // passes a list. Null roles are skipped and duplicates collapse into one key, so
        // ["JazzAdmins", "JazzUsers", null] gives 2 keys.
        for (Iterator it = this.fAvailableRoles.iterator(); it.hasNext();) {
            Object role = it.next();
            if (role != null)
                this.fContributorContext.fModifiedSystemPermissions.put(role, null);
        }

        // set up modified licenses
        this.fContributorContext.fModifiedLicenses = new HashMap<IContributorLicenseType, Boolean>();
        // Unlike the roles, the license types may be null; in that case the map simply stays
        // empty.
        if (availableLicenseTypes != null) {
            for (int j = 0; j < availableLicenseTypes.length; j++) {
                IContributorLicenseType licenseType = availableLicenseTypes[j];
                // Each license type becomes one key with a null value.
                this.fContributorContext.fModifiedLicenses.put(licenseType, null);
            }
        }
    }

    /**
     * @param imageData
     *            the imageData to set
     */
    public void setImageData(ImageData imageData) {
        // Only the input's field changes; the context keeps the image given at construction.
        this.fImageData = imageData;
    }

    public void setExternalUserRegistryWriteable(boolean externalUserRegistryWriteable) {
        this.fExternalUserRegistryWriteable = externalUserRegistryWriteable;
    }

    public boolean isExternalUserRegistryWriteable() {
        return this.fExternalUserRegistryWriteable;
    }

    public void setAssignedRoles(List assignedRoles) {
        // The context and the input hold the same list reference after this call.
        this.fContributorContext.fAssignedRoles = assignedRoles;
        this.fAssignedRoles = assignedRoles;
    }

    /**
     * @param assignedLicenses
     *            the assignedLicenses to set
     */
    public void setAssignedLicenses(String[] assignedLicenses) {
        // There is no field on the input for licenses; the context is their only store.
        this.fContributorContext.fAssignedLicenses = assignedLicenses;
    }

    /**
     * @param serverLicenseType
     *            the serverLicenseType to set
     */
    public void setServerLicenseType(IServerLicenseType serverLicenseType) {
        this.fContributorContext.fServerLicenseType = serverLicenseType;
    }

    /**
     * @param availableLicenseTypes
     *            the availableLicenseTypes to set
     */
    public void setAvailableLicenseTypes(IContributorLicenseType[] availableLicenseTypes) {
        this.fContributorContext.fAvailableLicenseTypes = availableLicenseTypes;
    }

    public void setContributor(IContributor contributor) {
        // Only the input's field changes; the context's fContributor keeps the value set in
        // initialize.
        this.fContributor = contributor;
    }

    public boolean isLoggedInContributorAuthorizedToEdit() {
        return this.fAuthorizedToEdit;
    }

    public void setLoggedInContributorAuthorizedToEdit(boolean authorizedToEdit) {
        // The future sets this to true when the user is a JazzAdmin or is viewing their own
        // record.
        this.fAuthorizedToEdit = authorizedToEdit;
    }

    public void setReadOnlyAttributes(String[] readOnlyAttributes) {
        this.fReadOnlyAttributes = readOnlyAttributes;
    }

    public String[] getReadOnlyAttributes() {
        return this.fReadOnlyAttributes;
    }

    /**
     * Sets whether or not the logged-in contributor is a member of the JazzAdmins group.
     * 
     * @param authorizedToEditAsJazzAdmin
     */
    public void setLoggedInContributorJazzAdmin(boolean authorizedToEditAsJazzAdmin) {
        // Kept separate from the edit flag, since a user viewing their own record may edit without
        // being an admin.
        this.fJazzAdmin = authorizedToEditAsJazzAdmin;
    }

    public boolean isLoggedInContributorJazzAdmin() {
        return this.fJazzAdmin;
    }

    public void setFullNames(List fullNames) {
        this.fFullNames = fullNames;
    }

    public List getFullNames() {
        return this.fFullNames;
    }

    public void setEmailAddresses(List emailAddresses) {
        this.fEmailAddresses = emailAddresses;
    }

    public List getEmailAddresses() {
        return this.fEmailAddresses;
    }
}
