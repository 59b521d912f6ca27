/*
 * Stores a Git commit's repository reference, SHA-1 id, comment, and committer and author names
 * and emails as an EMF item, and remembers for each of the seven features whether it was
 * explicitly set. Each feature has the same get, set, unset and isSet quartet. Setters raise a bit
 * in ALL_FLAGS and notify with SET, unset methods restore the default and clear the bit, and isSet
 * reads the bit. The reflective eGet, eSet, eUnset and eIsSet methods shift the incoming ID by
 * EOFFSET_CORRECTION onto the local numbers 17 to 23 and dispatch to those methods, handing any
 * other ID to SimpleItemImpl.
 */
package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.GitCommitDescriptor;
import com.ibm.team.git.common.internal.model.GitCommitDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class GitCommitDescriptorImpl extends SimpleItemImpl implements GitCommitDescriptor {
	
	/**
	 * Set-state bits for the seven features occupy bits 11 through 17, in declaration order from
	 * repository to authorEmail. The bits are independent of the stored values, which keep their
	 * defaults until set.
	 */
	protected int ALL_FLAGS = 0;

	
	/**
	 * Null until set, and it may hold an unresolved proxy. Read it through getRepository to have
	 * it resolved, or through basicGetRepository to get it as stored.
	 */
	protected IGitRepositoryDescriptorHandle repository;

	
	protected static final int REPOSITORY_ESETFLAG = 1 << 11;

	
	protected static final String SHA1_ID_EDEFAULT = ""; //$NON-NLS-1$

	
	/**
	 * Starts as the empty default, so an empty getSha1Id result alone does not show whether an id
	 * was ever set; isSetSha1Id answers that.
	 */
	protected String sha1Id = SHA1_ID_EDEFAULT;

	
	protected static final int SHA1_ID_ESETFLAG = 1 << 12;

	
	protected static final String COMMENT_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String comment = COMMENT_EDEFAULT;

	
	protected static final int COMMENT_ESETFLAG = 1 << 13;

	
	protected static final String COMMITTER_NAME_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String committerName = COMMITTER_NAME_EDEFAULT;

	
	protected static final int COMMITTER_NAME_ESETFLAG = 1 << 14;

	
	protected static final String COMMITTER_EMAIL_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String committerEmail = COMMITTER_EMAIL_EDEFAULT;

	
	protected static final int COMMITTER_EMAIL_ESETFLAG = 1 << 15;

	
	protected static final String AUTHOR_NAME_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String authorName = AUTHOR_NAME_EDEFAULT;

	
	protected static final int AUTHOR_NAME_ESETFLAG = 1 << 16;

	
	protected static final String AUTHOR_EMAIL_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String authorEmail = AUTHOR_EMAIL_EDEFAULT;

	
	protected static final int AUTHOR_EMAIL_ESETFLAG = 1 << 17;

	// Maps the local feature numbers (repository = 17) onto the package's feature IDs
	private static final int EOFFSET_CORRECTION = GitPackage.Literals.GIT_COMMIT_DESCRIPTOR.getFeatureID(GitPackage.Literals.GIT_COMMIT_DESCRIPTOR__REPOSITORY) - 17;

	
	protected GitCommitDescriptorImpl() {
		super();
	}

	
	@Override
	protected EClass eStaticClass() {
		return GitPackage.Literals.GIT_COMMIT_DESCRIPTOR;
	}

	
	/**
	 * When the stored reference is a proxy, it is resolved and the result is written back to the
	 * field, so resolution is paid for once. A RESOLVE notification goes out only when resolution
	 * returned a different object, and null is returned unchanged.
	 */
	public IGitRepositoryDescriptorHandle getRepository() {
		if (repository != null && ((EObject)repository).eIsProxy()) {
			InternalEObject oldRepository = (InternalEObject)repository;
			repository = (IGitRepositoryDescriptorHandle)eResolveProxy(oldRepository);
			if (repository != oldRepository) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldRepository, repository));
			}
		}
		return repository;
	}

	
	/**
	 * Skips proxy resolution and notification entirely; eGet uses it when its resolve argument is
	 * false.
	 */
	public IGitRepositoryDescriptorHandle basicGetRepository() {
		return repository;
	}

	
	/**
	 * The old set bit is captured before it is raised, so the notification's last argument reports
	 * a set-state change only on the first set after creation or after unsetRepository. Passing
	 * null still marks the feature set, which differs from calling unsetRepository.
	 */
	public void setRepository(IGitRepositoryDescriptorHandle newRepository) {
		IGitRepositoryDescriptorHandle oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldRepository, repository, !oldRepositoryESet));
	}

	
	/**
	 * Clears both the reference, to null, and the bit. Listeners receive the prior set bit, so
	 * unsetting an already unset repository reports no set-state change.
	 */
	public void unsetRepository() {
		IGitRepositoryDescriptorHandle oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = null;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldRepository, null, oldRepositoryESet));
	}

	
	public boolean isSetRepository() {
		return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
	}

	
	public String getSha1Id() {
		return sha1Id;
	}

	
	/**
	 * Follows the same pattern as setRepository under local number 18. A null id is stored as
	 * given, still counts as set, and toString then prints it as null.
	 */
	public void setSha1Id(String newSha1Id) {
		String oldSha1Id = sha1Id;
		sha1Id = newSha1Id;
		boolean oldSha1IdESet = (ALL_FLAGS & SHA1_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SHA1_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldSha1Id, sha1Id, !oldSha1IdESet));
	}

	
	/**
	 * Resets to the empty default rather than null, so getSha1Id returns an empty string after
	 * this call.
	 */
	public void unsetSha1Id() {
		String oldSha1Id = sha1Id;
		boolean oldSha1IdESet = (ALL_FLAGS & SHA1_ID_ESETFLAG) != 0;
		sha1Id = SHA1_ID_EDEFAULT;
		ALL_FLAGS &= ~SHA1_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldSha1Id, SHA1_ID_EDEFAULT, oldSha1IdESet));
	}

	
	public boolean isSetSha1Id() {
		return (ALL_FLAGS & SHA1_ID_ESETFLAG) != 0;
	}

	
	public String getComment() {
		return comment;
	}

	
	/**
	 * Each string feature from here on uses its own local number, from 19 for comment through 23
	 * for authorEmail. That number appears in both its notifications and the reflective switches,
	 * so a changed number must be changed everywhere it appears.
	 */
	public void setComment(String newComment) {
		String oldComment = comment;
		comment = newComment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldComment, comment, !oldCommentESet));
	}

	
	public void unsetComment() {
		String oldComment = comment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		comment = COMMENT_EDEFAULT;
		ALL_FLAGS &= ~COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldComment, COMMENT_EDEFAULT, oldCommentESet));
	}

	
	public boolean isSetComment() {
		return (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
	}

	
	public String getCommitterName() {
		return committerName;
	}

	
	/**
	 * Committer and author fields are independent: setting the committer name neither copies to
	 * nor clears the author name.
	 */
	public void setCommitterName(String newCommitterName) {
		String oldCommitterName = committerName;
		committerName = newCommitterName;
		boolean oldCommitterNameESet = (ALL_FLAGS & COMMITTER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= COMMITTER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldCommitterName, committerName, !oldCommitterNameESet));
	}

	
	public void unsetCommitterName() {
		String oldCommitterName = committerName;
		boolean oldCommitterNameESet = (ALL_FLAGS & COMMITTER_NAME_ESETFLAG) != 0;
		committerName = COMMITTER_NAME_EDEFAULT;
		ALL_FLAGS &= ~COMMITTER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldCommitterName, COMMITTER_NAME_EDEFAULT, oldCommitterNameESet));
	}

	
	public boolean isSetCommitterName() {
		return (ALL_FLAGS & COMMITTER_NAME_ESETFLAG) != 0;
	}

	
	public String getCommitterEmail() {
		return committerEmail;
	}

	
	public void setCommitterEmail(String newCommitterEmail) {
		String oldCommitterEmail = committerEmail;
		committerEmail = newCommitterEmail;
		boolean oldCommitterEmailESet = (ALL_FLAGS & COMMITTER_EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= COMMITTER_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldCommitterEmail, committerEmail, !oldCommitterEmailESet));
	}

	
	public void unsetCommitterEmail() {
		String oldCommitterEmail = committerEmail;
		boolean oldCommitterEmailESet = (ALL_FLAGS & COMMITTER_EMAIL_ESETFLAG) != 0;
		committerEmail = COMMITTER_EMAIL_EDEFAULT;
		ALL_FLAGS &= ~COMMITTER_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldCommitterEmail, COMMITTER_EMAIL_EDEFAULT, oldCommitterEmailESet));
	}

	
	public boolean isSetCommitterEmail() {
		return (ALL_FLAGS & COMMITTER_EMAIL_ESETFLAG) != 0;
	}

	
	public String getAuthorName() {
		return authorName;
	}

	
	public void setAuthorName(String newAuthorName) {
		String oldAuthorName = authorName;
		authorName = newAuthorName;
		boolean oldAuthorNameESet = (ALL_FLAGS & AUTHOR_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldAuthorName, authorName, !oldAuthorNameESet));
	}

	
	public void unsetAuthorName() {
		String oldAuthorName = authorName;
		boolean oldAuthorNameESet = (ALL_FLAGS & AUTHOR_NAME_ESETFLAG) != 0;
		authorName = AUTHOR_NAME_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldAuthorName, AUTHOR_NAME_EDEFAULT, oldAuthorNameESet));
	}

	
	public boolean isSetAuthorName() {
		return (ALL_FLAGS & AUTHOR_NAME_ESETFLAG) != 0;
	}

	
	public String getAuthorEmail() {
		return authorEmail;
	}

	
	public void setAuthorEmail(String newAuthorEmail) {
		String oldAuthorEmail = authorEmail;
		authorEmail = newAuthorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldAuthorEmail, authorEmail, !oldAuthorEmailESet));
	}

	
	public void unsetAuthorEmail() {
		String oldAuthorEmail = authorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		authorEmail = AUTHOR_EMAIL_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldAuthorEmail, AUTHOR_EMAIL_EDEFAULT, oldAuthorEmailESet));
	}

	
	public boolean isSetAuthorEmail() {
		return (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
	}

	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the package gives repository the ID 30, the correction is 13, so ID 30 maps to 17 and
		// ID 36 maps to 23 (authorEmail). An ID such as 5 becomes 5 - 13 = -8, matches no case and
		// goes to SimpleItemImpl. Only the repository case honours resolve, since the other
		// features are plain strings.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				if (resolve) return getRepository();
				return basicGetRepository();
			case 18:
				return getSha1Id();
			case 19:
				return getComment();
			case 20:
				return getCommitterName();
			case 21:
				return getCommitterEmail();
			case 22:
				return getAuthorName();
			case 23:
				return getAuthorEmail();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	
	@Override
	public void eSet(int featureID, Object newValue) {
		// Casts the value to the feature's type, so a value of the wrong type throws
		// ClassCastException before any field or bit changes. Null passes the cast and marks the
		// feature set.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setRepository((IGitRepositoryDescriptorHandle)newValue);
				return;
			case 18:
				setSha1Id((String)newValue);
				return;
			case 19:
				setComment((String)newValue);
				return;
			case 20:
				setCommitterName((String)newValue);
				return;
			case 21:
				setCommitterEmail((String)newValue);
				return;
			case 22:
				setAuthorName((String)newValue);
				return;
			case 23:
				setAuthorEmail((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	
	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unset methods, which restore each default: null for repository and
		// the empty string for the others.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetRepository();
				return;
			case 18:
				unsetSha1Id();
				return;
			case 19:
				unsetComment();
				return;
			case 20:
				unsetCommitterName();
				return;
			case 21:
				unsetCommitterEmail();
				return;
			case 22:
				unsetAuthorName();
				return;
			case 23:
				unsetAuthorEmail();
				return;
		}
		super.eUnset(featureID);
	}

	
	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set bit, not whether the value differs from its default, so a feature set to
		// the empty string still counts as set.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetRepository();
			case 18:
				return isSetSha1Id();
			case 19:
				return isSetComment();
			case 20:
				return isSetCommitterName();
			case 21:
				return isSetCommitterEmail();
			case 22:
				return isSetAuthorName();
			case 23:
				return isSetAuthorEmail();
		}
		return super.eIsSet(featureID);
	}

	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// In terms of GitCommitDescriptorHandle none of the seven features has an ID, so every
		// case, and the default, yields -1.
		if (baseClass == GitCommitDescriptorHandle.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return -1;
				case 18: return -1;
				case 19: return -1;
				case 20: return -1;
				case 21: return -1;
				case 22: return -1;
				case 23: return -1;
				default: return -1;
			}
		}
		// For GitCommitDescriptor the IDs map onto themselves within 17 to 23 after correction.
		// Any other ID yields -1 here instead of reaching the superclass.
		if (baseClass == GitCommitDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	
	@Override
	public String toString() {
		// A proxy prints only the superclass form. Otherwise the six string features are listed in
		// declaration order, each as <unset> while its bit is clear, and the repository reference
		// is not printed.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (sha1Id: ");
		if ((ALL_FLAGS & SHA1_ID_ESETFLAG) != 0) result.append(sha1Id); else result.append("<unset>");
		result.append(", comment: ");
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0) result.append(comment); else result.append("<unset>");
		result.append(", committerName: ");
		if ((ALL_FLAGS & COMMITTER_NAME_ESETFLAG) != 0) result.append(committerName); else result.append("<unset>");
		result.append(", committerEmail: ");
		if ((ALL_FLAGS & COMMITTER_EMAIL_ESETFLAG) != 0) result.append(committerEmail); else result.append("<unset>");
		result.append(", authorName: ");
		if ((ALL_FLAGS & AUTHOR_NAME_ESETFLAG) != 0) result.append(authorName); else result.append("<unset>");
		result.append(", authorEmail: ");
		if ((ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0) result.append(authorEmail); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
