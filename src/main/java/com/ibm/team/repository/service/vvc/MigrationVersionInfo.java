package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;

/**
 * Implementation of IVersionInfo to allow to migrate the creator and creation time of the version uris
 */
public final class MigrationVersionInfo extends VersionInfo {

	private Timestamp creation = null;
	private IContributorHandle creator = null;
	private boolean isDeleted = false;
	private boolean isUnreferenced = false;

	/**
	 * All four extra values are stored exactly as given. The field initialisers above are always
	 * overwritten here.
	 */
	public MigrationVersionInfo(String version, String storage,
			Timestamp creationTime, IContributorHandle creator, boolean isDeleted, boolean isUnreferenced) {
		super(version, storage);
		this.creation = creationTime;
		this.creator = creator;
		this.isDeleted = isDeleted;
		this.isUnreferenced = isUnreferenced;
	}

	/**
	 * @return the creation
	 */
	public Timestamp getCreationTime() {
		return creation;
	}

	/**
	 * @return the creator
	 */
	public IContributorHandle getCreator() {
		return creator;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * @return the isUnreferenced
	 */
	public boolean isUnreferenced() {
		return isUnreferenced;
	}

	/**
	 * These overrides only delegate. Creation time, creator and the two flags do not affect
	 * equality or hashing, so infos differing only in them are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
