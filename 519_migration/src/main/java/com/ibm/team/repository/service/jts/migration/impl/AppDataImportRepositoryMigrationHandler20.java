/*
 * Adjusts items while application data is imported into the Jazz Team Server, and defers items
 * whose dependencies have not been imported yet. Two flags record whether any license type and any
 * contributor record has passed through the pre-save hooks. License assignments and contributor
 * details that arrive before those flags are set go to the migration data store and are skipped
 * for now. preDeferredSave later saves them only if the flags they need are set. Contributor
 * records and OAuth consumer registrations have the old RM functional user id replaced by the new
 * one, and change events are filtered here rather than passed to the superclass.
 */
package com.ibm.team.repository.service.jts.migration.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.jts.migration.IAppDataImportRepoMigrationHandler20;
import com.ibm.team.repository.service.jts.migration.internal.IInternalAppDataImportRepoMigrationHandler20;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class AppDataImportRepositoryMigrationHandler20 extends AbstractJTSRepositoryMigrationHandler implements
IAppDataImportRepoMigrationHandler20, IInternalAppDataImportRepoMigrationHandler20 {
	
	
		private static final String RM_FUNCTIONAL_USERID_OLD = "rrs-daemon";
		private static final String RM_FUNCTIONAL_USERID_NEW = "rm_user";
		private static final String LDAP_NIGHTLY_SYNC_CATEGORY = "LDAPNightlySync";
		/**
		 * Raised by preSaveLicenseType or by setLicenseTypesProcessed; it gates license
		 * assignments both in preSaveLicenseAssignment and in preDeferredSave.
		 */
		private Boolean licenseTypesProcessed = Boolean.FALSE;
		/**
		 * Raised by preSaveContributorRecord or by setContributorTypesProcessed; it gates both
		 * contributor details and license assignments.
		 */
		private Boolean contributorRecordProcessed = Boolean.FALSE;

		private boolean isLicenseTypeProcessed() {
			return licenseTypesProcessed;
		}

		private boolean isContributorRecordProcessed() {
			return contributorRecordProcessed;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public IStatus preImport() {
			return createOKStatus();
		}
		
		@Override
		protected void validatePreSave(Map<String, String> migrationParameters) {
			if (! isApplicationDataImport(migrationParameters)){
				throw new IllegalStateException("AppDataImportRepository migration handler must be called only while importing application data into the Jazz Team Server");
			}
			
		}
	
		@Override
		protected LicenseKey preSaveLicenseKey(LicenseKey licenseKey, Map<String, String> migrationParameters) throws TeamRepositoryException {
			// Returns null for every license key and never calls the superclass hook.
			return null;
		}
		
		@Override
		protected LicenseType preSaveLicenseType(LicenseType licenseTypeToSave, Map<String, String> migrationParameters)
				throws TeamRepositoryException {
			// The flag is raised before the superclass hook runs, so it stays set even if that
			// hook throws.
			licenseTypesProcessed = Boolean.TRUE; 
			LicenseType licenseType= super.preSaveLicenseType(licenseTypeToSave, migrationParameters);
			
			return licenseType;
		}
		
		@Override
		protected IContributorRecord preSaveContributorRecord(IContributorRecord contributorRecordToSave, Map<String, String> migrationParameters)
				throws TeamRepositoryException {
			// The cast expects the ContributorRecord model class; the predecessor link is dropped
			// and the RM user id renamed before the flag is raised and the superclass hook runs.
			removeAuditablePredecessor((ContributorRecord) contributorRecordToSave);
			renameFunctionalUserForRM(contributorRecordToSave);
			contributorRecordProcessed = Boolean.TRUE; 
			return super.preSaveContributorRecord(contributorRecordToSave, migrationParameters);
		}
		
		private void renameFunctionalUserForRM(IContributorRecord contributorRecordToSave) {
			// Edits the returned list in place. Every user id equal to the old RM id is removed
			// through the iterator, which avoids ConcurrentModificationException, and the new id
			// is appended once afterwards. Example: [u1, rrs-daemon, rrs-daemon] becomes [u1,
			// rm_user], while a list without the old id is left untouched.
			List<IContributorUserId> userIds = contributorRecordToSave.getUserIds();
			if (userIds.size() > 0) {
				boolean removed = false;
				Iterator<IContributorUserId> iter = userIds.iterator();
				while (iter.hasNext()){
					IContributorUserId userId = iter.next();
					if (userId.getUserId().equals(RM_FUNCTIONAL_USERID_OLD)) {
						iter.remove();
						removed = true;
					}
				}
				if (removed){
					userIds.add(IContributorUserId.FACTORY.create(RM_FUNCTIONAL_USERID_NEW));
				}
			}
		}

		/**
		 * Left empty so that no contributor record mapping is written during this import; the hook
		 * for records already in the database below is empty as well.
		 */
		protected void addMappingForContributorRecord(IContributorRecord contributorRecordToSave, Map<String, String> migrationParameters)
				throws TeamRepositoryException {
			// do nothing here
		}
		
		protected void addMappingForExistingContributorRecord(IContributorRecordHandle contributorRecordHandle, 
				IContributorRecord newContributorRecord,Map<String,String> migrationParameters) throws TeamRepositoryException {
			// do nothing here. Same as above
		}	
		
		@Override
		protected IContributorDetails preSaveContributorDetails(IContributorDetails detailsToSave, Map<String, String> migrationParameters) throws TeamRepositoryException {
			// The null check must come before the Auditable cast; a null result means the item is
			// skipped.
			if (detailsToSave == null) {
				return null;
			}
			removeAuditablePredecessor((Auditable) detailsToSave);
			// When isTablesCreated reports true, the details are returned as they are, with
			// neither deferral nor the superclass hook.
			boolean newTablesCreated = isTablesCreated(migrationParameters);
			if (newTablesCreated){
				return detailsToSave;
			}
			if (! isContributorRecordProcessed()) {
				// need to defer the save of these items until contributors are all saved.
				getMigrationDataStore().storeNewDeferredItem(detailsToSave, true, null);
				return null;
			}
			return super.preSaveContributorDetails(detailsToSave, migrationParameters);
		}
	
		@Override
		protected LicenseAssignment preSaveLicenseAssignment(LicenseAssignment licenseAssignmentToSave, Map<String, String> migrationParameters)
				throws TeamRepositoryException {
			// Unlike preSaveContributorDetails, the tables check runs before the null check, so a
			// null assignment comes back as null either way.
			boolean newTablesCreated = isTablesCreated(migrationParameters);
			if (newTablesCreated){
				return licenseAssignmentToSave;
			}
			if (null == licenseAssignmentToSave) {
				return null;
			}
			// A license type and a contributor record must both have been seen already; otherwise
			// the assignment is stored for deferred save and skipped now.
			if (! isLicenseTypeProcessed() || ! isContributorRecordProcessed()) {
				getMigrationDataStore().storeNewDeferredItem(licenseAssignmentToSave, true, null);
				return null;
			}
			return super.preSaveLicenseAssignment(licenseAssignmentToSave, migrationParameters);
		}
		
		@Override
		protected IChangeEvent preSaveChangeEvent(ChangeEvent changeEvent, Map<String, String> migrationParameters) throws TeamRepositoryException {
			if (null == changeEvent) {
				return null;
			}
			IItemHandle item = changeEvent.getItem();
			if (null == item) {
				return null;
			}
			if (changeEvent.getCategory().equals(LDAP_NIGHTLY_SYNC_CATEGORY)) {
				// LDAP nightly sync events are skipped
				return null;
			}
			// Any other event that has an item is returned unchanged, and the superclass hook is
			// not called.
			return changeEvent;
		}
		
		@Override
		protected OAuthConsumerRegistration preSaveOAuthConsumerRegistration(OAuthConsumerRegistration registration,
				Map<String, String> migrationParameters) throws TeamRepositoryException {
			// Calling equals on the constant means a registration with no pre-authorized user id
			// passes on unchanged.
			if (RM_FUNCTIONAL_USERID_OLD.equals(registration.getPreAuthorizedUserId())){
				registration.setPreAuthorizedUserId(RM_FUNCTIONAL_USERID_NEW);
			}
			return super.preSaveOAuthConsumerRegistration(registration, migrationParameters);
		}

		public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId)
				throws TeamRepositoryException {
			if (item == null) {
				return null;
			}
			if (! isCurrent) {
				// need not migrate the historical state of these objects
				return null;
			}
			// Each deferred type repeats the flag check of its pre-save hook, but here a missing
			// flag throws TeamRepositoryException instead of deferring again.
			if (isLicenseAssignment(item)) {
				if (! isLicenseTypeProcessed() || ! isContributorRecordProcessed()) {
					throw new TeamRepositoryException ("Contributors and License Types objects must be imported during import phase.");
				}
				return doSaveLicenseAssignment((LicenseAssignment) item);
			}
			if (isContributorDetails(item)) {
				if (! isContributorRecordProcessed()) {
					throw new TeamRepositoryException ("Contributors objects must be imported during import phase");
				}
				return doSaveContributorDetails((ContributorDetails) item);
			}
			// Any item that is neither a license assignment nor contributor details makes the
			// deferred save fail.
			throw new TeamRepositoryException("License assignments and contributor details are the only 2 items to be processed during deferred save");
		}
	
		public Boolean setContributorTypesProcessed(Boolean value) {
			// Returns the previous value so a caller can restore it; despite the method name, it
			// sets the contributor record flag.
			Boolean oldValue = contributorRecordProcessed;
			contributorRecordProcessed = value;
			
			return oldValue;
		}
	
		public Boolean setLicenseTypesProcessed(Boolean value) {
			Boolean oldValue = licenseTypesProcessed;
			licenseTypesProcessed = value;
			
			return oldValue;
		}
		
		private IMigrationDataStore getMigrationDataStore() {
			// The store is looked up on each call rather than cached.
			return getService(IMigrationDataStore.class);
		}
		
	}
