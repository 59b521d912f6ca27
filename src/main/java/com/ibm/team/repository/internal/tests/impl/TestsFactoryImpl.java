/*
 * Builds the objects and enumeration values of the test model from the metadata that describes
 * them. Callers either go through the generic EMF entry points or call a typed creator directly.
 * The create method turns a class's classifier ID into a call to one typed creator, and each typed
 * creator makes a new implementation object. createFromString and convertToString do the same for
 * the one enumeration data type, ProblemState, turning it into and out of text. init picks the
 * factory instance: it prefers the one registered globally for the model's namespace URI and
 * builds a new one only if that lookup fails.
 */
package com.ibm.team.repository.internal.tests.impl;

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
import com.ibm.team.repository.internal.tests.PartyDetails;
import com.ibm.team.repository.internal.tests.PartyDetailsHandle;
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

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class TestsFactoryImpl extends EFactoryImpl implements TestsFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static TestsFactory init() {
		// The lookup and cast share one try block, so a registry error and a registered factory of
		// the wrong type both take the same logged fallback path.
		try {
			// The registry is keyed by the namespace URI of the model. The cast means a factory
			// registered under that URI that does not implement TestsFactory raises
			// ClassCastException, which the catch below handles.
			TestsFactory theTestsFactory = (TestsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests"); 
			// A null result means no package is registered under the URI yet; control then falls
			// through to the fallback below, but nothing is logged.
			if (theTestsFactory != null) {
				return theTestsFactory;
			}
		}
		catch (Exception exception) {
			// The failure is only logged, never rethrown, so init always returns a usable factory
			// even when the registry lookup fails.
			EcorePlugin.INSTANCE.log(exception);
		}
		// This fallback instance is only returned; init does not register it, so a later init call
		// with the same empty registry returns another new, distinct factory.
		return new TestsFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public TestsFactoryImpl() {
		// The constructor is public so init's fallback and other callers can make a factory
		// without going through the registry.
		super();
	}

	/**
	 * Generic EMF creation entry point: the result is chosen only by the class's classifier ID,
	 * not by its name. For example, a class whose ID is 57 leads to createTimestampHolder and a
	 * new TimestampHolderImpl.
	 */
	public EObject create(EClass eClass) {
		// Classifier IDs are positions within this model's package. Any ID without a case here,
		// such as 5, 6, 8, 22, 23, 30 to 33, 36, 37, 40, 41 and 45, and anything from 74 up, goes
		// to the default branch, so those classes cannot be created through this method.
		switch (eClass.getClassifierID()) {
			// The EObject cast lets each typed creator's result pass through this method's EObject
			// return type, including the Map.Entry results of cases 25 and 52.
			case 0: return (EObject)createLog();
			case 1: return (EObject)createLogHandle();
			case 2: return (EObject)createLogEntry();
			case 3: return (EObject)createLogProblem();
			case 4: return (EObject)createLogProblemHandle();
			case 7: return (EObject)createLogReport();
			case 9: return (EObject)createLogTag();
			case 10: return (EObject)createLogAttachment();
			case 11: return (EObject)createLogEvent();
			case 12: return (EObject)createLogEventHandle();
			case 13: return (EObject)createLogEventTask();
			case 14: return (EObject)createLogExContribution();
			case 15: return (EObject)createLogExContributionHandle();
			case 16: return (EObject)createUserDataContribution();
			case 17: return (EObject)createUserDataContributionHandle();
			case 18: return (EObject)createConnectionInfoContribution();
			case 19: return (EObject)createConnectionInfoContributionHandle();
			case 20: return (EObject)createFichier();
			case 21: return (EObject)createFichierHandle();
			case 24: return (EObject)createNewLogEntryForTestingMigration();
			case 25: return (EObject)createLogEntryDataEntry();
			case 26: return (EObject)createExceptionRequest();
			case 27: return (EObject)createFullORMBaseline();
			case 28: return (EObject)createFullORMBaselineHandle();
			case 29: return (EObject)createFullORMBaselineMember();
			case 34: return (EObject)createLogContributor();
			case 35: return (EObject)createLogContributorHandle();
			case 38: return (EObject)createTeam();
			case 39: return (EObject)createTeamHandle();
			case 42: return (EObject)createPartyDetails();
			case 43: return (EObject)createPartyDetailsHandle();
			case 44: return (EObject)createLogRecord();
			case 46: return (EObject)createReadAccessTestStruct();
			case 47: return (EObject)createReadAccessTestStructHandle();
			case 48: return (EObject)createFakeProject();
			case 49: return (EObject)createFakeProjectHandle();
			case 50: return (EObject)createReadAccessAuditableStruct();
			case 51: return (EObject)createReadAccessAuditableStructHandle();
			case 52: return (EObject)createMultiItemExtensionEntry();
			case 53: return (EObject)createDbProviderTestModel();
			case 54: return (EObject)createDbProviderTestModelHandle();
			case 55: return (EObject)createPartyReferenceHolder();
			case 56: return (EObject)createPartyReferenceHolderHandle();
			case 57: return (EObject)createTimestampHolder();
			case 58: return (EObject)createTimestampHolderHandle();
			case 59: return (EObject)createDateHolder();
			case 60: return (EObject)createDateHolderHandle();
			case 61: return (EObject)createContentHolder();
			case 62: return (EObject)createContentHolderHandle();
			case 63: return (EObject)createHelperListWithContentHolder();
			case 64: return (EObject)createHelperListWithContentHolderHandle();
			case 65: return (EObject)createContentHelper();
			case 66: return (EObject)createSingleContentHolder();
			case 67: return (EObject)createSingleContentHolderHandle();
			case 68: return (EObject)createContentListHolder();
			case 69: return (EObject)createContentListHolderHandle();
			case 70: return (EObject)createConfigurationAwareTestAuditable();
			case 71: return (EObject)createConfigurationAwareTestAuditableHandle();
			case 72: return (EObject)createConfigurationAwareTestSimpleItem();
			case 73: return (EObject)createConfigurationAwareTestSimpleItemHandle();
			// If a package is renumbered, these case labels must change with it, or creation will
			// either throw here or build the wrong implementation class.
			default:
				// The message uses the class name instead of the ID. For an unsupported class
				// named X it reads "The class 'X' is not a valid classifier".
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Text-to-value entry point for data types. Only classifier ID 74, handled by
	 * createProblemStateFromString, is supported; any other data type throws.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			// 74 is one past the highest class ID in create, so the class IDs and this data type
			// ID do not overlap.
			case 74:
				return createProblemStateFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * The reverse of createFromString. It uses the same single supported ID, 74, and the same kind
	 * of exception for every other data type.
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			// This must stay in step with case 74 in createFromString, or a value could be written
			// out as text that this factory then cannot read back.
			case 74:
				return convertProblemStateToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed creator builds a new, unshared instance and sets none of its features, so callers
	 * fill in all state after creation.
	 */
	public Log createLog() {
		LogImpl log = new LogImpl();
		return log;
	}

	/**
	 * Creating a handle is a separate call from creating the item it names. createLog does not
	 * make a LogHandle, and this method does not make a Log.
	 */
	public LogHandle createLogHandle() {
		LogHandleImpl logHandle = new LogHandleImpl();
		return logHandle;
	}

	public LogEntry createLogEntry() {
		LogEntryImpl logEntry = new LogEntryImpl();
		return logEntry;
	}

	public LogProblem createLogProblem() {
		LogProblemImpl logProblem = new LogProblemImpl();
		return logProblem;
	}

	public LogProblemHandle createLogProblemHandle() {
		LogProblemHandleImpl logProblemHandle = new LogProblemHandleImpl();
		return logProblemHandle;
	}

	public LogReport createLogReport() {
		LogReportImpl logReport = new LogReportImpl();
		return logReport;
	}

	public LogTag createLogTag() {
		LogTagImpl logTag = new LogTagImpl();
		return logTag;
	}

	public LogAttachment createLogAttachment() {
		LogAttachmentImpl logAttachment = new LogAttachmentImpl();
		return logAttachment;
	}

	public LogEvent createLogEvent() {
		LogEventImpl logEvent = new LogEventImpl();
		return logEvent;
	}

	public LogEventHandle createLogEventHandle() {
		LogEventHandleImpl logEventHandle = new LogEventHandleImpl();
		return logEventHandle;
	}

	public LogEventTask createLogEventTask() {
		LogEventTaskImpl logEventTask = new LogEventTaskImpl();
		return logEventTask;
	}

	public LogExContribution createLogExContribution() {
		LogExContributionImpl logExContribution = new LogExContributionImpl();
		return logExContribution;
	}

	public LogExContributionHandle createLogExContributionHandle() {
		LogExContributionHandleImpl logExContributionHandle = new LogExContributionHandleImpl();
		return logExContributionHandle;
	}

	public UserDataContribution createUserDataContribution() {
		UserDataContributionImpl userDataContribution = new UserDataContributionImpl();
		return userDataContribution;
	}

	public UserDataContributionHandle createUserDataContributionHandle() {
		UserDataContributionHandleImpl userDataContributionHandle = new UserDataContributionHandleImpl();
		return userDataContributionHandle;
	}

	public ConnectionInfoContribution createConnectionInfoContribution() {
		ConnectionInfoContributionImpl connectionInfoContribution = new ConnectionInfoContributionImpl();
		return connectionInfoContribution;
	}

	public ConnectionInfoContributionHandle createConnectionInfoContributionHandle() {
		ConnectionInfoContributionHandleImpl connectionInfoContributionHandle = new ConnectionInfoContributionHandleImpl();
		return connectionInfoContributionHandle;
	}

	public Fichier createFichier() {
		FichierImpl fichier = new FichierImpl();
		return fichier;
	}

	public FichierHandle createFichierHandle() {
		FichierHandleImpl fichierHandle = new FichierHandleImpl();
		return fichierHandle;
	}

	public NewLogEntryForTestingMigration createNewLogEntryForTestingMigration() {
		NewLogEntryForTestingMigrationImpl newLogEntryForTestingMigration = new NewLogEntryForTestingMigrationImpl();
		return newLogEntryForTestingMigration;
	}

	/**
	 * The return type is Map.Entry, not a model interface, so create's case 25 depends on its
	 * EObject cast to return it.
	 */
	public Map.Entry createLogEntryDataEntry() {
		LogEntryDataEntryImpl logEntryDataEntry = new LogEntryDataEntryImpl();
		return logEntryDataEntry;
	}

	public ExceptionRequest createExceptionRequest() {
		ExceptionRequestImpl exceptionRequest = new ExceptionRequestImpl();
		return exceptionRequest;
	}

	public FullORMBaseline createFullORMBaseline() {
		FullORMBaselineImpl fullORMBaseline = new FullORMBaselineImpl();
		return fullORMBaseline;
	}

	public FullORMBaselineHandle createFullORMBaselineHandle() {
		FullORMBaselineHandleImpl fullORMBaselineHandle = new FullORMBaselineHandleImpl();
		return fullORMBaselineHandle;
	}

	public FullORMBaselineMember createFullORMBaselineMember() {
		FullORMBaselineMemberImpl fullORMBaselineMember = new FullORMBaselineMemberImpl();
		return fullORMBaselineMember;
	}

	public LogContributor createLogContributor() {
		LogContributorImpl logContributor = new LogContributorImpl();
		return logContributor;
	}

	public LogContributorHandle createLogContributorHandle() {
		LogContributorHandleImpl logContributorHandle = new LogContributorHandleImpl();
		return logContributorHandle;
	}

	public Team createTeam() {
		TeamImpl team = new TeamImpl();
		return team;
	}

	public TeamHandle createTeamHandle() {
		TeamHandleImpl teamHandle = new TeamHandleImpl();
		return teamHandle;
	}

	public PartyDetails createPartyDetails() {
		PartyDetailsImpl partyDetails = new PartyDetailsImpl();
		return partyDetails;
	}

	public PartyDetailsHandle createPartyDetailsHandle() {
		PartyDetailsHandleImpl partyDetailsHandle = new PartyDetailsHandleImpl();
		return partyDetailsHandle;
	}

	public LogRecord createLogRecord() {
		LogRecordImpl logRecord = new LogRecordImpl();
		return logRecord;
	}

	/**
	 * Parses an enumeration literal by passing the text to ProblemState.get. Only a null from get
	 * is treated as bad input.
	 */
	public ProblemState createProblemStateFromString(EDataType eDataType, String initialValue) {
		ProblemState result = ProblemState.get(initialValue);
		// Unknown text fails fast instead of returning null. For the text "foo" on a data type
		// named D, the message reads "The value 'foo' is not a valid enumerator of 'D'".
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * The data type argument is not used here; only the value decides the output.
	 */
	public String convertProblemStateToString(EDataType eDataType, Object instanceValue) {
		// A null value maps to null and not to an error. A non-null value becomes its toString
		// text, and that text reads back through createProblemStateFromString only if
		// ProblemState.get accepts it.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ReadAccessTestStruct createReadAccessTestStruct() {
		ReadAccessTestStructImpl readAccessTestStruct = new ReadAccessTestStructImpl();
		return readAccessTestStruct;
	}

	public ReadAccessTestStructHandle createReadAccessTestStructHandle() {
		ReadAccessTestStructHandleImpl readAccessTestStructHandle = new ReadAccessTestStructHandleImpl();
		return readAccessTestStructHandle;
	}

	public FakeProject createFakeProject() {
		FakeProjectImpl fakeProject = new FakeProjectImpl();
		return fakeProject;
	}

	public FakeProjectHandle createFakeProjectHandle() {
		FakeProjectHandleImpl fakeProjectHandle = new FakeProjectHandleImpl();
		return fakeProjectHandle;
	}

	public ReadAccessAuditableStruct createReadAccessAuditableStruct() {
		ReadAccessAuditableStructImpl readAccessAuditableStruct = new ReadAccessAuditableStructImpl();
		return readAccessAuditableStruct;
	}

	public ReadAccessAuditableStructHandle createReadAccessAuditableStructHandle() {
		ReadAccessAuditableStructHandleImpl readAccessAuditableStructHandle = new ReadAccessAuditableStructHandleImpl();
		return readAccessAuditableStructHandle;
	}

	/**
	 * This is the second creator that returns a Map.Entry; create reaches it through case 52 and
	 * its EObject cast.
	 */
	public Map.Entry createMultiItemExtensionEntry() {
		MultiItemExtensionEntryImpl multiItemExtensionEntry = new MultiItemExtensionEntryImpl();
		return multiItemExtensionEntry;
	}

	/**
	 * Like the other item creators, this returns the object in its initial state, with no handle
	 * and no package attached by the factory.
	 */
	public DbProviderTestModel createDbProviderTestModel() {
		DbProviderTestModelImpl dbProviderTestModel = new DbProviderTestModelImpl();
		return dbProviderTestModel;
	}

	public DbProviderTestModelHandle createDbProviderTestModelHandle() {
		DbProviderTestModelHandleImpl dbProviderTestModelHandle = new DbProviderTestModelHandleImpl();
		return dbProviderTestModelHandle;
	}

	public PartyReferenceHolder createPartyReferenceHolder() {
		PartyReferenceHolderImpl partyReferenceHolder = new PartyReferenceHolderImpl();
		return partyReferenceHolder;
	}

	public PartyReferenceHolderHandle createPartyReferenceHolderHandle() {
		PartyReferenceHolderHandleImpl partyReferenceHolderHandle = new PartyReferenceHolderHandleImpl();
		return partyReferenceHolderHandle;
	}

	public TimestampHolder createTimestampHolder() {
		TimestampHolderImpl timestampHolder = new TimestampHolderImpl();
		return timestampHolder;
	}

	public TimestampHolderHandle createTimestampHolderHandle() {
		// TimestampHolderHandleImpl's constructor is protected, so this call compiles only because
		// the factory is in the same package. Code outside the package must create the handle
		// through the factory.
		TimestampHolderHandleImpl timestampHolderHandle = new TimestampHolderHandleImpl();
		return timestampHolderHandle;
	}

	public DateHolder createDateHolder() {
		DateHolderImpl dateHolder = new DateHolderImpl();
		return dateHolder;
	}

	public DateHolderHandle createDateHolderHandle() {
		DateHolderHandleImpl dateHolderHandle = new DateHolderHandleImpl();
		return dateHolderHandle;
	}

	public ContentHolder createContentHolder() {
		ContentHolderImpl contentHolder = new ContentHolderImpl();
		return contentHolder;
	}

	public ContentHolderHandle createContentHolderHandle() {
		ContentHolderHandleImpl contentHolderHandle = new ContentHolderHandleImpl();
		return contentHolderHandle;
	}

	public HelperListWithContentHolder createHelperListWithContentHolder() {
		HelperListWithContentHolderImpl helperListWithContentHolder = new HelperListWithContentHolderImpl();
		return helperListWithContentHolder;
	}

	public HelperListWithContentHolderHandle createHelperListWithContentHolderHandle() {
		HelperListWithContentHolderHandleImpl helperListWithContentHolderHandle = new HelperListWithContentHolderHandleImpl();
		return helperListWithContentHolderHandle;
	}

	public ContentHelper createContentHelper() {
		ContentHelperImpl contentHelper = new ContentHelperImpl();
		return contentHelper;
	}

	public SingleContentHolder createSingleContentHolder() {
		SingleContentHolderImpl singleContentHolder = new SingleContentHolderImpl();
		return singleContentHolder;
	}

	public SingleContentHolderHandle createSingleContentHolderHandle() {
		SingleContentHolderHandleImpl singleContentHolderHandle = new SingleContentHolderHandleImpl();
		return singleContentHolderHandle;
	}

	public ContentListHolder createContentListHolder() {
		ContentListHolderImpl contentListHolder = new ContentListHolderImpl();
		return contentListHolder;
	}

	public ContentListHolderHandle createContentListHolderHandle() {
		ContentListHolderHandleImpl contentListHolderHandle = new ContentListHolderHandleImpl();
		return contentListHolderHandle;
	}

	/**
	 * The paired handle, created by createConfigurationAwareTestAuditableHandle, is a separate
	 * instance; creating either one does not link it to the other.
	 */
	public ConfigurationAwareTestAuditable createConfigurationAwareTestAuditable() {
		ConfigurationAwareTestAuditableImpl configurationAwareTestAuditable = new ConfigurationAwareTestAuditableImpl();
		return configurationAwareTestAuditable;
	}

	public ConfigurationAwareTestAuditableHandle createConfigurationAwareTestAuditableHandle() {
		ConfigurationAwareTestAuditableHandleImpl configurationAwareTestAuditableHandle = new ConfigurationAwareTestAuditableHandleImpl();
		return configurationAwareTestAuditableHandle;
	}

	public ConfigurationAwareTestSimpleItem createConfigurationAwareTestSimpleItem() {
		ConfigurationAwareTestSimpleItemImpl configurationAwareTestSimpleItem = new ConfigurationAwareTestSimpleItemImpl();
		return configurationAwareTestSimpleItem;
	}

	/**
	 * This is the creator for the highest class ID, 73, in create; the next ID, 74, is the
	 * ProblemState data type.
	 */
	public ConfigurationAwareTestSimpleItemHandle createConfigurationAwareTestSimpleItemHandle() {
		ConfigurationAwareTestSimpleItemHandleImpl configurationAwareTestSimpleItemHandle = new ConfigurationAwareTestSimpleItemHandleImpl();
		return configurationAwareTestSimpleItemHandle;
	}

	/**
	 * This returns the package this factory instance is attached to, cast to TestsPackage. A
	 * factory attached to a package of another type makes the cast throw ClassCastException.
	 */
	public TestsPackage getTestsPackage() {
		return (TestsPackage)getEPackage();
	}

	/**
	 * Unlike getTestsPackage, this static method needs no factory instance and always returns the
	 * TestsPackage.eINSTANCE singleton, whichever package a given factory is attached to.
	 */
	public static TestsPackage getPackage() {
		return TestsPackage.eINSTANCE;
	}

} //TestsFactoryImpl
