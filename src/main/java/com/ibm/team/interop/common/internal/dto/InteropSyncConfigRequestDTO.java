/*
 * Declares the request DTO for sync configuration: project area and external connection names, an
 * external manager description, an item manager ID and a connector user ID, each with get, set,
 * unset and isSet. Unlike the other DTOs here, it extends only Virtual, with no public interface,
 * and it exposes its virtual type as a constant.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.model.Virtual;

public interface InteropSyncConfigRequestDTO extends Virtual {

	/**
	 * Resolved once, when the interface is initialized, by asking the virtual type registry for
	 * the entry keyed by this EClass's name and the package namespace URI; reading it therefore
	 * also initializes DtoPackage.eINSTANCE.
	 */
	public static final IVirtualType VIRTUAL_TYPE = IVirtualType.IRegistry.INSTANCE.getVirtualType(DtoPackage.eINSTANCE.getInteropSyncConfigRequestDTO().getName(), DtoPackage.eNS_URI);

	String getProjectAreaName();

	void setProjectAreaName(String value);

	void unsetProjectAreaName();

	boolean isSetProjectAreaName();

	String getExternalConnectionName();

	void setExternalConnectionName(String value);

	void unsetExternalConnectionName();

	boolean isSetExternalConnectionName();

	IManagerInfoDTO getExternalManagerInfo();

	void setExternalManagerInfo(IManagerInfoDTO value);

	void unsetExternalManagerInfo();

	boolean isSetExternalManagerInfo();

	String getItemManagerId();

	void setItemManagerId(String value);

	void unsetItemManagerId();

	boolean isSetItemManagerId();

	String getConnectorUserId();

	void setConnectorUserId(String value);

	void unsetConnectorUserId();

	boolean isSetConnectorUserId();

}
