package com.ibm.team.git.common;

/**
 * One side (old or new) of a changed file of a commit, as {@link CommitDelta} holds it: the file
 * name, whether the file is binary, and its Git file mode. Its properties are those the web
 * client reads from the commit summary (fileName, isBinary, mode).
 */
public final class CommitFile
{

  /**
   * @return the fileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @param fileName the fileName to set
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * @return whether the file is binary
   */
  public boolean getIsBinary() {
    return isBinary;
  }

  /**
   * @param isBinary whether the file is binary
   */
  public void setIsBinary(boolean isBinary) {
    this.isBinary = isBinary;
  }

  /**
   * @return the mode
   */
  public String getMode() {
    return mode;
  }

  /**
   * @param mode the mode to set
   */
  public void setMode(String mode) {
    this.mode = mode;
  }

  private String fileName;
  private boolean isBinary;
  private String mode;

}
