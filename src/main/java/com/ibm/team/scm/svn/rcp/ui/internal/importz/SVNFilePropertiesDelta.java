/*
 * Records which of three file properties were set, by flagging each one in its overridden setter,
 * and merges only those onto existing properties. The three are content type, EOL style and
 * executable. In a merge, a flagged property comes from the delta and every other value comes from
 * the base. Encoding always comes from the base.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.spi.FileProperties;
import com.ibm.team.scm.client.importz.svn.internal.SVNFileProperties;

/**
 * Subversion file properties delta
 */
public class SVNFilePropertiesDelta extends SVNFileProperties
{
  // Track which properties were set on this delta.
  private boolean contentTypeChanged;
  private boolean eolStyleChanged;
  private boolean executeChanged;

  @Override
  public void setContentType(String contentType)
  {
    this.contentTypeChanged = true;
    super.setContentType(contentType);
  }

  @Override
  public void setEolStyle(String eolStyle)
  {
    this.eolStyleChanged = true;
    super.setEolStyle(eolStyle);
  }

  @Override
  public void setExecutable(boolean executable)
  {
    this.executeChanged = true;
    super.setExecutable(executable);
  }

  /**
   * Apply the changed properties to the given file properties.
   *
   * @param fileProperties -
   *          may be null.
   * @return new IFileProperties
   */
  public IFileProperties applyTo(IFileProperties fileProperties)
  {
    // With no base, the delta's own values are used for everything.
    if (fileProperties == null)
    {
      return toIFileProperties();
    }
    // If no setter was called, the base instance itself is returned and no new object is made.
    if (!isPropertiesModified())
    {
      return fileProperties;
    }
    return new FileProperties(getLineDelimiter(fileProperties), getContentType(fileProperties),
      fileProperties.getEncoding(), getExecutable(fileProperties));
  }

  private boolean getExecutable(IFileProperties properties)
  {
    if (this.executeChanged)
    {
      return this.isExecutable();
    }
    return properties.isExecutable();
  }

  private String getContentType(IFileProperties properties)
  {
    if (this.contentTypeChanged)
    {
      // A content type explicitly set to null becomes "text/plain" rather than null.
      if (this.getContentType() == null)
      {
        return "text/plain"; // Default content type
      }
      return this.getContentType();
    }
    return properties.getContentType();
  }

  private FileLineDelimiter getLineDelimiter(IFileProperties properties)
  {
    if (this.eolStyleChanged)
    {
      // When the EOL style was set, the delimiter comes from this delta's superclass, which holds
      // the set style.
      return this.getLineDelimiter();
    }
    return properties.getLineDelimiter();
  }

  private boolean isPropertiesModified()
  {
    return this.executeChanged || this.contentTypeChanged || this.eolStyleChanged;
  }

}
