package com.ibm.team.git.common;

/**
 * Pairs the old and new file of one changed path with a status string; nothing here validates
 * them, so either file or the status may be null.
 */
public final class CommitDelta
{
  
  /**
   * @return the oldFile
   */
  public CommitFile getOldFile() {
    return oldFile;
  }

  /**
   * @param oldFile the oldFile to set
   */
  public void setOldFile(CommitFile oldFile) {
    this.oldFile = oldFile;
  }

  /**
   * @return the newFile
   */
  public CommitFile getNewFile() {
    return newFile;
  }

  /**
   * @param newFile the newFile to set
   */
  public void setNewFile(CommitFile newFile) {
    this.newFile = newFile;
  }

  /**
   * @return the status
   */
  public String getStatus() {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(String status) {
    this.status = status;
  }
  
   /**
    * Set independently of the file fields; nothing here checks it against them.
    */
   public boolean getFileNameParseFailure() {
     return fileNameParseFailure;
  }
  public void setFileNameParseFailure(boolean fileNameParseFailure) {
    this.fileNameParseFailure = fileNameParseFailure;
  }
  private CommitFile oldFile;
  private CommitFile newFile;
  private String status;
  private boolean fileNameParseFailure;
  
}
