/*
 * Immutable version value made of three strings: a release, a milestone and a build id. The static
 * constants name the known versions, and CURRENT points at V601RC1. Versions are equal only when
 * all three strings match exactly, and there is no ordering between them. A version round-trips
 * through a compact JSON object with keys release, milestone and buildid: toBytes writes it and
 * the byte-array constructor reads it back.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Version of the application, made of a release, a milestone and a build id.
 * Can be serialized to and from JSON bytes.
 */
public final class Version implements IVersion {
   
	public static final IVersion V10 = new Version("1.0", "", "");
	public static final IVersion VNext = new Version("10.0", "", "");
	public static final IVersion V1001 = new Version("1.0.0.1", "", "");
	public static final IVersion V103S05 = new Version("1.0.3", "S5", "");
	public static final IVersion V103S11 = new Version("1.0.3", "S11", "");
	public static final IVersion V104S6 = new Version("1.0.4", "S6", "");
	public static final IVersion V104S7 = new Version("1.0.4", "S7", "");
	/**
	 * These constants share release and milestone with V104S7 but carry a non-empty build id, so
	 * equals treats them as distinct from V104S7 and from each other.
	 */
	public static final IVersion V104S7_20131120 = new Version("1.0.4", "S7", "LQE-I20131120-0000");
	public static final IVersion V104S7_20131203 = new Version("1.0.4", "S7", "LQE-I20131203-0000");
	
	public static final IVersion V104S8 = new Version("1.0.4", "S8", "");
	public static final IVersion V104S9 = new Version("1.0.4", "S9", "");
	public static final IVersion V104S9_20140115 = new Version("1.0.4", "S9", "LQE-I20140115-0000");
	
	// 2.0.S9
	public static final IVersion V20S9 = new Version("2.0", "S9", "");
	public static final IVersion V20S9_20140121 = new Version("2.0", "S9", "LQE-I20140121-0000");
	public static final IVersion V20S9_20140124 = new Version("2.0", "S9", "LQE-I20140124-0000");
	public static final IVersion V20S9_20140128 = new Version("2.0", "S9", "LQE-I20140128-0000");
	
	// 2.0.S10
	public static final IVersion V20S10 = new Version("2.0", "S10", "");
	public static final IVersion V20S10_20140204 = new Version("2.0", "S10", "LQE-I20140204-0000");
	public static final IVersion V20S10_20140205 = new Version("2.0", "S10", "LQE-I20140205-0000");
	public static final IVersion V20S10_20140207 = new Version("2.0", "S10", "LQE-I20140207-0000");
	public static final IVersion V20S10_20140212 = new Version("2.0", "S10", "LQE-I20140212-0000");
	public static final IVersion V20S10_20140213 = new Version("2.0", "S10", "LQE-I20140213-0000");
	public static final IVersion V20S10_20140214 = new Version("2.0", "S10", "LQE-I20140214-0000");
	public static final IVersion V20S10_20140219 = new Version("2.0", "S10", "LQE-I20140219-0000");
	public static final IVersion V20S10_20140221 = new Version("2.0", "S10", "LQE-I20140221-0000");
	
	// Point release 2.0.1
	public static final IVersion V201S2_20140605 = new Version("2.0.1", "S2", "LQE-I20140605-0000");    
	
	// 6.0
	public static final IVersion V60M8 = new Version("6.0", "M8", "");
	public static final IVersion V60M9 = new Version("6.0", "M9", "");
	public static final IVersion V60M10 = new Version("6.0", "M10", "");
	public static final IVersion V60M11 = new Version("6.0", "M11", "");
	
	public static final IVersion V601M2 = new Version("6.0.1", "M2", "");
	public static final IVersion V601M3 = new Version("6.0.1", "M3", "");
	public static final IVersion V601M5 = new Version("6.0.1", "M5", "");
	
	public static final IVersion V601RC1 = new Version("6.0.1", "RC1", "");
	
	/**
	 * The latest version of the app.
	 */
    public static final IVersion CURRENT = V601RC1; 
	
	/**
	 * Mandatory. Specifies the release of the product.
	 */
	private final String release;
	
	/**
	 * Mandatory. Specifies the milestone of the product. The milestone may be empty.
	 */
	private final String milestone;
	
	/**
	 * Mandatory, may be empty. Further defines this particular version within the milestone.
	 */
	private final String buildId;
	
	/**
	 * Constructor.
	 * 
	 * @param release not {@code null}
	 * @param milestone not {@code null}
	 * @param buildId not {@code null}
	 */
	public Version(final String release, final String milestone, final String buildId) {
	    // These checks keep every instance built by this constructor free of null parts, so
	    // toString and toBytes always have three strings to emit.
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
	
	public Version(final byte [] serialized) throws JSONException {
	    // Only the array itself is checked; its content must be a JSON object shaped like the
	    // output of toBytes, and a parse failure arrives as the JSONException declared here.
	    if (serialized == null) throw new IllegalArgumentException("serialized must not be null");
	    final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
	    
	    // The build id key is the lowercase buildid, matching toBytes; the other two keys match
	    // the field names.
	    this.release = json.getString("release");
	    this.milestone = json.getString("milestone");
	    this.buildId = json.getString("buildid");
	}
	
    /**
	 * @return the release
	 */
	public final String getRelease() {
		return release;
	}

	/**
	 * @return the milestone
	 */
	public final String getMilestone() {
		return milestone;
	}

	/**
	 * @return the buildId
	 */
	public final String getBuildId() {
		return buildId;
	}
	
	
	@Override
	public int hashCode() {
		// Folds the three parts in with the multiply-by-31 scheme, build id first, so versions
		// that are equal under equals produce the same hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buildId == null) ? 0 : buildId.hashCode());
		result = prime * result + ((milestone == null) ? 0 : milestone.hashCode());
		result = prime * result + ((release == null) ? 0 : release.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality needs the same class and all three strings equal; the null branches match
		// hashCode, which maps a null part to 0.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Version other = (Version) obj;
		if (buildId == null) {
			if (other.buildId != null) {
				return false;
			}
		} else if (!buildId.equals(other.buildId)) {
			return false;
		}
		if (milestone == null) {
			if (other.milestone != null) {
				return false;
			}
		} else if (!milestone.equals(other.milestone)) {
			return false;
		}
		if (release == null) {
			if (other.release != null) {
				return false;
			}
		} else if (!release.equals(other.release)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// For CURRENT this yields AppVersion [release=6.0.1, milestone=RC1, buildId=], with
		// nothing after the last equals sign because the build id is empty.
		StringBuilder sb = new StringBuilder();
		
		sb.append("AppVersion [release=");
		sb.append(this.release);
		sb.append(", milestone=");
		sb.append(this.milestone);
		sb.append(", buildId=");
		sb.append(this.buildId);
		sb.append("]");
		
		return sb.toString();
	}
	
	@Override
	public byte [] toBytes() throws JSONException {
	    // The serialized form holds exactly the three fields, so bytes read back through the
	    // byte-array constructor produce a version equal to this one as long as the strings
	    // survive the round trip.
	    final JSONObject json = new JSONObject();
	    
	    json.put("release", this.release);
	    json.put("milestone", this.milestone);
	    json.put("buildid", this.buildId);
	    
	    // toString(false) asks for the non-verbose JSON text, which getBytes() then encodes with
	    // the platform default charset.
	    return json.toString(false).getBytes();
	}
}
