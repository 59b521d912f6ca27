package com.ibm.team.enterprise.zos.build.ui.editors;

import com.ibm.team.enterprise.build.ui.editors.AbstractResourcePrefixValidator;
import com.ibm.team.enterprise.build.ui.editors.IResourcePrefixValidator;
import com.ibm.team.enterprise.zos.mapping.api.MappingValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This is the platform specific class to validate data set name prefix.
 * 
 */
public class DataSetPrefixValidator extends AbstractResourcePrefixValidator implements IResourcePrefixValidator
{
  /*
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.build.ui.editors.AbstractResourcePrefixValidator#platformSpecificValidate(java.lang.String)
   */
  @Override
  protected IStatus platformSpecificValidate(String prefix)
  {
    // isValidDSName returns 0 for a valid name. Any other value is a code that
    // getNamingErrorMessage turns into the text of the error status.
    MappingValidation validation = new MappingValidation();
    int validationStatus = validation.isValidDSName(prefix);
    // 0 means the name is valid
    if (validationStatus != 0)
    {
      return createErrorStatus(validation.getNamingErrorMessage(validationStatus));
    }
    return Status.OK_STATUS;
  }
}
