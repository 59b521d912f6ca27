package com.ibm.rqm.common.service.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Helpers shared by the services: item states and search texts.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * @return the state id of the item: the one the handle (or item) carries, else the one of the
	 *         item's current state in the repository, or null where the item does not exist
	 */
	public static UUID resolveStateId(IItemHandle handle, IRepositoryItemService itemService) throws TeamRepositoryException {
		if (handle.hasStateId()) {
			return handle.getStateId();
		}
		if (!itemService.itemExists(handle)) {
			return null;
		}
		return itemService.fetchItem(handle, IRepositoryItemService.COMPLETE).getStateId();
	}

	/**
	 * @return the text of {@link #resolveStateId(IItemHandle, IRepositoryItemService)}, or null
	 */
	public static String resolveStateIdValue(IItemHandle handle, IRepositoryItemService itemService) throws TeamRepositoryException {
		UUID stateId = resolveStateId(handle, itemService);
		return stateId == null ? null : stateId.getUuidValue();
	}

	/**
	 * Escapes a text for a LIKE pattern with the given escape character: the wildcards '%' and
	 * '_' and the escape character itself are each preceded by the escape character, so that they
	 * match only themselves.
	 */
	public static String escapeSearchText(String text, char escapeChar) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' || c == '_' || c == escapeChar) {
				sb.append(escapeChar);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
