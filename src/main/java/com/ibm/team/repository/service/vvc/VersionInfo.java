package com.ibm.team.repository.service.vvc;

import java.util.Arrays;

/**
 * A version of a concept and the storage that holds it. Two infos are equal when they are of the
 * same class and have the same version and storage.
 */
public class VersionInfo implements IVersionInfo {

	protected final String version;
	protected final String storage;

	/**
	 * @param version the full version uri
	 * @param storage the storage uri
	 */
	public VersionInfo(String version, String storage) {
		this.version = version;
		this.storage = storage;
	}

	public String getVersion() {
		return version;
	}

	public String getStorage() {
		return storage;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		VersionInfo other = (VersionInfo) obj;
		return (version == null ? other.version == null : version.equals(other.version))
				&& (storage == null ? other.storage == null : storage.equals(other.storage));
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] {version, storage});
	}

	@Override
	public String toString() {
		return "VersionInfo [version=" + version + ", storage=" + storage + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
