/*
 * Immutable holder for a dialog's title, message and OK button label; its constructor is
 * package-private, so only code in this package can create one.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

public class FileLinkDialogInput {
	  private String title;
	  private String message;
	  private String okButtonLabel;

	  FileLinkDialogInput(String aTitle, String aMessage, String aOkButtonLabel) {
	    title = aTitle;
	    message = aMessage;
	    okButtonLabel = aOkButtonLabel;
	  }

	  public String getTitle() {
	    return title;
	  }

	  public String getMessage() {
	    return message;
	  }

	  public String getOKButtonLabel() {
		  return okButtonLabel;
	  }

}
