/*
 * Immutable IVersion value made of release, milestone and build id strings, with constants for
 * known versions and CURRENT pointing at 1.0.3 S11. The constructor rejects null parts and the
 * setters always throw UnsupportedOperationException. equals and hashCode compare all three parts,
 * so instances work as constant keys and as comparison targets for the upgrade factory.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

public final class AppVersion implements IVersion {

	public static final IVersion V10 = new AppVersion("1.0","","");
	public static final IVersion V103S05 = new AppVersion("1.0.3","S5","");
	public static final IVersion V103S11 = new AppVersion("1.0.3","S11","");
	
	/**
	 * CURRENT is the same instance as V103S11, so the two compare equal both by reference and by
	 * value.
	 */
	public static final IVersion CURRENT = V103S11;
	
	private final String release;
	private final String milestone;
	private final String buildId;
	
	/**
	 * Empty parts are accepted; only null is refused.
	 */
	public AppVersion(final String release, final String milestone, final String buildId) {
		if (release == null) {
			throw new IllegalArgumentException("release can not be null");
		}
		if (milestone == null) {
			throw new IllegalArgumentException("milestone can not be null");
		}
		if (buildId == null) {
			throw new IllegalArgumentException("buildId can not be null");
		}
		this.release = release;
		this.milestone = milestone;
		this.buildId = buildId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#getRelease()
	 */
	public final String getRelease() {
		return this.release;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#getMilestone()
	 */
	public final String getMilestone() {
		return this.milestone;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#getBuildId()
	 */
	public final String getBuildId() {
		return this.buildId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#setRelease(java.lang.String)
	 */
	public void setRelease(final String r) {
		// All three setters throw, so an AppVersion can never be changed after construction.
		throw new UnsupportedOperationException("app version release can not be changed");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#setMilestone(java.lang.String)
	 */
	public void setMilestone(final String m) {
		throw new UnsupportedOperationException("app version milestone can not be changed");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.IVersion#setBuildId(java.lang.String)
	 */
	public void setBuildId(final String b) {
		throw new UnsupportedOperationException("app version build id can not be changed");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds the parts in the order build id, milestone, release: result = 31*(31*(31 +
		// h(buildId)) + h(milestone)) + h(release). This stays consistent with equals, which uses
		// the same three fields.
		final int prime = 31;
		int result = 1;
		result = (prime * result)
				+ ((this.buildId == null) ? 0 : this.buildId.hashCode());
		result = (prime * result)
				+ ((this.milestone == null) ? 0 : this.milestone.hashCode());
		result = (prime * result) + ((this.release == null) ? 0 : this.release.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match; since the class is final, this only rules out other
		// IVersion types that have the same parts.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AppVersion other = (AppVersion) obj;
		// Parts are compared in turn and the first mismatch returns false; for example, V103S05
		// and V103S11 differ only at milestone.
		if (this.buildId == null) {
			if (other.buildId != null) {
				return false;
			}
		} else if (!this.buildId.equals(other.buildId)) {
			return false;
		}
		if (this.milestone == null) {
			if (other.milestone != null) {
				return false;
			}
		} else if (!this.milestone.equals(other.milestone)) {
			return false;
		}
		if (this.release == null) {
			if (other.release != null) {
				return false;
			}
		} else if (!this.release.equals(other.release)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AppVersion [release=" + this.release + ", milestone="
				+ this.milestone + ", buildId=" + this.buildId + "]";
	}
}
