/*
 * Answers the workbench's action-filter tests for one link reference. "linkType" compares the
 * link's type id and "ccrcVersion" compares the detected CCRC version name, both ignoring case.
 * Any other attribute name yields false. The hyperlink delegate reads the wrapped reference back
 * through getReference.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.links.common.IURIReference;

import org.eclipse.ui.IActionFilter;

public class ClearCaseHyperlinkActionFilter implements IActionFilter {

  private static final String LINK_TYPE = "linkType"; //$NON-NLS-1$
  private static final String CCRC_VERSION = "ccrcVersion"; //$NON-NLS-1$
  private IURIReference m_reference;
  
  public ClearCaseHyperlinkActionFilter(IURIReference reference) {
    m_reference = reference;
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
   */
  @SuppressWarnings("nls")
  public boolean testAttribute(Object target, String name,
      String value) {
    if (name.equals(LINK_TYPE)) {
      // A null reference fails every link-type test.
      return (m_reference == null) ? false : m_reference.getLink().getLinkTypeId().equalsIgnoreCase(value);
    } else if (name.equals(CCRC_VERSION)) {
      return WorkItemActionUtils.determineCCRCVersion().toString().equalsIgnoreCase(value);
    }
    
    return false;
  }
  
  public IURIReference getReference() {
    return m_reference;
  }

}
