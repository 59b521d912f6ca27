package com.ibm.team.enterprise.build.common.simulationregistry;

/**
 * Implementations are used as map keys. Their hashCode must agree with
 * equals(ISimulationRegistryFile), which ignores timestamp and binaryExists.
 */
public interface ISimulationRegistryFile  {
  
  public void setBuildFile(String buildFile);

  public String getBuildFile();

  public void setBuildPath(String buildPath);

  public String getBuildPath();

  public void setNativePath(String nativePath);

  public String getNativePath();

  public void setTimestamp(long timestamp);

  public long getTimestamp();
  
  public void setBinaryExists(boolean exists);
  
  /**
   * Boxed so an unset value stays null. The serializers omit a null value, and equality with
   * compareBinaryExists treats null as distinct from false.
   */
  public Boolean binaryExists();
  
  public boolean isHFS();
  
  public void setHFS(boolean isHFS);

  /**
   * Checks to see if the files are equal using build file, build path, native
   * path and HFS properties of the file, without comparing timestamp or
   * binaryExists.
   * 
   * @param file a file to be compared with this file
   * @return true if the files are equal
   */
  public boolean equals(ISimulationRegistryFile file);

  /**
   * Checks to see if the files are equal using build file, build path, and native
   * path properties of the file. Whether to perform timestamp check is specified
   * with compareTimestamps. Timestamp comparison is useful to determine if a file
   * has changed and the registry needs to be updated.
   * 
   * @param file a file to be compared with this file
   * @param compareTimestamps indicates if the two files must also have the same
   * timestamp to be equal
   * @param compareBinaryExists indicates if the two files must also have the same
   * binaryExists to be equal
   * @return true if the files are equal
   */
  public boolean equals(ISimulationRegistryFile file, boolean compareTimestamps, boolean compareBinaryExists);
}
