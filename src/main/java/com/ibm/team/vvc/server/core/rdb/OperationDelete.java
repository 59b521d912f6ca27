/*
 * Deletes model resources and their system records in one session. One path deletes by class and
 * URI with the URI alone; the other passes the whole object to the delete statement. Each
 * resource's project-area protection is checked before its rows are removed. Progress is reported
 * per resource, one commit follows the loop, and the session is closed whatever happens.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.Embeddable;

import java.util.Collection;

import org.apache.ibatis.session.SqlSession;

class OperationDelete extends Operation {

	OperationDelete(RequestContext context, SqlSession session) {
		super(context, session);
	}

	public void delete(Class<?> clazz, String[] frontingUris) {
		try {
			for (String uri : frontingUris) {
				assert uri != null;
				// Only URIs are given here, so the security context is looked up from stored data
				// for each URI.
				enforceProjectAreaProtection(RdbService.instance.getSecurityContext(uri));

				blindDelete(clazz, uri);
				deleteSystemRecord(uri);

				RdbService.instance.reportProgress(uri, RdbService.ProgressListener.KIND.DELETE);
			}
			session.commit();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

	<T extends AbstractModel> void delete(Collection<T> objects) {
		try {
			for (AbstractModel o : objects) {
				enforceProjectAreaProtection(o.getSecurityContext());

				delete(o);
				deleteSystemRecord(o.getUri());

				RdbService.instance.reportProgress(o, RdbService.ProgressListener.KIND.DELETE);
			}
			session.commit();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			RdbService.instance.closeSession(session);
		}
	}

	private void deleteSystemRecord(String id) {
		session.delete("SystemMapper.delete", id); //$NON-NLS-1$
	}

	void blindDelete(Class<?> clazz, String uri) {
		session.delete(getMapping(Mapping.BLIND_DELETE, clazz), uri);
	}

	void delete(AbstractModel o) {
		// If the statement touches anything but exactly one row, an existence check decides. A
		// resource that still exists is reported as a 409 ETag mismatch; one already gone is
		// accepted silently.
		if (1 != session.delete(getMapping(Mapping.DELETE, o), o)) {
			OperationExists exists = new OperationExists(session);
			if (exists.exists(null, o.getClass(), o.getUri())) {
				throw new ServerRuntimeException(409, "ETag does not match for resource " + o.getUri()); //$NON-NLS-1$
			}
		}
	}

	void delete(Embeddable embeddable) {
		// Embeddables are deleted by their id alone.
		session.delete(getMapping(Mapping.DELETE, embeddable), embeddable.getId());
	}
}
