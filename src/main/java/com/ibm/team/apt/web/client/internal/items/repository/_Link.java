/*
 * Adapts a link DTO to ILink, which keeps paired source and target values for comment, icon, item
 * and URI. Each accessor picks one of the pair by endpoint, with Endpoint.Source choosing the
 * source field and any other value the target field. setItemHandle writes back into the DTO, so
 * later getItemHandle calls, including those made through Reference, see the new item.
 */
package com.ibm.team.apt.web.client.internal.items.repository;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.client.internal.dto.LinkDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class _Link extends UIItem<LinkDTO> implements ILink {
	
	public _Link(LinkDTO source) {
		super(source);
	}

	@Override
	public IUIItemHandle<ILinkType> getLinkType() {
		return UIItemHandle.<ILinkType>fromHandle(fSource.linkType);
	}

	@Override
	public String getComment(Endpoint endpoint) {
		return endpoint == Endpoint.Source ? fSource.sourceComment : fSource.targetComment;
	}

	@Override
	public String getIconUrl(Endpoint endpoint) {
		return endpoint == Endpoint.Source ? fSource.sourceIconUrl : fSource.targetIconUrl;
	}

	@Override
	public IUIItemHandle<IUIItem> getItemHandle(Endpoint endpoint) {
		String value = endpoint == Endpoint.Source ? fSource.sourceItem : fSource.targetItem;
		// An end with no item gives null rather than a handle built from null.
		if (value == null) {
			return null;
		}
		return UIItemHandle.<IUIItem>fromHandle(value);
	}

	public void setItemHandle(Endpoint endpoint, IUIItemHandle<? extends IUIItem> handle) {
		if (endpoint == Endpoint.Source) {
			fSource.sourceItem = handle.getHandleValue();
		} else {
			fSource.targetItem = handle.getHandleValue();
		}
	}

	@Override
	public String getUri(Endpoint endpoint) {
		return endpoint == Endpoint.Source ? fSource.sourceUri : fSource.targetUri;
	}
}
