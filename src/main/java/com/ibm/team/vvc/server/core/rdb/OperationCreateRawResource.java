/*
 * Creates one model object with a caller-given creator, timestamps and security context. It runs
 * the shared OperationCreate row writer under SYSTEM_CONTEXT, so no project-area check or
 * current-user lookup takes place. The session is closed in all cases.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.Date;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * Use this operation to create resources with explicitly given creator, timestamps and security context.
 */
public class OperationCreateRawResource {

	private SqlSession session;

	public OperationCreateRawResource(SqlSession session) {
		this.session = session;
	}

	public void create(AbstractModel newObject, String securityContext, String creator, Date created, Date modified) {
		try {
			newObject.newETag = Util.genETag();
			// The row writer does not commit, so the commit below covers the object rows and the
			// system record together.
			new OperationCreate(RequestContext.SYSTEM_CONTEXT, session).create(newObject, newObject.getUri());
			Map<Object, Object> props = Maps.newHashMap();
			props.put("id", newObject.getUri()); //$NON-NLS-1$
			props.put("creator", creator); //$NON-NLS-1$
			props.put("created", created); //$NON-NLS-1$
			props.put("modified", modified); //$NON-NLS-1$
			// Normalized through the system context's security service, like the regular create
			// path, before it is stored.
			securityContext = ((SecurityService) RequestContext.SYSTEM_CONTEXT.getService(SecurityService.class))
					.normalizeSecurityContext(securityContext);
			props.put("securityContext", securityContext); //$NON-NLS-1$
			session.insert("SystemMapper.insert", props); //$NON-NLS-1$
			session.commit();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			RdbService.instance.closeSession(session);
		}

	}

}
