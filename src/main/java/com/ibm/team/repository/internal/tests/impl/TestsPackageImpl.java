/*
 * Builds the Ecore meta-model for the test domain and registers it in the global EMF package
 * registry. It defines 74 classes, most in item, handle and facade sets, plus one enum. The static
 * init() creates the single instance and calls createPackageContents, which allocates every EClass
 * and empty feature. It then calls initializePackageContents, which adds supertypes, names, types,
 * bounds, flags, enum literals, a resource and annotations, and finally freezes and registers the
 * package. Feature getters read each class's local feature list by position, so they depend on the
 * order of the create calls and on creation having run first.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditable;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditableHandle;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItem;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItemHandle;
import com.ibm.team.repository.internal.tests.ConnectionInfoContribution;
import com.ibm.team.repository.internal.tests.ConnectionInfoContributionHandle;
import com.ibm.team.repository.internal.tests.ContentHelper;
import com.ibm.team.repository.internal.tests.ContentHolder;
import com.ibm.team.repository.internal.tests.ContentHolderHandle;
import com.ibm.team.repository.internal.tests.ContentListHolder;
import com.ibm.team.repository.internal.tests.ContentListHolderHandle;
import com.ibm.team.repository.internal.tests.DateHolder;
import com.ibm.team.repository.internal.tests.DateHolderHandle;
import com.ibm.team.repository.internal.tests.DbProviderTestModel;
import com.ibm.team.repository.internal.tests.DbProviderTestModelHandle;
import com.ibm.team.repository.internal.tests.ExceptionRequest;
import com.ibm.team.repository.internal.tests.FakeProject;
import com.ibm.team.repository.internal.tests.FakeProjectHandle;
import com.ibm.team.repository.internal.tests.Fichier;
import com.ibm.team.repository.internal.tests.FichierHandle;
import com.ibm.team.repository.internal.tests.FullORMBaseline;
import com.ibm.team.repository.internal.tests.FullORMBaselineHandle;
import com.ibm.team.repository.internal.tests.FullORMBaselineMember;
import com.ibm.team.repository.internal.tests.HelperListWithContentHolder;
import com.ibm.team.repository.internal.tests.HelperListWithContentHolderHandle;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.internal.tests.LogEventHandle;
import com.ibm.team.repository.internal.tests.LogEventTask;
import com.ibm.team.repository.internal.tests.LogExContribution;
import com.ibm.team.repository.internal.tests.LogExContributionHandle;
import com.ibm.team.repository.internal.tests.LogHandle;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.LogProblemHandle;
import com.ibm.team.repository.internal.tests.LogRecord;
import com.ibm.team.repository.internal.tests.LogReport;
import com.ibm.team.repository.internal.tests.LogTag;
import com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration;
import com.ibm.team.repository.internal.tests.Party;
import com.ibm.team.repository.internal.tests.PartyDetails;
import com.ibm.team.repository.internal.tests.PartyDetailsHandle;
import com.ibm.team.repository.internal.tests.PartyHandle;
import com.ibm.team.repository.internal.tests.PartyReferenceHolder;
import com.ibm.team.repository.internal.tests.PartyReferenceHolderHandle;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStructHandle;
import com.ibm.team.repository.internal.tests.ReadAccessTestStruct;
import com.ibm.team.repository.internal.tests.ReadAccessTestStructHandle;
import com.ibm.team.repository.internal.tests.SingleContentHolder;
import com.ibm.team.repository.internal.tests.SingleContentHolderHandle;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TeamHandle;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.TimestampHolder;
import com.ibm.team.repository.internal.tests.TimestampHolderHandle;
import com.ibm.team.repository.internal.tests.UserDataContribution;
import com.ibm.team.repository.internal.tests.UserDataContributionHandle;
import com.ibm.team.repository.tests.common.IFichier;
import com.ibm.team.repository.tests.common.IFichierHandle;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ILogContributorHandle;
import com.ibm.team.repository.tests.common.ILogRecord;
import com.ibm.team.repository.tests.common.IParty;
import com.ibm.team.repository.tests.common.IPartyHandle;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IProblemHandle;
import com.ibm.team.repository.tests.common.IReport;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.ITeamHandle;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class TestsPackageImpl extends EPackageImpl implements TestsPackage {
	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>
	 * Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * 
	 * @see #init()
	 */
	private TestsPackageImpl() {
		// Hands the namespace URI and the tests factory singleton to EPackageImpl. The URI is the
		// same key init() uses for the registry and initializePackageContents sets again with
		// setNsURI. getTestsFactory later reads the factory back through getEFactoryInstance. The
		// constructor is private, so an instance can only come from init(), which also fills in
		// the package contents.
		super("com.ibm.team.repository.tests", TestsFactory.eINSTANCE);
	}

	/**
	 * Static flag shared by every call to init(). While it is false, init() builds the package.
	 * Once it is true, init() builds nothing and returns whatever the registry holds under the
	 * namespace URI. The flag is never reset, so the package is built at most once per loaded
	 * class.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the registered TestsPackage and builds it on first use. The steps run in a fixed
	 * order: reuse an instance already in the registry if it is a TestsPackageImpl, otherwise
	 * construct one; set isInited; load the repository package; create the contents; initialize
	 * them; freeze; register. Creation must come before initialization because the initialization
	 * step calls feature getters that index into lists only creation fills. Freezing comes last so
	 * nothing changes the model after it is handed out.
	 */
	public static TestsPackage init() {
		// On every call after the first, this returns the registry entry without touching the
		// instance fields. The cast assumes the entry is a TestsPackage, which holds once the put
		// at the end of the first call has run.
		if (isInited)
			return (TestsPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests");

		// Obtain or create and register package
		TestsPackageImpl theTestsPackage = (TestsPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests") instanceof TestsPackageImpl
				? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests") : new TestsPackageImpl());

		// The flag is set before any building starts. A call to init() that comes back in while
		// dependencies or contents are still being set up therefore takes the early return instead
		// of constructing a second TestsPackageImpl.
		isInited = true;

		// Obtain or create and register interdependencies
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theTestsPackage.createPackageContents();

		// Initialize created meta-data
		theTestsPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theTestsPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.repository.tests", theTestsPackage);
		// The object returned is the same one just put into the registry, so later lookups by
		// namespace URI and later calls to init() hand out this same instance.
		return theTestsPackage;
	}

	/**
	 * Meta-class for Log. It is null until createPackageContents assigns it, so before then getLog
	 * returns null and every getLog_* getter throws NullPointerException. Every other EClass field
	 * in this class follows the same rule.
	 */
	private EClass logEClass = null;

	/**
	 * Returns the shared Log EClass. initializePackageContents names it "Log", binds it to the Log
	 * instance class and gives it two supertypes, Auditable and LogHandle.
	 */
	public EClass getLog() {
		return logEClass;
	}

	/**
	 * Feature getters take the feature by its position in the class's own list, not by its feature
	 * ID. Position 0 is the first feature createPackageContents adds to logEClass, the attribute
	 * created with ID 20. initializePackageContents then names it "name" and makes it a required
	 * string. Adding a feature earlier in the create calls would shift this position and make the
	 * getter return the wrong feature.
	 */
	public EAttribute getLog_Name() {
		return (EAttribute) logEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, created with reference ID 21. It becomes "logEntries", an ordered containment
	 * list of LogEntry helpers with no upper bound, so the entries are owned by the Log.
	 */
	public EReference getLog_LogEntries() {
		return (EReference) logEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 21 + 1 = 22. It becomes "contributions", a list of
	 * LogExContributionHandle. It is not containment and resolves proxies, so the Log points at
	 * contributions instead of owning them.
	 */
	public EReference getLog_Contributions() {
		return (EReference) logEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, reference ID 23. It becomes "primaryContribution", a 0..1 pointer to one
	 * LogExContributionHandle. It sits beside the contributions list and is independent of it.
	 */
	public EReference getLog_PrimaryContribution() {
		return (EReference) logEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, reference ID 24. It becomes "logEntriesForTestingMigration", an ordered
	 * containment list of NewLogEntryForTestingMigration helpers, built the same way as
	 * logEntries.
	 */
	public EReference getLog_LogEntriesForTestingMigration() {
		return (EReference) logEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, reference ID 25. It becomes "moreData", a containment list of LogEntryDataEntry.
	 * That class has Map.Entry as its instance class, so the feature holds string key-value pairs.
	 */
	public EReference getLog_MoreData() {
		return (EReference) logEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, reference ID 26. It becomes "itemExtensions", a containment list of
	 * MultiItemExtensionEntry, each of which maps one string key to a list of item handles.
	 */
	public EReference getLog_ItemExtensions() {
		return (EReference) logEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7, the last Log feature, attribute ID 27. It becomes "numericId" of type
	 * EIntegerObject with bounds 0..1, so unlike an EInt it can hold null.
	 */
	public EAttribute getLog_NumericId() {
		return (EAttribute) logEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Meta-class for LogHandle. It declares no features of its own, so it has no feature getters;
	 * it extends AuditableHandle, and Log lists it as a supertype.
	 */
	private EClass logHandleEClass = null;

	public EClass getLogHandle() {
		return logHandleEClass;
	}

	/**
	 * Meta-class for the LogEntry helper. Its features are created with IDs 1 to 3 and sit at
	 * positions 0 to 2.
	 */
	private EClass logEntryEClass = null;

	public EClass getLogEntry() {
		return logEntryEClass;
	}

	/**
	 * Position 0, attribute ID 1. It becomes "time", typed by the repository package's Timestamp
	 * datatype, required 1..1.
	 */
	public EAttribute getLogEntry_Time() {
		return (EAttribute) logEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 2. It becomes "who", a required non-containment pointer to the
	 * repository ContributorHandleFacade.
	 */
	public EReference getLogEntry_Who() {
		return (EReference) logEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, attribute ID 3. It becomes "text", a required string defaulting to the empty
	 * literal; its teamAttribute annotation asks for a LARGE string size.
	 */
	public EAttribute getLogEntry_Text() {
		return (EAttribute) logEntryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for LogProblem, the class with the most features in the package: eleven, created
	 * with IDs 20 to 30 and read at positions 0 to 10.
	 */
	private EClass logProblemEClass = null;

	public EClass getLogProblem() {
		return logProblemEClass;
	}

	/**
	 * Position 0, attribute ID 20. It becomes "problemstate", typed by the ProblemState enum
	 * defined in this same package. With no default literal, its default is the enum's first
	 * literal, SUBMITTED.
	 */
	public EAttribute getLogProblem_Problemstate() {
		return (EAttribute) logProblemEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 21. It becomes "teamResponsible", a required pointer to
	 * TeamHandleFacade. It also appears in the unique TEAM_SEVERITY index named in LogProblem's
	 * teamClass annotation.
	 */
	public EReference getLogProblem_TeamResponsible() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 22. It becomes "duplicateOf", an optional pointer to
	 * LogProblemHandleFacade, so one problem can refer to another of its own kind.
	 */
	public EReference getLogProblem_DuplicateOf() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, reference ID 23. It becomes "reports", a containment list of LogReportFacade, so
	 * LogProblem owns its reports through the facade type.
	 */
	public EReference getLogProblem_Reports() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, attribute ID 24. It becomes "summary", a required string with an empty default.
	 */
	public EAttribute getLogProblem_Summary() {
		return (EAttribute) logProblemEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, attribute ID 25. It becomes "severity", an EInt with bounds 0..1 whose default
	 * literal "3" turns into the int 3 when read.
	 */
	public EAttribute getLogProblem_Severity() {
		return (EAttribute) logProblemEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, attribute ID 26. It becomes "initiallyReported", an optional EDate. Unlike the
	 * other LogProblem attributes it is marked non-unique.
	 */
	public EAttribute getLogProblem_InitiallyReported() {
		return (EAttribute) logProblemEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7, attribute ID 27. It becomes "archiveLocation", an optional string with an empty
	 * default. It has a teamAttribute annotation but no queryableProperty entry.
	 */
	public EAttribute getLogProblem_ArchiveLocation() {
		return (EAttribute) logProblemEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Position 8, reference ID 28. It becomes "emergencyContacts", an ordered list of contributor
	 * handle facades. It is the only ordered reference on LogProblem.
	 */
	public EReference getLogProblem_EmergencyContacts() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Position 9, reference ID 29. It becomes "attachments", a containment list of LogAttachment
	 * helpers.
	 */
	public EReference getLogProblem_Attachments() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Position 10, reference ID 30, the last one created for LogProblem. It becomes
	 * "interestedParties", an unordered list of contributor handle facades.
	 */
	public EReference getLogProblem_InterestedParties() {
		return (EReference) logProblemEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Meta-class for LogProblemHandle. It extends AuditableHandle and LogProblemHandleFacade and
	 * declares no features of its own.
	 */
	private EClass logProblemHandleEClass = null;

	public EClass getLogProblemHandle() {
		return logProblemHandleEClass;
	}

	/**
	 * Abstract interface class bound to IProblemHandle. It is the supertype of LogProblemHandle
	 * and the target type of duplicateOf.
	 */
	private EClass logProblemHandleFacadeEClass = null;

	public EClass getLogProblemHandleFacade() {
		return logProblemHandleFacadeEClass;
	}

	/**
	 * Abstract interface class bound to IProblem. LogProblem lists it as a supertype, and its
	 * annotation names LogProblem as the class it fronts.
	 */
	private EClass logProblemFacadeEClass = null;

	public EClass getLogProblemFacade() {
		return logProblemFacadeEClass;
	}

	/**
	 * Meta-class for the LogReport helper. Its features are created with IDs 1 to 7 and read at
	 * positions 0 to 6.
	 */
	private EClass logReportEClass = null;

	public EClass getLogReport() {
		return logReportEClass;
	}

	/**
	 * Position 0, reference ID 1. It becomes "reporter", a required pointer to the repository
	 * ContributorHandleFacade.
	 */
	public EReference getLogReport_Reporter() {
		return (EReference) logReportEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, attribute ID 2. It becomes "symptoms", a required string; its teamAttribute
	 * annotation is the only one in LogReport with a SMALL retrieval profile.
	 */
	public EAttribute getLogReport_Symptoms() {
		return (EAttribute) logReportEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, attribute ID 3. It becomes "date", a required EDate with no default literal.
	 */
	public EAttribute getLogReport_Date() {
		return (EAttribute) logReportEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, attribute ID 4. It becomes "response", a required string with an empty default.
	 */
	public EAttribute getLogReport_Response() {
		return (EAttribute) logReportEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, reference ID 5. It becomes "standardTags", a containment list of LogTag helpers.
	 */
	public EReference getLogReport_StandardTags() {
		return (EReference) logReportEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, reference ID 6. It becomes "interestedTeams", a non-containment list of
	 * TeamHandleFacade.
	 */
	public EReference getLogReport_InterestedTeams() {
		return (EReference) logReportEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, reference ID 7. It becomes "customTags", a containment list of LogTag marked
	 * derived, the only derived feature in the package. It has no queryableProperty entry.
	 */
	public EReference getLogReport_CustomTags() {
		return (EReference) logReportEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Abstract interface class bound to IReport. LogReport lists it as a supertype, and
	 * LogProblem.reports is typed by it.
	 */
	private EClass logReportFacadeEClass = null;

	public EClass getLogReportFacade() {
		return logReportFacadeEClass;
	}

	/**
	 * Meta-class for the LogTag helper, which holds one feature, created with ID 1.
	 */
	private EClass logTagEClass = null;

	public EClass getLogTag() {
		return logTagEClass;
	}

	/**
	 * Position 0: "value", a required string with an empty default.
	 */
	public EAttribute getLogTag_Value() {
		return (EAttribute) logTagEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for the LogAttachment helper, with features at IDs 1 to 3.
	 */
	private EClass logAttachmentEClass = null;

	public EClass getLogAttachment() {
		return logAttachmentEClass;
	}

	/**
	 * Position 0, attribute ID 1: "name", a required string.
	 */
	public EAttribute getLogAttachment_Name() {
		return (EAttribute) logAttachmentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, attribute ID 2: "description", a required string.
	 */
	public EAttribute getLogAttachment_Description() {
		return (EAttribute) logAttachmentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 3: "content", an optional containment reference to the repository
	 * ContentFacade.
	 */
	public EReference getLogAttachment_Content() {
		return (EReference) logAttachmentEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for LogEvent, a SimpleItem. Its features are created with IDs 17 to 20, lower
	 * than the IDs 20 and up used by the Auditable classes, and read at positions 0 to 3.
	 */
	private EClass logEventEClass = null;

	public EClass getLogEvent() {
		return logEventEClass;
	}

	/**
	 * Position 0, reference ID 17: "owner", a required contributor handle facade.
	 */
	public EReference getLogEvent_Owner() {
		return (EReference) logEventEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, attribute ID 18: "name", a required string.
	 */
	public EAttribute getLogEvent_Name() {
		return (EAttribute) logEventEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 19: "tasks", a containment list of LogEventTask helpers.
	 */
	public EReference getLogEvent_Tasks() {
		return (EReference) logEventEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, reference ID 20: "subscribers", a non-containment list of contributor handle
	 * facades.
	 */
	public EReference getLogEvent_Subscribers() {
		return (EReference) logEventEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Meta-class for LogEventHandle, which extends SimpleItemHandle and has no features.
	 */
	private EClass logEventHandleEClass = null;

	public EClass getLogEventHandle() {
		return logEventHandleEClass;
	}

	/**
	 * Meta-class for the LogEventTask helper, with a single feature created with ID 1.
	 */
	private EClass logEventTaskEClass = null;

	public EClass getLogEventTask() {
		return logEventTaskEClass;
	}

	/**
	 * Position 0: "description", a required string.
	 */
	public EAttribute getLogEventTask_Description() {
		return (EAttribute) logEventTaskEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for LogExContribution. UserDataContribution and ConnectionInfoContribution both
	 * extend it, so its features at IDs 20 to 22 come before theirs.
	 */
	private EClass logExContributionEClass = null;

	public EClass getLogExContribution() {
		return logExContributionEClass;
	}

	/**
	 * Position 0, attribute ID 20: "priority", a required EInt with no default literal, so it
	 * reads as 0 until it is set.
	 */
	public EAttribute getLogExContribution_Priority() {
		return (EAttribute) logExContributionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 21: "owningTeam", a required pointer to TeamHandleFacade.
	 */
	public EReference getLogExContribution_OwningTeam() {
		return (EReference) logExContributionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 22: "children", a non-containment list of LogExContributionHandle.
	 * Contributions can therefore point at other contributions without owning them.
	 */
	public EReference getLogExContribution_Children() {
		return (EReference) logExContributionEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for LogExContributionHandle, which extends AuditableHandle. Log.contributions,
	 * Log.primaryContribution and children all use it as their type.
	 */
	private EClass logExContributionHandleEClass = null;

	public EClass getLogExContributionHandle() {
		return logExContributionHandleEClass;
	}

	/**
	 * Meta-class for UserDataContribution. Its own features take IDs 23 and 24, right after
	 * LogExContribution's 20 to 22, yet they sit at local positions 0 and 1.
	 */
	private EClass userDataContributionEClass = null;

	public EClass getUserDataContribution() {
		return userDataContributionEClass;
	}

	/**
	 * Position 0, attribute ID 23: "comment", a required string.
	 */
	public EAttribute getUserDataContribution_Comment() {
		return (EAttribute) userDataContributionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 24: "contributor", a required contributor handle facade.
	 */
	public EReference getUserDataContribution_Contributor() {
		return (EReference) userDataContributionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for UserDataContributionHandle. It extends LogExContributionHandle, so the handle
	 * classes form the same inheritance chain as the item classes.
	 */
	private EClass userDataContributionHandleEClass = null;

	public EClass getUserDataContributionHandle() {
		return userDataContributionHandleEClass;
	}

	/**
	 * Meta-class for ConnectionInfoContribution. Its one feature takes ID 23, the same number
	 * UserDataContribution uses, because both continue after the same supertype.
	 */
	private EClass connectionInfoContributionEClass = null;

	public EClass getConnectionInfoContribution() {
		return connectionInfoContributionEClass;
	}

	/**
	 * Position 0: "ipAddress", a required string.
	 */
	public EAttribute getConnectionInfoContribution_IpAddress() {
		return (EAttribute) connectionInfoContributionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ConnectionInfoContributionHandle, which extends LogExContributionHandle and
	 * has no features.
	 */
	private EClass connectionInfoContributionHandleEClass = null;

	public EClass getConnectionInfoContributionHandle() {
		return connectionInfoContributionHandleEClass;
	}

	/**
	 * Meta-class for Fichier, an UnmanagedItem. Its features are created with IDs 16 to 18.
	 */
	private EClass fichierEClass = null;

	public EClass getFichier() {
		return fichierEClass;
	}

	/**
	 * Position 0, attribute ID 16: "executable", a required EBoolean.
	 */
	public EAttribute getFichier_Executable() {
		return (EAttribute) fichierEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 17: "content", a required 1..1 containment reference to
	 * ContentFacade.
	 */
	public EReference getFichier_Content() {
		return (EReference) fichierEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, attribute ID 18: "lastModified", a required Timestamp.
	 */
	public EAttribute getFichier_LastModified() {
		return (EAttribute) fichierEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for FichierHandle. It extends UnmanagedItemHandle and FichierHandleFacade.
	 */
	private EClass fichierHandleEClass = null;

	public EClass getFichierHandle() {
		return fichierHandleEClass;
	}

	/**
	 * Abstract interface class bound to IFichierHandle.
	 */
	private EClass fichierHandleFacadeEClass = null;

	public EClass getFichierHandleFacade() {
		return fichierHandleFacadeEClass;
	}

	/**
	 * Abstract interface class bound to IFichier. Fichier lists it as its third supertype.
	 */
	private EClass fichierFacadeEClass = null;

	public EClass getFichierFacade() {
		return fichierFacadeEClass;
	}

	/**
	 * Meta-class for the NewLogEntryForTestingMigration helper. It has the same shape as LogEntry,
	 * except that its contributor reference is called "owner" instead of "who" and its time has no
	 * default literal.
	 */
	private EClass newLogEntryForTestingMigrationEClass = null;

	public EClass getNewLogEntryForTestingMigration() {
		return newLogEntryForTestingMigrationEClass;
	}

	/**
	 * Position 0, attribute ID 1: "time", a required Timestamp.
	 */
	public EAttribute getNewLogEntryForTestingMigration_Time() {
		return (EAttribute) newLogEntryForTestingMigrationEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, reference ID 2: "owner", a required contributor handle facade.
	 */
	public EReference getNewLogEntryForTestingMigration_Owner() {
		return (EReference) newLogEntryForTestingMigrationEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, attribute ID 3: "text", a required string; its annotation gives it a LARGE
	 * string size, as for LogEntry.text.
	 */
	public EAttribute getNewLogEntryForTestingMigration_Text() {
		return (EAttribute) newLogEntryForTestingMigrationEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for the map-entry type used by Log.moreData. It is bound to Map.Entry rather than
	 * a class of its own.
	 */
	private EClass logEntryDataEntryEClass = null;

	public EClass getLogEntryDataEntry() {
		return logEntryDataEntryEClass;
	}

	/**
	 * Position 0: "key", a required string, which EMF uses as the map key.
	 */
	public EAttribute getLogEntryDataEntry_Key() {
		return (EAttribute) logEntryDataEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "value", a required string.
	 */
	public EAttribute getLogEntryDataEntry_Value() {
		return (EAttribute) logEntryDataEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for the ExceptionRequest helper. Its features are created with IDs 1 to 5.
	 */
	private EClass exceptionRequestEClass = null;

	public EClass getExceptionRequest() {
		return exceptionRequestEClass;
	}

	/**
	 * Position 0, attribute ID 1: "exceptionType", a required string.
	 */
	public EAttribute getExceptionRequest_ExceptionType() {
		return (EAttribute) exceptionRequestEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, attribute ID 2: "message", an optional string with no default, so it can stay
	 * null.
	 */
	public EAttribute getExceptionRequest_Message() {
		return (EAttribute) exceptionRequestEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, reference ID 3: "cause", an optional containment reference to ExceptionRequest
	 * itself, so one request can own another nested below it.
	 */
	public EReference getExceptionRequest_Cause() {
		return (EReference) exceptionRequestEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, reference ID 4: "next", also a self-typed optional containment reference, so
	 * requests can form an owned chain.
	 */
	public EReference getExceptionRequest_Next() {
		return (EReference) exceptionRequestEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, reference ID 5: "data", an optional non-containment pointer to any EObject.
	 */
	public EReference getExceptionRequest_Data() {
		return (EReference) exceptionRequestEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Meta-class for FullORMBaseline, a SimpleItem. Its features are created with IDs 17 to 19.
	 */
	private EClass fullORMBaselineEClass = null;

	public EClass getFullORMBaseline() {
		return fullORMBaselineEClass;
	}

	/**
	 * Position 0: "name", a required string.
	 */
	public EAttribute getFullORMBaseline_Name() {
		return (EAttribute) fullORMBaselineEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "members", a containment list of FullORMBaselineMember helpers.
	 */
	public EReference getFullORMBaseline_Members() {
		return (EReference) fullORMBaselineEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2: "subscribers", a non-containment list of contributor handle facades.
	 */
	public EReference getFullORMBaseline_Subscribers() {
		return (EReference) fullORMBaselineEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for FullORMBaselineHandle, which extends SimpleItemHandle.
	 */
	private EClass fullORMBaselineHandleEClass = null;

	public EClass getFullORMBaselineHandle() {
		return fullORMBaselineHandleEClass;
	}

	/**
	 * Meta-class for the FullORMBaselineMember helper, with features at IDs 1 to 3.
	 */
	private EClass fullORMBaselineMemberEClass = null;

	public EClass getFullORMBaselineMember() {
		return fullORMBaselineMemberEClass;
	}

	/**
	 * Position 0: "description", an optional string with an empty default.
	 */
	public EAttribute getFullORMBaselineMember_Description() {
		return (EAttribute) fullORMBaselineMemberEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "item", a required pointer to the repository AuditableHandleFacade.
	 */
	public EReference getFullORMBaselineMember_Item() {
		return (EReference) fullORMBaselineMemberEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2: "stateId", a required attribute typed by the repository UUID datatype.
	 */
	public EAttribute getFullORMBaselineMember_StateId() {
		return (EAttribute) fullORMBaselineMemberEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Meta-class for Party. It is abstract but not an interface, so only its subclasses
	 * LogContributor and Team are concrete. Its features take IDs 20 and 21.
	 */
	private EClass partyEClass = null;

	public EClass getParty() {
		return partyEClass;
	}

	/**
	 * Position 0: "name". Its teamAttribute annotation marks it as an id.
	 */
	public EAttribute getParty_Name() {
		return (EAttribute) partyEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "details", an optional pointer to PartyDetailsHandle. It is not containment, so
	 * the details live as their own item.
	 */
	public EReference getParty_Details() {
		return (EReference) partyEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for PartyHandle, which is abstract like Party. LogContributorHandle and
	 * TeamHandle extend it.
	 */
	private EClass partyHandleEClass = null;

	public EClass getPartyHandle() {
		return partyHandleEClass;
	}

	/**
	 * Abstract interface class bound to IPartyHandle. PartyReferenceHolder.party is typed by it.
	 */
	private EClass partyHandleFacadeEClass = null;

	public EClass getPartyHandleFacade() {
		return partyHandleFacadeEClass;
	}

	/**
	 * Abstract interface class bound to IParty.
	 */
	private EClass partyFacadeEClass = null;

	public EClass getPartyFacade() {
		return partyFacadeEClass;
	}

	/**
	 * Meta-class for LogContributor. It extends Party, so its own attributes continue at IDs 22
	 * and 23 while the inherited name and details stay on Party.
	 */
	private EClass logContributorEClass = null;

	public EClass getLogContributor() {
		return logContributorEClass;
	}

	/**
	 * Position 0, attribute ID 22: "emailAddress", an optional string.
	 */
	public EAttribute getLogContributor_EmailAddress() {
		return (EAttribute) logContributorEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, attribute ID 23: "userId", a required string. Besides Party.name, it is the only
	 * attribute whose annotation marks it as an id.
	 */
	public EAttribute getLogContributor_UserId() {
		return (EAttribute) logContributorEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for LogContributorHandle. It extends PartyHandle and LogContributorHandleFacade.
	 */
	private EClass logContributorHandleEClass = null;

	public EClass getLogContributorHandle() {
		return logContributorHandleEClass;
	}

	/**
	 * Abstract interface class bound to ILogContributorHandle. Team.members is typed by it.
	 */
	private EClass logContributorHandleFacadeEClass = null;

	public EClass getLogContributorHandleFacade() {
		return logContributorHandleFacadeEClass;
	}

	/**
	 * Abstract interface class bound to ILogContributor.
	 */
	private EClass logContributorFacadeEClass = null;

	public EClass getLogContributorFacade() {
		return logContributorFacadeEClass;
	}

	/**
	 * Meta-class for Team. It extends Party, and its one own feature takes ID 22, the same number
	 * LogContributor starts at.
	 */
	private EClass teamEClass = null;

	public EClass getTeam() {
		return teamEClass;
	}

	/**
	 * Position 0: "members", a non-containment list of LogContributorHandleFacade.
	 */
	public EReference getTeam_Members() {
		return (EReference) teamEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for TeamHandle, which extends PartyHandle and TeamHandleFacade.
	 */
	private EClass teamHandleEClass = null;

	public EClass getTeamHandle() {
		return teamHandleEClass;
	}

	/**
	 * Abstract interface class bound to ITeamHandle. LogProblem.teamResponsible,
	 * LogReport.interestedTeams and LogExContribution.owningTeam are all typed by it.
	 */
	private EClass teamHandleFacadeEClass = null;

	public EClass getTeamHandleFacade() {
		return teamHandleFacadeEClass;
	}

	/**
	 * Abstract interface class bound to ITeam.
	 */
	private EClass teamFacadeEClass = null;

	public EClass getTeamFacade() {
		return teamFacadeEClass;
	}

	/**
	 * Meta-class for PartyDetails, an Auditable with one feature created with ID 20.
	 */
	private EClass partyDetailsEClass = null;

	public EClass getPartyDetails() {
		return partyDetailsEClass;
	}

	/**
	 * Position 0: "photo", an optional containment reference to ContentFacade.
	 */
	public EReference getPartyDetails_Photo() {
		return (EReference) partyDetailsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for PartyDetailsHandle, the type of Party.details.
	 */
	private EClass partyDetailsHandleEClass = null;

	public EClass getPartyDetailsHandle() {
		return partyDetailsHandleEClass;
	}

	/**
	 * Meta-class for LogRecord. It extends the repository Virtual class and has no handle class.
	 * Its features are created with IDs 0 to 3, and all four are marked transient.
	 */
	private EClass logRecordEClass = null;

	public EClass getLogRecord() {
		return logRecordEClass;
	}

	/**
	 * Position 0: "id", a required UUID that is transient and non-unique.
	 */
	public EAttribute getLogRecord_Id() {
		return (EAttribute) logRecordEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "time", a required Timestamp that is transient.
	 */
	public EAttribute getLogRecord_Time() {
		return (EAttribute) logRecordEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2: "summary", a required string that is transient.
	 */
	public EAttribute getLogRecord_Summary() {
		return (EAttribute) logRecordEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3: "owner", a required contributor handle facade. It is the only transient
	 * reference in the package.
	 */
	public EReference getLogRecord_Owner() {
		return (EReference) logRecordEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Abstract interface class bound to ILogRecord, the second supertype of LogRecord.
	 */
	private EClass logRecordFacadeEClass = null;

	public EClass getLogRecordFacade() {
		return logRecordFacadeEClass;
	}

	/**
	 * Meta-class for ReadAccessTestStruct, a SimpleItem with one attribute created with ID 17.
	 */
	private EClass readAccessTestStructEClass = null;

	public EClass getReadAccessTestStruct() {
		return readAccessTestStructEClass;
	}

	/**
	 * Position 0: "text", a required string whose default literal is "default" rather than empty.
	 */
	public EAttribute getReadAccessTestStruct_Text() {
		return (EAttribute) readAccessTestStructEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ReadAccessTestStructHandle, which extends SimpleItemHandle.
	 */
	private EClass readAccessTestStructHandleEClass = null;

	public EClass getReadAccessTestStructHandle() {
		return readAccessTestStructHandleEClass;
	}

	/**
	 * Meta-class for FakeProject. It has supertypes but no features, so it has no feature getters.
	 */
	private EClass fakeProjectEClass = null;

	public EClass getFakeProject() {
		return fakeProjectEClass;
	}

	/**
	 * Meta-class for FakeProjectHandle, the supertype of FakeProject.
	 */
	private EClass fakeProjectHandleEClass = null;

	public EClass getFakeProjectHandle() {
		return fakeProjectHandleEClass;
	}

	/**
	 * Meta-class for ReadAccessAuditableStruct. It is the Auditable counterpart of
	 * ReadAccessTestStruct, so its text attribute is created with ID 20 instead of 17.
	 */
	private EClass readAccessAuditableStructEClass = null;

	public EClass getReadAccessAuditableStruct() {
		return readAccessAuditableStructEClass;
	}

	/**
	 * Position 0: "text", a required string defaulting to "default".
	 */
	public EAttribute getReadAccessAuditableStruct_Text() {
		return (EAttribute) readAccessAuditableStructEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ReadAccessAuditableStructHandle, which extends AuditableHandle.
	 */
	private EClass readAccessAuditableStructHandleEClass = null;

	public EClass getReadAccessAuditableStructHandle() {
		return readAccessAuditableStructHandleEClass;
	}

	/**
	 * Map-entry meta-class used by Log.itemExtensions. It is bound to Map.Entry, with a string key
	 * and a value that is a list.
	 */
	private EClass multiItemExtensionEntryEClass = null;

	public EClass getMultiItemExtensionEntry() {
		return multiItemExtensionEntryEClass;
	}

	/**
	 * Position 0: "key", an optional string. Unlike LogEntryDataEntry, the key here has lower
	 * bound 0.
	 */
	public EAttribute getMultiItemExtensionEntry_Key() {
		return (EAttribute) multiItemExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "value", a non-containment list of repository ItemHandleFacade, so one key maps
	 * to many item handles.
	 */
	public EReference getMultiItemExtensionEntry_Value() {
		return (EReference) multiItemExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for DbProviderTestModel, an Auditable with five string attributes created with
	 * IDs 20 to 24.
	 */
	private EClass dbProviderTestModelEClass = null;

	public EClass getDbProviderTestModel() {
		return dbProviderTestModelEClass;
	}

	/**
	 * Position 0: "testAddColumn", a required string with no default.
	 */
	public EAttribute getDbProviderTestModel_TestAddColumn() {
		return (EAttribute) dbProviderTestModelEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "queryable", a required string with an empty default.
	 */
	public EAttribute getDbProviderTestModel_Queryable() {
		return (EAttribute) dbProviderTestModelEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2: "notQueryable". Of the five attributes, it alone has no queryableProperty
	 * annotation.
	 */
	public EAttribute getDbProviderTestModel_NotQueryable() {
		return (EAttribute) dbProviderTestModelEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3: "queryableUnique", defaulting to the literal "queryableUniqueDefault". Its
	 * queryableProperty annotation is marked unique.
	 */
	public EAttribute getDbProviderTestModel_QueryableUnique() {
		return (EAttribute) dbProviderTestModelEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4: "makeNullable", a required string with no default.
	 */
	public EAttribute getDbProviderTestModel_MakeNullable() {
		return (EAttribute) dbProviderTestModelEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Meta-class for DbProviderTestModelHandle. It carries the same indices annotation as
	 * DbProviderTestModel.
	 */
	private EClass dbProviderTestModelHandleEClass = null;

	public EClass getDbProviderTestModelHandle() {
		return dbProviderTestModelHandleEClass;
	}

	/**
	 * Meta-class for PartyReferenceHolder, a SimpleItem. It has no teamClass annotation.
	 */
	private EClass partyReferenceHolderEClass = null;

	public EClass getPartyReferenceHolder() {
		return partyReferenceHolderEClass;
	}

	/**
	 * Position 0: "party", an optional pointer to PartyHandleFacade. Its queryableProperty
	 * annotation is marked unique, and it has no teamReference annotation.
	 */
	public EReference getPartyReferenceHolder_Party() {
		return (EReference) partyReferenceHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for PartyReferenceHolderHandle.
	 */
	private EClass partyReferenceHolderHandleEClass = null;

	public EClass getPartyReferenceHolderHandle() {
		return partyReferenceHolderHandleEClass;
	}

	/**
	 * Meta-class for TimestampHolder, a SimpleItem with PUBLIC read access.
	 */
	private EClass timestampHolderEClass = null;

	public EClass getTimestampHolder() {
		return timestampHolderEClass;
	}

	/**
	 * Position 0: "ts", a required Timestamp whose default comes from a literal string that the
	 * repository Timestamp datatype converts.
	 */
	public EAttribute getTimestampHolder_Ts() {
		return (EAttribute) timestampHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for TimestampHolderHandle.
	 */
	private EClass timestampHolderHandleEClass = null;

	public EClass getTimestampHolderHandle() {
		return timestampHolderHandleEClass;
	}

	/**
	 * Meta-class for DateHolder, a SimpleItem with PUBLIC read access.
	 */
	private EClass dateHolderEClass = null;

	public EClass getDateHolder() {
		return dateHolderEClass;
	}

	/**
	 * Position 0: "date", an optional EDate with the same default literal as TimestampHolder.ts,
	 * converted this time by Ecore's EDate datatype.
	 */
	public EAttribute getDateHolder_Date() {
		return (EAttribute) dateHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for DateHolderHandle.
	 */
	private EClass dateHolderHandleEClass = null;

	public EClass getDateHolderHandle() {
		return dateHolderHandleEClass;
	}

	/**
	 * Meta-class for ContentHolder, which holds two content slots created with IDs 17 and 18.
	 */
	private EClass contentHolderEClass = null;

	public EClass getContentHolder() {
		return contentHolderEClass;
	}

	/**
	 * Position 0: "content", an optional containment reference to ContentFacade.
	 */
	public EReference getContentHolder_Content() {
		return (EReference) contentHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1: "content2", a second optional containment reference to ContentFacade, set
	 * independently of the first.
	 */
	public EReference getContentHolder_Content2() {
		return (EReference) contentHolderEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Meta-class for ContentHolderHandle.
	 */
	private EClass contentHolderHandleEClass = null;

	public EClass getContentHolderHandle() {
		return contentHolderHandleEClass;
	}

	/**
	 * Meta-class for HelperListWithContentHolder. It reaches content one level down, through a
	 * list of ContentHelper helpers.
	 */
	private EClass helperListWithContentHolderEClass = null;

	public EClass getHelperListWithContentHolder() {
		return helperListWithContentHolderEClass;
	}

	/**
	 * Position 0: "contentHelper", an ordered containment list of ContentHelper.
	 */
	public EReference getHelperListWithContentHolder_ContentHelper() {
		return (EReference) helperListWithContentHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for HelperListWithContentHolderHandle.
	 */
	private EClass helperListWithContentHolderHandleEClass = null;

	public EClass getHelperListWithContentHolderHandle() {
		return helperListWithContentHolderHandleEClass;
	}

	/**
	 * Meta-class for the ContentHelper helper, with one feature created with ID 1.
	 */
	private EClass contentHelperEClass = null;

	public EClass getContentHelper() {
		return contentHelperEClass;
	}

	/**
	 * Position 0: "content", an optional containment reference to ContentFacade.
	 */
	public EReference getContentHelper_Content() {
		return (EReference) contentHelperEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for SingleContentHolder, which holds one content slot.
	 */
	private EClass singleContentHolderEClass = null;

	public EClass getSingleContentHolder() {
		return singleContentHolderEClass;
	}

	/**
	 * Position 0: "content", an optional containment reference to ContentFacade.
	 */
	public EReference getSingleContentHolder_Content() {
		return (EReference) singleContentHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for SingleContentHolderHandle.
	 */
	private EClass singleContentHolderHandleEClass = null;

	public EClass getSingleContentHolderHandle() {
		return singleContentHolderHandleEClass;
	}

	/**
	 * Meta-class for ContentListHolder, which holds content as a list.
	 */
	private EClass contentListHolderEClass = null;

	public EClass getContentListHolder() {
		return contentListHolderEClass;
	}

	/**
	 * Position 0: "content", an ordered containment list of ContentFacade with no upper bound.
	 */
	public EReference getContentListHolder_Content() {
		return (EReference) contentListHolderEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ContentListHolderHandle.
	 */
	private EClass contentListHolderHandleEClass = null;

	public EClass getContentListHolderHandle() {
		return contentListHolderHandleEClass;
	}

	/**
	 * Meta-class for ConfigurationAwareTestAuditable. It extends the repository
	 * ConfigurationAwareAuditable, and its one feature takes ID 20.
	 */
	private EClass configurationAwareTestAuditableEClass = null;

	public EClass getConfigurationAwareTestAuditable() {
		return configurationAwareTestAuditableEClass;
	}

	/**
	 * Position 0: "data", a required string with no default.
	 */
	public EAttribute getConfigurationAwareTestAuditable_Data() {
		return (EAttribute) configurationAwareTestAuditableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ConfigurationAwareTestAuditableHandle.
	 */
	private EClass configurationAwareTestAuditableHandleEClass = null;

	public EClass getConfigurationAwareTestAuditableHandle() {
		return configurationAwareTestAuditableHandleEClass;
	}

	/**
	 * Meta-class for ConfigurationAwareTestSimpleItem. It extends ConfigurationAwareSimpleItem,
	 * and its one feature takes ID 17.
	 */
	private EClass configurationAwareTestSimpleItemEClass = null;

	public EClass getConfigurationAwareTestSimpleItem() {
		return configurationAwareTestSimpleItemEClass;
	}

	/**
	 * Position 0: "data", a required string with no default.
	 */
	public EAttribute getConfigurationAwareTestSimpleItem_Data() {
		return (EAttribute) configurationAwareTestSimpleItemEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Meta-class for ConfigurationAwareTestSimpleItemHandle.
	 */
	private EClass configurationAwareTestSimpleItemHandleEClass = null;

	public EClass getConfigurationAwareTestSimpleItemHandle() {
		return configurationAwareTestSimpleItemHandleEClass;
	}

	/**
	 * The package's only enum, created with classifier ID 74. initializePackageContents binds it
	 * to ProblemState and adds its four literals.
	 */
	private EEnum problemStateEEnum = null;

	public EEnum getProblemState() {
		return problemStateEEnum;
	}

	/**
	 * Returns the factory given to the constructor, cast to TestsFactory. The cast holds as long
	 * as nothing replaces the package's factory instance.
	 */
	public TestsFactory getTestsFactory() {
		return (TestsFactory) getEFactoryInstance();
	}

	/**
	 * Guard that makes createPackageContents run its body only once per instance, even if it is
	 * called again.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to have no affect on any invocation
	 * but its first.
	 */
	public void createPackageContents() {
		// Repeat calls return here. Without this guard, a second call would allocate new EClass
		// objects and overwrite fields that other code may already hold.
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		logEClass = createEClass(0);
		// Each create call appends to the class's feature list, so this order fixes the positions
		// the getters read. ID 20 here is position 0 (getLog_Name), and ID 27 is position 7
		// (getLog_NumericId). Creating only allocates empty features; their names, types and
		// bounds come in initializePackageContents.
		createEAttribute(logEClass, 20);
		createEReference(logEClass, 21);
		createEReference(logEClass, 22);
		createEReference(logEClass, 23);
		createEReference(logEClass, 24);
		createEReference(logEClass, 25);
		createEReference(logEClass, 26);
		createEAttribute(logEClass, 27);

		// The argument to createEClass is the classifier ID. The IDs run consecutively from 0 for
		// Log to 73, in the same order as the fields above, and the enum takes 74.
		logHandleEClass = createEClass(1);

		logEntryEClass = createEClass(2);
		// The features of helper classes such as LogEntry start at ID 1. The features of Auditable
		// classes start at 20, of SimpleItem classes at 17, and of Fichier at 16.
		createEAttribute(logEntryEClass, 1);
		createEReference(logEntryEClass, 2);
		createEAttribute(logEntryEClass, 3);

		logProblemEClass = createEClass(3);
		// LogProblem gets eleven features in a mix of attributes and references. The kinds here
		// must match the casts in its getters: position 0 is read as an EAttribute and position 1
		// as an EReference.
		createEAttribute(logProblemEClass, 20);
		createEReference(logProblemEClass, 21);
		createEReference(logProblemEClass, 22);
		createEReference(logProblemEClass, 23);
		createEAttribute(logProblemEClass, 24);
		createEAttribute(logProblemEClass, 25);
		createEAttribute(logProblemEClass, 26);
		createEAttribute(logProblemEClass, 27);
		createEReference(logProblemEClass, 28);
		createEReference(logProblemEClass, 29);
		createEReference(logProblemEClass, 30);

		logProblemHandleEClass = createEClass(4);

		logProblemHandleFacadeEClass = createEClass(5);

		logProblemFacadeEClass = createEClass(6);

		// LogReport opens with a reference at ID 1, so getLogReport_Reporter casts position 0 to
		// EReference, while most helpers here open with an attribute.
		logReportEClass = createEClass(7);
		createEReference(logReportEClass, 1);
		createEAttribute(logReportEClass, 2);
		createEAttribute(logReportEClass, 3);
		createEAttribute(logReportEClass, 4);
		createEReference(logReportEClass, 5);
		createEReference(logReportEClass, 6);
		createEReference(logReportEClass, 7);

		logReportFacadeEClass = createEClass(8);

		logTagEClass = createEClass(9);
		createEAttribute(logTagEClass, 1);

		logAttachmentEClass = createEClass(10);
		createEAttribute(logAttachmentEClass, 1);
		createEAttribute(logAttachmentEClass, 2);
		createEReference(logAttachmentEClass, 3);

		logEventEClass = createEClass(11);
		// LogEvent's list starts at ID 17, as for the other SimpleItem-based classes.
		createEReference(logEventEClass, 17);
		createEAttribute(logEventEClass, 18);
		createEReference(logEventEClass, 19);
		createEReference(logEventEClass, 20);

		logEventHandleEClass = createEClass(12);

		logEventTaskEClass = createEClass(13);
		createEAttribute(logEventTaskEClass, 1);

		logExContributionEClass = createEClass(14);
		// LogExContribution's three features use IDs 20 to 22, and its subclasses below continue
		// from 23.
		createEAttribute(logExContributionEClass, 20);
		createEReference(logExContributionEClass, 21);
		createEReference(logExContributionEClass, 22);

		logExContributionHandleEClass = createEClass(15);

		userDataContributionEClass = createEClass(16);
		// UserDataContribution starts at 23, after its supertype's three features.
		createEAttribute(userDataContributionEClass, 23);
		createEReference(userDataContributionEClass, 24);

		userDataContributionHandleEClass = createEClass(17);

		connectionInfoContributionEClass = createEClass(18);
		// ConnectionInfoContribution also starts at 23, since it shares the supertype with
		// UserDataContribution.
		createEAttribute(connectionInfoContributionEClass, 23);

		connectionInfoContributionHandleEClass = createEClass(19);

		fichierEClass = createEClass(20);
		// Fichier's features start at 16, one lower than the SimpleItem classes.
		createEAttribute(fichierEClass, 16);
		createEReference(fichierEClass, 17);
		createEAttribute(fichierEClass, 18);

		fichierHandleEClass = createEClass(21);

		fichierHandleFacadeEClass = createEClass(22);

		fichierFacadeEClass = createEClass(23);

		newLogEntryForTestingMigrationEClass = createEClass(24);
		createEAttribute(newLogEntryForTestingMigrationEClass, 1);
		createEReference(newLogEntryForTestingMigrationEClass, 2);
		createEAttribute(newLogEntryForTestingMigrationEClass, 3);

		logEntryDataEntryEClass = createEClass(25);
		createEAttribute(logEntryDataEntryEClass, 1);
		createEAttribute(logEntryDataEntryEClass, 2);

		exceptionRequestEClass = createEClass(26);
		createEAttribute(exceptionRequestEClass, 1);
		createEAttribute(exceptionRequestEClass, 2);
		createEReference(exceptionRequestEClass, 3);
		createEReference(exceptionRequestEClass, 4);
		createEReference(exceptionRequestEClass, 5);

		fullORMBaselineEClass = createEClass(27);
		createEAttribute(fullORMBaselineEClass, 17);
		createEReference(fullORMBaselineEClass, 18);
		createEReference(fullORMBaselineEClass, 19);

		fullORMBaselineHandleEClass = createEClass(28);

		fullORMBaselineMemberEClass = createEClass(29);
		createEAttribute(fullORMBaselineMemberEClass, 1);
		createEReference(fullORMBaselineMemberEClass, 2);
		createEAttribute(fullORMBaselineMemberEClass, 3);

		partyEClass = createEClass(30);
		// Party takes IDs 20 and 21. LogContributor below continues at 22 and 23, and Team at 22.
		createEAttribute(partyEClass, 20);
		createEReference(partyEClass, 21);

		partyHandleEClass = createEClass(31);

		partyHandleFacadeEClass = createEClass(32);

		partyFacadeEClass = createEClass(33);

		logContributorEClass = createEClass(34);
		createEAttribute(logContributorEClass, 22);
		createEAttribute(logContributorEClass, 23);

		logContributorHandleEClass = createEClass(35);

		logContributorHandleFacadeEClass = createEClass(36);

		logContributorFacadeEClass = createEClass(37);

		teamEClass = createEClass(38);
		createEReference(teamEClass, 22);

		teamHandleEClass = createEClass(39);

		teamHandleFacadeEClass = createEClass(40);

		teamFacadeEClass = createEClass(41);

		partyDetailsEClass = createEClass(42);
		createEReference(partyDetailsEClass, 20);

		partyDetailsHandleEClass = createEClass(43);

		logRecordEClass = createEClass(44);
		// LogRecord's features start at 0, so for it the feature IDs and the local positions are
		// the same numbers.
		createEAttribute(logRecordEClass, 0);
		createEAttribute(logRecordEClass, 1);
		createEAttribute(logRecordEClass, 2);
		createEReference(logRecordEClass, 3);

		logRecordFacadeEClass = createEClass(45);

		readAccessTestStructEClass = createEClass(46);
		createEAttribute(readAccessTestStructEClass, 17);

		readAccessTestStructHandleEClass = createEClass(47);

		// FakeProject is created with no features, and so is each handle and facade class.
		fakeProjectEClass = createEClass(48);

		fakeProjectHandleEClass = createEClass(49);

		readAccessAuditableStructEClass = createEClass(50);
		createEAttribute(readAccessAuditableStructEClass, 20);

		readAccessAuditableStructHandleEClass = createEClass(51);

		multiItemExtensionEntryEClass = createEClass(52);
		// The two map-entry classes, MultiItemExtensionEntry and LogEntryDataEntry, both create
		// key then value, so their getters read the key at position 0 and the value at position 1.
		createEAttribute(multiItemExtensionEntryEClass, 1);
		createEReference(multiItemExtensionEntryEClass, 2);

		dbProviderTestModelEClass = createEClass(53);
		createEAttribute(dbProviderTestModelEClass, 20);
		createEAttribute(dbProviderTestModelEClass, 21);
		createEAttribute(dbProviderTestModelEClass, 22);
		createEAttribute(dbProviderTestModelEClass, 23);
		createEAttribute(dbProviderTestModelEClass, 24);

		dbProviderTestModelHandleEClass = createEClass(54);

		partyReferenceHolderEClass = createEClass(55);
		createEReference(partyReferenceHolderEClass, 17);

		partyReferenceHolderHandleEClass = createEClass(56);

		timestampHolderEClass = createEClass(57);
		createEAttribute(timestampHolderEClass, 17);

		timestampHolderHandleEClass = createEClass(58);

		dateHolderEClass = createEClass(59);
		createEAttribute(dateHolderEClass, 17);

		dateHolderHandleEClass = createEClass(60);

		contentHolderEClass = createEClass(61);
		createEReference(contentHolderEClass, 17);
		createEReference(contentHolderEClass, 18);

		contentHolderHandleEClass = createEClass(62);

		helperListWithContentHolderEClass = createEClass(63);
		createEReference(helperListWithContentHolderEClass, 17);

		helperListWithContentHolderHandleEClass = createEClass(64);

		contentHelperEClass = createEClass(65);
		createEReference(contentHelperEClass, 1);

		singleContentHolderEClass = createEClass(66);
		createEReference(singleContentHolderEClass, 17);

		singleContentHolderHandleEClass = createEClass(67);

		contentListHolderEClass = createEClass(68);
		createEReference(contentListHolderEClass, 17);

		contentListHolderHandleEClass = createEClass(69);

		configurationAwareTestAuditableEClass = createEClass(70);
		createEAttribute(configurationAwareTestAuditableEClass, 20);

		configurationAwareTestAuditableHandleEClass = createEClass(71);

		configurationAwareTestSimpleItemEClass = createEClass(72);
		createEAttribute(configurationAwareTestSimpleItemEClass, 17);

		// Last class, with classifier ID 73. The enum created next takes 74, which keeps the
		// classifier IDs consecutive across classes and enums.
		configurationAwareTestSimpleItemHandleEClass = createEClass(73);

		// Create enums
		problemStateEEnum = createEEnum(74);
	}

	/**
	 * Guard that makes initializePackageContents run its body only once.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This method is guarded to have no affect on
	 * any invocation but its first.
	 */
	public void initializePackageContents() {
		// Repeat calls return here. Without this guard, a second run would add every supertype and
		// annotation again to the same classes.
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("tests");
		// The namespace URI set here matches the one given to the constructor and used by init()
		// for the registry, and the name and prefix are both "tests".
		setNsPrefix("tests");
		setNsURI("com.ibm.team.repository.tests");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		logEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// Supertype lists are ordered. Each item class names its base first (a repository type, or
		// a class from this package for the contribution and party subclasses), then its own
		// handle, then a facade where it has one. Log ends up as both an Auditable and a
		// LogHandle.
		logEClass.getESuperTypes().add(this.getLogHandle());
		// The handle classes follow the item classes in parallel: where Log extends Auditable,
		// LogHandle extends AuditableHandle.
		logHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		// Helper classes get only the repository Helper as their supertype and have no handle.
		// These are the same eleven classes that receive the helperTypeMarker annotation.
		logEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logProblemEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		logProblemEClass.getESuperTypes().add(this.getLogProblemHandle());
		// LogProblem has three supertypes: Auditable, its handle, and the IProblem-bound facade.
		logProblemEClass.getESuperTypes().add(this.getLogProblemFacade());
		logProblemHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		logProblemHandleEClass.getESuperTypes().add(this.getLogProblemHandleFacade());
		logReportEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logReportEClass.getESuperTypes().add(this.getLogReportFacade());
		logTagEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logAttachmentEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logEventEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		logEventEClass.getESuperTypes().add(this.getLogEventHandle());
		logEventHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		logEventTaskEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logExContributionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		logExContributionEClass.getESuperTypes().add(this.getLogExContributionHandle());
		logExContributionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		// UserDataContribution extends LogExContribution rather than a repository type. Its handle
		// extends LogExContributionHandle, so both chains go through the same supertype.
		userDataContributionEClass.getESuperTypes().add(this.getLogExContribution());
		userDataContributionEClass.getESuperTypes().add(this.getUserDataContributionHandle());
		userDataContributionHandleEClass.getESuperTypes().add(this.getLogExContributionHandle());
		connectionInfoContributionEClass.getESuperTypes().add(this.getLogExContribution());
		connectionInfoContributionEClass.getESuperTypes().add(this.getConnectionInfoContributionHandle());
		connectionInfoContributionHandleEClass.getESuperTypes().add(this.getLogExContributionHandle());
		// Fichier builds on UnmanagedItem, and its handle on UnmanagedItemHandle.
		fichierEClass.getESuperTypes().add(theRepositoryPackage.getUnmanagedItem());
		fichierEClass.getESuperTypes().add(this.getFichierHandle());
		fichierEClass.getESuperTypes().add(this.getFichierFacade());
		fichierHandleEClass.getESuperTypes().add(theRepositoryPackage.getUnmanagedItemHandle());
		fichierHandleEClass.getESuperTypes().add(this.getFichierHandleFacade());
		newLogEntryForTestingMigrationEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		logEntryDataEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		exceptionRequestEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		fullORMBaselineEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		fullORMBaselineEClass.getESuperTypes().add(this.getFullORMBaselineHandle());
		fullORMBaselineHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		fullORMBaselineMemberEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		partyEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		partyEClass.getESuperTypes().add(this.getPartyHandle());
		partyEClass.getESuperTypes().add(this.getPartyFacade());
		partyHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		partyHandleEClass.getESuperTypes().add(this.getPartyHandleFacade());
		// LogContributor and Team both extend Party, so they inherit "name" and "details". Their
		// handles extend PartyHandle.
		logContributorEClass.getESuperTypes().add(this.getParty());
		logContributorEClass.getESuperTypes().add(this.getLogContributorHandle());
		logContributorEClass.getESuperTypes().add(this.getLogContributorFacade());
		logContributorHandleEClass.getESuperTypes().add(this.getPartyHandle());
		logContributorHandleEClass.getESuperTypes().add(this.getLogContributorHandleFacade());
		teamEClass.getESuperTypes().add(this.getParty());
		teamEClass.getESuperTypes().add(this.getTeamHandle());
		teamEClass.getESuperTypes().add(this.getTeamFacade());
		teamHandleEClass.getESuperTypes().add(this.getPartyHandle());
		teamHandleEClass.getESuperTypes().add(this.getTeamHandleFacade());
		partyDetailsEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		partyDetailsEClass.getESuperTypes().add(this.getPartyDetailsHandle());
		partyDetailsHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		// LogRecord extends Virtual and its facade only; it has no handle supertype.
		logRecordEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		logRecordEClass.getESuperTypes().add(this.getLogRecordFacade());
		readAccessTestStructEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		readAccessTestStructEClass.getESuperTypes().add(this.getReadAccessTestStructHandle());
		readAccessTestStructHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		fakeProjectEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		fakeProjectEClass.getESuperTypes().add(this.getFakeProjectHandle());
		fakeProjectHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		readAccessAuditableStructEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		readAccessAuditableStructEClass.getESuperTypes().add(this.getReadAccessAuditableStructHandle());
		readAccessAuditableStructHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		multiItemExtensionEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		dbProviderTestModelEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		dbProviderTestModelEClass.getESuperTypes().add(this.getDbProviderTestModelHandle());
		dbProviderTestModelHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		partyReferenceHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		partyReferenceHolderEClass.getESuperTypes().add(this.getPartyReferenceHolderHandle());
		partyReferenceHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		timestampHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		timestampHolderEClass.getESuperTypes().add(this.getTimestampHolderHandle());
		timestampHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		dateHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		dateHolderEClass.getESuperTypes().add(this.getDateHolderHandle());
		dateHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		contentHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		contentHolderEClass.getESuperTypes().add(this.getContentHolderHandle());
		contentHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		helperListWithContentHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		helperListWithContentHolderEClass.getESuperTypes().add(this.getHelperListWithContentHolderHandle());
		helperListWithContentHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		contentHelperEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		singleContentHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		singleContentHolderEClass.getESuperTypes().add(this.getSingleContentHolderHandle());
		singleContentHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		contentListHolderEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		contentListHolderEClass.getESuperTypes().add(this.getContentListHolderHandle());
		contentListHolderHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		// The two configuration-aware test classes extend the repository's configuration-aware
		// bases, and their handles extend the matching handle bases.
		configurationAwareTestAuditableEClass
				.getESuperTypes()
				.add(theRepositoryPackage.getConfigurationAwareAuditable());
		configurationAwareTestAuditableEClass.getESuperTypes().add(this.getConfigurationAwareTestAuditableHandle());
		configurationAwareTestAuditableHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getConfigurationAwareAuditableHandle());
		configurationAwareTestSimpleItemEClass.getESuperTypes().add(
				theRepositoryPackage.getConfigurationAwareSimpleItem());
		configurationAwareTestSimpleItemEClass.getESuperTypes().add(this.getConfigurationAwareTestSimpleItemHandle());
		configurationAwareTestSimpleItemHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getConfigurationAwareSimpleItemHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(logEClass, Log.class, "Log", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// initEAttribute takes, in order: feature, type, name, default literal, lower bound, upper
		// bound, container class, then the transient, volatile, changeable, unsettable, id,
		// unique, derived and ordered flags. Here "name" is required (1..1), has an empty default
		// and is unsettable.
		initEAttribute(getLog_Name(), ecorePackage.getEString(), "name", "", 1, 1, Log.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// initEReference takes: feature, type, opposite, name, default, lower bound, upper bound
		// (-1 means unbounded), class, then transient, volatile, changeable, containment,
		// resolve-proxies, unsettable, unique, derived and ordered. Every opposite in this method
		// is null, and every containment reference here skips proxy resolution while every other
		// reference resolves proxies.
		initEReference(getLog_LogEntries(), this.getLogEntry(), null, "logEntries", null, 0, -1, Log.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// contributions is typed by the handle class rather than LogExContribution, so it can hold
		// a handle without holding the full item state.
		initEReference(getLog_Contributions(), this.getLogExContributionHandle(), null, "contributions", null, 0, -1,
				Log.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLog_PrimaryContribution(), this.getLogExContributionHandle(), null, "primaryContribution",
				null, 0, 1, Log.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLog_LogEntriesForTestingMigration(), this.getNewLogEntryForTestingMigration(), null,
				"logEntriesForTestingMigration", null, 0, -1, Log.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Because LogEntryDataEntry is bound to Map.Entry and has key and value features, EMF
		// treats this containment list as a map from string keys to string values.
		initEReference(getLog_MoreData(), this.getLogEntryDataEntry(), null, "moreData", null, 0, -1, Log.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLog_ItemExtensions(), this.getMultiItemExtensionEntry(), null, "itemExtensions", null, 0, -1,
				Log.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// EIntegerObject lets numericId be null. This attribute and name are the only Log
		// attributes, and numericId is optional (0..1).
		initEAttribute(getLog_NumericId(), ecorePackage.getEIntegerObject(), "numericId", null, 0, 1, Log.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// initEClass takes: class, instance class, name, abstract, interface and
		// generated-instance flags. Handle classes are concrete, non-interface and have generated
		// instance classes, even though they declare no features.
		initEClass(logHandleEClass, LogHandle.class, "LogHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(logEntryEClass, LogEntry.class, "LogEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Timestamp comes from the repository package, which is why initializePackageContents
		// fetches that package from the registry before this point.
		initEAttribute(getLogEntry_Time(), theRepositoryPackage.getTimestamp(), "time", "", 1, 1, LogEntry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// who is required (lower bound 1) but not containment, so the contributor lives elsewhere
		// and is reached through its handle facade.
		initEReference(getLogEntry_Who(), theRepositoryPackage.getContributorHandleFacade(), null, "who", null, 1, 1,
				LogEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogEntry_Text(), ecorePackage.getEString(), "text", "", 1, 1, LogEntry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logProblemEClass, LogProblem.class, "LogProblem", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// problemstate is typed by this package's own enum. The enum's literals are added further
		// down, but the enum object already exists because createPackageContents created it.
		initEAttribute(getLogProblem_Problemstate(), this.getProblemState(), "problemstate", null, 1, 1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getLogProblem_TeamResponsible(), this.getTeamHandleFacade(), null, "teamResponsible", null, 1, 1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogProblem_DuplicateOf(), this.getLogProblemHandleFacade(), null, "duplicateOf", null, 0, 1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogProblem_Reports(), this.getLogReportFacade(), null, "reports", null, 0, -1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogProblem_Summary(), ecorePackage.getEString(), "summary", "", 1, 1, LogProblem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The default literal "3" is a string that the EInt datatype converts on read, giving
		// severity 3 when it is unset.
		initEAttribute(getLogProblem_Severity(), ecorePackage.getEInt(), "severity", "3", 0, 1, LogProblem.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// initiallyReported is marked non-unique, unlike its neighbors. Uniqueness only takes
		// effect on many-valued features, and this one holds a single value.
		initEAttribute(getLogProblem_InitiallyReported(), ecorePackage.getEDate(), "initiallyReported", null, 0, 1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogProblem_ArchiveLocation(), ecorePackage.getEString(), "archiveLocation", "", 0, 1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getLogProblem_EmergencyContacts(), theRepositoryPackage.getContributorHandleFacade(), null,
				"emergencyContacts", null, 0, -1, LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLogProblem_Attachments(), this.getLogAttachment(), null, "attachments", null, 0, -1,
				LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogProblem_InterestedParties(), theRepositoryPackage.getContributorHandleFacade(), null,
				"interestedParties", null, 0, -1, LogProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// Declares an operation named "archive" on LogProblem with no return type and no
		// parameters. Only its signature is recorded in the meta-model.
		addEOperation(logProblemEClass, null, "archive");

		initEClass(logProblemHandleEClass, LogProblemHandle.class, "LogProblemHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		// Facade classes are abstract interfaces bound to the public I* interfaces, with the
		// generated-instance flag off. They carry no features and serve only as supertypes and
		// reference targets.
		initEClass(logProblemHandleFacadeEClass, IProblemHandle.class, "LogProblemHandleFacade", IS_ABSTRACT,
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(logProblemFacadeEClass, IProblem.class, "LogProblemFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(logReportEClass, LogReport.class, "LogReport", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// reporter is required, while the contributor references such as emergencyContacts are
		// optional lists.
		initEReference(getLogReport_Reporter(), theRepositoryPackage.getContributorHandleFacade(), null, "reporter",
				null, 1, 1, LogReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogReport_Symptoms(), ecorePackage.getEString(), "symptoms", "", 1, 1, LogReport.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogReport_Date(), ecorePackage.getEDate(), "date", null, 1, 1, LogReport.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogReport_Response(), ecorePackage.getEString(), "response", "", 1, 1, LogReport.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogReport_StandardTags(), this.getLogTag(), null, "standardTags", null, 0, -1, LogReport.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogReport_InterestedTeams(), this.getTeamHandleFacade(), null, "interestedTeams", null, 0, -1,
				LogReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// customTags is the one feature with the derived flag set; otherwise it is built the same
		// way as standardTags above.
		initEReference(getLogReport_CustomTags(), this.getLogTag(), null, "customTags", null, 0, -1, LogReport.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, IS_DERIVED, !IS_ORDERED);

		initEClass(logReportFacadeEClass, IReport.class, "LogReportFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(logTagEClass, LogTag.class, "LogTag", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLogTag_Value(), ecorePackage.getEString(), "value", "", 1, 1, LogTag.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logAttachmentEClass, LogAttachment.class, "LogAttachment", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLogAttachment_Name(), ecorePackage.getEString(), "name", "", 1, 1, LogAttachment.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogAttachment_Description(), ecorePackage.getEString(), "description", "", 1, 1,
				LogAttachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// content is optional and owned by the attachment; a Fichier's content is also owned, but
		// there it is required.
		initEReference(getLogAttachment_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1,
				LogAttachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logEventEClass, LogEvent.class, "LogEvent", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getLogEvent_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner", null, 1,
				1, LogEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogEvent_Name(), ecorePackage.getEString(), "name", "", 1, 1, LogEvent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogEvent_Tasks(), this.getLogEventTask(), null, "tasks", null, 0, -1, LogEvent.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogEvent_Subscribers(), theRepositoryPackage.getContributorHandleFacade(), null,
				"subscribers", null, 0, -1, LogEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logEventHandleEClass, LogEventHandle.class, "LogEventHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(logEventTaskEClass, LogEventTask.class, "LogEventTask", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLogEventTask_Description(), ecorePackage.getEString(), "description", "", 1, 1,
				LogEventTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(logExContributionEClass, LogExContribution.class, "LogExContribution", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// priority has no default literal, so, being an EInt, it reads as 0 until it is set.
		initEAttribute(getLogExContribution_Priority(), ecorePackage.getEInt(), "priority", null, 1, 1,
				LogExContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getLogExContribution_OwningTeam(), this.getTeamHandleFacade(), null, "owningTeam", null, 1, 1,
				LogExContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// children points at contributions through their handle type, without containment, so a
		// contribution can list others that it does not own.
		initEReference(getLogExContribution_Children(), this.getLogExContributionHandle(), null, "children", null, 0,
				-1, LogExContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logExContributionHandleEClass, LogExContributionHandle.class, "LogExContributionHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(userDataContributionEClass, UserDataContribution.class, "UserDataContribution", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getUserDataContribution_Comment(), ecorePackage.getEString(), "comment", "", 1, 1,
				UserDataContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getUserDataContribution_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null,
				"contributor", null, 1, 1, UserDataContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(userDataContributionHandleEClass, UserDataContributionHandle.class,
				"UserDataContributionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(connectionInfoContributionEClass, ConnectionInfoContribution.class,
				"ConnectionInfoContribution", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConnectionInfoContribution_IpAddress(), ecorePackage.getEString(), "ipAddress", "", 1, 1,
				ConnectionInfoContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(connectionInfoContributionHandleEClass, ConnectionInfoContributionHandle.class,
				"ConnectionInfoContributionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fichierEClass, Fichier.class, "Fichier", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// executable is required and ordered. For an EBoolean with no default literal, it reads
		// false until it is set.
		initEAttribute(getFichier_Executable(), ecorePackage.getEBoolean(), "executable", null, 1, 1, Fichier.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Fichier's content reference has lower bound 1, which makes it the only required
		// containment reference in the package.
		initEReference(getFichier_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 1, 1,
				Fichier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getFichier_LastModified(), theRepositoryPackage.getTimestamp(), "lastModified", null, 1, 1,
				Fichier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(fichierHandleEClass, FichierHandle.class, "FichierHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(fichierHandleFacadeEClass, IFichierHandle.class, "FichierHandleFacade", IS_ABSTRACT,
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(fichierFacadeEClass, IFichier.class, "FichierFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(newLogEntryForTestingMigrationEClass, NewLogEntryForTestingMigration.class,
				"NewLogEntryForTestingMigration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNewLogEntryForTestingMigration_Time(), theRepositoryPackage.getTimestamp(), "time", null, 1,
				1, NewLogEntryForTestingMigration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getNewLogEntryForTestingMigration_Owner(), theRepositoryPackage.getContributorHandleFacade(),
				null, "owner", null, 1, 1, NewLogEntryForTestingMigration.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getNewLogEntryForTestingMigration_Text(), ecorePackage.getEString(), "text", "", 1, 1,
				NewLogEntryForTestingMigration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// LogEntryDataEntry is bound to Map.Entry with the generated-instance flag off. Together
		// with its key and value features, this is the shape EMF uses for map entries, and both
		// features here are required strings.
		initEClass(logEntryDataEntryEClass, Map.Entry.class, "LogEntryDataEntry", !IS_ABSTRACT, !IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLogEntryDataEntry_Key(), ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLogEntryDataEntry_Value(), ecorePackage.getEString(), "value", null, 1, 1, Map.Entry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(exceptionRequestEClass, ExceptionRequest.class, "ExceptionRequest", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExceptionRequest_ExceptionType(), ecorePackage.getEString(), "exceptionType", "", 1, 1,
				ExceptionRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getExceptionRequest_Message(), ecorePackage.getEString(), "message", null, 0, 1,
				ExceptionRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// cause and next both contain ExceptionRequest objects, so a single request can own a
		// nested tree of further requests.
		initEReference(getExceptionRequest_Cause(), this.getExceptionRequest(), null, "cause", null, 0, 1,
				ExceptionRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getExceptionRequest_Next(), this.getExceptionRequest(), null, "next", null, 0, 1,
				ExceptionRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// data is typed by EObject, so it can point at an object of any class without owning it.
		initEReference(getExceptionRequest_Data(), ecorePackage.getEObject(), null, "data", null, 0, 1,
				ExceptionRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(fullORMBaselineEClass, FullORMBaseline.class, "FullORMBaseline", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFullORMBaseline_Name(), ecorePackage.getEString(), "name", "", 1, 1, FullORMBaseline.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getFullORMBaseline_Members(), this.getFullORMBaselineMember(), null, "members", null, 0, -1,
				FullORMBaseline.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getFullORMBaseline_Subscribers(), theRepositoryPackage.getContributorHandleFacade(), null,
				"subscribers", null, 0, -1, FullORMBaseline.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(fullORMBaselineHandleEClass, FullORMBaselineHandle.class, "FullORMBaselineHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fullORMBaselineMemberEClass, FullORMBaselineMember.class, "FullORMBaselineMember", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFullORMBaselineMember_Description(), ecorePackage.getEString(), "description", "", 0, 1,
				FullORMBaselineMember.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// item refers to any auditable through its handle facade. stateId, created next, is a UUID
		// kept alongside it.
		initEReference(getFullORMBaselineMember_Item(), theRepositoryPackage.getAuditableHandleFacade(), null, "item",
				null, 1, 1, FullORMBaselineMember.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFullORMBaselineMember_StateId(), theRepositoryPackage.getUUID(), "stateId", null, 1, 1,
				FullORMBaselineMember.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Party is abstract, so the factory cannot create a plain Party. Only the concrete
		// subclasses, LogContributor and Team, have instances.
		initEClass(partyEClass, Party.class, "Party", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getParty_Name(), ecorePackage.getEString(), "name", "", 1, 1, Party.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getParty_Details(), this.getPartyDetailsHandle(), null, "details", null, 0, 1, Party.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// PartyHandle is also abstract, which matches Party.
		initEClass(partyHandleEClass, PartyHandle.class, "PartyHandle", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(partyHandleFacadeEClass, IPartyHandle.class, "PartyHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(partyFacadeEClass, IParty.class, "PartyFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(logContributorEClass, LogContributor.class, "LogContributor", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLogContributor_EmailAddress(), ecorePackage.getEString(), "emailAddress", "", 0, 1,
				LogContributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogContributor_UserId(), ecorePackage.getEString(), "userId", "", 1, 1, LogContributor.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logContributorHandleEClass, LogContributorHandle.class, "LogContributorHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(logContributorHandleFacadeEClass, ILogContributorHandle.class,
				"LogContributorHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(logContributorFacadeEClass, ILogContributor.class, "LogContributorFacade", IS_ABSTRACT,
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(teamEClass, Team.class, "Team", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Team members are contributor handle facades, so a team points at contributors without
		// owning them.
		initEReference(getTeam_Members(), this.getLogContributorHandleFacade(), null, "members", null, 0, -1,
				Team.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(teamHandleEClass, TeamHandle.class, "TeamHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(teamHandleFacadeEClass, ITeamHandle.class, "TeamHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(teamFacadeEClass, ITeam.class, "TeamFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(partyDetailsEClass, PartyDetails.class, "PartyDetails", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPartyDetails_Photo(), theRepositoryPackage.getContentFacade(), null, "photo", null, 0, 1,
				PartyDetails.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(partyDetailsHandleEClass, PartyDetailsHandle.class, "PartyDetailsHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(logRecordEClass, LogRecord.class, "LogRecord", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// All LogRecord features are transient, so they are not written when a resource is saved.
		// The three attributes are also non-unique.
		initEAttribute(getLogRecord_Id(), theRepositoryPackage.getUUID(), "id", null, 1, 1, LogRecord.class,
				IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogRecord_Time(), theRepositoryPackage.getTimestamp(), "time", null, 1, 1, LogRecord.class,
				IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLogRecord_Summary(), ecorePackage.getEString(), "summary", null, 1, 1, LogRecord.class,
				IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getLogRecord_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner", null, 1,
				1, LogRecord.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(logRecordFacadeEClass, ILogRecord.class, "LogRecordFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(readAccessTestStructEClass, ReadAccessTestStruct.class, "ReadAccessTestStruct", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The default literal "default" means an unset text attribute reads as that word, not as
		// an empty string.
		initEAttribute(getReadAccessTestStruct_Text(), ecorePackage.getEString(), "text", "default", 1, 1,
				ReadAccessTestStruct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(readAccessTestStructHandleEClass, ReadAccessTestStructHandle.class, "ReadAccessTestStructHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fakeProjectEClass, FakeProject.class, "FakeProject", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(fakeProjectHandleEClass, FakeProjectHandle.class, "FakeProjectHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(readAccessAuditableStructEClass, ReadAccessAuditableStruct.class, "ReadAccessAuditableStruct",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getReadAccessAuditableStruct_Text(), ecorePackage.getEString(), "text", "default", 1, 1,
				ReadAccessAuditableStruct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(readAccessAuditableStructHandleEClass, ReadAccessAuditableStructHandle.class,
				"ReadAccessAuditableStructHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// MultiItemExtensionEntry is also bound to Map.Entry, but its value has bounds 0..* and
		// resolves proxies, so each key maps to a list of item handles.
		initEClass(multiItemExtensionEntryEClass, Map.Entry.class, "MultiItemExtensionEntry", !IS_ABSTRACT,
				!IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMultiItemExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMultiItemExtensionEntry_Value(), theRepositoryPackage.getItemHandleFacade(), null, "value",
				null, 0, -1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dbProviderTestModelEClass, DbProviderTestModel.class, "DbProviderTestModel", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDbProviderTestModel_TestAddColumn(), ecorePackage.getEString(), "testAddColumn", null, 1, 1,
				DbProviderTestModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDbProviderTestModel_Queryable(), ecorePackage.getEString(), "queryable", "", 1, 1,
				DbProviderTestModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDbProviderTestModel_NotQueryable(), ecorePackage.getEString(), "notQueryable", null, 1, 1,
				DbProviderTestModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// queryableUnique is the one DbProviderTestModel attribute with a non-empty default
		// literal.
		initEAttribute(getDbProviderTestModel_QueryableUnique(), ecorePackage.getEString(), "queryableUnique",
				"queryableUniqueDefault", 1, 1, DbProviderTestModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDbProviderTestModel_MakeNullable(), ecorePackage.getEString(), "makeNullable", null, 1, 1,
				DbProviderTestModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(dbProviderTestModelHandleEClass, DbProviderTestModelHandle.class, "DbProviderTestModelHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(partyReferenceHolderEClass, PartyReferenceHolder.class, "PartyReferenceHolder", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPartyReferenceHolder_Party(), this.getPartyHandleFacade(), null, "party", null, 0, 1,
				PartyReferenceHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(partyReferenceHolderHandleEClass, PartyReferenceHolderHandle.class, "PartyReferenceHolderHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(timestampHolderEClass, TimestampHolder.class, "TimestampHolder", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// ts has a fixed timestamp default given as a literal string; the repository Timestamp
		// datatype turns it into a value when it is read.
		initEAttribute(getTimestampHolder_Ts(), theRepositoryPackage.getTimestamp(), "ts", "2000-01-02 03:04:56.789", 1,
				1, TimestampHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(timestampHolderHandleEClass, TimestampHolderHandle.class, "TimestampHolderHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(dateHolderEClass, DateHolder.class, "DateHolder", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// date uses the same literal but is optional (0..1) and is typed by Ecore's EDate.
		initEAttribute(getDateHolder_Date(), ecorePackage.getEDate(), "date", "2000-01-02 03:04:56.789", 0, 1,
				DateHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(dateHolderHandleEClass, DateHolderHandle.class, "DateHolderHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(contentHolderEClass, ContentHolder.class, "ContentHolder", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// content and content2 are two independent optional containment references, each to
		// ContentFacade.
		initEReference(getContentHolder_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0,
				1, ContentHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getContentHolder_Content2(), theRepositoryPackage.getContentFacade(), null, "content2", null, 0,
				1, ContentHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(contentHolderHandleEClass, ContentHolderHandle.class, "ContentHolderHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(helperListWithContentHolderEClass, HelperListWithContentHolder.class,
				"HelperListWithContentHolder", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The content list is ordered and contained, so each ContentHelper has one
		// HelperListWithContentHolder as its owner.
		initEReference(getHelperListWithContentHolder_ContentHelper(), this.getContentHelper(), null, "contentHelper",
				null, 0, -1, HelperListWithContentHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(helperListWithContentHolderHandleEClass, HelperListWithContentHolderHandle.class,
				"HelperListWithContentHolderHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(contentHelperEClass, ContentHelper.class, "ContentHelper", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getContentHelper_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1,
				ContentHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(singleContentHolderEClass, SingleContentHolder.class, "SingleContentHolder", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getSingleContentHolder_Content(), theRepositoryPackage.getContentFacade(), null, "content",
				null, 0, 1, SingleContentHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(singleContentHolderHandleEClass, SingleContentHolderHandle.class, "SingleContentHolderHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(contentListHolderEClass, ContentListHolder.class, "ContentListHolder", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// ContentListHolder.content is the only containment reference whose element type is
		// ContentFacade and whose upper bound is unbounded.
		initEReference(getContentListHolder_Content(), theRepositoryPackage.getContentFacade(), null, "content", null,
				0, -1, ContentListHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(contentListHolderHandleEClass, ContentListHolderHandle.class, "ContentListHolderHandle", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(configurationAwareTestAuditableEClass, ConfigurationAwareTestAuditable.class,
				"ConfigurationAwareTestAuditable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both configuration-aware test classes give "data" the same shape: a required, unsettable
		// string.
		initEAttribute(getConfigurationAwareTestAuditable_Data(), ecorePackage.getEString(), "data", null, 1, 1,
				ConfigurationAwareTestAuditable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(configurationAwareTestAuditableHandleEClass, ConfigurationAwareTestAuditableHandle.class,
				"ConfigurationAwareTestAuditableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(configurationAwareTestSimpleItemEClass, ConfigurationAwareTestSimpleItem.class,
				"ConfigurationAwareTestSimpleItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfigurationAwareTestSimpleItem_Data(), ecorePackage.getEString(), "data", null, 1, 1,
				ConfigurationAwareTestSimpleItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(configurationAwareTestSimpleItemHandleEClass, ConfigurationAwareTestSimpleItemHandle.class,
				"ConfigurationAwareTestSimpleItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Initialize enums and add enum literals
		initEEnum(problemStateEEnum, ProblemState.class, "ProblemState");
		// Literals are added in this order from the ProblemState class. SUBMITTED comes first, so
		// it is the default for problemstate, which has no default literal.
		addEEnumLiteral(problemStateEEnum, ProblemState.SUBMITTED_LITERAL);
		addEEnumLiteral(problemStateEEnum, ProblemState.ASSIGNED_LITERAL);
		addEEnumLiteral(problemStateEEnum, ProblemState.RESOLVED_LITERAL);
		// After the last literal, a resource is created under the namespace URI, and then the
		// annotation methods run in this order: teamPackage, teamClass, queryableProperty,
		// teamAttribute, teamReference, helperTypeMarker.
		addEEnumLiteral(problemStateEEnum, ProblemState.DUPLICATE_LITERAL);

		// Create resource
		createResource("com.ibm.team.repository.tests");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// addAnnotation reads its details array as alternating key and value strings. This
		// annotation is set on the package itself and sets the package-level readAccessPolicy to
		// PROTECTED.
		String source = "teamPackage";
		// dbMapQueryablePropertiesOnly is set to "true" here, at package level. The
		// queryableProperty annotations are placed per feature further down.
		addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.repository.internal",
				"dbMapQueryablePropertiesOnly", "true", "readAccessPolicy", "PROTECTED", "version", "0.22" });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// Log and LogHandle are the only classes whose teamClass annotation sets
		// allowsStateExtensions and hasHandle to "true". Every other class that gives the full key
		// set uses "false" for both.
		addAnnotation(logEClass, source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "true",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logHandleEClass, source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "true",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// LogEntry is the one helper with a non-empty indices value. It names the features who and
		// time.
		addAnnotation(logEntryEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "{who,time}", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// LogProblem's indices value lists two entries separated by a semicolon. Each entry has a
		// name and a braced list of LogProblem feature names, and the second entry carries a
		// UNIQUE marker.
		addAnnotation(
				logProblemEClass,
				source,
				new String[] {
						"allowsStateExtensions",
						"false",
						"dbPersistable",
						"true",
						"hasHandle",
						"false",
						"indices",
						"PROBLEM_STATE_SEV{problemstate,severity};TEAM_SEVERITY:UNIQUE{teamResponsible,severity}",
						"queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// LogProblemHandle carries exactly the same teamClass details as LogProblem, indices
		// included.
		addAnnotation(
				logProblemHandleEClass,
				source,
				new String[] {
						"allowsStateExtensions",
						"false",
						"dbPersistable",
						"true",
						"hasHandle",
						"false",
						"indices",
						"PROBLEM_STATE_SEV{problemstate,severity};TEAM_SEVERITY:UNIQUE{teamResponsible,severity}",
						"queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// Facade classes get only a facadeForClass key, whose value names the class the facade
		// fronts.
		addAnnotation(logProblemHandleFacadeEClass, source, new String[] { "facadeForClass", "LogProblemHandle" });
		addAnnotation(logProblemFacadeEClass, source, new String[] { "facadeForClass", "LogProblem" });
		addAnnotation(logReportEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logReportFacadeEClass, source, new String[] { "facadeForClass", "LogReport" });
		addAnnotation(logTagEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logAttachmentEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logEventEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logEventHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logEventTaskEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logExContributionEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logExContributionHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(userDataContributionEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(userDataContributionHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(connectionInfoContributionEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(connectionInfoContributionHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fichierEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fichierHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fichierHandleFacadeEClass, source, new String[] { "facadeForClass", "FichierHandle" });
		addAnnotation(fichierFacadeEClass, source, new String[] { "facadeForClass", "Fichier" });
		addAnnotation(newLogEntryForTestingMigrationEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logEntryDataEntryEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(exceptionRequestEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fullORMBaselineEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fullORMBaselineHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fullORMBaselineMemberEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(partyEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(partyHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(partyHandleFacadeEClass, source, new String[] { "facadeForClass", "PartyHandle" });
		addAnnotation(partyFacadeEClass, source, new String[] { "facadeForClass", "Party" });
		addAnnotation(logContributorEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logContributorHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logContributorHandleFacadeEClass, source,
				new String[] { "facadeForClass", "LogContributorHandle" });
		addAnnotation(logContributorFacadeEClass, source, new String[] { "facadeForClass", "LogContributor" });
		addAnnotation(teamEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(teamHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(teamHandleFacadeEClass, source, new String[] { "facadeForClass", "TeamHandle" });
		addAnnotation(teamFacadeEClass, source, new String[] { "facadeForClass", "Team" });
		addAnnotation(partyDetailsEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(partyDetailsHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logRecordEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(logRecordFacadeEClass, source, new String[] { "facadeForClass", "LogRecord" });
		addAnnotation(readAccessTestStructEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(readAccessTestStructHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fakeProjectEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fakeProjectHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(readAccessAuditableStructEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(readAccessAuditableStructHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// DbProviderTestModel and its handle get only an indices key. Its value names the
		// queryableUnique and queryable attributes.
		addAnnotation(dbProviderTestModelEClass, source, new String[] { "indices", "{queryableUnique, queryable}" });
		addAnnotation(dbProviderTestModelHandleEClass, source, new String[] { "indices",
				"{queryableUnique, queryable}" });
		// From TimestampHolder on, several classes give only readAccessPolicy PUBLIC instead of
		// the package policy. PartyReferenceHolder, its handle and MultiItemExtensionEntry get no
		// teamClass annotation at all.
		addAnnotation(timestampHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(timestampHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(dateHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(dateHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(contentHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(contentHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(helperListWithContentHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(helperListWithContentHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(contentHelperEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(singleContentHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(singleContentHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(contentListHolderEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(contentListHolderHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(configurationAwareTestAuditableEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		addAnnotation(configurationAwareTestAuditableHandleEClass, source, new String[] { "readAccessPolicy", "PUBLIC" });
		// The two ConfigurationAwareTestSimpleItem classes are the only ones with
		// allowsCommonConfigurationItems. The ConfigurationAwareTestAuditable classes set PUBLIC
		// read access only.
		addAnnotation(configurationAwareTestSimpleItemEClass, source,
				new String[] { "allowsCommonConfigurationItems", "true", "readAccessPolicy", "PUBLIC" });
		addAnnotation(configurationAwareTestSimpleItemHandleEClass, source,
				new String[] { "allowsCommonConfigurationItems", "true", "readAccessPolicy", "PUBLIC" });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
		// teamReference details use the keys belongsToHandle, forceNonHandleType and
		// minRetrievalProfile. Every reference given here uses "false" for the first two.
		String source = "teamReference";
		// logEntries and logEntriesForTestingMigration are the two references with dbReuseMembers
		// "true" and a MEDIUM minimum retrieval profile; most other references here use LARGE.
		addAnnotation(
				getLog_LogEntries(),
				source,
				new String[] { "belongsToHandle", "false", "dbReuseMembers", "true", "forceNonHandleType", "false",
						"minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLog_Contributions(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		// Log.itemExtensions gets no teamReference annotation, and neither do
		// MultiItemExtensionEntry.value and PartyReferenceHolder.party.
		addAnnotation(getLog_PrimaryContribution(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(
				getLog_LogEntriesForTestingMigration(),
				source,
				new String[] { "belongsToHandle", "false", "dbReuseMembers", "true", "forceNonHandleType", "false",
						"minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLog_MoreData(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEntry_Who(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_TeamResponsible(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_DuplicateOf(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_Reports(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_EmergencyContacts(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_Attachments(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_InterestedParties(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogReport_Reporter(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogReport_StandardTags(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogReport_InterestedTeams(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogReport_CustomTags(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogAttachment_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEvent_Owner(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEvent_Tasks(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEvent_Subscribers(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogExContribution_OwningTeam(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogExContribution_Children(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getUserDataContribution_Contributor(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFichier_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getNewLogEntryForTestingMigration_Owner(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getExceptionRequest_Cause(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getExceptionRequest_Next(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getExceptionRequest_Data(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaseline_Members(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaseline_Subscribers(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaselineMember_Item(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getParty_Details(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType",
				"false", "minRetrievalProfile", "LARGE" });
		// Team.members is the only reference that sets dbReuseMembers to "false". Like logEntries,
		// it uses the MEDIUM profile.
		addAnnotation(
				getTeam_Members(),
				source,
				new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false",
						"minRetrievalProfile", "MEDIUM" });
		addAnnotation(getPartyDetails_Photo(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogRecord_Owner(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContentHolder_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContentHolder_Content2(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getHelperListWithContentHolder_ContentHelper(), source, new String[] { "belongsToHandle",
				"false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContentHelper_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getSingleContentHolder_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getContentListHolder_Content(), source, new String[] { "belongsToHandle", "false",
				"forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// The helperTypeMarker annotation carries no details; its presence on a class is the only
		// information it adds. It is placed on each of the eleven classes whose supertype is the
		// repository Helper.
		String source = "com.ibm.team.codegen.helperTypeMarker";
		// The order of these calls does not matter, because each one adds a separate annotation to
		// a different class.
		addAnnotation(logEntryEClass, source, new String[] {});
		addAnnotation(logReportEClass, source, new String[] {});
		addAnnotation(logTagEClass, source, new String[] {});
		addAnnotation(logAttachmentEClass, source, new String[] {});
		addAnnotation(logEventTaskEClass, source, new String[] {});
		addAnnotation(newLogEntryForTestingMigrationEClass, source, new String[] {});
		addAnnotation(logEntryDataEntryEClass, source, new String[] {});
		addAnnotation(exceptionRequestEClass, source, new String[] {});
		addAnnotation(fullORMBaselineMemberEClass, source, new String[] {});
		addAnnotation(multiItemExtensionEntryEClass, source, new String[] {});
		addAnnotation(contentHelperEClass, source, new String[] {});
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// teamAttribute details give the string size, retrieval profile, id flag and handle
		// membership for each attribute. Log.name is the only one that also sets queryable to
		// "true".
		String source = "teamAttribute";
		addAnnotation(getLog_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE", "queryable", "true" });
		addAnnotation(getLogEntry_Time(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		// LogEntry.text and NewLogEntryForTestingMigration.text are the only attributes given a
		// LARGE string size, and both use the MEDIUM retrieval profile.
		addAnnotation(getLogEntry_Text(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "LARGE",
				"id", "false", "minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLogProblem_Problemstate(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_Summary(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_Severity(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_InitiallyReported(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogProblem_ArchiveLocation(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		// symptoms uses the SMALL retrieval profile, as does Party.name. Most other attributes
		// here use LARGE.
		addAnnotation(getLogReport_Symptoms(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
		addAnnotation(getLogReport_Date(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogReport_Response(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogTag_Value(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogAttachment_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogAttachment_Description(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEvent_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEventTask_Description(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogExContribution_Priority(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getUserDataContribution_Comment(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getConnectionInfoContribution_IpAddress(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFichier_Executable(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFichier_LastModified(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getNewLogEntryForTestingMigration_Time(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getNewLogEntryForTestingMigration_Text(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "LARGE", "id", "false", "minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLogEntryDataEntry_Key(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogEntryDataEntry_Value(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getExceptionRequest_ExceptionType(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getExceptionRequest_Message(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaseline_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaselineMember_Description(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getFullORMBaselineMember_StateId(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		// Party.name and LogContributor.userId are the only attributes whose id detail is "true".
		// Both are set by these annotations, not by the IS_ID flag in initEAttribute.
		addAnnotation(getParty_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "true", "minRetrievalProfile", "SMALL" });
		addAnnotation(getLogContributor_EmailAddress(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLogContributor_UserId(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "true", "minRetrievalProfile", "MEDIUM" });
		addAnnotation(getLogRecord_Id(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogRecord_Time(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL",
				"id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getLogRecord_Summary(), source, new String[] { "belongsToHandle", "false", "dbStringSize",
				"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getReadAccessTestStruct_Text(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getReadAccessAuditableStruct_Text(), source, new String[] { "belongsToHandle", "false",
				"dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		// The DbProviderTestModel and configuration-aware attributes get only a dbStringSize key,
		// with none of the other details.
		addAnnotation(getDbProviderTestModel_TestAddColumn(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getDbProviderTestModel_Queryable(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getDbProviderTestModel_NotQueryable(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getDbProviderTestModel_QueryableUnique(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getDbProviderTestModel_MakeNullable(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getConfigurationAwareTestAuditable_Data(), source, new String[] { "dbStringSize", "SMALL" });
		addAnnotation(getConfigurationAwareTestSimpleItem_Data(), source, new String[] { "dbStringSize", "SMALL" });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		// queryableProperty details give "unique" and usually "visibility". Only Log.name,
		// DbProviderTestModel.queryableUnique and PartyReferenceHolder.party set unique to "true".
		String source = "queryableProperty";
		// Log.name is marked unique here, and its teamAttribute annotation also marks it
		// queryable.
		addAnnotation(getLog_Name(), source, new String[] { "unique", "true", "visibility", "DEFAULT" });
		addAnnotation(getLog_LogEntries(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLog_Contributions(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLog_PrimaryContribution(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLog_LogEntriesForTestingMigration(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLog_MoreData(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLog_ItemExtensions(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLog_NumericId(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEntry_Time(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEntry_Who(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_Problemstate(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_TeamResponsible(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogProblem_DuplicateOf(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_Reports(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_Summary(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_Severity(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_EmergencyContacts(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogProblem_Attachments(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogProblem_InterestedParties(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogReport_Reporter(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogReport_Symptoms(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogReport_Date(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogReport_Response(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogReport_StandardTags(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogReport_InterestedTeams(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogTag_Value(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogAttachment_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogAttachment_Description(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEvent_Owner(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEvent_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEvent_Tasks(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEvent_Subscribers(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEventTask_Description(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogExContribution_Priority(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogExContribution_OwningTeam(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogExContribution_Children(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getUserDataContribution_Comment(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getConnectionInfoContribution_IpAddress(), source, new String[] { "unique", "false",
				"visibility", "DEFAULT" });
		// For Fichier, only lastModified gets an entry here; executable and content get none.
		addAnnotation(getFichier_LastModified(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getNewLogEntryForTestingMigration_Time(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getNewLogEntryForTestingMigration_Owner(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEntryDataEntry_Key(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogEntryDataEntry_Value(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getFullORMBaseline_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getFullORMBaseline_Members(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getFullORMBaseline_Subscribers(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getFullORMBaselineMember_Description(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getFullORMBaselineMember_Item(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getFullORMBaselineMember_StateId(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getParty_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getLogContributor_EmailAddress(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getLogContributor_UserId(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getTeam_Members(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReadAccessTestStruct_Text(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReadAccessAuditableStruct_Text(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getMultiItemExtensionEntry_Key(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getMultiItemExtensionEntry_Value(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		// The DbProviderTestModel entries leave out visibility. notQueryable gets no entry at all,
		// while its four siblings each get one.
		addAnnotation(getDbProviderTestModel_TestAddColumn(), source, new String[] { "unique", "false" });
		addAnnotation(getDbProviderTestModel_Queryable(), source, new String[] { "unique", "false" });
		addAnnotation(getDbProviderTestModel_QueryableUnique(), source, new String[] { "unique", "true" });
		addAnnotation(getDbProviderTestModel_MakeNullable(), source, new String[] { "unique", "false" });
		// PartyReferenceHolder.party is unique and has no visibility key. It is also the only
		// reference in this method marked unique.
		addAnnotation(getPartyReferenceHolder_Party(), source, new String[] { "unique", "true" });
		addAnnotation(getTimestampHolder_Ts(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getDateHolder_Date(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getConfigurationAwareTestAuditable_Data(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
		addAnnotation(getConfigurationAwareTestSimpleItem_Data(), source, new String[] { "unique", "false", "visibility",
				"DEFAULT" });
	}

} // TestsPackageImpl
