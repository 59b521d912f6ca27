/*
 * Reports the outcome of one license file upload: its file name, key type, a LicenseTypeDTO policy
 * and an agreement string. Each of these can be set, unset and tested separately.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.LicenseTypeDTO;

public interface LicenseUploadResultDTO extends Helper {

    String getFileName();

    void setFileName(String value);

    void unsetFileName();

    boolean isSetFileName();

    String getKeyType();

    void setKeyType(String value);

    void unsetKeyType();

    boolean isSetKeyType();

    /**
     * Policy is held as a full LicenseTypeDTO reference, not as an id.
     */
    LicenseTypeDTO getPolicy();

    void setPolicy(LicenseTypeDTO value);

    void unsetPolicy();

    boolean isSetPolicy();

    String getAgreement();

    void setAgreement(String value);

    void unsetAgreement();

    boolean isSetAgreement();

}
