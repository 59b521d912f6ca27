/*
 * Base listener for migration events: it gives empty bodies for the listener callbacks, so
 * subclasses override only the events they track, and it holds the log4j helpers those subclasses
 * log through. It also receives Eclipse platform log entries through logging() and passes each
 * status to log4j. Most helpers set a per-thread flag while they call the logger, and logging()
 * drops any platform entry that arrives on a thread while that flag is set, so such an entry is
 * not logged a second time. When the root logger has both a "console" and a "file" appender,
 * errors go to the console as a short localized summary and to the file in full, with the
 * exception.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.events.IMigrationEventListener;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractMigrationEventListener implements IMigrationEventListener, ILogListener {

    /**
     * Message key, resolved through Messages.getServerString before the package name is bound into
     * it.
     */
    private static final String PACKAGE_MUST_NOT_BE_NULL = "AbstractMigrationEventListener.PackageMustNotBeNull"; //$NLS-1$

    /**
     * Message key for the console summary that logError builds from the message, the exception
     * text and the log file path.
     */
    private static final String ERROR_MESSAGE = "AbstractMigrationEventListener.errorMessage"; //$NLS-1$

    protected static final long TIME_LIMIT = 20000L;

    protected static final char NEWLINE = '\n';

    /**
     * The period comes from the system property when it is set, and otherwise defaults to 2 * 60 *
     * 1000 = 120000, the same unit as now(). A non-numeric property value makes Long.parseLong
     * throw during class initialization, so the class then fails to load.
     */
    protected static long LOG_PERIOD;
    static {
        String logPeriodString = System.getProperty("com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener.logPeriod"); //$NON-NLS-1$
        if (logPeriodString == null) {
            LOG_PERIOD = 2L * 60L * 1000;
        }
        else {
            LOG_PERIOD = Long.parseLong(logPeriodString);
        }
    }

    private static final Logger logger = Logger.getLogger(AbstractMigrationEventListener.class);

    /**
     * Re-entrancy flag, kept separately for each thread and starting as FALSE. The helpers set it
     * to true around their logger calls, and logging() checks it to ignore platform entries raised
     * on the same thread meanwhile.
     */
    private ThreadLocal<Boolean> isThreadLogging = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Looked up by name once, in the constructor. It is null when the root logger has no such
     * appender, and then logExtraInfo and logError take their fallback paths.
     */
    private Appender fileAppender;

    private Appender consoleAppender;

    /**
     * The appenders are captured here only, so an appender added to the root logger after
     * construction is never used by this instance.
     */
    public AbstractMigrationEventListener() {
        consoleAppender = Logger.getRootLogger().getAppender("console"); //$NON-NLS-1$
        fileAppender = Logger.getRootLogger().getAppender("file"); //$NON-NLS-1$
    }


    /**
     * The callbacks that follow have empty bodies except where a body is shown.
     */
    public void fireBeginPreExportEvent(String namespaceURI) {
    }


    public void fireEndPreExportEvent(String namespaceURI, IStatus preExportStatus) {
    }


    public void fireBeginExportEvent(String archiveFilePath) {
    }


    public void fireBeginExportItemEvent(String itemTypeId, String itemId) {
    }


    public void fireBeginExportItemTypeEvent(String namespaceURI, String name) {
    }


    public void fireBeginImportEvent(String filePath) {
    }


    public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle) {
    }

    public void firePauseImportItemEvent(IDynamicItemHandle itemHandle) {
    }

    public void fireResumeImportItemEvent(IDynamicItemHandle itemHandle) {
    }


    public void fireBeginBridgePreImportEvent(IMigrationHandler migrationHandler) {
    }


    public void fireEndBridgePreImportEvent(IMigrationHandler migrationHandler, IStatus bridgePreImportStatus) {
    }


    public void fireBeginPreImportEvent(String namespaceURI) {
    }


    public void fireEndPreImportEvent(String namespaceURI, IStatus preImportStatus) {
    }


    public void fireBeginImportingDeferredItems() {
    }


    public void fireBeginImportingDeferredItemsForItemType(String itemTypeId) {
    }


    public void fireEndImportingDeferredItemsForItemType(String itemTypeId) {
    }


    public void fireBeginPostImport(String namespaceURI) {
    }


    public void fireBeginBridgePostImport(IMigrationHandler migrationHandler) {
    }


    public void fireEndBridgePostImport(IMigrationHandler migrationHandler, IStatus bridgePostImportStatus) {
    }


    public void fireBeginPostAddTables(String namespaceURI) {
    }


    public void fireEndPostAddTables(String namespaceURI, IStatus postAddTablesStatus) {
    }


    public void fireBeginPostAddTablesStage2(String namespaceURI) {
    }


    public void fireEndPostAddTablesStage2(String namespaceURI, IStatus postAddTablesStage2Status) {
    }


    public void fireBeginRebuildIndices() {
    }


    public void fireBeginSaveContentToTempDirEvent(String contentUUID) {
    }


    public void fireCannotReadArchiveError(String archiveName, Exception cause) {
    }


    public void fireEndExportEvent(boolean success) {
    }


    public void fireEndExportItemEvent(String itemTypeId, String itemId) {
    }


    public void fireEndExportItemTypeEvent(String namespaceURI, String name) {
    }


    public void fireEndImportEvent() {
    }


    public void logExportModelVersions(Map<String, String> itemTypeIdToSortedModelVersions) {
    }


    public void logMigrationHandlersUsed(Map<String, IMigrationHandler> namespaceURIToMigrationHandler, List<IMigrationHandler> bridgeMigrationHandlers, List<IDataMigrationHandler> dataMigrationHandlers) {
    }


    public void fireEndImportItemEvent(IDynamicItemHandle itemHandle) {
    }


    public void fireEndImportingDeferredItems() {
    }


    public void fireEndPostImport(String namespaceURI, IStatus postImportStatus) {
    }


    public void fireEndRebuildIndices() {
    }


    public void fireEndMigrationEvent(boolean success) {
    }


    public void fireEndSaveContentToTempDirEvent(String contentUUID) {
    }


    public void fireErrorImportingDeferredItem(IDynamicItemHandle itemHandle, Exception e) {
    }


    public void fireErrorProcessingDeferredItems(Exception e) {
    }


    public void fireImportItemError(IDynamicItemHandle itemHandle, Exception e) {
    }


    public void fireErrorDeletingItem(IDynamicItemHandle itemHandle, Exception e) {
    }


    public void fireImportRepositoryMetadataError(Exception e) {
    }


    public void fireItemSkippedEvent(IDynamicItemHandle itemHandle) {
    }


    public void fireItemTruncated(IItem item, String propertyName) {
    }


    public void fireMarshallingError(String details, Exception throwable) {
    }


    public void fireMigrationHandlerError(String message, Exception throwable) {
    }


    public void fireInitializeMappingError(String message, Exception throwable) {
    }


    public void firePossibleSchemaChange(String componentName) {
    }


    public void fireRebuildIndexError(Exception e) {
    }


    public void fireIllegalImportedVersionError(String exportFileName) {
    }


    public void fireRemovingMigrationDataStoreError(Exception e) {
    }


    public void fireRetrieveContentError(String contentUUID, Exception e) {
    }


    public void fireRetrieveItemError(String itemId, Exception e) {
    }


    public void fireItemNotFound(String itemTypeId, String modelVersion) {
    }


    public void fireRetrieveItemHandlesError(String componentId, Exception e) {
    }


    public void fireSaveItemIntoArchiveError(String itemTypeId, Exception e) {
    }


    public void fireBeginExportItemStateEvent(String itemTypeId, String modelVersion) {
    }


    public void fireEndExportItemStateEvent(String itemTypeId, String modelVersion) {
    }


    public void fireBeginExportingRawData(IDataMigrationHandler dataMigrationHandler) {
    }


    public void fireEndExportingRawData(IDataMigrationHandler dataMigrationHandler) {
    }


    public void fireItemTypeSkippedEvent(String itemTypeId, String modelVersion) {
    }


    public void fireErrorExportingRawData(Exception e) {
    }


    public void fireExportedDataFileNotPresent(String componentName, String exportFileName) {
    }


    public void fireInvalidContributorReference(String message) {
    }


    /**
     * Wall-clock milliseconds. Subclasses time a stage as the difference of two calls; for
     * example, 1500 - 1000 gives 500 ms. Overriding this method changes the time base for every
     * such duration.
     */
    protected long now() {
        return System.currentTimeMillis();
    }

    public void fireBeginReadTarEvent(String tarFilePath) {
    }


    public void fireEndReadTarEvent(String tarFilePath) {
    }


    public void fireReadTarErrorEvent(String tarFilePath, Exception e) {
    }


    public void fireEndReplaceContribReferenceEvent(long totalTimeinSec) {
    }


    public void fireBeginDeletingMigrationDataStore() {
    }


    public void fireEndDeletingMigrationDataStore() {
    }


    public void fireBeginVerifyingRepository() {
    }


    public void fireBeginExportValidationEvent() {
    }


    public void fireBeginExportValidationEventForComponent(String componentName) {
    }


    public void fireEndExportValidationEventForComponent(String componentName) {
    }


    public void fireEndExportValidationEvent() {
    }


    public void fireAllItemsNotExportedError(String componentName) {
    }


    /**
     * This is one of the few handlers with a body. The call logError(message) has a String
     * argument, and since there is no String-only overload it resolves to logError(Object), so it
     * goes straight to the logger and not through the console and file split.
     */
    public void firePackageVersionErrorEvent(String packageName) {
        String errorConstant = Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL);
        String message = NLS.bind(errorConstant, packageName);
        logError(message);
    }


    public void logErrorStartingMigrationHandler(IMigrationHandler migrationHandler, Exception e) {
    }


    public void logErrorStartingDataMigrationHandler(IDataMigrationHandler dataMigrationHandler, Exception e) {
    }


    public void fireErrorOpeningArchiveFile(Exception e) {
    }


    public void fireErrorInitializingExportMetadata(Exception e) {
    }


    public void fireErrorImportingRawDataEvent(Exception e) {
    }


    public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat originalItemTypeStat, ItemTypeStat repositoryItemTypeStat) {
    }


    public void fireItemTypeSkippedValidationErrorEvent(String componentNamespaceURI, String componentName) {
    }


    public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
    }


    public void fireDataMigrationHandlerForComponentNotPresentError(String dataMigrationHandlerName, String componentName) {
    }


    public void fireDataMigrationHandlerForComponentNotPresentWarn(String dataMigrationHandlerName, String componentName) {
    }


    public void fireBeginImportingData(String dataMigrationHandlerName, String exportDataFileName) {
    }


    public void fireEndImportingData(String dataMigrationHandlerName, String exportDataFileName) {
    }


    public void fireErrorInShouldImportEvent(IDynamicItemHandle itemHandle, Exception e) {
    }


    public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle item, Exception e) {
    }


    public void firePrematureEndOfFileFoundErrorEvent(String itemTypeId) {
    }


    public void fireBeginPostProcessChangeEvents() {
    }


    public void fireErrorPostProcessingChangeEvents(String componentId, Throwable e) {
    }


    public void fireErrorPostProcessingChangeEvents(String message) {
    }


    public void fireEndPostProcessChangeEvents() {
    }


    public void fireVerifierInfoMessage(String message) {
    }


    /**
     * Delegates to logExtraInfo, so the text reaches only the log file when a file appender
     * exists.
     */
    public void recordExtraInfo(String message) {
        logExtraInfo(message);
    }


    public void fireBeginUpdateStats() {
    }


    public void fireEndUpdateStats() {
    }


    public void fireErrorUpdatingStats(Throwable e) {
    }


    public void fireSkippedExportHistoricalStates(String itemTypeName, int counter) {
    }


    public void fireItemSkippedDuringExport(String reason) {
    }


    public void fireErrorMigrationHandlersConflict(String message) {
    }


    public void firePredictedNumItemsOfTypeEvent(String itemType, int numItems) {
    }


    public void fireBeginBlackboardReadEvent() {
    }


    public void fireBeginBlackboardWriteEvent() {
    }


    public void fireEndBlackboardReadEvent() {
    }


    public void fireEndBlackboardWriteEvent() {
    }


    public void logTotalBlackboardWriteTime() {
    }


    public void logTotalBlackboardReadTime() {
    }


    public void fireBeginMoveVersionRowEvent(String itemTypeId, int numItems) {
    }


    public void fireEndMoveVersionRowEvent() {
    }


    public void fireBeginLoadPremappedConfigurationsEvent(String namespaceUri) {
    }


    public void fireEndLoadPremappedConfigurationsEvent(String namespaceUri) {
    }


    public void fireBeginCreateIndexes() {
    }


    public void fireEndCreateIndexes() {
    }

    /**
     * Falls back to the handler's fully qualified class name when its name is null or empty, so
     * callers always get a non-empty label. A null handler throws a NullPointerException.
     */
    protected String getName(IMigrationHandler migrationHandler) {
        String name = migrationHandler.getName();
        if (name == null || name.length() == 0) {
            name = migrationHandler.getClass().getName();
        }
        return name;
    }

    protected String getName(IDataMigrationHandler migrationHandler) {
        String name = migrationHandler.getName();
        if (name == null || name.length() == 0) {
            name = migrationHandler.getClass().getName();
        }
        return name;
    }


    /**
     * ILogListener callback. It returns at once when this thread is already inside one of the
     * helpers. Otherwise it logs the status and then its direct children, without indentation and
     * only one level deep, so grandchildren are not logged. The == check works because set(true)
     * autoboxes to the cached Boolean.TRUE.
     */
    public void logging(IStatus status, String plugin) {
        if (isThreadLogging.get() == Boolean.TRUE) {
            return;
        }
        logStatus(status);
        if (status.isMultiStatus()) {
            for (IStatus child : status.getChildren()) {
                logStatus(child);
            }
        }
    }

    /**
     * Skips an OK status entirely. Otherwise it logs the whole status tree, starting the root at
     * one tab.
     */
    protected void printStatus(IStatus status) {
        if (status.getSeverity() == IStatus.OK) {
            return;
        }
        printStatus(1, status);
    }

    /**
     * Recurses through every level, adding one tab per level: root 1, child 2, grandchild 3.
     */
    private void printStatus(int numberOfTabs, IStatus status) {
        logStatus(numberOfTabs, status);
        if (status.isMultiStatus()) {
            for (IStatus child : status.getChildren()) {
                printStatus(numberOfTabs + 1, child);
            }
        }
    }

    /**
     * Maps severity to a helper. OK and CANCEL match no case and are not logged, but printStatus
     * still visits their children.
     */
    private void logStatus(final int numberOfTabs, final IStatus status) {
        String message = numberOfTabs(numberOfTabs) + status.getMessage();
        switch (status.getSeverity()) {
        case IStatus.INFO:
            logInfo(message);
            break;
        case IStatus.ERROR:
            logError(message, status.getException());
            break;

        case IStatus.WARNING:
            logWarn(message, status.getException());
            break;
        }
    }

    /**
     * Builds a string of the given number of tabs. The count is also used as the buffer's starting
     * capacity, and callers pass at least 1.
     */
    private String numberOfTabs(int numberofTabs) {
        StringBuffer buffer = new StringBuffer(numberofTabs);
        for (int i = 0; i < numberofTabs; i++) {
            buffer.append('\t');
        }
        return buffer.toString();
    }

    /**
     * The same severity mapping as the indented version, with the message unchanged. Severities
     * other than INFO, ERROR and WARNING are dropped.
     */
    protected void logStatus(final IStatus status) {
        switch (status.getSeverity()) {
        case IStatus.INFO:
            logInfo(status.getMessage());
            break;
        case IStatus.ERROR:
            logError(status.getMessage(), status.getException());
            break;

        case IStatus.WARNING:
            logWarn(status.getMessage(), status.getException());
            break;
        }
    }

    /**
     * The flag is cleared in finally, so an exception thrown by the logger does not leave this
     * thread's platform logging muted.
     */
    protected void logInfo(final String value) {
        isThreadLogging.set(true);
        try {
            logger.info(value);
        } finally {
            isThreadLogging.set(false);
        }

    }

    /**
     * With a file appender, the event is handed to it directly. This bypasses the logger's level
     * and its other appenders, such as the console, so the text lands only in the file. Without a
     * file appender, it falls back to logInfo, which goes to every root appender.
     */
    protected void logExtraInfo(final String value) {
        if (fileAppender != null) {
            LoggingEvent event = new LoggingEvent(Category.class.getName(), logger, Level.INFO, value, null);
            fileAppender.doAppend(event);
        } else {
            logInfo(value);
        }

    }

    /**
     * Same flag handling as logInfo, at DEBUG level.
     */
    protected void logDebug(final String value) {
        isThreadLogging.set(true);
        try {
            logger.debug(value);
        } finally {
            isThreadLogging.set(false);
        }
    }

    /**
     * Same flag handling as logInfo, at TRACE level.
     */
    protected void logTrace(final String value) {
        isThreadLogging.set(true);
        try {
            logger.trace(value);
        } finally {
            isThreadLogging.set(false);
        }
    }

    /**
     * Lets callers skip building costly debug text when DEBUG output is off.
     */
    protected boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * The split path runs only when both appenders exist. The console gets a summary that binds
     * the message, the exception's own message and the absolute path of the file named by the
     * system property. The file gets the full message with the exception, so the stack trace
     * appears only there.
     */
    protected void logError(final String message, final Throwable e) {
        if (consoleAppender != null && fileAppender != null) {
            // first we append the short error message to the console
            String prefixMessage = "";
            // Uses an empty prefix when there is no exception or it has no message, so the binding
            // still gets all three arguments.
            if (e != null && e.getMessage() != null) {
                prefixMessage = e.getMessage();
            }
            String errorLogFile = System.getProperty("com.ibm.team.repotools.rcp.logFile");
            File file = new File(errorLogFile);
            String absPath = file.getAbsolutePath();
            String errorMessage = Messages.getServerString(ERROR_MESSAGE);
            String consoleErrorMessage = NLS.bind(errorMessage, message, prefixMessage, absPath);
            LoggingEvent errorEvent =
                new LoggingEvent(Category.class.getName(), logger, Level.ERROR, consoleErrorMessage, null);
            consoleAppender.doAppend(errorEvent);

            // then we append the detailed error to the log file
            errorEvent = new LoggingEvent(Category.class.getName(), logger, Level.ERROR, message, e);
            fileAppender.doAppend(errorEvent);
        } else {
            isThreadLogging.set(true);
            try {
                logger.error(message, e);
            } finally {
                isThreadLogging.set(false);
            }
        }
    }

    /**
     * WARN without an exception, with the same flag handling.
     */
    protected void logWarn(final String warnMessage) {
        isThreadLogging.set(true);
        try {
            logger.warn(warnMessage);
        } finally {
            isThreadLogging.set(false);
        }
    }

    /**
     * WARN with an optional throwable; logStatus passes status.getException() here, and that may
     * be null.
     */
    protected void logWarn(final String message, final Throwable e) {
        isThreadLogging.set(true);
        try {
            logger.warn(message, e);
        } finally {
            isThreadLogging.set(false);
        }
    }

    /**
     * Plain ERROR through the logger, with no console summary. Calls to logError with a single
     * String end up here.
     */
    protected void logError(final Object object) {
        isThreadLogging.set(true);
        try {
            logger.error(object);
        } finally {
            isThreadLogging.set(false);
        }
    }

}
