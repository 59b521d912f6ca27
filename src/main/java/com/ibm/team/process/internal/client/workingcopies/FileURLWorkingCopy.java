package com.ibm.team.process.internal.client.workingcopies;

/**
 * This working copy represents the URL of a file whose content is inside the zip. It filters on get for display
 * and adds back the zip path on get for persist.
 */
public class FileURLWorkingCopy extends StringWorkingCopy {
 
  /**
   * Stripped by filter for display and put back by getURL.
   */
  protected static final String PROTOCOL = "file:///processContent.zip?/"; //$NON-NLS-1$

  public FileURLWorkingCopy(String url) {
    super(url);
  }

  // filter the url so that the zip stuff doesn't show up in the user interface 
  protected String filter(String content) {
    if (content != null && content.startsWith(PROTOCOL)) {
      content = content.substring(PROTOCOL.length());
    }
    return content;
  }

  public String getURL() {
    return PROTOCOL + getDocument().get();
  }
  
}
