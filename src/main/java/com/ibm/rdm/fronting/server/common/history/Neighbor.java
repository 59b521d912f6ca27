package com.ibm.rdm.fronting.server.common.history;

/**
 * A resource that is a neighbor of an artifact (the two reference each other), with the
 * artifact that the neighbor binds, where it is a module binding.
 */
public class Neighbor {

	private final String url;
	private final String boundArtifact;
	private final String neighborOf;

	/**
	 * @param url
	 *            the neighbor resource
	 * @param neighborOf
	 *            the artifact that it is a neighbor of
	 */
	public Neighbor(String url, String neighborOf) {
		this(url, null, neighborOf);
	}

	/**
	 * @param url
	 *            the neighbor resource
	 * @param boundArtifact
	 *            the artifact that the neighbor binds; null where it binds none
	 * @param neighborOf
	 *            the artifact that it is a neighbor of
	 */
	public Neighbor(String url, String boundArtifact, String neighborOf) {
		this.url = url;
		this.boundArtifact = boundArtifact;
		this.neighborOf = neighborOf;
	}

	/**
	 * @return the neighbor resource
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the artifact that the neighbor binds, or null
	 */
	public String getBoundArtifact() {
		return boundArtifact;
	}

	/**
	 * @return the artifact that this is a neighbor of
	 */
	public String getNeighborOf() {
		return neighborOf;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Neighbor)) {
			return false;
		}
		Neighbor other = (Neighbor) obj;
		return same(url, other.url) && same(boundArtifact, other.boundArtifact) && same(neighborOf, other.neighborOf);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (url == null ? 0 : url.hashCode());
		result = 31 * result + (boundArtifact == null ? 0 : boundArtifact.hashCode());
		result = 31 * result + (neighborOf == null ? 0 : neighborOf.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "Neighbor [" + url + ", bound " + boundArtifact + ", of " + neighborOf + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
