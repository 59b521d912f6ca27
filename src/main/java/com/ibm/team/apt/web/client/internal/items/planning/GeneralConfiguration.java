/*
 * Read-only view of the general planning settings DTO: duration output format, progress mode, read
 * license state and an optional complexity attribute. The complexity attribute is wrapped in a new
 * ComplexityAttribute on each call.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.client.internal.IComplexityAttribute;
import com.ibm.team.apt.web.client.internal.dto.GeneralConfigurationDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

@SuppressWarnings("restriction")
public class GeneralConfiguration extends UIItem<GeneralConfigurationDTO> {

  public GeneralConfiguration(GeneralConfigurationDTO source) {
    super(source);
  }

  public String getDurationOutputFormat() {
    return fSource.outputFormat;
  }

  public String getProgressMode() {
    return fSource.progressMode;
  }

  public boolean hasReadLicense() {
    // The license counts as present only when there is no message: a null or empty message gives
    // true, and any non-empty message gives false.
    if ((fSource.readLicenseMessage != null) && (fSource.readLicenseMessage.length() != 0)) {
      return false;
    } else {
      return true;
    }
  }

  public String getReadLicenseMessage() {
    return fSource.readLicenseMessage;
  }

  public IComplexityAttribute getComplexityAttribute() {
    // Returns null when the DTO carries no complexity attribute.
    if (fSource.complexityAttribute != null) {
      return new ComplexityAttribute(fSource.complexityAttribute);
    } else {
      return null;
    }
  }

}
