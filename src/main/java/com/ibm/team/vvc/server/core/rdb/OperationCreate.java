/*
 * Persists new model objects through MyBatis, one session per call. The batch create method checks
 * project-area protection, normalizes the security context and, if the object asks for it, builds
 * a new URI from a counter id. For each object it writes the main row, its annotated association
 * rows and a system record, then commits once for the whole collection. The recursive
 * create(Object, String) inserts through the "<SimpleName>Mapper.insert" statement and then walks
 * every field of the class hierarchy. It writes link, property and pair rows and recurses into
 * embeddable children with the parent id as their owner.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.CounterService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.rdf.RdfPair;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentPairs;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentProperties;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.Embeddable;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

class OperationCreate extends Operation {

	OperationCreate(RequestContext context, SqlSession session) {
		super(context, session);
	}

	<T extends AbstractModel> void create(String frontingName, String securityContext, Collection<T> objects) {
		SecurityService securityService = (SecurityService) context.getService(SecurityService.class);
		enforceProjectAreaProtection(securityContext);
		// The access check sees the caller's raw value, while the objects and system records store
		// the normalized one.
		securityContext = securityService.normalizeSecurityContext(securityContext);

		try {
			for (AbstractModel o : objects) {
				// generate URI for the new resource if requested
				if (o.isCreateNewUriSet()) {
					// One counter id is requested per flagged object, so a batch of three flagged
					// objects uses three ids; the URI becomes front URL, then frontingName, then
					// the resource name built from that id.
					String id = ((CounterService) context.getService(CounterService.class)).genStringIds(frontingName, 1)[0];
					String resourceName = o.getDefaultResourceNameForNewResource(id);
					String uri = UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), frontingName);
					uri = UrlUtils.appendSegmentToUrl(uri, resourceName);
					o.setUri(uri);
				}
				o.setSecurityContext(securityContext);
				// The generated ETag stays in newETag while the rows are written and is copied to
				// the visible ETag only afterwards; clearing newETag leaves no temporary value on
				// the returned object.
				o.newETag = Util.genETag();
				create(o, o.getUri());
				o.setETag(o.newETag);
				o.newETag = null; // reset temporary attribute
				// One timestamp is shared by the system record and the object's created and
				// modified values, so both always match.
				Date timestamp = new Date();
				// write system record with security context
				createSystemRecord(o, timestamp, securityContext);
				o.setModified(timestamp);
				o.setCreated(timestamp);
				o.setCreator(getCurrentUser());

				RdbService.instance.reportProgress(o, RdbService.ProgressListener.KIND.CREATE);
			}
			// A single commit covers every object; if any object throws, the exception is wrapped
			// in ServerRuntimeException and this commit is not reached.
			session.commit();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		} finally {
			// The session is closed on success and on failure, so it cannot be reused after create
			// returns.
			RdbService.instance.closeSession(session);
		}
	}

	/**
	 * The system record is keyed by the resource URI and holds creator, timestamps and security
	 * context apart from the model's own row.
	 */
	private void createSystemRecord(AbstractModel o, Date timestamp, String securityContext) {
		Map<Object, Object> props = Maps.newHashMap();
		props.put("id", o.getUri()); //$NON-NLS-1$
		props.put("creator", getCurrentUser()); //$NON-NLS-1$
		props.put("created", timestamp); //$NON-NLS-1$
		props.put("modified", timestamp); //$NON-NLS-1$
		props.put("securityContext", securityContext); //$NON-NLS-1$
		session.insert("SystemMapper.insert", props); //$NON-NLS-1$
	}

	/**
	 * Finds currently logged user URI
	 * 
	 * @return "Unknown" if the current user cannot be detected
	 */
	private String getCurrentUser() {
		try {
			// Internal requests get a fixed user name; any other failure while looking up the user
			// is logged and yields "Unknown" instead of aborting the create.
			if (context == RequestContext.SYSTEM_CONTEXT) {
				return "vvc_user"; // constant for internal requests
			}
			return context.getUserService().getCurrentUser().getUserUri();
		} catch (Exception e) {
			RdbService.Log.warn(e, "Cannot detect current user"); //$NON-NLS-1$
			return "Unknown"; //$NON-NLS-1$
		}
	}

	/**
	 * Recursive row writer shared by both create paths; it neither commits nor closes the session,
	 * so the caller controls the transaction. The id becomes the owner key of every association
	 * row.
	 */
	void create(Object newObject, String id) throws IllegalArgumentException, IllegalAccessException {
		if (id == null) {
			// Embeddables without an id generate their own before any row is written.
			if (newObject instanceof Embeddable) {
				((Embeddable) newObject).genId();
				id = ((Embeddable) newObject).getId();
			} else {
				Util._assert(false, "Can't create object with NULL ID."); //$NON-NLS-1$
			}
		}

		session.insert(getMapping(Mapping.INSERT, newObject), newObject);
		// Fields come from the whole class chain up to Object and are made accessible, so private
		// fields of superclasses are read too.
		for (Field field : getAllFields(newObject.getClass())) {
			RdfPersistentUriCollection collAnnotation = field.getAnnotation(RdfPersistentUriCollection.class);
			if (collAnnotation != null) {
				@SuppressWarnings("unchecked")
				List<String> content = (List<String>) field.get(newObject);
				if (content == null) {
					// The continue moves straight to the next field, skipping the remaining
					// annotation checks for this one.
					continue;
				}
				for (String other : content) {
					// Each list entry becomes one Link(id, target) row; for example, a class Foo
					// with a three-element field links gets three inserts through
					// "FooMapper.insert_links".
					session.insert(getMapping(Mapping.INSERT_ASSOCIATION, newObject, field), new Link(id, other));
				}
			}

			RdfPersistentProperties propAnnotation = field.getAnnotation(RdfPersistentProperties.class);
			if (propAnnotation != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> content = (Map<String, Object>) field.get(newObject);
				if (content == null) {
					continue;
				}
				for (Map.Entry<String, Object> entry : content.entrySet()) {
					// One Property row is written per map entry, keyed by the entry's key.
					session.insert(getMapping(Mapping.INSERT_ASSOCIATION, newObject, field),
							new Property(id, entry.getKey(), entry.getValue()));
				}
			}

			RdfPersistentPairs pairsAnnotation = field.getAnnotation(RdfPersistentPairs.class);
			if (pairsAnnotation != null) {
				@SuppressWarnings("unchecked")
				Collection<RdfPair> pairs = (Collection<RdfPair>) field.get(newObject);
				if (pairs == null) {
					continue;
				}
				for (RdfPair pair : pairs) {
					session.insert(getMapping(Mapping.INSERT_ASSOCIATION, newObject, field),
							new Pair(id, pair.predicate, pair.target));
				}
			}

			RdfPersistentCollection embeddableAnnotation = field.getAnnotation(RdfPersistentCollection.class);
			if (embeddableAnnotation != null) {
				@SuppressWarnings("unchecked")
				List<Embeddable> content = (List<Embeddable>) field.get(newObject);
				if (content != null) {
					for (Embeddable e : content) {
						// The child gets the parent's id as owner before recursion; the child's
						// own class is then scanned the same way.
						e.owner = id;
						create(e, e.getId());
					}
				}
			}
		}
	}
}
