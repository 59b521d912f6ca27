/*
 * Contract for writing a list of items of the item type ids it lists, reporting the outcome as an
 * Eclipse IStatus.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public interface IItemWriter<T> {

	public Collection<String> getApplicableItemTypeIds();

	public IStatus writeItems(List<T> items) throws TeamRepositoryException;

}
