/*
 * Loads model objects by URI, keeping the order of the given URIs, and fails with 404 on the first
 * URI that has no row. Each item is access-checked against its own stored security context. Its
 * pair and property fields are then filled from the field's "<SimpleName>Mapper.select_<field>"
 * association query. Other failures are wrapped in ServerRuntimeException, and the session is
 * closed once the whole batch is done.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.Lists;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.common.rdf.RdfPair;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentPairs;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentProperties;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class OperationLoad extends Operation {

	public OperationLoad(RequestContext context, SqlSession session) {
		super(context, session);
	}

	public <T extends AbstractModel> List<T> load(Class<T> pojoClass, String[] frontingUris) {
		try {
			List<T> res = Lists.newArrayList();
			for (String uri : frontingUris) {
				// Only checked when Java assertions are enabled.
				assert uri != null;
				T item = (T) session.selectOne(getMapping(Mapping.SELECT, pojoClass), uri);
				if (item == null) {
					throw new ServerRuntimeException(404, "Not found: " + uri); //$NON-NLS-1$
				}
				// The check runs after the select because the security context comes from the
				// loaded row; a denied item aborts the whole load.
				enforceProjectAreaProtection(item.getSecurityContext());
				res.add(item);
				// Fields are taken from the loaded item's runtime class, which may be a subclass
				// of pojoClass.
				for (Field field : getAllFields(item.getClass())) {
					RdfPersistentPairs pairsAnnotation = field.getAnnotation(RdfPersistentPairs.class);
					if (pairsAnnotation != null) {
						List<Pair> list = session.selectList(getMapping(Mapping.SELECT_ASSOCIATION, item.getClass(), field.getName()), uri);
						@SuppressWarnings("unchecked")
						Collection<RdfPair> pairs = (Collection<RdfPair>) field.get(item);
						// Rows are appended to the collection the field already holds, so the
						// field must not be null after the select.
						for (Pair pair : list) {
							pairs.add(new RdfPair(pair.predicate, pair.target));
						}
					}

					RdfPersistentProperties propAnnotation = field.getAnnotation(RdfPersistentProperties.class);
					if (propAnnotation != null) {
						List<Property> list = session.selectList(getMapping(Mapping.SELECT_ASSOCIATION, item.getClass(), field.getName()), uri);
						@SuppressWarnings("unchecked")
						Map<String, Object> content = (Map<String, Object>) field.get(item);
						for (Property prop : list) {
							// Entries are keyed by pkey; if two rows share a key, the later row
							// wins.
							content.put(prop.pkey, prop.getValue());
						}
					}

				}
				// Progress is reported only after the item's associations are filled.
				RdbService.instance.reportProgress(item, RdbService.ProgressListener.KIND.READ);
			}
			return res;
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			RdbService.instance.closeSession(session);
		}
	}
}
