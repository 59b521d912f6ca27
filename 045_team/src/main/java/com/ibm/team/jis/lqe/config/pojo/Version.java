/*
 * An immutable value made of three strings: release, milestone and build id, with an empty string
 * when a part is absent. Named constants list the known versions, and CURRENT points at V602RC1.
 * toBytes writes JSON with the keys release, milestone and buildid, and the byte constructor reads
 * those same keys back. Equality compares all three strings, so two versions that differ only in
 * build id are different.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * POJO to store LQE Application's Version as stored in the LQE Configuration Service
 */
public final class Version implements IVersion
{
  // Constants for each supported LQE Version Object 
  public static final IVersion V10 = new Version("1.0", "", "");
  /**
   * Each constant is a separate instance. V20S9 and its V20S9_ variants share release and
   * milestone but differ in build id, so equals treats them as distinct versions.
   */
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
  public static final IVersion V60M8 = new Version("6.0", "M8", "");
  public static final IVersion V60M9 = new Version("6.0", "M9", "");
  public static final IVersion V60M10 = new Version("6.0", "M10", "");
  public static final IVersion V60M11 = new Version("6.0", "M11", "");
  public static final IVersion V601M2 = new Version("6.0.1", "M2", "");
  public static final IVersion V601M3 = new Version("6.0.1", "M3", "");
  public static final IVersion V601M5 = new Version("6.0.1", "M5", "");
  public static final IVersion V601RC1 = new Version("6.0.1", "RC1", "");
  public static final IVersion V601IFix3 = new Version("6.0.1", "", "LQE_6.0.1-I20160118-0000");

  public static final IVersion V602M1 = new Version("6.0.2", "M1", "");
  public static final IVersion V602M2 = new Version("6.0.2", "M2", "");
  public static final IVersion V602M3 = new Version("6.0.2", "M3", "");
  public static final IVersion V602RC1 = new Version("6.0.2", "RC1", "");
  
  /**
   * CURRENT refers to the same object as V602RC1, so it equals new Version("6.0.2", "RC1", "").
   */
  public static final IVersion CURRENT = V602RC1;

  /**
   * The release string representation of this object. <br>
   * e.g. "6.0.2"
   */
  private final String release;
  /**
   * The milestone string representation of this object. <br>
   * e.g. "S9" or ""
   */
  private final String milestone;
  /**
   * The buildId string representation of this object. <br>
   * e.g. "LQE-I20140121-0000" or ""
   */
  private final String buildId;

  /**
   * Constructs a new Version from the supplied release, milestone and build id.
   * 
   * @param release
   *          release string representation
   * @param milestone
   *          milestone string representation
   * @param buildId
   *          The build id
   * @throws IllegalArgumentException
   *           if any of the arguments are <code>null</code>
   */
  public Version(String release, String milestone, String buildId)
  {
    // Nulls are rejected, so the three fields are always set through this constructor. Callers
    // pass "" when there is no milestone or build id.
    if (release == null)
    {
      throw new IllegalArgumentException("release can not be null");
    }
    if (milestone == null)
    {
      throw new IllegalArgumentException("milestone can not be null");
    }
    if (buildId == null)
    {
      throw new IllegalArgumentException("buildId can not be null");
    }
    this.release = release;
    this.milestone = milestone;
    this.buildId = buildId;
  }

  /**
   * Constructs a version from the byte representation
   * 
   * @param serialized
   *          The byte representation to deserialize into a version
   * @throws JSONException
   *           If there is an error during parsing of the <code>serialized</code> array
   */
  public Version(byte[] serialized) throws JSONException
  {
    if (serialized == null)
    {
      throw new IllegalArgumentException("serialized must not be null");
    }
    // The keys read here must match the ones toBytes writes, including the lowercase "buildid" for
    // the buildId field.
    final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
    this.release = json.getString("release");
    this.milestone = json.getString("milestone");
    this.buildId = json.getString("buildid");
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.jis.lqe.maintenance.upgrade.IVersion#getRelease()
   */
  @Override
  public final String getRelease()
  {
    return this.release;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.jis.lqe.maintenance.upgrade.IVersion#getMilestone()
   */
  @Override
  public final String getMilestone()
  {
    return this.milestone;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.jis.lqe.maintenance.upgrade.IVersion#getBuildId()
   */
  @Override
  public final String getBuildId()
  {
    return this.buildId;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // The hash combines the three fields in a fixed order, in step with equals, which compares the
    // same three fields.
    result = prime * result + ((this.buildId == null) ? 0 : this.buildId.hashCode());
    result = prime * result + ((this.milestone == null) ? 0 : this.milestone.hashCode());
    result = prime * result + ((this.release == null) ? 0 : this.release.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    // All three strings must match. For example, ("6.0.1", "", "x") and ("6.0.1", "RC1", "") share
    // a release but are not equal.
    Version other = (Version) obj;
    if (this.buildId == null)
    {
      if (other.buildId != null)
      {
        return false;
      }
    }
    else if (!this.buildId.equals(other.buildId))
    {
      return false;
    }
    if (this.milestone == null)
    {
      if (other.milestone != null)
      {
        return false;
      }
    }
    else if (!this.milestone.equals(other.milestone))
    {
      return false;
    }
    if (this.release == null)
    {
      if (other.release != null)
      {
        return false;
      }
    }
    else if (!this.release.equals(other.release))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Gives, for example, "AppVersion [release=6.0.2, milestone=RC1, buildId=]", where an empty
    // build id shows as nothing.
    StringBuilder builder = new StringBuilder();
    builder.append("AppVersion [release=");
    builder.append(release);
    builder.append(", milestone=");
    builder.append(milestone);
    builder.append(", buildId=");
    builder.append(buildId);
    builder.append("]");
    return builder.toString();
  }

  @Override
  public byte[] toBytes() throws JSONException
  {
    // Writes the three fields under the keys the byte constructor reads, so new
    // Version(v.toBytes()) equals v.
    final JSONObject json = new JSONObject();
    json.put("release", release);
    json.put("milestone", milestone);
    json.put("buildid", buildId);
    return json.toString(false).getBytes();
  }
}
