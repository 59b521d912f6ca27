/*
 * Holds one registry entry: build file, build path, native path, timestamp, an optional
 * binary-exists flag and an HFS flag. Equality and hashCode rest on the three strings and the HFS
 * flag, which lets instances serve as hash map keys. The three-argument equals can also take
 * timestamp and binaryExists into account.
 */
package com.ibm.team.enterprise.build.common.simulationregistry.impl;

import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;

public class SimulationRegistryFile implements ISimulationRegistryFile {

  private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
  private String buildFile;
  private String buildPath;
  private String nativePath;
  private long timestamp;
  /**
   * Boxed so it stays null until setBinaryExists is called; null is left out of toString.
   */
  private Boolean binaryExists;
  private boolean hfs;
  
  /**
   * Starts the strings as empty rather than null, so equals, hashCode and comparators can call
   * methods on them without null checks.
   */
  public SimulationRegistryFile() {
    this.buildFile = ZERO_LENGTH_STRING;
    this.buildPath = ZERO_LENGTH_STRING;
    this.nativePath = ZERO_LENGTH_STRING;
  }
  
  @Override
  public void setBuildFile(String buildFile) {
    // Null is stored as the empty string, keeping this field non-null; the other string setters do
    // the same.
    if (buildFile == null) {
      buildFile = ZERO_LENGTH_STRING;
    }
    this.buildFile = buildFile;
  }

  @Override
  public String getBuildFile() {
    return buildFile;
  }

  @Override
  public void setBuildPath(String buildPath) {
    if (buildPath == null) {
      buildPath = ZERO_LENGTH_STRING;
    }
    this.buildPath = buildPath;
  }

  @Override
  public String getBuildPath() {
    return buildPath;
  }

  @Override
  public void setNativePath(String type) {
    if (type == null) {
      type = ZERO_LENGTH_STRING;
    }
    nativePath = type;
  }

  @Override
  public String getNativePath() {
    return nativePath;
  }

  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }
  
  @Override
  public void setBinaryExists(boolean exists) {
    this.binaryExists = exists;
  }

  @Override
  public Boolean binaryExists() {
    return binaryExists;
  }
  
  @Override
  public boolean isHFS() {
    return hfs;
  }
  
  @Override
  public void setHFS(boolean hfs) {
    this.hfs = hfs;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof ISimulationRegistryFile) {
      return equals((ISimulationRegistryFile) obj, false, false);
    } else {
      return false;
    }
  }
  
  @Override
  public boolean equals(ISimulationRegistryFile file) {
    return equals(file, false, false);
  }
  
  @Override
  public boolean equals(ISimulationRegistryFile file, boolean compareTimestamps, boolean compareBinaryExists) {
    if (file == this) {
      return true;
    }
    // HFS is checked on every call, including the equals forms that ignore timestamp and
    // binaryExists.
    if (file.isHFS() != hfs) {
      return false;
    }
    if (compareTimestamps && (file.getTimestamp() != timestamp)) {
      return false;
    }
    if (compareBinaryExists) {
      // Both null counts as a match and exactly one null as a mismatch; only when both are set are
      // the values compared.
      if ((binaryExists == null) != (file.binaryExists() == null)) {
        return false;
      }
      if (binaryExists != null && binaryExists != file.binaryExists()) {
        return false;
      }
    }
    if (buildFile.equals(file.getBuildFile()) &&
        buildPath.equals(file.getBuildPath()) &&
        nativePath.equals(file.getNativePath())) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses only the fields that every equals form compares, so files equal apart from timestamp or
    // binaryExists get the same hash; the int product wraps silently on overflow.
    return buildFile.hashCode() * buildPath.hashCode() * nativePath.hashCode() * Boolean.valueOf(hfs).hashCode() * 31;
  }
  
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder(100);
    buf.append("buildFile: ");
    buf.append(buildFile);
    buf.append("\nbuildPath: ");
    buf.append(buildPath);
    buf.append("\nnativePath: ");
    buf.append(nativePath);
    buf.append("\ntimestamp: ");
    buf.append(Long.toString(timestamp));
    buf.append("\nhfs: ");
    buf.append(hfs);
    if (binaryExists != null) {
      buf.append("\nbinaryExists: ");
      buf.append(binaryExists);
    }
    return buf.toString();
  }
}
