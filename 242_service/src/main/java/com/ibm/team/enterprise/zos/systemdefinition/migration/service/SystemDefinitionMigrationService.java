/*
 * Moves the deprecated z/OS data set definitions, language definitions and translators of each
 * project area into the system definition store, then writes and reads a JSON migration status
 * resource through OAuth-backed resource calls. migrate walks every project area and runs the data
 * set, language and translator passes in that order, each converting items with a migrator,
 * renaming duplicates, saving the new definition and marking the old item as migrated. A license
 * flag is passed from pass to pass so that only saves made while it is still set get the 403 retry
 * loop. A separate repair entry point rewrites every z/OS translator through a special-type
 * parser.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.internal.systemdefinition.service.OAuthAbstractService;
import com.ibm.team.enterprise.internal.systemdefinition.service.ServerSideProjectAreaNameRetriever;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandleParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.helper.Messages;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionHandleParser;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosLanguageDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.parsers.RemoveSpecialTypeParser;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrator;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigrationStatusInfoParser;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigrationUtil;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigratorFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.teamz.dsdef.common.IDataSetDefinitionService;
import com.ibm.teamz.dsdef.common.model.IDataSetDefinition;
import com.ibm.teamz.langdef.common.ILanguageDefinitionService;
import com.ibm.teamz.langdef.common.model.ILanguageDefinition;
import com.ibm.teamz.langdef.common.model.ILanguageDefinitionItem;
import com.ibm.teamz.langdef.common.model.ITranslator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Classes to migrate data set, language and translator definitions data from z/OS enterprise metadata
 * to jfs.
 * 
 */
