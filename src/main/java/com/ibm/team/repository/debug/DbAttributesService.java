/*
 * Returns the JDBC attribute metadata of the connected database as a ResultSetList, passing null
 * for every filter argument of getAttributes. The connection is released in a finally block, even
 * when the metadata call fails.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.ResultSetList;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.repository.service.annotation.Service;

import java.sql.Connection;

/**
 * Service for retrieving database attribute metadata.
 */
@RestResource(path="/attributes", messages="nls/messages")
@Service
public class DbAttributesService extends DbService implements IDbAttributesService {

	@RestMethod(name="GET", path="/*", converters=Traversable.class)
	public ResultSetList getAttributes() throws Exception {
		Connection c = getConnection();
		try {
			return new ResultSetList(c.getMetaData().getAttributes(null, null, null, null), 0, 999, true);
		} finally {
			releaseConnection(c);
		}
	}
}
