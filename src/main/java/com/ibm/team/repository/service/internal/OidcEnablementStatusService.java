/*
 * Reports whether OIDC mode is on as an OK status DTO whose numeric id carries the answer, 1 when
 * AppModeUtil reports OIDC enabled and 0 otherwise.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public class OidcEnablementStatusService extends AbstractService implements
        IOidcEnablementStatusService {

    public OidcEnablementStatusService() {
        super();
    }

    @Override
    public StatusDTO getIsOIDCEnabled() {
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        status.setCode(StatusCode.OK_LITERAL);
        // The flag travels in the id field, so callers must read id rather than a boolean.
        status.setId(AppModeUtil.isOidcEnabled() ? 1 : 0);
        return status;
    }

}
