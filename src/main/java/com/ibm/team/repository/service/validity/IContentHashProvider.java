package com.ibm.team.repository.service.validity;

import com.ibm.juno.core.annotation.BeanConstructor;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Computes content hashes of a concept.
 */
public interface IContentHashProvider {

	/**
	 * Result of a hash lookup. The constructor keeps the version array it is given without copying
	 * it, and the getter hands back that same array.
	 */
	public class HashAndVersions {
		private String contentHash;
		private String[] versionIds;
		private String conceptId;
		private String configurationUrl;

		/**
		 * These names match the constructor parameters by position. Reordering one list without
		 * the other would swap values during parsing.
		 */
		@BeanConstructor(properties = {
				"contentHash", "versionIds", "conceptId", "configurationUrl"
		})
		public HashAndVersions(String hash, String[] versions, String conceptId, String url) {
			this.contentHash = hash;
			this.versionIds = versions;
			this.conceptId = conceptId;
			this.configurationUrl = url;
		}

		public String getConceptId() {
			return conceptId;
		}

		public String getConfigurationUrl() {
			return configurationUrl;
		}

		public String getContentHash() {
			return contentHash;
		}

		public String[] getVersionIds() {
			return versionIds;
		}
	}

	/**
	 * Carries an error code and message along with the normal fields. Unlike the base class, these
	 * two fields can still be changed through setters after construction.
	 */
	public class HashAndVersionsWithError extends HashAndVersions {
		private int errorCode;
		private String errorMessage;

		@BeanConstructor(properties = {
				"contentHash", "versionIds", "conceptId", "configurationUrl", "errorCode", "errorMessage"
		})
		public HashAndVersionsWithError(String hash, String[] versions, String conceptId, String url, int errorCode,
		                                String errorMessage) {
			super(hash, versions, conceptId, url);
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

	/**
	 * @param conceptId the id of the artifact
	 * @param configurationUrl the configuration of the artifact
	 * @return the hash and versions that represent the content of the artifact
	 * @throws TeamRepositoryException in case of an error computing the content hash
	 */
	public HashAndVersions getContentHashAndVersion(final String conceptId, final String configurationUrl)
			throws TeamRepositoryException;
}
