/*
 * Declares a REST service contract for recording and querying link validity between a source and a
 * target concept, each identified by a concept ID and a content hash, within a named context.
 * Nested bean classes carry the request and response bodies. Their BeanConstructor annotations let
 * the Juno serializer rebuild them from named properties. Several constructors reject null
 * mandatory fields with an IllegalArgumentException whose text comes from the one shared Messages
 * instance. Callers read a status or full metadata with IsValidQuery objects, record validity with
 * ValidityInfo arrays, and look up content hashes and versions per concept and configuration.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.juno.core.annotation.BeanConstructor;
import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Header;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.validity.ValidityProvider;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public interface IValidityClientService extends IJazzRestResource {

	/**
	 * Interface fields are implicitly public static final, so this one Messages instance is shared
	 * by every nested constructor below; each null check binds the parameter's name into the first
	 * placeholder of the same missingMandatoryParameter text.
	 */
	final Messages msgs = Messages.getMessages(ValidityProvider.class);

	/**
	 * Associates one content hash with the version IDs that carry it; there is no validation, so
	 * either field may be null, and the caller's array is stored as given rather than copied.
	 */
	public final class VersionsMapping {
		public String contentHash;
		public String[] versionIds;

		/**
		 * The property names are matched to constructor parameters in order, so renaming or
		 * reordering a parameter needs the same change in this list, or the bean will not
		 * deserialize correctly.
		 */
		@BeanConstructor(properties = {
				"contentHash", "versionIds"
		})
		public VersionsMapping(String contentHash, String[] versionIds) {
			super();
			this.contentHash = contentHash;
			this.versionIds = versionIds;
		}
	}

	/**
	 * Takes the mapping from the request body and returns nothing.
	 */
	void addVersionMapping(@Content VersionsMapping versions) throws TeamRepositoryException, RestException;

	/**
	 * One lookup key for the bulk hash queries below: a concept plus the configuration URL to
	 * resolve it in; no field is checked for null.
	 */
	public final class QueryContentHash {
		public String conceptId;
		public String configurationUrl;

		@BeanConstructor(properties = {
				"conceptId", "configurationUrl"
		})
		public QueryContentHash(String conceptId, String configurationUrl) {
			super();
			this.conceptId = conceptId;
			this.configurationUrl = configurationUrl;
		}

	}

	/**
	 * Request for the validity of one link between a source and a target state, where each state
	 * is pinned by concept ID and content hash.
	 */
	public final class IsValidQuery {
		public String linkType;
		
		public String sourceConceptId;
		public String sourceContentHash;

		public String targetConceptId;
		public String targetContentHash;
		public String contextName;

		public String[] sourceVersions;

		public String[] targetVersions;

		@BeanConstructor(properties = {
				"linkType", "sourceConceptId", "sourceContentHash", "targetConceptId", "targetContentHash",
				"contextName", "sourceVersions", "targetVersions"
		})
		public IsValidQuery(String linkType,
		                    String sourceConceptId,
		                    String sourceContentHash,
		                    String targetConceptId,
		                    String targetContentHash,
		                    String contextName,
		                    String[] sourceVersions,
		                    String[] targetVersions) {
			super();
			// Checks run in parameter order, so only the first null is reported: with linkType and
			// contextName both null, the message names linkType.
			if (linkType == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "linkType")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.linkType = linkType;
			if (sourceConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceConceptId = sourceConceptId;
			if (sourceContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceContentHash = sourceContentHash;

			if (targetConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetConceptId = targetConceptId;
			if (targetContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetContentHash = targetContentHash;
			if (contextName == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "contextName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.contextName = contextName;
			// Both version arrays are optional; null is accepted and stored as is.
			this.sourceVersions = sourceVersions;
			this.targetVersions = targetVersions;
		}

		/**
		 * Convenience form for callers without version lists; it delegates with null for both
		 * arrays, so all six other fields are still checked.
		 */
		public IsValidQuery(String linkType, String sourceConceptId, String sourceContentHash, String targetConceptId,
		                    String targetContentHash, String contextName) {
			this(linkType, sourceConceptId, sourceContentHash, targetConceptId, targetContentHash, contextName,
					null, null);
		}
	}

	/**
	 * Asks which target versions are valid for a fixed source state, so it carries the source
	 * content hash but no target hash.
	 */
	public final class QueryValidTargetVersions {

		public String linkType;

		public String sourceConceptId;
		public String sourceContentHash;

		public String targetConceptId;

		public String contextName;

		@BeanConstructor(properties = {
				"linkType", "sourceConceptId", "sourceContentHash", "targetConceptId",
				"contextName"
		})
		public QueryValidTargetVersions(String linkType,
		                                String sourceConceptId,
		                                String sourceContentHash,
		                                String targetConceptId,
		                                String contextName) {
			super();
			// Same check order as IsValidQuery, minus the target hash; all five fields are
			// mandatory.
			if (linkType == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "linkType")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.linkType = linkType;
			if (sourceConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceConceptId = sourceConceptId;
			if (sourceContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceContentHash = sourceContentHash;
	
			if (targetConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetConceptId = targetConceptId;
			if (contextName == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "contextName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.contextName = contextName;
		}
	}

	/**
	 * Mirror of QueryValidTargetVersions: the target state is fixed by its hash, and the source
	 * side gives only a concept ID.
	 */
	public final class QueryValidSourceVersions {
		public String linkType;

		public String targetConceptId;
		public String targetContentHash;

		public String sourceConceptId;

		public String contextName;

		/**
		 * This list follows the constructor's parameter order (sourceConceptId second), not the
		 * field declaration order, which is what the serializer matches against.
		 */
		@BeanConstructor(properties = {
				"linkType", "sourceConceptId", "targetConceptId", "targetContentHash", "contextName"
		})
		public QueryValidSourceVersions(String linkType, String sourceConceptId,
		                                String targetConceptId, String targetContentHash, String contextName) {
			super();

			if (linkType == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "linkType")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.linkType = linkType;
			if (sourceConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceConceptId = sourceConceptId;
			if (targetConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetConceptId = targetConceptId;
	
			if (targetContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetContentHash = targetContentHash;
			if (contextName == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "contextName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.contextName = contextName;
		}
	}

	/**
	 * Full validity record for one link in one context; left non-final because ValidityInfoStates
	 * and ValidityInfoWithMetadata extend it and reuse its checks through super.
	 */
	public class ValidityInfo {
		public String linkType;

		public String validityDescription;

		public String sourceConceptId;
		public String sourceContentHash;
		public String targetConceptId;
		public String targetContentHash;
		/**
		 * An int with no range check in the constructor, so any value is accepted; it can never be
		 * null, so it is the one field a caller cannot leave out.
		 */
		public int status;
		public String contextName;

		public String contextDescription;

		public String[] sourceVersionIds;
		public String[] targetVersionIds;

		@BeanConstructor(properties = {
				"linkType", "validityDescription", "sourceConceptId", "sourceContentHash", "targetConceptId",
				"targetContentHash", "status", "contextName", "contextDescription", "sourceVersionIds", "targetVersionIds"
		})
		public ValidityInfo(
				String linkType,
				String validityDescription,
				String sourceConceptId,
				String sourceContentHash,
				String targetConceptId,
				String targetContentHash,
				int status,
				String contextName,
				String contextDescription,
				String[] sourceVersionIds,
				String[] targetVersionIds) {
			super();
			// The two descriptions and both version arrays are optional; linkType, both concept
			// IDs, both hashes and contextName are mandatory, and the first null among them in
			// parameter order is the one reported.
			if (linkType == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "linkType")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.linkType = linkType;
			this.validityDescription = validityDescription;
			if (sourceConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceConceptId = sourceConceptId;
			if (sourceContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "sourceContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.sourceContentHash = sourceContentHash;

			if (targetConceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetConceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.targetConceptId = targetConceptId;
			if (targetContentHash == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "targetContentHash")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			this.targetContentHash = targetContentHash;
			// The status is copied without validation, in contrast to the string checks around it.
			this.status = status;
			if (contextName == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "contextName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.contextName = contextName;

			this.contextDescription = contextDescription;
			this.sourceVersionIds = sourceVersionIds;
			this.targetVersionIds = targetVersionIds;
		}

	}

	/**
	 * Adds who recorded a state and when; the super call runs all of ValidityInfo's null checks
	 * first, so invalid input throws before date or user is assigned.
	 */
	public final class ValidityInfoStates extends ValidityInfo {
		/**
		 * Tells the serializer the concrete type to use for this property.
		 */
		@BeanProperty(type = Timestamp.class)
		public Timestamp date;
		public String user;

		/**
		 * The date and user names sit between contextDescription and sourceVersionIds because that
		 * is where the constructor takes them; the list must track the parameter order, not the
		 * superclass layout.
		 */
		@BeanConstructor(properties = {
				"linkType", "validityDescription", "sourceConceptId", "sourceContentHash", "targetConceptId",
				"targetContentHash", "status", "contextName", "contextDescription", "date", "user",
				"sourceVersionIds",
				"targetVersionIds"
		})
		public ValidityInfoStates(
				String linkType,
				String validityDescription,
				String sourceConceptId,
				String sourceContentHash,
				String targetConceptId,
				String targetContentHash,
				int status,
				String contextName,
				String contextDescription,
				Timestamp date,
				String user,
				String[] sourceVersionIds,
				String[] targetVersionIds) {
			// Both date and user may be null; only the inherited fields are checked.
			super(linkType, validityDescription, sourceConceptId, sourceContentHash, targetConceptId, targetContentHash,
					status, contextName, contextDescription, sourceVersionIds, targetVersionIds);
			this.date = date;
			this.user = user;
		}
	}

	/**
	 * The richer form returned by getValidityInfo and functionalUserGetValidityInfo: the current
	 * record plus its date, user and a list of recorded states.
	 */
	public final class ValidityInfoWithMetadata extends ValidityInfo {
		@BeanProperty(type = Timestamp.class)
		public Timestamp date;
		public String user;

		/**
		 * Not checked for null; callers reading it must allow for a missing array as well as an
		 * empty one.
		 */
		public ValidityInfoStates[] states;

		@BeanConstructor(properties = {
				"linkType", "validityDescription", "sourceConceptId", "sourceContentHash", "targetConceptId",
				"targetContentHash", "status", "contextName", "contextDescription", "date",
				"user", "states",
				"sourceVersionIds", "targetVersionIds"
		})
		public ValidityInfoWithMetadata(
				String linkType,
				String validityDescription,
				String sourceConceptId,
				String sourceContentHash,
				String targetConceptId,
				String targetContentHash,
				int status,
				String contextName,
				String contextDescription,
				java.sql.Timestamp date,
				String user,
				ValidityInfoStates[] states,
				String[] sourceVersionIds,
				String[] targetVersionIds) {
			super(linkType, validityDescription, sourceConceptId, sourceContentHash, targetConceptId, targetContentHash,
					status, contextName, contextDescription, sourceVersionIds, targetVersionIds);
			this.date = date;
			this.user = user;
			this.states = states;
		}
	}

	/**
	 * Plain bean with public fields and only the implicit no-argument constructor, so it is filled
	 * in field by field rather than through a BeanConstructor.
	 */
	public class ElemTypeWithConcept {
		public String conceptId;
		public String type;
	}

	/**
	 * Same shape as ElemTypeWithConcept, but for a pair of concepts; nothing here sets or checks
	 * its fields.
	 */
	public class ElemTypeWithSrcAndTargetConcept {
		public String sourceConceptId;
		public String targetConceptId;
		public String type;
	}

	/**
	 * Reads the query from the request body; constructing the query has already rejected null
	 * mandatory fields before this method sees it.
	 */
	boolean isValid(@Content IsValidQuery query) throws TeamRepositoryException, RestException;

	/**
	 * Takes a batch of queries in one request body and answers with an array of metadata records.
	 */
	ValidityInfoWithMetadata[] getValidityInfo(@Content IsValidQuery[] queries) throws TeamRepositoryException;

	/**
	 * Writes a batch of records; each element has passed ValidityInfo's constructor checks if it
	 * was built through that constructor.
	 */
	void addValidityInfo(@Content ValidityInfo[] meta) throws TeamRepositoryException;

	/**
	 * Answers with version IDs as strings, for the source state fixed in the query.
	 */
	List<String> validTargetVersions(@Content QueryValidTargetVersions queryValidTargetVersions)
			throws TeamRepositoryException, RestException;

	List<String> validSourceVersions(@Content QueryValidSourceVersions queryValidSourceVersions)
			throws TeamRepositoryException, RestException;

	/**
	 * The concept ID is bound through the Attr annotation, and the configuration comes from the
	 * X-OSLC-Configuration-Context request header rather than from the body.
	 */
	IContentHashProvider.HashAndVersions getContentHashAndVersion(@Attr String conceptId,
	                                         @Header("X-OSLC-Configuration-Context") String configurationContext) throws TeamRepositoryException, RestException;

	/**
	 * Bulk form of the lookup above; each QueryContentHash supplies its own configuration URL in
	 * place of the header.
	 */
	IContentHashProvider.HashAndVersions[] getBulkContentHashAndVersion(@Content QueryContentHash[] queries) throws TeamRepositoryException, RestException;

	/**
	 * Unlike the methods around it, neither parameter carries a Content annotation, and it takes
	 * an explicit url alongside the queries.
	 */
	IContentHashProvider.HashAndVersions[] getBulkExternalContentHashAndVersion(final String url, QueryContentHash[] queries) throws
			TeamRepositoryException;

	/**
	 * Same parameter and return types as getBulkExternalContentHashAndVersion.
	 */
	IContentHashProvider.HashAndVersions[] functionalUserGetBulkExternalContentHashAndVersion(final String url,
	                                                                          QueryContentHash[] queries)
			throws TeamRepositoryException;

	/**
	 * Returns the status as an int, the same type as ValidityInfo.status, whereas isValid reduces
	 * the answer to a boolean.
	 */
	int getValidityStatus(@Content IsValidQuery query) throws TeamRepositoryException;

	/**
	 * Same signature as addValidityInfo.
	 */
	void functionalUserAddValidityInfo(@Content ValidityInfo[] meta) throws TeamRepositoryException;

	/**
	 * Same signature as getValidityStatus.
	 */
	int functionalUserGetValidityStatus(@Content IsValidQuery query) throws TeamRepositoryException;

	/**
	 * Same signature as getValidityInfo.
	 */
	ValidityInfoWithMetadata[] functionalUserGetValidityInfo(@Content IsValidQuery[] queries) throws
			TeamRepositoryException;
	
	/**
	 * Request that selects validities by one concept and an optional list of link types within a
	 * context; conceptId and contextName are mandatory.
	 */
	public final class QueryValidityByConceptAndTypes {
		public String conceptId;
		public String [] types;
		public String contextName;

		@BeanConstructor(properties = {
				"conceptId", "types", "contextName"
		})
		public QueryValidityByConceptAndTypes(String conceptId, String[] types, String contextName) {
			super();
			if (conceptId == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "conceptId")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.conceptId = conceptId;
			// The types array is stored without a check, so null passes through here; conceptId is
			// checked first, so a null conceptId is reported even when contextName is null too.
			this.types = types;
			if (contextName == null) {
				throw new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), "contextName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.contextName = contextName;
		}
	}

	/**
	 * Pairs the concept that a query asked about with the validity records found for it; neither
	 * field is checked, so either may be null.
	 */
	public final class ValidityByConceptAndTypesResult {
		public String conceptId;
		public ValidityInfo[] validityInfos;
		
		@BeanConstructor(properties = {
		"conceptId", "validityInfos"
		})
		public ValidityByConceptAndTypesResult(String conceptId, ValidityInfo[] validityInfos) {
			super();
			this.conceptId = conceptId;
			this.validityInfos = validityInfos;
		}

	}
	/**
	 * Returns validities whose source concept ID matches the given parameter.
	 */
	ValidityByConceptAndTypesResult [] getValidityForSrcConceptAndTypes(@Content QueryValidityByConceptAndTypes[] queries) throws TeamRepositoryException, RestException;

	/**
	 * Returns validities whose target concept ID matches the given parameter.
	 */
	ValidityByConceptAndTypesResult [] getValidityForTgtConceptAndTypes(@Content QueryValidityByConceptAndTypes[] queries) throws TeamRepositoryException, RestException;
}