public class SystemDefinitionMigrationService extends OAuthAbstractService implements
    ISystemDefinitionMigrationService {

    /**
     * Shared logger for migration warnings, retry traces and per-item failures.
     */
    private static final Log LOGGER = LogFactory.getLog(SystemDefinitionMigrationService.class);
    /**
     * Upper bound for the 403 retry counter in saveSystemDefinition: a failed save is retried only
     * while the counter is at most this value, so at most 120 retries follow the first attempt.
     */
    private static final int MAX_NUM_OF_TRIALS = 120;

    /**
     * To make the struct of paired up emf item and jfs system definition
     * 
     * 
     */
    class EmfJfsPair {
        /**
         * Old repository item whose migrated state is set once its counterpart in jfs has been
         * saved.
         */
        public IManagedItem emf;
        public ISystemDefinition jfs;

        public EmfJfsPair(IManagedItem item, ISystemDefinition definition) {
            this.emf = item;
            this.jfs = definition;
        }
    }

    /**
     * To store result
     * 
     * 
     */
    private class SysdefMigrationResult {
        /**
         * Carries the updated license flag and whether the pass saved anything back to migrate,
         * which folds them into its running state.
         */
        protected boolean retrieveLicenseTypes;
        protected boolean sysdefsMigrated;

        SysdefMigrationResult(boolean retrieveLicenseTypes, boolean somethingMigrated) {
            this.retrieveLicenseTypes = retrieveLicenseTypes;
            this.sysdefsMigrated = somethingMigrated;
        }
    }

    /**
     * Returns true if any pass in any project area saved at least one definition; the query caches
     * for the three definition types are cleared at the end even when nothing was migrated.
     */
    @Override
    public boolean migrate() throws TeamRepositoryException {
        // Starts true so the first save can retry on 403; each pass turns it off after its first
        // save, so later saves fail on their first error.
        boolean shouldRetrieveLicenseTypes = true;
        boolean somethingMigrated = false;
        List<EmfJfsPair> emfJfsPairs = new ArrayList<EmfJfsPair>();
        // Every project area in the repository, collected page by page.
        List<IProjectAreaHandle> projectAreaHandles = getAllProjectAreas();
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            SysdefMigrationResult result;
            // we have to check the return and reset...we know something has been migrated once set to
            // true, we still need to loop thru the rest even we can return now
            result = migrateDataSetDefinitions(projectAreaHandle, emfJfsPairs, shouldRetrieveLicenseTypes);
            // OR-ing keeps somethingMigrated true once any earlier pass or project area has set
            // it.
            if (result != null) {
                shouldRetrieveLicenseTypes = result.retrieveLicenseTypes;
                somethingMigrated = somethingMigrated || result.sysdefsMigrated;
            }

            result = migrateLanguageDefinitions(projectAreaHandle, emfJfsPairs, shouldRetrieveLicenseTypes);
            if (result != null) {
                shouldRetrieveLicenseTypes = result.retrieveLicenseTypes;
                somethingMigrated = somethingMigrated || result.sysdefsMigrated;
            }

            // The translator pass runs last because its duplicate check and saves do not depend on
            // the other two passes.
            result = migrateTranslators(projectAreaHandle, emfJfsPairs, shouldRetrieveLicenseTypes);
            if (result != null) {
                somethingMigrated = somethingMigrated || result.sysdefsMigrated;
            }
        }
        // remove the cache
        IServerSideSystemDefinitionService sysDefService =
                (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
        // Cache keys cleared so later queries do not return results cached before the new
        // definitions were saved.
        sysDefService.deleteQueryCache("resourcedefinition");
        sysDefService.deleteQueryCache("languagedefinition");
        sysDefService.deleteQueryCache("translator");

        return somethingMigrated;
    }

    /**
     * Migrates the data set definitions of one project area that are not yet marked as migrated;
     * returns the license flag as updated by this pass and whether anything was saved.
     */
    private SysdefMigrationResult migrateDataSetDefinitions(IProjectAreaHandle projectAreaHandle,
            List<EmfJfsPair> emfJfsPairs, boolean shouldRetrieveLicenseTypes) throws TeamRepositoryException {
        IDataSetDefinitionService dataDefinitionService =
                (IDataSetDefinitionService) getService(IDataSetDefinitionService.class);
        // Fetched from the old data set definition service; a null array makes the pass save
        // nothing and return the flag unchanged.
        IDataSetDefinition[] dataDefinitions =
                dataDefinitionService.getDeprecatedDataSetDefinitions(projectAreaHandle);

        boolean somethingMigrated = false;

        // migratedUuids lists only the items saved during this call, so the name check below
        // compares against definitions migrated in this pass for this project area.
        if (dataDefinitions != null) {
            List<UUID> migratedUuids = new ArrayList<UUID>();
            IMigrator ddMigrator = null;
            for (IDataSetDefinition dataDefinition : dataDefinitions) {
                // Items already marked as migrated by an earlier run are skipped, which lets
                // migrate be called again without saving them twice.
                if (!MigrationUtil.isMigratedSuccess(dataDefinition)) {
                    // The migrator is taken from the factory for the first item that needs
                    // migration and reused for the rest of the array.
                    if (ddMigrator == null) {
                        ddMigrator = MigratorFactory.getInstance().getMigrator(dataDefinition);
                    }
                    // The migrator result is cast to the z/OS data set definition type so its name
                    // can be changed before saving.
                    com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition dataSetDefinition =
                            (com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition) ddMigrator
                                    .migrate(dataDefinition);
                    // check for duplicate names
                    for (IDataSetDefinition temp : dataDefinitions) {
                        // A name clash is reported only against items saved earlier in this same
                        // loop; the first match triggers one rename and ends the scan.
                        if (!temp.getItemId().equals(dataDefinition)
                                && isInMigratedList(temp.getItemId(), migratedUuids)
                                && temp.getName().equals(dataDefinition.getName())) {
                            // Appends a dash and the current time in milliseconds, so a second
                            // "MYDS" is saved as "MYDS-" followed by that number, while the first
                            // keeps its name.
                            String newName =
                                    dataDefinition.getName().concat(
                                            "-" + new Date().getTime());
                            // found duplicate, so reset the name for the new JFS item
                            String msg1 = Messages.getCommonString("ResourceDefinitionError.1");
                            String msg2 =
                                    com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages.MIGRATE_DATASET_WITH_NEW_NAME;
                            LOGGER.warn(NLS.bind(msg1, dataDefinition.getName()));
                            LOGGER.warn(NLS.bind(msg2, dataDefinition.getName(), newName));
                            dataSetDefinition.setName(newName);
                            break;
                        }
                    }

                    // a dataSetDefinition ready here, set shouldRetrieveLicenseTypes to false
                    saveSystemDefinition(dataSetDefinition, dataDefinition, shouldRetrieveLicenseTypes);
                    // Recorded after the save so later items with the same name are renamed
                    // instead of this one.
                    migratedUuids.add(dataDefinition.getItemId());
                    somethingMigrated = true;
                    // After the first save the flag stays false for the rest of this pass and is
                    // handed back to migrate for the next pass.
                    if (shouldRetrieveLicenseTypes) {
                        shouldRetrieveLicenseTypes = false;
                    }
                }
            }
        }

        // The returned flag is false whenever this pass saved at least one item.
        return new SysdefMigrationResult(shouldRetrieveLicenseTypes, somethingMigrated);
    }

    /**
     * Same flow as the data set pass, with two checks against language definitions already
     * migrated in this pass: a duplicate name causes a rename and a shared default extension
     * causes the default patterns to be cleared.
     */
    private SysdefMigrationResult migrateLanguageDefinitions(IProjectAreaHandle projectAreaHandle,
            List<EmfJfsPair> emfJfsPairs, boolean shouldRetrieveLicenseTypes) throws TeamRepositoryException {
        // save the migrated zos language definitions
        ILanguageDefinitionService langDefService =
                (ILanguageDefinitionService) getService(ILanguageDefinitionService.class);
        ILanguageDefinition[] languageDefinitions =
                langDefService.getDeprecatedLanguageDefinitions(projectAreaHandle);

        boolean somethingMigrated = false;

        if (languageDefinitions != null) {
            List<UUID> migratedUuids = new ArrayList<UUID>();
            IMigrator ldMigrator = null;
            ServerSideProjectAreaNameRetriever nameRetriever = null;
            for (ILanguageDefinition languageDefinition : languageDefinitions) {
                if (!MigrationUtil.isMigratedSuccess(languageDefinition)) {
                    if (ldMigrator == null) {
                        ldMigrator = MigratorFactory.getInstance().getMigrator(languageDefinition);
                    }
                    IZosLanguageDefinition newLanguageDefinition =
                            (IZosLanguageDefinition) ldMigrator.migrate(languageDefinition);
                    // check for duplicate names and default patterns
                    boolean foundDuplicateName = false;
                    // Each flag lets its fix happen at most once per item, and the scan stops
                    // early once both have been applied.
                    boolean foundDuplicateDefaultPattern = false;
                    // For a given earlier item the name test runs first; the pattern test runs
                    // only when that item did not trigger a rename, so one earlier item never
                    // triggers both fixes.
                    for (ILanguageDefinition temp : languageDefinitions) {
                        if (!temp.getItemId().equals(languageDefinition)
                                && isInMigratedList(temp.getItemId(), migratedUuids)) {
                            // check for name
                            if (!foundDuplicateName && temp.getName().equals(languageDefinition.getName())) {
                                // Same naming scheme as for data sets: the old name, a dash and
                                // the current time in milliseconds.
                                String newName =
                                        languageDefinition.getName()
                                                .concat("-" + new Date().getTime());
                                // found duplicate, so reset the name for the new JFS item
                                String msg;
                                msg = Messages.getCommonString("LanguageDefinitionError.1");
                                LOGGER.warn(NLS.bind(msg, languageDefinition.getName()));
                                msg =
                                        com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages.MIGRATE_LANGUAGE_DEFINITION_WITH_NEW_NAME;
                                LOGGER.warn(NLS.bind(msg, languageDefinition.getName(), newName));
                                newLanguageDefinition.setName(newName);
                                foundDuplicateName = true;
                            }
                            // check for default pattern
                            else if (!foundDuplicateDefaultPattern) {
                                // Returns the first default extension the two definitions share,
                                // or null if they share none.
                                String pattern = hasSamePattern(languageDefinition, temp);
                                if (pattern != null) {
                                    // Created on first need and kept for the rest of the pass; it
                                    // is only used to put the project area name of the clashing
                                    // definition into the warning.
                                    if (nameRetriever == null) {
                                        nameRetriever =
                                                new ServerSideProjectAreaNameRetriever(
                                                        (IRepositoryItemService) getService(IRepositoryItemService.class));
                                    }
                                    // found duplicate, so reset the default patterns for the new JFS item
                                    String msg = Messages.getCommonString("LanguageDefinitionError.7");
                                    LOGGER.warn(NLS.bind(msg,
                                            new Object[] {
                                                    temp.getName(),
                                                    nameRetriever.getProjectAreaName(temp.getProjectArea()
                                                            .getItemId().getUuidValue()), pattern }));
                                    msg =
                                            com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages.MIGRATE_LANGUAGE_DEFINITION_WITHOUT_DEFAULT_PATTERNS;
                                    LOGGER.warn(NLS.bind(msg, languageDefinition.getName()));
                                    // Only the new definition loses its default patterns; the
                                    // earlier migrated definition keeps them, so the extension
                                    // stays owned by one definition.
                                    newLanguageDefinition.setDefaultPatterns("");
                                    foundDuplicateDefaultPattern = true;
                                }
                            }
                        }
                        // in case we have found duplicates than just break out here
                        if (foundDuplicateName && foundDuplicateDefaultPattern) {
                            // Without this break the scan would keep running through the remaining
                            // items after both fixes were already applied.
                            break;
                        }
                    }
                    // Saved with the flag as it stands now; it is turned off below after this
                    // first save.
                    saveSystemDefinition(newLanguageDefinition, languageDefinition, shouldRetrieveLicenseTypes);
                    migratedUuids.add(languageDefinition.getItemId());
                    somethingMigrated = true;
                    if (shouldRetrieveLicenseTypes) {
                        shouldRetrieveLicenseTypes = false;
                    }
                }
            }
        }

        return new SysdefMigrationResult(shouldRetrieveLicenseTypes, somethingMigrated);
    }

    /**
     * Translator pass: loads the deprecated translators of the project area, renames any whose
     * name matches a translator already saved in this pass, saves them and marks the old items as
     * migrated.
     */
    private SysdefMigrationResult migrateTranslators(IProjectAreaHandle projectAreaHandle,
            List<EmfJfsPair> emfJfsPairs, boolean shouldRetrieveLicenseTypes) throws TeamRepositoryException {
        // save the migrated zos translator
        ILanguageDefinitionService langDefService =
                (ILanguageDefinitionService) getService(ILanguageDefinitionService.class);
        ITranslator[] translators = langDefService.getDeprecatedTranslators(projectAreaHandle);

        boolean somethingMigrated = false;

        if (translators != null) {
            List<UUID> migratedUuids = new ArrayList<UUID>();
            IMigrator tMigrator = null;
            for (ITranslator translator : translators) {
                if (!MigrationUtil.isMigratedSuccess(translator)) {
                    if (tMigrator == null) {
                        tMigrator = MigratorFactory.getInstance().getMigrator(translator);
                    }
                    // As in the other passes, the migrator comes from the first unmigrated
                    // translator and is reused for the rest.
                    IZosTranslator newTranslator = (IZosTranslator) tMigrator.migrate(translator);
                    // check for duplicate names
                    for (ITranslator temp : translators) {
                        // The first earlier translator with the same name triggers one rename and
                        // ends the scan.
                        if (!temp.getItemId().equals(translator) && isInMigratedList(temp.getItemId(), migratedUuids)
                                && temp.getName().equals(translator.getName())) {
                            String newName =
                                    translator.getName().concat(
                                            "-" + new Date().getTime());
                            // found duplicate, so reset the name for the new JFS item
                            String msg;
                            msg = Messages.getCommonString("TranslatorError.1");
                            LOGGER.warn(NLS.bind(msg, translator.getName()));
                            msg =
                                    com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages.MIGRATE_TRANSLATOR_WITH_NEW_NAME;
                            LOGGER.warn(NLS.bind(msg, translator.getName(), newName));
                            newTranslator.setName(newName);
                            break;
                        }
                    }
                    // Translators saved while the flag is false get no 403 retry.
                    saveSystemDefinition(newTranslator, translator, shouldRetrieveLicenseTypes);
                    migratedUuids.add(translator.getItemId());
                    somethingMigrated = true;
                    if (shouldRetrieveLicenseTypes) {
                        shouldRetrieveLicenseTypes = false;
                    }
                }
            }

        }
        return new SysdefMigrationResult(shouldRetrieveLicenseTypes, somethingMigrated);
    }

    /**
     * Splits both comma-separated default extension strings and returns the first token from the
     * first that also appears in the second, e.g. "cbl,cob" and "cob,pli" give "cob"; if either
     * string is null or nothing matches, null is returned.
     */
    private String hasSamePattern(ILanguageDefinition firstLangdef, ILanguageDefinition secondLangdef) {
        if (firstLangdef.getDefaultExtension() != null && secondLangdef.getDefaultExtension() != null) {
            // Only the whole string is trimmed, so a token after ", " keeps its leading space and
            // does not equal the same token written without one.
            for (String pattern : firstLangdef.getDefaultExtension().trim().split(",")) {
                for (String testPattern : secondLangdef.getDefaultExtension().trim().split(",")) {
                    if (testPattern.equals(pattern)) {
                        return pattern;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Saves the system definition. Retries after 403 errors are only allowed when the license types
     * should still be retrieved; otherwise the first failure is thrown.
     * 
     * @param systemDefinition
     * @param emfItem
     * @throws TeamRepositoryException
     */
    private void saveSystemDefinition(ISystemDefinition systemDefinition, IManagedItem emfItem,
            boolean shouldRetrieveLicenseTypes) throws TeamRepositoryException {
        LOGGER.debug("Save system definition: " + systemDefinition.getName()
                + " with shouldRetrieveLicenseTypes set to " + shouldRetrieveLicenseTypes);
        // Starting at 1 allows retries up to MAX_NUM_OF_TRIALS; starting at MAX_NUM_OF_TRIALS + 1
        // makes the first failure exceed the limit and be thrown at once.
        int numOfTrials = shouldRetrieveLicenseTypes ? 1 : MAX_NUM_OF_TRIALS + 1;
        saveSystemDefinition(systemDefinition, emfItem, numOfTrials);
    }

    /**
     * Saves the definition and then marks the old item as migrated; on a failure whose message
     * contains " 403 " it fetches license types, waits one second and calls itself with the
     * counter raised by one.
     */
    private void saveSystemDefinition(ISystemDefinition systemDefinition, IManagedItem emfItem, int numOfTrials)
            throws TeamRepositoryException {
        IServerSideSystemDefinitionService service =
                (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
        try {
            service.saveSystemDefinition(systemDefinition);
            markMigrated(emfItem);
        } catch (TeamRepositoryException e) {
            // Any non-403 error, an error with no message, or a counter above the limit is logged
            // and rethrown; starting from 1 this allows 120 retries, so up to 121 saves and about
            // two minutes of waiting.
            if (numOfTrials > MAX_NUM_OF_TRIALS || e.getMessage() == null || !e.getMessage().contains(" 403 ")) {
                LOGGER.error(e.getLocalizedMessage(), e);
                throw e;
            }

            // Each retry is a nested call, so the stack grows by one frame per retry, up to about
            // 120.
            LOGGER.debug("We get 403 forbidden error so get the license and retry - current retry is: "
                    + numOfTrials);
            // The license types are fetched before every retry, not once.
            goThroughEachKnownLicenses();

            // Counter goes 1, 2, ... up to 121; the save that fails at 121 is thrown.
            numOfTrials++;
            sleep(1);
            // markMigrated runs only after a successful save, so an item whose save keeps failing
            // stays unmarked and is picked up again on the next migrate call.
            saveSystemDefinition(systemDefinition, emfItem, numOfTrials);
        }

    }

    /**
     * Asks the license admin service for all license types and only writes their ids to the debug
     * log, e.g. "Found the following licenses (2): a, b, " with a trailing separator.
     */
    private void goThroughEachKnownLicenses() throws TeamRepositoryException {
        StringBuffer buffer = new StringBuffer();
        ILicenseAdminService service = (ILicenseAdminService) getService(ILicenseAdminService.class);
        IContributorLicenseType[] licenseTypes = service.getLicenseTypes();

        // A null result logs nothing and does not stop the retry.
        if (licenseTypes != null) {
            buffer.append("Found the following licenses (" + licenseTypes.length + "): ");
            for (IContributorLicenseType licenseType : licenseTypes) {
                buffer.append(licenseType.getId()).append(", ");
            }
            LOGGER.debug(buffer.toString());
        }
    }

    /**
     * Blocks the current thread for the given number of seconds.
     */
    private void sleep(int second) {
        try {
            // An interrupt ends the wait early and the save attempt goes ahead.
            Thread.sleep(second * 1000);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Saves each paired definition and marks its old item as migrated; a failure is logged and the
     * loop moves on, so one bad pair does not stop the rest, and that item stays unmarked.
     */
    private void saveSystemDefinitions(List<EmfJfsPair> emfJfsPairs) throws TeamRepositoryException {
        LOGGER.info(NLS
                .bind(com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages.NUMBER_SYSTEM_DEFINITIONS_MIGRATED, Integer.valueOf(emfJfsPairs.size())));
        IServerSideSystemDefinitionService service =
                (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
        // Unlike the per-item save above, no 403 retry is tried here.
        for (EmfJfsPair emfJfsPair : emfJfsPairs) {
            try {
                service.saveSystemDefinition(emfJfsPair.jfs);
                markMigrated(emfJfsPair.emf);
            } catch (TeamRepositoryException e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Marks the old item as migrated through the service that owns its type; an item that is
     * neither a language definition item nor a data set definition is left unchanged.
     */
    private void markMigrated(IManagedItem emfItem) throws TeamRepositoryException {
        // The marking is applied to a working copy of the item, not to the item passed in.
        IManagedItem item = (IManagedItem) emfItem.getWorkingCopy();
        // The language definition branch is tested first, so an item of both types is marked
        // through the language definition service.
        if (item instanceof ILanguageDefinitionItem) {
            ILanguageDefinitionService languageDefinitionService =
                    (ILanguageDefinitionService) getService(ILanguageDefinitionService.class);
            languageDefinitionService.markMigratedSuccess((ILanguageDefinitionItem) item);
        } else if (item instanceof IDataSetDefinition) {
            IDataSetDefinitionService dataSetDefinitionService =
                    (IDataSetDefinitionService) getService(IDataSetDefinitionService.class);
            dataSetDefinitionService.markMigratedSuccess((IDataSetDefinition) item);
        }
    }

    /**
     * Get all project areas
     * 
     * @return the handles of all project areas
     * @throws TeamRepositoryException
     */
    private List<IProjectAreaHandle> getAllProjectAreas() throws TeamRepositoryException {
        // An empty repository gives an empty list.
        List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IItemQuery query =
                IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
        // Fetches 512 handles per request; for 1100 project areas that is three pages of 512, 512
        // and 76.
        int pageSize = 512;
        IItemQueryPage page = queryService.queryItems(query, new Object[0], pageSize);
        // The first page is used only when the query reports results; later pages are fetched with
        // the token and next start position until hasNext is false.
        if (page.getResultSize() > 0) {
            List<IProjectAreaHandle> itemHandles = page.getItemHandles();
            projectAreaHandles.addAll(itemHandles);
            while (page.hasNext()) {
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
                itemHandles = page.getItemHandles();
                projectAreaHandles.addAll(itemHandles);
            }
        }
        return projectAreaHandles;
    }

    /**
     * Reads the migration status resource for the current version slug from the
     * "enterprise_migration" namespace as a UTF-8 string, using OAuth set up for the authenticated
     * user; null means no such resource exists.
     */
    public String getMigrationStatusInfoContent() throws TeamRepositoryException {
        String userId = getAuthenticatedUserId();

        OAuthInfo oAuthInfo = setupOAuth(userId);
        ResourceUtil resourceUtil = new ResourceUtil(oAuthInfo);
        try {
            // The slug is the fixed "_version=4.0", so the status resource is stored per version.
            Resource resource =
                    resourceUtil.getResource("enterprise_migration", getCurrentVersionSlug(),
                            "application/json");
            // A missing resource is not an error; the method falls through and returns null.
            if (resource != null) {

                // Reads in 1024-byte chunks until read returns -1, decoding each chunk as UTF-8
                // and appending it.
                InputStream in = resource.getContent();
                StringBuffer sbBuffer = new StringBuffer();
                byte[] buf = new byte[1024];
                int num = in.read(buf);
                while (num != -1) {
                    sbBuffer.append(new String(buf, 0, num, "UTF-8")); //$NON-NLS-1$
                    num = in.read(buf);
                }
                return sbBuffer.toString();
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }

        // Reached only when the resource is missing; any exception while reading is wrapped in a
        // TeamRepositoryException instead.
        return null;
    }

    /**
     * Parses the stored JSON into a status object; when nothing is stored, the default status from
     * MigrationUtil is returned instead.
     */
    @Override
    public IMigrationStatusInfo getMigrationStatusInfo() throws TeamRepositoryException {
        String content = getMigrationStatusInfoContent();
        if (content != null) {
            try {
                return MigrationStatusInfoParser.parseContent(content);
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        }
        // So a first call before any status has been saved yields the defaults rather than null.
        return MigrationUtil.getDefaultMigrationStatusInfo();
    }

    /**
     * Creates or updates the status resource under the current version slug, creating the
     * "enterprise_migration" namespace first if it is missing; any failure is wrapped in a
     * TeamRepositoryException.
     */
    public void saveMigrationStatusInfoContent(String content) throws TeamRepositoryException {
        String userId = getAuthenticatedUserId();

        OAuthInfo oAuthInfo = setupOAuth(userId);
        ResourceUtil resourceUtil = new ResourceUtil(oAuthInfo);
        try {
            // The namespace must exist before createResource, which takes it as its parent.
            Resource namespace = resourceUtil.getNamespace("enterprise_migration");
            if (namespace == null) {
                namespace = resourceUtil.createNamespace("enterprise_migration");
            }

            Resource resource =
                    resourceUtil.getResource("enterprise_migration", getCurrentVersionSlug(),
                            "application/json");
            // Existing content is replaced through updateResource; a new resource is created only
            // when none exists for this slug.
            if (resource == null) {
                resourceUtil.createResource(namespace, getCurrentVersionSlug(), content,
                        "application/json");
            } else {
                resourceUtil.updateResource("enterprise_migration", getCurrentVersionSlug(),
                        content, "application/json");
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Turns the status object into JSON with the same parser used for reading, so saved content
     * can be parsed back by getMigrationStatusInfo.
     */
    @Override
    public void saveMigrationStatusInfo(IMigrationStatusInfo migrationStatusInfo)
            throws TeamRepositoryException {
        String content = MigrationStatusInfoParser.getContent(migrationStatusInfo);
        saveMigrationStatusInfoContent(content);

    }

    /**
     * Returns "_version=4.0"; both the read and the write paths use this slug, so they address the
     * same resource.
     */
    public String getCurrentVersionSlug() {
        StringBuffer sb = new StringBuffer();
        sb.append("_version=").append("4.0");
        return sb.toString();
    }

    /**
     * Linear search, so each duplicate check is quadratic in the number of items in a pass.
     */
    private boolean isInMigratedList(UUID temp, List<UUID> migratedUUIDs) {
        for (UUID uuid : migratedUUIDs) {
            if (uuid.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites every z/OS translator through RemoveSpecialTypeParser, marks it to be ignored once
     * for build and saves it; one translator failing does not stop the others.
     */
    @Override
    public void fixSpecialTypeInZosTranslators() throws TeamRepositoryException {
        ISystemDefinitionService service = (ISystemDefinitionService) getService(ISystemDefinitionService.class);
        IServerSideSystemDefinitionService serverSideService =
                (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
        RemoveSpecialTypeParser parser;
        // One parser is built and reused for all translators; a failure to build it aborts the
        // whole repair before any translator is touched.
        try {
            parser = new RemoveSpecialTypeParser();
        } catch (SAXException e) {
            throw new TeamRepositoryException(e);
        }
        // Collected before the loop, so the list is fixed at the start of the repair.
        List<ISystemDefinitionHandle> translatorHandles = getAllZosTranslatorHandles();
        LOGGER.debug("Found: " + translatorHandles.size() + " z/OS translators");
        for (ISystemDefinitionHandle translatorHandle : translatorHandles) {
            try {
                LOGGER.debug("Fix special type properties in z/OS translator: " + translatorHandle.getName());
                String originalContent =
                        service.getSystemDefinition(translatorHandle.getUuid().getUuidValue(),
                                "translator");
                // The parser takes the stored translator content and returns a rebuilt translator
                // object, which is saved as is.
                IZosTranslator newTranslator = parser.fixIt(originalContent);
                // Set on every rewritten translator before it is saved.
                newTranslator.setIgnoredOnceForBuild(true);
                serverSideService.saveSystemDefinition(newTranslator);
                LOGGER.debug("Successfully fix special type properties in z/OS translator: "
                        + translatorHandle.getName());
            } catch (Exception e) {
                // Failures are logged at debug level only and the loop continues with the next
                // translator.
                LOGGER.debug(
                        "Fail to fix special type properties in z/OS translator '" + translatorHandle.getName()
                                + "'", e);
            }
        }
    }

    /**
     * Lists the handles of all z/OS translators by parsing the JSON array returned by the system
     * definition service, one handle per array element; an IOException is wrapped in a
     * TeamRepositoryException.
     */
    private List<ISystemDefinitionHandle> getAllZosTranslatorHandles() throws TeamRepositoryException {
        try {
            ISystemDefinitionService service =
                    (ISystemDefinitionService) getService(ISystemDefinitionService.class);
            // Platform name "zos" and type "translator" restrict the query to z/OS translators.
            String json =
                    service.getAllSystemDefinitionHandles(null, ISystemDefinition.Platform.zos.name(),
                            "translator", -1, false, null);
            // The list is sized to the array up front, so it is filled without resizing.
            JSONArray jsonArray = JSONArray.parse(new StringReader(json));
            List<ISystemDefinitionHandle> definitionHandles = new ArrayList<ISystemDefinitionHandle>(
                    jsonArray.size());
            Iterator<JSONObject> iterator = jsonArray.iterator();
            ISystemDefinitionHandleParser parser = new SystemDefinitionHandleParser();
            while (iterator.hasNext()) {
                JSONObject jsonObject = iterator.next();
                // Each JSON object is parsed into a handle with one shared parser.
                ISystemDefinitionHandle definitionHandle = parser.parseJSON(jsonObject);
                definitionHandles.add(definitionHandle);
            }
            return definitionHandles;
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

}
