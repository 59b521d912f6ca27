/*
 * Fetches the ModelInfo row for a class and URI through the "<SimpleName>Mapper.head" select and
 * closes the session afterwards. The result is null when no row matches.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.shared.core.models.ModelInfo;

import org.apache.ibatis.session.SqlSession;

public class OperationHead extends Operation {

	public OperationHead(SqlSession session) {
		super(null, session);
	}

	public ModelInfo exists(RequestContext context, Class<?> pojoClass, String uri) {
		try {
			ModelInfo info = (ModelInfo) session.selectOne(getMapping(Mapping.HEAD, pojoClass), uri);
			return info;
		} finally {
			RdbService.instance.closeSession(session);
		}
	}
}
