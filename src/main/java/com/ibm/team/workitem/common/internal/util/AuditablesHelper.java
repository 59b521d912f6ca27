package com.ibm.team.workitem.common.internal.util;

import java.util.Arrays;
import java.util.Collection;

import com.ibm.team.repository.common.IItem;

/**
 * The properties that every profile of an auditable item of the work item model starts from.
 */
public class AuditablesHelper {

	/**
	 * The properties of an auditable that tell it apart and tell its state: its item id, state id
	 * and modification date. A fixed-size list: copy it before adding to it.
	 */
	public static final Collection<String> AUDITABLE_SMALL_PROFILE = Arrays.asList(
			IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY,
			IItem.MODIFIED_PROPERTY);

	/**
	 * The small properties and who made the modification. A fixed-size list: copy it before
	 * adding to it.
	 */
	public static final Collection<String> AUDITABLE_LARGE_PROFILE = Arrays.asList(
			IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY,
			IItem.MODIFIED_PROPERTY, IItem.MODIFIED_BY_PROPERTY);
}
