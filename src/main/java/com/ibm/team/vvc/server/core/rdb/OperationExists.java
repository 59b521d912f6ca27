/*
 * Answers whether a row exists for a class and URI by running the "<SimpleName>Mapper.exists"
 * select and testing for a non-null result. The session is closed after the query.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.RequestContext;

import org.apache.ibatis.session.SqlSession;

public class OperationExists extends Operation {

	public OperationExists(SqlSession session) {
		super(null, session);
	}

	public boolean exists(RequestContext context, Class<?> pojoClass, String uri) {
		try {
			String item = (String) session.selectOne(getMapping(Mapping.EXISTS, pojoClass), uri);
			return item != null;
		} finally {
			RdbService.instance.closeSession(session);
		}
	}
}
