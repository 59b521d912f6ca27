package com.ibm.team.calm.foundation.common;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.linktypes.common.internal.ItemTypeComparator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Common RTC utility methods for use in various OSLC implementations.
 */
public class RTCCommonUtils {

	/**
	 * Supplies the link types available in a given project area.
	 */
	public interface ILinkTypeFetcher {
		public Collection<ILinkType> getAvailableLinkTypes(
				IProjectAreaHandle context) throws TeamRepositoryException;
	}

	/**
	 * Find all link types that could originate from this source item type
	 * within the context
	 */
	public static Collection<ILinkType> getLinkTypesForSourceType(
			ILinkTypeFetcher linkTypeFetcher, IItemType sourceItemType,
			IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Exceptions from the fetcher propagate unchanged; nothing is filtered in that case.
		Collection<ILinkType> linkTypes = linkTypeFetcher
				.getAvailableLinkTypes(projectArea);
		return filterToSourceType(linkTypes, sourceItemType);
	}

	private static Collection<ILinkType> filterToSourceType(
			Collection<ILinkType> linkTypes, IItemType sourceItemType) {
		// Sized to the input as an upper bound; the result keeps the fetcher's order, and empty
		// input gives an empty list.
		Collection<ILinkType> result = new ArrayList<ILinkType>(
				linkTypes.size());
		for (ILinkType type : linkTypes) {
			if (supportsSourceItemType(type, sourceItemType)) {
				result.add(type);
			}
		}

		return result;
	}

	/**
	 * Returns true if the given item type can be the source for the given link
	 * type
	 */
	private static boolean supportsSourceItemType(ILinkType linkType,
			IItemType sourceItemType) {
		final IEndPointDescriptor source = linkType
				.getSourceEndPointDescriptor();
		// A link type with no source descriptor is never included for any source item type.
		if (source != null) {
			final IItemType foundItemType = source.getReferencedItemType();
			if (ItemTypeComparator.equals(sourceItemType, foundItemType)) {
				return true;
			}
		}
		return false;
	}
}
