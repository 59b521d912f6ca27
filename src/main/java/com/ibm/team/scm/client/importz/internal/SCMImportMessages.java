/*
 * Holds the localized user-interface text for the import plug-in as public static String fields
 * that the Eclipse NLS mechanism fills in. When the class is first initialized, its static block
 * asks NLS to load the properties bundle named by BUNDLE_NAME for the current locale. NLS then
 * copies each entry into the field whose name equals the entry's key, so callers read the fields
 * directly, no field is loaded lazily and no instance is ever needed.
 */
package com.ibm.team.scm.client.importz.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages treat the declared fields as message slots; NLS sets them
 * by reflection and only considers fields that are public, static and not final, so a field made
 * final or non-public would never receive its text.
 */
public class SCMImportMessages extends NLS {
	/**
	 * A base name, not a file path: NLS turns the dots into slashes and prefers locale-specific
	 * variants over the plain messages.properties, so for a German locale messages_de.properties
	 * is tried ahead of the default file, resolved through this class's class loader. The NON-NLS
	 * marker tells the externalization tooling that this literal itself is not user text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.scm.client.importz.internal.messages"; //$NON-NLS-1$

	/**
	 * Private and empty because the class carries only static state; an instance would offer
	 * nothing the static fields do not already provide.
	 */
	private SCMImportMessages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SCMImportMessages.class);
	}

        /**
         * Each field is matched to a bundle key with exactly the same name, case included, so
         * renaming a field without renaming its key leaves the field holding NLS's missing-message
         * placeholder instead of real text. None of these declarations has an initializer, and
         * that matters: static initializers run in textual order, so an initializer such as "=
         * null" here, below the static block, would wipe out the value NLS had just loaded.
         */
        public static String AbstractImportFromOtherWizard_0;
        public static String AbstractImportFromOtherWizard_1;
        public static String AbstractImportFromOtherWizard_2;
        public static String AbstractImportFromOtherWizard_3;
        public static String AbstractImportFromOtherWizard_4;
        public static String AbstractImportFromOtherWizard_5;
        public static String AbstractImportFromOtherWizard_6;
        public static String AbstractImportFromOtherWizard_7;
        public static String AbstractImportWizard_0;
        public static String AbstractImportWizard_1;
        public static String AbstractImportWizard_2;
        public static String AbstractImportWizard_3;
        public static String AbstractImportWizard_4;

        /**
         * The numeric suffixes are only part of each key name and NLS gives them no meaning, so a
         * gap such as the jump from _3 to _13 simply means no field of that name exists; nothing
         * expects the numbers to be contiguous.
         */
        public static String AbstractSyncFileReader_0;
        public static String AbstractSyncFileReader_1;
        public static String AbstractSyncFileReader_2;
        public static String AbstractSyncFileReader_3;
        public static String AbstractSyncFileWriter_13;
        public static String AbstractSyncFileWriter_15;
        public static String AbstractSyncFileWriter_16;
        public static String AbstractSyncFileWriter_17;
        public static String AbstractSyncFileWriter_20;
        public static String AbstractSyncFileWriter_23;


        /**
         * Fields are grouped by the prefix before the underscore, but grouping and order have no
         * effect on loading, because NLS walks the declared fields of the class and looks each one
         * up by its name.
         */
        public static String ArchiveFileOptions_0;
        public static String ArchiveFileOptions_1;
        public static String ArchiveFileOptions_2;
        public static String ArchiveFileOptions_3;
        public static String ArchiveFileOptions_4;
        public static String ArchiveFileOptions_6;

        /**
         * Within a group the order follows string comparison of the whole name rather than numeric
         * value, which is why _10 through _19 sit between _1 and _2; a new key can be placed
         * anywhere without changing behavior.
         */
        public static String Author2ContributorMappingArea_0;
        public static String Author2ContributorMappingArea_1;
        public static String Author2ContributorMappingArea_10;
        public static String Author2ContributorMappingArea_11;
        public static String Author2ContributorMappingArea_12;
        public static String Author2ContributorMappingArea_13;
        public static String Author2ContributorMappingArea_14;
        public static String Author2ContributorMappingArea_15;
        public static String Author2ContributorMappingArea_16;
        public static String Author2ContributorMappingArea_17;
        public static String Author2ContributorMappingArea_18;
        public static String Author2ContributorMappingArea_19;
        public static String Author2ContributorMappingArea_2;
        public static String Author2ContributorMappingArea_20;
        public static String Author2ContributorMappingArea_22;
        public static String Author2ContributorMappingArea_23;
        public static String Author2ContributorMappingArea_24;
        public static String Author2ContributorMappingArea_25;
        public static String Author2ContributorMappingArea_26;
        public static String Author2ContributorMappingArea_27;
        public static String Author2ContributorMappingArea_28;
        public static String Author2ContributorMappingArea_29;
        public static String Author2ContributorMappingArea_3;
        public static String Author2ContributorMappingArea_30;
        public static String Author2ContributorMappingArea_31;
        public static String Author2ContributorMappingArea_4;
        public static String Author2ContributorMappingArea_5;
        public static String Author2ContributorMappingArea_6;
        public static String Author2ContributorMappingArea_7;
        public static String Author2ContributorMappingArea_8;
        public static String Author2ContributorMappingArea_9;
        public static String Author2ContributorMappingPage_0;
        public static String Author2ContributorMappingPage_1;
        public static String Author2ContributorMappingPage_3;
        public static String Author2ContributorMappingPage_4;
        public static String Author2ContributorMappingPage_5;
        public static String Author2ContributorMappingPage_6;
		public static String Author2ContributorMappingPage_7;
		public static String Author2ContributorMappingPage_8;
		public static String Author2ContributorMappingPage_9;

        public static String BaselineOptions_0;
        public static String BaselineOptions_1;
        public static String BaselineOptions_2;

        public static String ChangeArchiveImportWizard_0;
        public static String ChangeArchiveImportWizard_1;
        public static String ChangeArchiveImportWizard_10;
        public static String ChangeArchiveImportWizard_2;
        public static String ChangeArchiveImportWizard_3;
        public static String ChangeArchiveImportWizard_4;
        public static String ChangeArchiveImportWizard_5;
        /**
         * Key suffixes need not be numbers; this field is matched to the key
         * ChangeArchiveImportWizard_Error exactly as written, and its place among the numbered
         * fields does not affect them.
         */
        public static String ChangeArchiveImportWizard_Error;
        public static String ChangeArchiveImportWizard_6;
        public static String ChangeArchiveImportWizard_8;

        public static String ChangeSetArchiveCreator_0;
        public static String ChangeSetArchiveCreator_1;

        public static String ChangeSetArchiveImporter_0;
        public static String ChangeSetArchiveImporter_1;
        public static String ChangeSetArchiveImporter_10;
        public static String ChangeSetArchiveImporter_11;
        public static String ChangeSetArchiveImporter_16;
        public static String ChangeSetArchiveImporter_17;
        public static String ChangeSetArchiveImporter_18;
        public static String ChangeSetArchiveImporter_2;
        public static String ChangeSetArchiveImporter_20;
        public static String ChangeSetArchiveImporter_21;
        public static String ChangeSetArchiveImporter_22;
        public static String ChangeSetArchiveImporter_23;
        public static String ChangeSetArchiveImporter_26;
        public static String ChangeSetArchiveImporter_27;
        public static String ChangeSetArchiveImporter_28;
        public static String ChangeSetArchiveImporter_29;
        public static String ChangeSetArchiveImporter_3;
        public static String ChangeSetArchiveImporter_30;
        public static String ChangeSetArchiveImporter_31;
        public static String ChangeSetArchiveImporter_32;
        public static String ChangeSetArchiveImporter_33;
        public static String ChangeSetArchiveImporter_34;
        public static String ChangeSetArchiveImporter_37;
        public static String ChangeSetArchiveImporter_38;
        public static String ChangeSetArchiveImporter_39;
        public static String ChangeSetArchiveImporter_4;
        public static String ChangeSetArchiveImporter_40;
        public static String ChangeSetArchiveImporter_5;
        public static String ChangeSetArchiveImporter_6;
        public static String ChangeSetArchiveImporter_8;
        public static String ChangeSetArchiveImporter_9;

        public static String ChangeSetFileReader_0;
        public static String ChangeSetFileReader_1;
        public static String ChangeSetFileReader_2;
        public static String ChangeSetFileWriter_0;

        public static String ConfigureImportPage_0;
        
        /**
         * Each field receives the bundle's string unchanged; NLS performs no argument substitution
         * while loading, so any filling of placeholders is left to whoever reads the field.
         */
        public static String CreateArchiveOperation_0;

        public static String DebugUtils_0;
        public static String DebugUtils_1;

        public static String FetchContributorsFunction_0;
        public static String FetchContributorsFunction_2;

        public static String FileTree_0;
        public static String FileTree_1;
        public static String FileTree_2;
        public static String FileTree_3;
        public static String FileTree_4;
        public static String FileTree_5;
        public static String FileTree_6;
        public static String FileTree_7;
        public static String FileTree_10;

        public static String FolderMappingOptions_0;
        public static String FolderMappingOptions_1;
        public static String FolderMappingOptions_2;

        /**
         * Values are assigned once, while the class is initialized, and the JVM makes any thread
         * that first touches the class wait until that finishes, so readers see the loaded text.
         * The fields are shared and mutable, so reassigning one later would change the text for
         * every reader.
         */
        public static String ImportArchiveOperation_0;
        public static String ImportArchiveOperation_1;
        public static String ImportArchiveOperation_2;

        public static String ImportChange_4;
        public static String ImportChange_5;
        public static String ImportChangeSet_0;
        public static String ImportConfiguration_10;
        public static String ImportConfiguration_11;
        public static String ImportConfiguration_12;
        public static String ImportConfiguration_13;
        public static String ImportConfiguration_14;
        public static String ImportConfiguration_15;
        public static String ImportConfiguration_6;
        public static String ImportConfiguration_7;
        public static String ImportConfiguration_8;
        public static String ImportConfiguration_9;

        public static String ImportData_0;
        public static String ImportData_1;
        public static String ImportData_2;
        public static String ImportData_3;
        public static String ImportData_4;

        public static String ImportDeliverHelper_10;
        public static String ImportDeliverHelper_11;
        public static String ImportDeliverHelper_12;
        public static String ImportDeliverHelper_13;
        public static String ImportDeliverHelper_14;
        public static String ImportDeliverHelper_2;
        public static String ImportDeliverHelper_3;
        public static String ImportDeliverHelper_5;
        public static String ImportDeliverHelper_6;
        public static String ImportDeliverHelper_7;
        public static String ImportDeliverHelper_9;

        public static String ImportEncodingFieldEditor_1;
        public static String ImportEncodingFieldEditor_2;

        public static String ImportLoggingHelper_3;
        public static String ImportOperation_0;
        public static String ImportOperation_1;
        public static String ImportOperation_2;
        public static String ImportOperation_3;
        public static String ImportParticipant_0;
        public static String ImportProgressMonitorOutputStream_0;
        public static String ImportTargetOptions_0;
        public static String ImportTargetOptions_1;
        public static String ImportTargetOptions_2;
        /**
         * A field outside its alphabetical neighbours, as this one is after the
         * ImportTargetOptions group, is still loaded normally, since position in the file never
         * matters to NLS.
         */
        public static String ImportMissingData_0;

        public static String LogCacheMerger_0;
        public static String LogCacheMerger_6;

        public static String MigrationFactory_0;
        public static String PartialFileSystemView_1;
        public static String PartialFileSystemView_6;
        public static String PartialFileSystemView_14;
        public static String PartialFileSystemView_16;
        public static String PartialFileSystemView_20;
        public static String PartialFileSystemView_22;
        public static String PartialFileSystemView_23;

        public static String PreFlightChangeArchiveStatistics_0;
        public static String PreFlightChangeArchiveStatistics_1;
        public static String PreFlightChangeArchiveStatistics_2;
        public static String PreFlightChangeArchiveStatistics_3;
        public static String PreFlightChangeArchiveStatistics_4;

        public static String ReconcileOptionsArea_0;
        public static String ReconcileOptionsArea_1;
        public static String StatisticsArea_0;
        public static String StatisticsArea_2;

        public static String SyncImportParticipant_2;
        /**
         * In the other direction, a bundle entry whose key has no matching field here is not
         * copied anywhere, so the properties file may hold entries without fields, though NLS may
         * report such leftovers when its debugging output is enabled.
         */
        public static String Tree_5;
        public static String Tree_6;
}
