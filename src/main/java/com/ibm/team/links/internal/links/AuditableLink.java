package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.model.Auditable;

/**
 * An auditable link as stored: its name is the id of its link type, and it contains the references
 * at its source and target ends.
 */
public interface AuditableLink extends Auditable, AuditableLinkHandle, ILink {
	String getName();

	void setName(String value);

	/**
	 * @param value the reference at the source end; the link contains it from then on
	 */
	void setSourceRef(IReference value);

	/**
	 * @param value the reference at the target end; the link contains it from then on
	 */
	void setTargetRef(IReference value);
}
