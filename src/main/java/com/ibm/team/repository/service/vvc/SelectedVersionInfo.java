package com.ibm.team.repository.service.vvc;

/**
 * The choice made in a deliver session for one concept: the version of the source that is taken,
 * and whether it is accepted, rejected or merged. Two infos are equal when all their fields are.
 */
public class SelectedVersionInfo {

	/**
	 * What becomes of the concept's version when the session is delivered.
	 */
	public enum Status {
		accepted, rejected, merged
	}

	public String concept;
	public String version;
	public Status status;
	/**
	 * Whether the dependencies of the version are left out of the delivery.
	 */
	public boolean ignored;

	public SelectedVersionInfo() {
		// the fields are set one by one
	}

	public SelectedVersionInfo(String concept, String version, Status status, boolean ignored) {
		this.concept = concept;
		this.version = version;
		this.status = status;
		this.ignored = ignored;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SelectedVersionInfo other = (SelectedVersionInfo) obj;
		return ignored == other.ignored && status == other.status
				&& (concept == null ? other.concept == null : concept.equals(other.concept))
				&& (version == null ? other.version == null : version.equals(other.version));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((concept == null) ? 0 : concept.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + (ignored ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString() {
		return "SelectedVersionInfo [concept=" + concept + ", version=" + version + ", status=" + status + ", ignored=" + ignored + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
