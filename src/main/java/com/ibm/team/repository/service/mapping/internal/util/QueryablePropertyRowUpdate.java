/*
 * Renames a URL in the queryable JPI mapping table by rewriting the rows that hold the old URL to
 * the new one, and requires the update to touch exactly one row.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class QueryablePropertyRowUpdate extends AbstractRow {
	private final String oldUrl, newUrl;
	public QueryablePropertyRowUpdate(String oldUrl, String newUrl) {
		// The cast selects the ItemHandle constructor, so this row is tied to no item.
		super((ItemHandle) null);
		this.oldUrl = oldUrl;
		this.newUrl = newUrl;
	}
	@Override
	public boolean needsRewrite() {
		return true;
	}

	@Override
	public void validateResult(int result) throws TeamRepositoryException {
		if(result==1) return;
		// Zero matching rows and several matching rows both fail, and the message carries both
		// URLs and the count.
		throw new InternalRepositoryException("QueryablePropertyRowUpdate failed, oldUrl=["+oldUrl+"], newUrl=["+newUrl+"], result=["+result+"]");

	}
	
	@Override
	public String getSQL() {
		return "update {REPOSITORY.QUERYABLE_JPI_MAPPING} set {URL}=? where {URL}=?";
	}
	
	@Override
	public void setParameters(PreparedStatement ps)
			throws TeamRepositoryException {
		String convertedNewUrl = getDbProvider().convertInputStringData(newUrl);
		String convertedOldUrl = getDbProvider().convertInputStringData(oldUrl);
		// The new URL fills the set clause at position 1 and the old URL fills the where clause at
		// position 2, and both are bound under the column name URL.
		setString(ps, "URL", 1, convertedNewUrl);
		setString(ps, "URL", 2, convertedOldUrl);
	}

}
