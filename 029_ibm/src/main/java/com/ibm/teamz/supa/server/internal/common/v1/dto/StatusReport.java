/*
 * Collects the state of an index server for a status reply: three stage flags fixed at
 * construction, plus a map from component id to a per-component ComponentStatusReport. A caller
 * builds the StatusReport, adds one ComponentStatusReport per component through
 * addComponentStatusReport, and then reads everything back through the IStatusReport getters. Each
 * nested report is an unchanging snapshot holding document count, index size, idle, balance,
 * existence and permission flags, three file lists and a last index time string.
 */
package com.ibm.teamz.supa.server.internal.common.v1.dto;

import com.ibm.teamz.supa.server.common.v1.dto.IStatusReport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusReport implements IStatusReport {

	private static final long serialVersionUID = 1104911712241803827L;
	/**
	 * Keyed by component id; because this is a HashMap, a second report for the same id replaces
	 * the first.
	 */
	private final Map<String, ComponentStatusReport> componentReports;
    boolean inRecoveryStage;
    boolean inInitializationStage;
    boolean encounteredSevereError;

    /**
     * Per-component snapshot: every field is final and set by one of the two constructors, so an
     * instance never changes after it is built, though the lists it holds belong to the caller and
     * are not copied.
     */
    public static class ComponentStatusReport implements Serializable {

		/**
		 * Fixes the serialized form's version, so a field change that breaks compatibility with
		 * older serialized reports needs a new value.
		 */
		private static final long serialVersionUID = 8768576449105406872L;
		private final long amountOfDocuments;
        private final boolean configurationProcessIsIdle;
        private final long indexSize;
        private final boolean indexProcessIsIdle;
        private final boolean indexIsInBalance;
        private final boolean collectionExists;
        private final boolean hasPermissions;
        private final List<String> fileNames;
        private final List<String> fileItemIds;
        private final List<String> fileStateIds;
        private final String lastIndexTime;

        /**
         * Short form carrying only the collection and permission flags: both counts are 0, every
         * idle and balance flag is false, and the three file lists and lastIndexTime are null, so
         * callers of those getters must allow for null.
         */
        public ComponentStatusReport(boolean collectionExists, boolean hasPermissions) {
            this.amountOfDocuments = 0;
            this.indexSize = 0;
            this.configurationProcessIsIdle = false;
            this.indexProcessIsIdle = false;
            this.indexIsInBalance = false;
            this.collectionExists = collectionExists;
            this.hasPermissions = hasPermissions;
            this.fileNames = null;
            this.fileItemIds = null;
            this.fileStateIds = null;
            this.lastIndexTime = null;
        }

        /**
         * Full form; lastIndexTime comes first and the other arguments follow an order unlike the
         * field declarations, so match them by position with care. The lists are kept by
         * reference.
         */
        public ComponentStatusReport(String lastIndexTime, long amountOfDocuments, boolean configurationProcessIsIdle, long indexSize, boolean indexProcessIsIdle,
            boolean indexIsInBalance, boolean collectionExists, boolean hasPermissions, List<String> fileNames, List<String> fileItemIds, List<String> fileStateIds) {
            this.lastIndexTime = lastIndexTime;
            this.amountOfDocuments = amountOfDocuments;
            this.configurationProcessIsIdle = configurationProcessIsIdle;
            this.indexSize = indexSize;
            this.indexProcessIsIdle = indexProcessIsIdle;
            this.indexIsInBalance = indexIsInBalance;
            this.collectionExists = collectionExists;
            this.hasPermissions = hasPermissions;
            this.fileNames = fileNames;
            this.fileItemIds = fileItemIds;
            this.fileStateIds = fileStateIds;
        }

        /**
         * @return the amountOfDocuments
         */
        public long getAmountOfDocuments() {
            return amountOfDocuments;
        }

        /**
         * @return the indexSize
         */
        public long getIndexSize() {
            return indexSize;
        }

        /**
         * @return the indexProcessIsIdle
         */
        public boolean isIndexProcessIsIdle() {
            return indexProcessIsIdle;
        }

        /**
         * @return the indexIsInBalance
         */
        public boolean isIndexIsInBalance() {
            return indexIsInBalance;
        }

        /**
         * @return the collectionExists
         */
        public boolean isCollectionExists() {
            return collectionExists;
        }

        /**
         * @return the fileNames
         */
        public List<String> getFileNames() {
            return fileNames;
        }

        /**
         * @return the fileItemIds
         */
        public List<String> getFileItemIds() {
            return fileItemIds;
        }

        /**
         * @return the fileStateIds
         */
        public List<String> getFileStateIds() {
            return fileStateIds;
        }

        /**
         * @return the configurationProcessIsIdle
         */
        public boolean isConfigurationProcessIsIdle() {
            return configurationProcessIsIdle;
        }
        
        /**
         * @return the hasPermissions
         */
        public boolean hasPermissions() {
            return hasPermissions;
        }
        
        /**
         * @return the lastIndexTime
         */
        public String getLastIndexTime() {
            return lastIndexTime;
        }
    }

    /**
     * Parameter order is initialization, recovery, then severe error, unlike the field declaration
     * order; swapping the first two booleans still compiles. The component map starts empty.
     */
    public StatusReport(boolean inInitializationStage, boolean inRecoveryStage, boolean encounteredSevereError) {
        this.inRecoveryStage = inRecoveryStage;
        this.inInitializationStage = inInitializationStage;
        this.encounteredSevereError = encounteredSevereError;
        this.componentReports = new HashMap<String, StatusReport.ComponentStatusReport>();
    }

    @Override
    public void addComponentStatusReport(String componentId, ComponentStatusReport componentStatusReport) {
        // Replaces any earlier report stored under the same componentId; a HashMap also accepts a
        // null id and a null report.
        componentReports.put(componentId, componentStatusReport);
    }

    @Override
    public Map<String, ComponentStatusReport> getComponentReports() {
        // Returns the live map, not a copy, so entries a caller adds or removes show up in this
        // report.
        return componentReports;
    }

    @Override
    public boolean isInInitializationStage() {
        return inInitializationStage;
    }

    @Override
    public boolean isInRecoveryStage() {
        return inRecoveryStage;
    }

    @Override
    public boolean isEncounteredSevereError() {
        return encounteredSevereError;
    }
}
