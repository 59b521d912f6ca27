/*
 * Adds and removes URI-collection links of one resource field in a single session. Each added
 * target is passed as a Link(uri, target) to the field's insert statement, and each removed target
 * to its delete statement. One commit covers all steps, failures are wrapped in
 * ServerRuntimeException and the session is closed either way.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

public class OperationLinkUpdate extends Operation {

	OperationLinkUpdate(RequestContext context, SqlSession session) {
		super(context, session);
	}

	<T extends AbstractModel> void updateLinks(Class<T> pojoClass, String uri, String fieldName, List<String> linksToAdd,
			List<String> linksToRemove, T pojo) {
		// Statement names are resolved once per call; for example, class Foo with field links
		// gives "FooMapper.insert_links" and "FooMapper.delete_links".
		String insertLinkMapping = getMapping(Mapping.INSERT_ASSOCIATION, pojoClass, fieldName);
		String deleteLinkMapping = getMapping(Mapping.DELETE_ASSOCIATION, pojoClass, fieldName);
		try {
			for (String target : linksToAdd) {
				session.insert(insertLinkMapping, new Link(uri, target));
			}

			for (String target : linksToRemove) {
				session.insert(deleteLinkMapping, new Link(uri, target));
			}

			// When a pojo is given, the field's updateChanged statement also runs with it; without
			// one, only link rows change.
			if (pojo != null) {
				String updateLinksChangedMapping = getMapping(Mapping.UPDATE_ASSOCIATIONS_CHANGED, pojoClass, fieldName);
				if (updateLinksChangedMapping != null) {
					// this way we can update some fields of POJO if our model
					// assumes that they should be updated on change of some
					// UriCollection field
					session.update(updateLinksChangedMapping, pojo);
				}
			}

			session.commit();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

}
