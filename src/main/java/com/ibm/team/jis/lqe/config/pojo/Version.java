/*
 * Immutable version value made of release, milestone and build id strings, with named constants
 * for known versions and CURRENT pointing at one of them. toBytes writes a compact JSON object
 * with the keys "release", "milestone" and "buildid", and the byte constructor reads those same
 * keys back. Equality and hashing compare all three strings exactly. Nothing here orders versions
 * or parses their parts, so two constants that share release and milestone but differ in build id
 * are simply unequal.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public final class Version implements IVersion {

    /**
     * Named versions are ordinary instances and are compared with equals, not by identity.
     */
    public static final IVersion V10 = new Version("1.0", "", "");

    public static final IVersion VNext = new Version("10.0", "", "");

    public static final IVersion V1001 = new Version("1.0.0.1", "", "");

    public static final IVersion V103S05 = new Version("1.0.3", "S5", "");

    public static final IVersion V103S11 = new Version("1.0.3", "S11", "");

    public static final IVersion V104S6 = new Version("1.0.4", "S6", "");
    public static final IVersion V104S7 = new Version("1.0.4", "S7", "");
    public static final IVersion V104S7_20131120 = new Version("1.0.4", "S7", "LQE-I20131120-0000");
    public static final IVersion V104S7_20131203 = new Version("1.0.4", "S7", "LQE-I20131203-0000");
    public static final IVersion V104S8 = new Version("1.0.4", "S8", "");
    public static final IVersion V104S9 = new Version("1.0.4", "S9", "");
    public static final IVersion V104S9_20140115 = new Version("1.0.4", "S9", "LQE-I20140115-0000");

    public static final IVersion V20S9 = new Version("2.0", "S9", "");
    public static final IVersion V20S9_20140121 = new Version("2.0", "S9", "LQE-I20140121-0000");
    public static final IVersion V20S9_20140124 = new Version("2.0", "S9", "LQE-I20140124-0000");
    public static final IVersion V20S9_20140128 = new Version("2.0", "S9", "LQE-I20140128-0000");

    public static final IVersion V20S10 = new Version("2.0", "S10", "");
    public static final IVersion V20S10_20140204 = new Version("2.0", "S10", "LQE-I20140204-0000");
    public static final IVersion V20S10_20140205 = new Version("2.0", "S10", "LQE-I20140205-0000");
    public static final IVersion V20S10_20140207 = new Version("2.0", "S10", "LQE-I20140207-0000");
    public static final IVersion V20S10_20140212 = new Version("2.0", "S10", "LQE-I20140212-0000");
    public static final IVersion V20S10_20140213 = new Version("2.0", "S10", "LQE-I20140213-0000");
    public static final IVersion V20S10_20140214 = new Version("2.0", "S10", "LQE-I20140214-0000");
    public static final IVersion V20S10_20140219 = new Version("2.0", "S10", "LQE-I20140219-0000");
    public static final IVersion V20S10_20140221 = new Version("2.0", "S10", "LQE-I20140221-0000");

    public static final IVersion V201S2_20140605 = new Version("2.0.1", "S2", "LQE-I20140605-0000");

    /**
     * An alias for the same instance, so CURRENT is both == and equal to that constant, and moving
     * it means pointing it at another constant.
     */
    public static final IVersion CURRENT = Version.V201S2_20140605;

    private final String release;

    private final String milestone;

    private final String buildId;

    /**
     * All three parts are required, and null for any of them is rejected before any field is set.
     */
    public Version(String release, String milestone, String buildId) {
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

    /**
     * The keys must match toBytes exactly, including the lowercase "buildid". A missing key makes
     * getString throw JSONException.
     */
    public Version(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        this.release = json.getString("release");
        this.milestone = json.getString("milestone");
        this.buildId = json.getString("buildid");
    }

    @Override
    public final String getRelease() {
        return release;
    }

    @Override
    public final String getMilestone() {
        return milestone;
    }

    @Override
    public final String getBuildId() {
        return buildId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step computes 31 * result plus the field hash, in the order buildId, milestone,
        // release. Equal versions therefore give equal hashes, as HashMap keys require.
        result = prime * result + ((buildId == null) ? 0 : buildId.hashCode());
        result = prime * result + ((milestone == null) ? 0 : milestone.hashCode());
        result = prime * result + ((release == null) ? 0 : release.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared, so an object of another IVersion class is never equal, even
        // with the same three strings.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Version other = (Version) obj;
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
        // For example new Version("2.0", "S10", "b1") gives "AppVersion [release=2.0,
        // milestone=S10, buildId=b1]".
        return new StringBuilder()
            .append("AppVersion [release=").append(release)
            .append(", milestone=").append(milestone)
            .append(", buildId=").append(buildId).append("]")
            .toString();
    }

    @Override
    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("release", release);
        json.put("milestone", milestone);
        json.put("buildid", buildId);
        // Compact JSON encoded with the platform default charset, the same as
        // UserPreferences.toBytes.
        return json.toString(false).getBytes();
    }

}
