/*
 * Stores and reads binary data by string id through named MyBatis statements, opening a session
 * from the shared RdbService for each call and closing it in finally. Writes commit before the
 * close; reads only query. The class does not choose between insert and update on its own; exists
 * lets a caller decide which to call.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.ImmutableMap;

import org.apache.ibatis.session.SqlSession;

class BinaryResource {
	static final String EXISTS_MAPPING = "BinaryResource.exists"; //$NON-NLS-1$
	static final String SELECT_MAPPING = "BinaryResource.select"; //$NON-NLS-1$
	static final String UPDATE_MAPPING = "BinaryResource.update"; //$NON-NLS-1$
	static final String INSERT_MAPPING = "BinaryResource.insert"; //$NON-NLS-1$

	public boolean exists(String id) {
		SqlSession session = RdbService.instance.openSession();
		try {
			// Any non-null result counts as present; an absent id gives null from selectOne.
			return session.selectOne(EXISTS_MAPPING, id) != null;
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

	public byte[] load(String resourceId) {
		SqlSession session = RdbService.instance.openSession();
		try {
			// Returns null when no row has this id.
			return session.selectOne(SELECT_MAPPING, resourceId);
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

	public void create(String resourceId, byte[] data) {
		SqlSession session = RdbService.instance.openSession();
		try {
			// ImmutableMap.of rejects null keys and values, so a null id or data throws before the
			// insert runs.
			session.insert(INSERT_MAPPING, ImmutableMap.of("id", resourceId, "data", data)); //$NON-NLS-1$ //$NON-NLS-2$
			session.commit();
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

	public void update(String resourceId, byte[] data) {
		SqlSession session = RdbService.instance.openSession();
		try {
			// The same null rule as create holds; an id with no row updates nothing and raises no
			// error here.
			session.update(UPDATE_MAPPING, ImmutableMap.of("id", resourceId, "data", data)); //$NON-NLS-1$ //$NON-NLS-2$
			session.commit();
		} finally {
			RdbService.instance.closeSession(session);
		}
	}
}
