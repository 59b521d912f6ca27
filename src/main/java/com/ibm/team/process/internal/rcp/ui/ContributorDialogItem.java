/*
 * Wraps one contributor shown in a picker dialog: either a repository contributor given by item
 * ID, URL, labels and name, or an external registry user. For external users, the ID, label and
 * detail label are computed on each call from the user's validity status, names and e-mail
 * addresses, and the stored fields serve only as fallback. Equality, hashing and sorting rest on
 * those computed values.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.UUID;

import java.text.Collator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ContributorDialogItem implements Comparable {

	private UUID fContributorItemId;
	private String fLabel;
	private String fDetailLabel;
	private String fRepositoryURL;
	/**
	 * Set only by the second constructor. When present, it takes priority in getContributorId,
	 * getLabel, getDetailLabel and isValid.
	 */
	private IExternalUser fExternalUser;
	private boolean fHistoryItem = false;
	
	private String fUserName;

	public ContributorDialogItem(UUID contributorItemId, String repositoryURL, String label, String detailLabel, String contributorName) {
		fContributorItemId = contributorItemId;
		fLabel = label;
		fDetailLabel = detailLabel;
		fRepositoryURL = repositoryURL;
		fUserName = contributorName;
	}

	public ContributorDialogItem(IExternalUser externalUser) {
		fExternalUser = externalUser;
	}
	
	/**
	 * An invalid external user yields its status message instead of a user ID, so equals and
	 * hashCode follow that message. Repository items need a non-null item ID here.
	 */
	public String getContributorId() {
		if (fExternalUser!=null) {
			IStatus validUser = fExternalUser.isValidUser();
			if (validUser.isOK()) {
				return fExternalUser.getUserId();
			}
			return validUser.getMessage();
		}
		return fContributorItemId.getUuidValue();
	}

	/**
	 * An invalid user gets its first full name, or an empty string, bound with the status message.
	 * A valid user with no names falls back to fLabel, which is null unless setLabel was called.
	 */
	public String getLabel() {
		if (fExternalUser!=null) {
			IStatus validUser = fExternalUser.isValidUser();
			List fullNames = fExternalUser.getFullNames();
			if (!validUser.isOK()) {
				String fullName = ""; //$NON-NLS-1$
				if (fullNames!=null&&!fullNames.isEmpty()) fullName = (String)fullNames.get(0);
				return NLS.bind(Messages.ContributorDialogItem_0, fullName, validUser.getMessage());
			}
			if (fullNames!=null&&!fullNames.isEmpty()) return (String)fullNames.get(0);
		}
		return fLabel;
	}

	/**
	 * Follows the same scheme as getLabel, using the first e-mail address and falling back to
	 * fDetailLabel.
	 */
	public String getDetailLabel() {
		if (fExternalUser!=null) {
			IStatus validUser = fExternalUser.isValidUser();
			List emailAddresses = fExternalUser.getEmailAddresses();
			if (!validUser.isOK()) {
				String emailAddress = ""; //$NON-NLS-1$
				if (emailAddresses!=null&&!emailAddresses.isEmpty()) emailAddress = (String)emailAddresses.get(0);
				return NLS.bind(Messages.ContributorDialogItem_1, emailAddress, validUser.getMessage());
			}
			if (emailAddresses!=null&&!emailAddresses.isEmpty()) return (String)emailAddresses.get(0);
		}
		return fDetailLabel;
	}
	
	public String getRepositoryURL() {
		return fRepositoryURL;
	}

	public String getContributorName() {
		return fUserName;
	}
	
	/**
	 * Orders by label with the default-locale Collator. Any other object compares as equal.
	 */
	public int compareTo(Object o) {
        if (o instanceof ContributorDialogItem) {
            Collator collator = Collator.getInstance();
            return collator.compare(getLabel(), ((ContributorDialogItem) o).getLabel());
        }
        return 0;
    }
    public boolean equals(Object obj) {
        if(obj instanceof ContributorDialogItem){
            return this.getContributorId().equals(((ContributorDialogItem) obj).getContributorId());
        }
        return false;
    }
    public int hashCode() {
        return this.getContributorId().hashCode();
    }

	/**
	 * Repository items always count as valid.
	 */
	public boolean isValid() {
		if (fExternalUser!=null) return fExternalUser.isValidUser().isOK();
		return true;
	}

	public boolean isHistoryItem() {
		return fHistoryItem;
	}

	public void setIsHistoryItem(boolean isTracked) {
		fHistoryItem = isTracked;
	}
	
	public void setLabel(String newLabel) {
		fLabel=newLabel;
	}
}
