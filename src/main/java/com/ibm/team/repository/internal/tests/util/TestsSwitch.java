/*
 * Dispatches a test model object to a callback chosen by its model class, so a subclass can act on
 * these objects by overriding only the callbacks it needs. The public doSwitch reads the object's
 * EClass and climbs first supertypes until it finds a class owned by the shared TestsPackage. It
 * then switches on that class's classifier ID. Each switch case calls the most specific callback
 * first, then the callbacks for the object's supertypes in a fixed order, stops at the first
 * non-null result and otherwise falls back to defaultCase. Every callback and defaultCase here
 * return null, so only overrides produce results.
 */
package com.ibm.team.repository.internal.tests.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.model.Virtual;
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
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStructHandle;
import com.ibm.team.repository.internal.tests.ReadAccessTestStruct;
import com.ibm.team.repository.internal.tests.ReadAccessTestStructHandle;
import com.ibm.team.repository.internal.tests.SingleContentHolder;
import com.ibm.team.repository.internal.tests.SingleContentHolderHandle;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TeamHandle;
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

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Base visitor over the test model: a subclass overrides caseXxx methods to return a value, and a
 * null return means "not handled here, try the next, more general callback". Because null is that
 * signal, a callback cannot hand null to the caller as a real answer. The caller sees null only
 * when every callback tried, and defaultCase as well, return null.
 */
public class TestsSwitch {
	/**
	 * Static, so every instance shares one value; the constructor sets it to
	 * TestsPackage.eINSTANCE. doSwitch(EClass, EObject) compares class containers to it by
	 * reference, so it must be the same package instance that owns the model's EClass objects, or
	 * no class will match and every object will take the supertype path.
	 */
	protected static TestsPackage modelPackage;

	/**
	 * Constructing any instance is what initializes modelPackage; the dispatch methods depend on
	 * it being non-null, which holds once at least one instance has been built through this
	 * constructor.
	 */
	public TestsSwitch() {
		// The null check means only the first construction assigns the shared field; later
		// instances leave it as it is.
		if (modelPackage == null) {
			modelPackage = TestsPackage.eINSTANCE;
		}
	}

	/**
	 * Entry point for callers: it takes the object's model class from eClass() and delegates, so
	 * dispatch follows the model's runtime class rather than the static Java type of the
	 * reference. A null argument fails with a NullPointerException at the eClass() call, before
	 * any callback runs.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Finds the classifier ID to switch on. A class owned by modelPackage is dispatched at once;
	 * any other class is replaced by its first supertype and the method recurses. An object whose
	 * class lives in another package thus reaches the case of its nearest ancestor along
	 * first-supertype links: a class whose first supertype is the Team class ends in case 38 and
	 * runs Team's chain.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// For an EClass, eContainer() is the EPackage that holds it; the test uses ==, so a class
		// held by any other package object, even one describing the same classes, takes the
		// supertype branch.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			// Only index 0 of the supertype list is followed. A type reachable only through a
			// second or later supertype is never consulted, so with multiple supertypes their
			// order in the model decides which case runs.
			List eSuperTypes = theEClass.getESuperTypes();
			// A class outside modelPackage with no supertypes ends at defaultCase. Each recursive
			// step moves one level up the first-supertype chain, until it meets a modelPackage
			// class or runs out of supertypes.
			return eSuperTypes.isEmpty() ? defaultCase(theEObject)
					: doSwitch((EClass) eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Core dispatch for a class in modelPackage. Each case casts the object to the Java type for
	 * its ID, so the object must really be of that type, or the cast throws ClassCastException. It
	 * then tries callbacks from most specific to most general and returns the first non-null
	 * result. The order within a case is the precedence rule: when a subclass overrides two
	 * callbacks that both apply, the one earlier in the chain wins and the later one is never
	 * called.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// IDs that have no case here, for example 5, 6, 8, 22 and 23, skip every type callback and
		// go straight to defaultCase through the default label.
		switch (classifierID) {
		// Case 0 handles Log with a 14-step chain. The Log object itself is passed to
		// caseLogHandle, so Log must be a subtype of LogHandle. The same holds for every full item
		// and its handle in the cases below. caseLogHandle sits third, after caseAuditable, so an
		// override of caseAuditable hides a caseLogHandle override for Log objects.
		case 0: {
			Log log = (Log) theEObject;
			Object result = caseLog(log);
			// Each null check is what makes the chain stop at the first answer: once result is
			// non-null, no later callback runs, defaultCase included. Worked example: if a
			// subclass returns "A" from caseAuditable and "I" from caseItem, a Log yields "A",
			// because caseAuditable is second in the chain and caseItem is seventh.
			if (result == null)
				result = caseAuditable(log);
			if (result == null)
				result = caseLogHandle(log);
			if (result == null)
				result = caseManagedItem(log);
			if (result == null)
				result = caseAuditableHandle(log);
			if (result == null)
				result = caseAuditableFacade(log);
			if (result == null)
				result = caseItem(log);
			if (result == null)
				result = caseManagedItemHandle(log);
			if (result == null)
				result = caseManagedItemFacade(log);
			if (result == null)
				result = caseAuditableHandleFacade(log);
			if (result == null)
				result = caseItemHandle(log);
			if (result == null)
				result = caseItemFacade(log);
			if (result == null)
				result = caseManagedItemHandleFacade(log);
			if (result == null)
				result = caseItemHandleFacade(log);
			// Reached only after all fourteen Log callbacks returned null; with no subclass
			// overrides that is every time, and defaultCase returns null as well.
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 1 handles a bare LogHandle and tries only handle-side callbacks, so caseLog,
		// caseAuditable and caseItem never see it. caseLogHandle receives Log objects from case 0
		// and LogHandle objects from here, so an override must not assume which of the two it has.
		case 1: {
			LogHandle logHandle = (LogHandle) theEObject;
			Object result = caseLogHandle(logHandle);
			if (result == null)
				result = caseAuditableHandle(logHandle);
			if (result == null)
				result = caseManagedItemHandle(logHandle);
			if (result == null)
				result = caseAuditableHandleFacade(logHandle);
			if (result == null)
				result = caseItemHandle(logHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(logHandle);
			if (result == null)
				result = caseItemHandleFacade(logHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 2 treats LogEntry as a helper, not an item: the chain is caseLogEntry, caseHelper,
		// caseHelperFacade, then defaultCase, with no item or handle callback involved.
		case 2: {
			LogEntry logEntry = (LogEntry) theEObject;
			Object result = caseLogEntry(logEntry);
			if (result == null)
				result = caseHelper(logEntry);
			if (result == null)
				result = caseHelperFacade(logEntry);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 3 handles LogProblem with 16 callbacks, two more than Log, because the IProblem and
		// IProblemHandle facades are interleaved. caseLogProblemFacade comes fourth and
		// caseLogProblemHandleFacade eighth, both ahead of caseItem.
		case 3: {
			LogProblem logProblem = (LogProblem) theEObject;
			Object result = caseLogProblem(logProblem);
			if (result == null)
				result = caseAuditable(logProblem);
			if (result == null)
				result = caseLogProblemHandle(logProblem);
			if (result == null)
				result = caseLogProblemFacade(logProblem);
			if (result == null)
				result = caseManagedItem(logProblem);
			if (result == null)
				result = caseAuditableHandle(logProblem);
			if (result == null)
				result = caseAuditableFacade(logProblem);
			if (result == null)
				result = caseLogProblemHandleFacade(logProblem);
			if (result == null)
				result = caseItem(logProblem);
			if (result == null)
				result = caseManagedItemHandle(logProblem);
			if (result == null)
				result = caseManagedItemFacade(logProblem);
			if (result == null)
				result = caseAuditableHandleFacade(logProblem);
			if (result == null)
				result = caseItemHandle(logProblem);
			if (result == null)
				result = caseItemFacade(logProblem);
			if (result == null)
				result = caseManagedItemHandleFacade(logProblem);
			if (result == null)
				result = caseItemHandleFacade(logProblem);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 4 handles a bare LogProblemHandle in 8 steps. caseLogProblemHandleFacade is third,
		// after caseAuditableHandle and before caseManagedItemHandle, and the full LogProblem in
		// case 3 keeps that same order among those three callbacks.
		case 4: {
			LogProblemHandle logProblemHandle = (LogProblemHandle) theEObject;
			Object result = caseLogProblemHandle(logProblemHandle);
			if (result == null)
				result = caseAuditableHandle(logProblemHandle);
			if (result == null)
				result = caseLogProblemHandleFacade(logProblemHandle);
			if (result == null)
				result = caseManagedItemHandle(logProblemHandle);
			if (result == null)
				result = caseAuditableHandleFacade(logProblemHandle);
			if (result == null)
				result = caseItemHandle(logProblemHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(logProblemHandle);
			if (result == null)
				result = caseItemHandleFacade(logProblemHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 7 is the only helper chain with a facade of its own. caseLogReportFacade comes
		// after caseHelper and before caseHelperFacade, so an override of caseHelper hides it for
		// LogReport objects.
		case 7: {
			LogReport logReport = (LogReport) theEObject;
			Object result = caseLogReport(logReport);
			if (result == null)
				result = caseHelper(logReport);
			if (result == null)
				result = caseLogReportFacade(logReport);
			if (result == null)
				result = caseHelperFacade(logReport);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 9 runs the three-step helper chain for LogTag: caseLogTag, then caseHelper, then
		// caseHelperFacade.
		case 9: {
			LogTag logTag = (LogTag) theEObject;
			Object result = caseLogTag(logTag);
			if (result == null)
				result = caseHelper(logTag);
			if (result == null)
				result = caseHelperFacade(logTag);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 10 runs the same helper chain for LogAttachment. An override of caseHelper alone
		// therefore answers for LogTag, LogAttachment and every other type routed through a helper
		// chain, unless that type's own callback answers first.
		case 10: {
			LogAttachment logAttachment = (LogAttachment) theEObject;
			Object result = caseLogAttachment(logAttachment);
			if (result == null)
				result = caseHelper(logAttachment);
			if (result == null)
				result = caseHelperFacade(logAttachment);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 11 handles LogEvent as a simple item: caseSimpleItem is tried second, before the
		// object's own caseLogEventHandle, and the managed-item and item callbacks follow. Cases
		// 27, 46, 48, 55, 57, 59, 61, 63, 66 and 68 have the same 14-step shape.
		case 11: {
			LogEvent logEvent = (LogEvent) theEObject;
			Object result = caseLogEvent(logEvent);
			if (result == null)
				result = caseSimpleItem(logEvent);
			if (result == null)
				result = caseLogEventHandle(logEvent);
			if (result == null)
				result = caseManagedItem(logEvent);
			if (result == null)
				result = caseSimpleItemHandle(logEvent);
			if (result == null)
				result = caseSimpleItemFacade(logEvent);
			if (result == null)
				result = caseItem(logEvent);
			if (result == null)
				result = caseManagedItemHandle(logEvent);
			if (result == null)
				result = caseManagedItemFacade(logEvent);
			if (result == null)
				result = caseSimpleItemHandleFacade(logEvent);
			if (result == null)
				result = caseItemHandle(logEvent);
			if (result == null)
				result = caseItemFacade(logEvent);
			if (result == null)
				result = caseManagedItemHandleFacade(logEvent);
			if (result == null)
				result = caseItemHandleFacade(logEvent);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 12 covers LogEventHandle. caseSimpleItemHandle comes before caseManagedItemHandle,
		// so for these handles a simple-item-handle override takes precedence over a
		// managed-item-handle one.
		case 12: {
			LogEventHandle logEventHandle = (LogEventHandle) theEObject;
			Object result = caseLogEventHandle(logEventHandle);
			if (result == null)
				result = caseSimpleItemHandle(logEventHandle);
			if (result == null)
				result = caseManagedItemHandle(logEventHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(logEventHandle);
			if (result == null)
				result = caseItemHandle(logEventHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(logEventHandle);
			if (result == null)
				result = caseItemHandleFacade(logEventHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 13 sends LogEventTask through the three-step helper chain before defaultCase.
		case 13: {
			LogEventTask logEventTask = (LogEventTask) theEObject;
			Object result = caseLogEventTask(logEventTask);
			if (result == null)
				result = caseHelper(logEventTask);
			if (result == null)
				result = caseHelperFacade(logEventTask);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 14, LogExContribution, follows the plain auditable order seen for Log: its own
		// callback, caseAuditable, its own handle, then the managed-item and item levels.
		// caseLogExContribution is also tried second for the objects of cases 16 and 18.
		case 14: {
			LogExContribution logExContribution = (LogExContribution) theEObject;
			Object result = caseLogExContribution(logExContribution);
			if (result == null)
				result = caseAuditable(logExContribution);
			if (result == null)
				result = caseLogExContributionHandle(logExContribution);
			if (result == null)
				result = caseManagedItem(logExContribution);
			if (result == null)
				result = caseAuditableHandle(logExContribution);
			if (result == null)
				result = caseAuditableFacade(logExContribution);
			if (result == null)
				result = caseItem(logExContribution);
			if (result == null)
				result = caseManagedItemHandle(logExContribution);
			if (result == null)
				result = caseManagedItemFacade(logExContribution);
			if (result == null)
				result = caseAuditableHandleFacade(logExContribution);
			if (result == null)
				result = caseItemHandle(logExContribution);
			if (result == null)
				result = caseItemFacade(logExContribution);
			if (result == null)
				result = caseManagedItemHandleFacade(logExContribution);
			if (result == null)
				result = caseItemHandleFacade(logExContribution);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 15 runs seven handle callbacks for a LogExContributionHandle.
		// caseLogExContributionHandle is also reached from cases 14, 16, 17, 18 and 19, so it sees
		// full contributions and the handles of the derived types as well.
		case 15: {
			LogExContributionHandle logExContributionHandle = (LogExContributionHandle) theEObject;
			Object result = caseLogExContributionHandle(logExContributionHandle);
			if (result == null)
				result = caseAuditableHandle(logExContributionHandle);
			if (result == null)
				result = caseManagedItemHandle(logExContributionHandle);
			if (result == null)
				result = caseAuditableHandleFacade(logExContributionHandle);
			if (result == null)
				result = caseItemHandle(logExContributionHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(logExContributionHandle);
			if (result == null)
				result = caseItemHandleFacade(logExContributionHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 16 tries a UserDataContribution as itself, then as LogExContribution, then through
		// its own handle callback, then at the Auditable level. Worked example: if
		// caseLogExContribution returns "X" and caseUserDataContributionHandle returns "H", the
		// result is "X", because caseLogExContribution is second and the handle callback third.
		case 16: {
			UserDataContribution userDataContribution = (UserDataContribution) theEObject;
			Object result = caseUserDataContribution(userDataContribution);
			if (result == null)
				result = caseLogExContribution(userDataContribution);
			if (result == null)
				result = caseUserDataContributionHandle(userDataContribution);
			if (result == null)
				result = caseAuditable(userDataContribution);
			if (result == null)
				result = caseLogExContributionHandle(userDataContribution);
			if (result == null)
				result = caseManagedItem(userDataContribution);
			if (result == null)
				result = caseAuditableHandle(userDataContribution);
			if (result == null)
				result = caseAuditableFacade(userDataContribution);
			if (result == null)
				result = caseItem(userDataContribution);
			if (result == null)
				result = caseManagedItemHandle(userDataContribution);
			if (result == null)
				result = caseManagedItemFacade(userDataContribution);
			if (result == null)
				result = caseAuditableHandleFacade(userDataContribution);
			if (result == null)
				result = caseItemHandle(userDataContribution);
			if (result == null)
				result = caseItemFacade(userDataContribution);
			if (result == null)
				result = caseManagedItemHandleFacade(userDataContribution);
			if (result == null)
				result = caseItemHandleFacade(userDataContribution);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 17: a UserDataContribution handle falls back first to caseLogExContributionHandle,
		// then to the general auditable, managed-item and item handle callbacks, eight callbacks
		// in all.
		case 17: {
			UserDataContributionHandle userDataContributionHandle = (UserDataContributionHandle) theEObject;
			Object result = caseUserDataContributionHandle(userDataContributionHandle);
			if (result == null)
				result = caseLogExContributionHandle(userDataContributionHandle);
			if (result == null)
				result = caseAuditableHandle(userDataContributionHandle);
			if (result == null)
				result = caseManagedItemHandle(userDataContributionHandle);
			if (result == null)
				result = caseAuditableHandleFacade(userDataContributionHandle);
			if (result == null)
				result = caseItemHandle(userDataContributionHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(userDataContributionHandle);
			if (result == null)
				result = caseItemHandleFacade(userDataContributionHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 18 mirrors case 16 step for step, with the ConnectionInfoContribution callbacks in
		// place of the UserDataContribution ones: 16 callbacks before defaultCase.
		case 18: {
			ConnectionInfoContribution connectionInfoContribution = (ConnectionInfoContribution) theEObject;
			Object result = caseConnectionInfoContribution(connectionInfoContribution);
			if (result == null)
				result = caseLogExContribution(connectionInfoContribution);
			if (result == null)
				result = caseConnectionInfoContributionHandle(connectionInfoContribution);
			if (result == null)
				result = caseAuditable(connectionInfoContribution);
			if (result == null)
				result = caseLogExContributionHandle(connectionInfoContribution);
			if (result == null)
				result = caseManagedItem(connectionInfoContribution);
			if (result == null)
				result = caseAuditableHandle(connectionInfoContribution);
			if (result == null)
				result = caseAuditableFacade(connectionInfoContribution);
			if (result == null)
				result = caseItem(connectionInfoContribution);
			if (result == null)
				result = caseManagedItemHandle(connectionInfoContribution);
			if (result == null)
				result = caseManagedItemFacade(connectionInfoContribution);
			if (result == null)
				result = caseAuditableHandleFacade(connectionInfoContribution);
			if (result == null)
				result = caseItemHandle(connectionInfoContribution);
			if (result == null)
				result = caseItemFacade(connectionInfoContribution);
			if (result == null)
				result = caseManagedItemHandleFacade(connectionInfoContribution);
			if (result == null)
				result = caseItemHandleFacade(connectionInfoContribution);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 19 mirrors case 17 for the ConnectionInfoContribution handle, with
		// caseLogExContributionHandle second.
		case 19: {
			ConnectionInfoContributionHandle connectionInfoContributionHandle = (ConnectionInfoContributionHandle) theEObject;
			Object result = caseConnectionInfoContributionHandle(connectionInfoContributionHandle);
			if (result == null)
				result = caseLogExContributionHandle(connectionInfoContributionHandle);
			if (result == null)
				result = caseAuditableHandle(connectionInfoContributionHandle);
			if (result == null)
				result = caseManagedItemHandle(connectionInfoContributionHandle);
			if (result == null)
				result = caseAuditableHandleFacade(connectionInfoContributionHandle);
			if (result == null)
				result = caseItemHandle(connectionInfoContributionHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(connectionInfoContributionHandle);
			if (result == null)
				result = caseItemHandleFacade(connectionInfoContributionHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 20 handles Fichier on the unmanaged branch: no managed-item callback is tried, and
		// caseUnmanagedItem comes second. Its facades, caseFichierFacade and
		// caseFichierHandleFacade, sit fourth and eighth among its 12 callbacks.
		case 20: {
			Fichier fichier = (Fichier) theEObject;
			Object result = caseFichier(fichier);
			if (result == null)
				result = caseUnmanagedItem(fichier);
			if (result == null)
				result = caseFichierHandle(fichier);
			if (result == null)
				result = caseFichierFacade(fichier);
			if (result == null)
				result = caseItem(fichier);
			if (result == null)
				result = caseUnmanagedItemHandle(fichier);
			if (result == null)
				result = caseUnmanagedItemFacade(fichier);
			if (result == null)
				result = caseFichierHandleFacade(fichier);
			if (result == null)
				result = caseItemHandle(fichier);
			if (result == null)
				result = caseItemFacade(fichier);
			if (result == null)
				result = caseUnmanagedItemHandleFacade(fichier);
			if (result == null)
				result = caseItemHandleFacade(fichier);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 21 runs six unmanaged handle callbacks for a FichierHandle; caseManagedItemHandle
		// and caseManagedItemHandleFacade are not among them.
		case 21: {
			FichierHandle fichierHandle = (FichierHandle) theEObject;
			Object result = caseFichierHandle(fichierHandle);
			if (result == null)
				result = caseUnmanagedItemHandle(fichierHandle);
			if (result == null)
				result = caseFichierHandleFacade(fichierHandle);
			if (result == null)
				result = caseItemHandle(fichierHandle);
			if (result == null)
				result = caseUnmanagedItemHandleFacade(fichierHandle);
			if (result == null)
				result = caseItemHandleFacade(fichierHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 24 routes NewLogEntryForTestingMigration objects through the three-step helper
		// chain.
		case 24: {
			NewLogEntryForTestingMigration newLogEntryForTestingMigration = (NewLogEntryForTestingMigration) theEObject;
			Object result = caseNewLogEntryForTestingMigration(newLogEntryForTestingMigration);
			if (result == null)
				result = caseHelper(newLogEntryForTestingMigration);
			if (result == null)
				result = caseHelperFacade(newLogEntryForTestingMigration);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 25 passes the object to caseLogEntryDataEntry as a Map.Entry, then casts the same
		// object to Helper and to IHelper for the fallbacks. The object must therefore implement
		// Map.Entry, Helper and IHelper. If caseLogEntryDataEntry returns null and the object is
		// not a Helper, the cast throws ClassCastException.
		case 25: {
			Map.Entry logEntryDataEntry = (Map.Entry) theEObject;
			Object result = caseLogEntryDataEntry(logEntryDataEntry);
			// The explicit casts are needed because the static type Map.Entry is not a Helper, so
			// Java will not pass the reference to caseHelper or caseHelperFacade without them.
			if (result == null)
				result = caseHelper((Helper) logEntryDataEntry);
			if (result == null)
				result = caseHelperFacade((IHelper) logEntryDataEntry);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 26 is the helper chain for ExceptionRequest; as in the other helper cases, no
		// callback from the item hierarchy is tried.
		case 26: {
			ExceptionRequest exceptionRequest = (ExceptionRequest) theEObject;
			Object result = caseExceptionRequest(exceptionRequest);
			if (result == null)
				result = caseHelper(exceptionRequest);
			if (result == null)
				result = caseHelperFacade(exceptionRequest);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 27 handles FullORMBaseline with the 14-step simple-item order, its own handle
		// callback third.
		case 27: {
			FullORMBaseline fullORMBaseline = (FullORMBaseline) theEObject;
			Object result = caseFullORMBaseline(fullORMBaseline);
			if (result == null)
				result = caseSimpleItem(fullORMBaseline);
			if (result == null)
				result = caseFullORMBaselineHandle(fullORMBaseline);
			if (result == null)
				result = caseManagedItem(fullORMBaseline);
			if (result == null)
				result = caseSimpleItemHandle(fullORMBaseline);
			if (result == null)
				result = caseSimpleItemFacade(fullORMBaseline);
			if (result == null)
				result = caseItem(fullORMBaseline);
			if (result == null)
				result = caseManagedItemHandle(fullORMBaseline);
			if (result == null)
				result = caseManagedItemFacade(fullORMBaseline);
			if (result == null)
				result = caseSimpleItemHandleFacade(fullORMBaseline);
			if (result == null)
				result = caseItemHandle(fullORMBaseline);
			if (result == null)
				result = caseItemFacade(fullORMBaseline);
			if (result == null)
				result = caseManagedItemHandleFacade(fullORMBaseline);
			if (result == null)
				result = caseItemHandleFacade(fullORMBaseline);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 28 runs seven simple-item and managed-item handle callbacks for a
		// FullORMBaselineHandle.
		case 28: {
			FullORMBaselineHandle fullORMBaselineHandle = (FullORMBaselineHandle) theEObject;
			Object result = caseFullORMBaselineHandle(fullORMBaselineHandle);
			if (result == null)
				result = caseSimpleItemHandle(fullORMBaselineHandle);
			if (result == null)
				result = caseManagedItemHandle(fullORMBaselineHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(fullORMBaselineHandle);
			if (result == null)
				result = caseItemHandle(fullORMBaselineHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(fullORMBaselineHandle);
			if (result == null)
				result = caseItemHandleFacade(fullORMBaselineHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 29 sends FullORMBaselineMember through the helper chain, whereas FullORMBaseline in
		// case 27 is handled as a simple item.
		case 29: {
			FullORMBaselineMember fullORMBaselineMember = (FullORMBaselineMember) theEObject;
			Object result = caseFullORMBaselineMember(fullORMBaselineMember);
			if (result == null)
				result = caseHelper(fullORMBaselineMember);
			if (result == null)
				result = caseHelperFacade(fullORMBaselineMember);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 30, Party, adds the IParty and IPartyHandle facades to the auditable order, giving
		// 16 callbacks. casePartyFacade comes fourth, before caseManagedItem.
		case 30: {
			Party party = (Party) theEObject;
			Object result = caseParty(party);
			if (result == null)
				result = caseAuditable(party);
			if (result == null)
				result = casePartyHandle(party);
			if (result == null)
				result = casePartyFacade(party);
			if (result == null)
				result = caseManagedItem(party);
			if (result == null)
				result = caseAuditableHandle(party);
			if (result == null)
				result = caseAuditableFacade(party);
			if (result == null)
				result = casePartyHandleFacade(party);
			if (result == null)
				result = caseItem(party);
			if (result == null)
				result = caseManagedItemHandle(party);
			if (result == null)
				result = caseManagedItemFacade(party);
			if (result == null)
				result = caseAuditableHandleFacade(party);
			if (result == null)
				result = caseItemHandle(party);
			if (result == null)
				result = caseItemFacade(party);
			if (result == null)
				result = caseManagedItemHandleFacade(party);
			if (result == null)
				result = caseItemHandleFacade(party);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 31: for a PartyHandle, casePartyHandleFacade is third, after caseAuditableHandle
		// and before caseManagedItemHandle.
		case 31: {
			PartyHandle partyHandle = (PartyHandle) theEObject;
			Object result = casePartyHandle(partyHandle);
			if (result == null)
				result = caseAuditableHandle(partyHandle);
			if (result == null)
				result = casePartyHandleFacade(partyHandle);
			if (result == null)
				result = caseManagedItemHandle(partyHandle);
			if (result == null)
				result = caseAuditableHandleFacade(partyHandle);
			if (result == null)
				result = caseItemHandle(partyHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(partyHandle);
			if (result == null)
				result = caseItemHandleFacade(partyHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 34 has the longest chain, 20 callbacks. A LogContributor is tried as itself, then
		// as Party, and only then at the Auditable level, with four facade callbacks interleaved.
		// Worked example: when overrides of caseParty and caseAuditable both apply, caseParty,
		// tried second, wins over caseAuditable, tried fifth.
		case 34: {
			LogContributor logContributor = (LogContributor) theEObject;
			Object result = caseLogContributor(logContributor);
			if (result == null)
				result = caseParty(logContributor);
			if (result == null)
				result = caseLogContributorHandle(logContributor);
			if (result == null)
				result = caseLogContributorFacade(logContributor);
			if (result == null)
				result = caseAuditable(logContributor);
			if (result == null)
				result = casePartyHandle(logContributor);
			if (result == null)
				result = casePartyFacade(logContributor);
			if (result == null)
				result = caseLogContributorHandleFacade(logContributor);
			if (result == null)
				result = caseManagedItem(logContributor);
			if (result == null)
				result = caseAuditableHandle(logContributor);
			if (result == null)
				result = caseAuditableFacade(logContributor);
			if (result == null)
				result = casePartyHandleFacade(logContributor);
			if (result == null)
				result = caseItem(logContributor);
			if (result == null)
				result = caseManagedItemHandle(logContributor);
			if (result == null)
				result = caseManagedItemFacade(logContributor);
			if (result == null)
				result = caseAuditableHandleFacade(logContributor);
			if (result == null)
				result = caseItemHandle(logContributor);
			if (result == null)
				result = caseItemFacade(logContributor);
			if (result == null)
				result = caseManagedItemHandleFacade(logContributor);
			if (result == null)
				result = caseItemHandleFacade(logContributor);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 35 runs ten callbacks for a LogContributorHandle, with casePartyHandle second,
		// ahead of caseAuditableHandle.
		case 35: {
			LogContributorHandle logContributorHandle = (LogContributorHandle) theEObject;
			Object result = caseLogContributorHandle(logContributorHandle);
			if (result == null)
				result = casePartyHandle(logContributorHandle);
			if (result == null)
				result = caseLogContributorHandleFacade(logContributorHandle);
			if (result == null)
				result = caseAuditableHandle(logContributorHandle);
			if (result == null)
				result = casePartyHandleFacade(logContributorHandle);
			if (result == null)
				result = caseManagedItemHandle(logContributorHandle);
			if (result == null)
				result = caseAuditableHandleFacade(logContributorHandle);
			if (result == null)
				result = caseItemHandle(logContributorHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(logContributorHandle);
			if (result == null)
				result = caseItemHandleFacade(logContributorHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 38 gives Team the same 20-step shape as LogContributor, with Team callbacks in the
		// LogContributor positions. casePartyHandle and casePartyFacade are shared by both chains,
		// so overriding them affects both types.
		case 38: {
			Team team = (Team) theEObject;
			Object result = caseTeam(team);
			if (result == null)
				result = caseParty(team);
			if (result == null)
				result = caseTeamHandle(team);
			if (result == null)
				result = caseTeamFacade(team);
			if (result == null)
				result = caseAuditable(team);
			if (result == null)
				result = casePartyHandle(team);
			if (result == null)
				result = casePartyFacade(team);
			if (result == null)
				result = caseTeamHandleFacade(team);
			if (result == null)
				result = caseManagedItem(team);
			if (result == null)
				result = caseAuditableHandle(team);
			if (result == null)
				result = caseAuditableFacade(team);
			if (result == null)
				result = casePartyHandleFacade(team);
			if (result == null)
				result = caseItem(team);
			if (result == null)
				result = caseManagedItemHandle(team);
			if (result == null)
				result = caseManagedItemFacade(team);
			if (result == null)
				result = caseAuditableHandleFacade(team);
			if (result == null)
				result = caseItemHandle(team);
			if (result == null)
				result = caseItemFacade(team);
			if (result == null)
				result = caseManagedItemHandleFacade(team);
			if (result == null)
				result = caseItemHandleFacade(team);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 39 uses the same ten-step handle order for TeamHandle as case 35 does for
		// LogContributorHandle.
		case 39: {
			TeamHandle teamHandle = (TeamHandle) theEObject;
			Object result = caseTeamHandle(teamHandle);
			if (result == null)
				result = casePartyHandle(teamHandle);
			if (result == null)
				result = caseTeamHandleFacade(teamHandle);
			if (result == null)
				result = caseAuditableHandle(teamHandle);
			if (result == null)
				result = casePartyHandleFacade(teamHandle);
			if (result == null)
				result = caseManagedItemHandle(teamHandle);
			if (result == null)
				result = caseAuditableHandleFacade(teamHandle);
			if (result == null)
				result = caseItemHandle(teamHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(teamHandle);
			if (result == null)
				result = caseItemHandleFacade(teamHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 42, PartyDetails, is auditable but has no facade callbacks, so its chain has 14
		// steps. caseParty is not in it, so Party overrides do not apply to PartyDetails.
		case 42: {
			PartyDetails partyDetails = (PartyDetails) theEObject;
			Object result = casePartyDetails(partyDetails);
			if (result == null)
				result = caseAuditable(partyDetails);
			if (result == null)
				result = casePartyDetailsHandle(partyDetails);
			if (result == null)
				result = caseManagedItem(partyDetails);
			if (result == null)
				result = caseAuditableHandle(partyDetails);
			if (result == null)
				result = caseAuditableFacade(partyDetails);
			if (result == null)
				result = caseItem(partyDetails);
			if (result == null)
				result = caseManagedItemHandle(partyDetails);
			if (result == null)
				result = caseManagedItemFacade(partyDetails);
			if (result == null)
				result = caseAuditableHandleFacade(partyDetails);
			if (result == null)
				result = caseItemHandle(partyDetails);
			if (result == null)
				result = caseItemFacade(partyDetails);
			if (result == null)
				result = caseManagedItemHandleFacade(partyDetails);
			if (result == null)
				result = caseItemHandleFacade(partyDetails);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 43 handles a PartyDetailsHandle with the seven auditable handle callbacks.
		case 43: {
			PartyDetailsHandle partyDetailsHandle = (PartyDetailsHandle) theEObject;
			Object result = casePartyDetailsHandle(partyDetailsHandle);
			if (result == null)
				result = caseAuditableHandle(partyDetailsHandle);
			if (result == null)
				result = caseManagedItemHandle(partyDetailsHandle);
			if (result == null)
				result = caseAuditableHandleFacade(partyDetailsHandle);
			if (result == null)
				result = caseItemHandle(partyDetailsHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(partyDetailsHandle);
			if (result == null)
				result = caseItemHandleFacade(partyDetailsHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 44 handles LogRecord as a virtual object: caseLogRecord, caseVirtual,
		// caseLogRecordFacade, caseVirtualFacade. No item, handle or helper callback is tried.
		case 44: {
			LogRecord logRecord = (LogRecord) theEObject;
			Object result = caseLogRecord(logRecord);
			if (result == null)
				result = caseVirtual(logRecord);
			if (result == null)
				result = caseLogRecordFacade(logRecord);
			if (result == null)
				result = caseVirtualFacade(logRecord);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 46, ReadAccessTestStruct, uses the 14-step simple-item order.
		case 46: {
			ReadAccessTestStruct readAccessTestStruct = (ReadAccessTestStruct) theEObject;
			Object result = caseReadAccessTestStruct(readAccessTestStruct);
			if (result == null)
				result = caseSimpleItem(readAccessTestStruct);
			if (result == null)
				result = caseReadAccessTestStructHandle(readAccessTestStruct);
			if (result == null)
				result = caseManagedItem(readAccessTestStruct);
			if (result == null)
				result = caseSimpleItemHandle(readAccessTestStruct);
			if (result == null)
				result = caseSimpleItemFacade(readAccessTestStruct);
			if (result == null)
				result = caseItem(readAccessTestStruct);
			if (result == null)
				result = caseManagedItemHandle(readAccessTestStruct);
			if (result == null)
				result = caseManagedItemFacade(readAccessTestStruct);
			if (result == null)
				result = caseSimpleItemHandleFacade(readAccessTestStruct);
			if (result == null)
				result = caseItemHandle(readAccessTestStruct);
			if (result == null)
				result = caseItemFacade(readAccessTestStruct);
			if (result == null)
				result = caseManagedItemHandleFacade(readAccessTestStruct);
			if (result == null)
				result = caseItemHandleFacade(readAccessTestStruct);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 47 covers the ReadAccessTestStruct handle with seven handle callbacks, simple-item
		// handle before managed-item handle.
		case 47: {
			ReadAccessTestStructHandle readAccessTestStructHandle = (ReadAccessTestStructHandle) theEObject;
			Object result = caseReadAccessTestStructHandle(readAccessTestStructHandle);
			if (result == null)
				result = caseSimpleItemHandle(readAccessTestStructHandle);
			if (result == null)
				result = caseManagedItemHandle(readAccessTestStructHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(readAccessTestStructHandle);
			if (result == null)
				result = caseItemHandle(readAccessTestStructHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(readAccessTestStructHandle);
			if (result == null)
				result = caseItemHandleFacade(readAccessTestStructHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 48, FakeProject, uses the simple-item order as well.
		case 48: {
			FakeProject fakeProject = (FakeProject) theEObject;
			Object result = caseFakeProject(fakeProject);
			if (result == null)
				result = caseSimpleItem(fakeProject);
			if (result == null)
				result = caseFakeProjectHandle(fakeProject);
			if (result == null)
				result = caseManagedItem(fakeProject);
			if (result == null)
				result = caseSimpleItemHandle(fakeProject);
			if (result == null)
				result = caseSimpleItemFacade(fakeProject);
			if (result == null)
				result = caseItem(fakeProject);
			if (result == null)
				result = caseManagedItemHandle(fakeProject);
			if (result == null)
				result = caseManagedItemFacade(fakeProject);
			if (result == null)
				result = caseSimpleItemHandleFacade(fakeProject);
			if (result == null)
				result = caseItemHandle(fakeProject);
			if (result == null)
				result = caseItemFacade(fakeProject);
			if (result == null)
				result = caseManagedItemHandleFacade(fakeProject);
			if (result == null)
				result = caseItemHandleFacade(fakeProject);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 49 runs the seven-step simple-item handle order for FakeProjectHandle.
		case 49: {
			FakeProjectHandle fakeProjectHandle = (FakeProjectHandle) theEObject;
			Object result = caseFakeProjectHandle(fakeProjectHandle);
			if (result == null)
				result = caseSimpleItemHandle(fakeProjectHandle);
			if (result == null)
				result = caseManagedItemHandle(fakeProjectHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(fakeProjectHandle);
			if (result == null)
				result = caseItemHandle(fakeProjectHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(fakeProjectHandle);
			if (result == null)
				result = caseItemHandleFacade(fakeProjectHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 50, ReadAccessAuditableStruct, takes the auditable order rather than the
		// simple-item one used for ReadAccessTestStruct in case 46.
		case 50: {
			ReadAccessAuditableStruct readAccessAuditableStruct = (ReadAccessAuditableStruct) theEObject;
			Object result = caseReadAccessAuditableStruct(readAccessAuditableStruct);
			if (result == null)
				result = caseAuditable(readAccessAuditableStruct);
			if (result == null)
				result = caseReadAccessAuditableStructHandle(readAccessAuditableStruct);
			if (result == null)
				result = caseManagedItem(readAccessAuditableStruct);
			if (result == null)
				result = caseAuditableHandle(readAccessAuditableStruct);
			if (result == null)
				result = caseAuditableFacade(readAccessAuditableStruct);
			if (result == null)
				result = caseItem(readAccessAuditableStruct);
			if (result == null)
				result = caseManagedItemHandle(readAccessAuditableStruct);
			if (result == null)
				result = caseManagedItemFacade(readAccessAuditableStruct);
			if (result == null)
				result = caseAuditableHandleFacade(readAccessAuditableStruct);
			if (result == null)
				result = caseItemHandle(readAccessAuditableStruct);
			if (result == null)
				result = caseItemFacade(readAccessAuditableStruct);
			if (result == null)
				result = caseManagedItemHandleFacade(readAccessAuditableStruct);
			if (result == null)
				result = caseItemHandleFacade(readAccessAuditableStruct);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 51 covers the ReadAccessAuditableStruct handle with seven auditable handle
		// callbacks.
		case 51: {
			ReadAccessAuditableStructHandle readAccessAuditableStructHandle = (ReadAccessAuditableStructHandle) theEObject;
			Object result = caseReadAccessAuditableStructHandle(readAccessAuditableStructHandle);
			if (result == null)
				result = caseAuditableHandle(readAccessAuditableStructHandle);
			if (result == null)
				result = caseManagedItemHandle(readAccessAuditableStructHandle);
			if (result == null)
				result = caseAuditableHandleFacade(readAccessAuditableStructHandle);
			if (result == null)
				result = caseItemHandle(readAccessAuditableStructHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(readAccessAuditableStructHandle);
			if (result == null)
				result = caseItemHandleFacade(readAccessAuditableStructHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 52 uses the same Map.Entry and Helper pattern as case 25, with
		// caseMultiItemExtensionEntry first. Both entry callbacks take Map.Entry, so only the
		// classifier ID decides which one an entry object reaches, and the object must again
		// implement Helper and IHelper for the fallbacks.
		case 52: {
			Map.Entry multiItemExtensionEntry = (Map.Entry) theEObject;
			Object result = caseMultiItemExtensionEntry(multiItemExtensionEntry);
			if (result == null)
				result = caseHelper((Helper) multiItemExtensionEntry);
			if (result == null)
				result = caseHelperFacade((IHelper) multiItemExtensionEntry);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 53, DbProviderTestModel, follows the 14-step auditable order.
		case 53: {
			DbProviderTestModel dbProviderTestModel = (DbProviderTestModel) theEObject;
			Object result = caseDbProviderTestModel(dbProviderTestModel);
			if (result == null)
				result = caseAuditable(dbProviderTestModel);
			if (result == null)
				result = caseDbProviderTestModelHandle(dbProviderTestModel);
			if (result == null)
				result = caseManagedItem(dbProviderTestModel);
			if (result == null)
				result = caseAuditableHandle(dbProviderTestModel);
			if (result == null)
				result = caseAuditableFacade(dbProviderTestModel);
			if (result == null)
				result = caseItem(dbProviderTestModel);
			if (result == null)
				result = caseManagedItemHandle(dbProviderTestModel);
			if (result == null)
				result = caseManagedItemFacade(dbProviderTestModel);
			if (result == null)
				result = caseAuditableHandleFacade(dbProviderTestModel);
			if (result == null)
				result = caseItemHandle(dbProviderTestModel);
			if (result == null)
				result = caseItemFacade(dbProviderTestModel);
			if (result == null)
				result = caseManagedItemHandleFacade(dbProviderTestModel);
			if (result == null)
				result = caseItemHandleFacade(dbProviderTestModel);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 54 runs seven auditable handle callbacks for DbProviderTestModelHandle.
		case 54: {
			DbProviderTestModelHandle dbProviderTestModelHandle = (DbProviderTestModelHandle) theEObject;
			Object result = caseDbProviderTestModelHandle(dbProviderTestModelHandle);
			if (result == null)
				result = caseAuditableHandle(dbProviderTestModelHandle);
			if (result == null)
				result = caseManagedItemHandle(dbProviderTestModelHandle);
			if (result == null)
				result = caseAuditableHandleFacade(dbProviderTestModelHandle);
			if (result == null)
				result = caseItemHandle(dbProviderTestModelHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(dbProviderTestModelHandle);
			if (result == null)
				result = caseItemHandleFacade(dbProviderTestModelHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 55, PartyReferenceHolder, is handled as a simple item; no Party callback appears in
		// its chain.
		case 55: {
			PartyReferenceHolder partyReferenceHolder = (PartyReferenceHolder) theEObject;
			Object result = casePartyReferenceHolder(partyReferenceHolder);
			if (result == null)
				result = caseSimpleItem(partyReferenceHolder);
			if (result == null)
				result = casePartyReferenceHolderHandle(partyReferenceHolder);
			if (result == null)
				result = caseManagedItem(partyReferenceHolder);
			if (result == null)
				result = caseSimpleItemHandle(partyReferenceHolder);
			if (result == null)
				result = caseSimpleItemFacade(partyReferenceHolder);
			if (result == null)
				result = caseItem(partyReferenceHolder);
			if (result == null)
				result = caseManagedItemHandle(partyReferenceHolder);
			if (result == null)
				result = caseManagedItemFacade(partyReferenceHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(partyReferenceHolder);
			if (result == null)
				result = caseItemHandle(partyReferenceHolder);
			if (result == null)
				result = caseItemFacade(partyReferenceHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(partyReferenceHolder);
			if (result == null)
				result = caseItemHandleFacade(partyReferenceHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 56 runs the simple-item handle order for PartyReferenceHolderHandle.
		case 56: {
			PartyReferenceHolderHandle partyReferenceHolderHandle = (PartyReferenceHolderHandle) theEObject;
			Object result = casePartyReferenceHolderHandle(partyReferenceHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(partyReferenceHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(partyReferenceHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(partyReferenceHolderHandle);
			if (result == null)
				result = caseItemHandle(partyReferenceHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(partyReferenceHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(partyReferenceHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 57, TimestampHolder, uses the simple-item order.
		case 57: {
			TimestampHolder timestampHolder = (TimestampHolder) theEObject;
			Object result = caseTimestampHolder(timestampHolder);
			if (result == null)
				result = caseSimpleItem(timestampHolder);
			if (result == null)
				result = caseTimestampHolderHandle(timestampHolder);
			if (result == null)
				result = caseManagedItem(timestampHolder);
			if (result == null)
				result = caseSimpleItemHandle(timestampHolder);
			if (result == null)
				result = caseSimpleItemFacade(timestampHolder);
			if (result == null)
				result = caseItem(timestampHolder);
			if (result == null)
				result = caseManagedItemHandle(timestampHolder);
			if (result == null)
				result = caseManagedItemFacade(timestampHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(timestampHolder);
			if (result == null)
				result = caseItemHandle(timestampHolder);
			if (result == null)
				result = caseItemFacade(timestampHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(timestampHolder);
			if (result == null)
				result = caseItemHandleFacade(timestampHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 58 covers TimestampHolderHandle with seven handle callbacks.
		case 58: {
			TimestampHolderHandle timestampHolderHandle = (TimestampHolderHandle) theEObject;
			Object result = caseTimestampHolderHandle(timestampHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(timestampHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(timestampHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(timestampHolderHandle);
			if (result == null)
				result = caseItemHandle(timestampHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(timestampHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(timestampHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 59, DateHolder, uses the simple-item order.
		case 59: {
			DateHolder dateHolder = (DateHolder) theEObject;
			Object result = caseDateHolder(dateHolder);
			if (result == null)
				result = caseSimpleItem(dateHolder);
			if (result == null)
				result = caseDateHolderHandle(dateHolder);
			if (result == null)
				result = caseManagedItem(dateHolder);
			if (result == null)
				result = caseSimpleItemHandle(dateHolder);
			if (result == null)
				result = caseSimpleItemFacade(dateHolder);
			if (result == null)
				result = caseItem(dateHolder);
			if (result == null)
				result = caseManagedItemHandle(dateHolder);
			if (result == null)
				result = caseManagedItemFacade(dateHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(dateHolder);
			if (result == null)
				result = caseItemHandle(dateHolder);
			if (result == null)
				result = caseItemFacade(dateHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(dateHolder);
			if (result == null)
				result = caseItemHandleFacade(dateHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 60 covers DateHolderHandle in the same seven steps as the other simple-item
		// handles.
		case 60: {
			DateHolderHandle dateHolderHandle = (DateHolderHandle) theEObject;
			Object result = caseDateHolderHandle(dateHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(dateHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(dateHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(dateHolderHandle);
			if (result == null)
				result = caseItemHandle(dateHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(dateHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(dateHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 61, ContentHolder, uses the simple-item order.
		case 61: {
			ContentHolder contentHolder = (ContentHolder) theEObject;
			Object result = caseContentHolder(contentHolder);
			if (result == null)
				result = caseSimpleItem(contentHolder);
			if (result == null)
				result = caseContentHolderHandle(contentHolder);
			if (result == null)
				result = caseManagedItem(contentHolder);
			if (result == null)
				result = caseSimpleItemHandle(contentHolder);
			if (result == null)
				result = caseSimpleItemFacade(contentHolder);
			if (result == null)
				result = caseItem(contentHolder);
			if (result == null)
				result = caseManagedItemHandle(contentHolder);
			if (result == null)
				result = caseManagedItemFacade(contentHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(contentHolder);
			if (result == null)
				result = caseItemHandle(contentHolder);
			if (result == null)
				result = caseItemFacade(contentHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(contentHolder);
			if (result == null)
				result = caseItemHandleFacade(contentHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 62 covers ContentHolderHandle with the simple-item handle order.
		case 62: {
			ContentHolderHandle contentHolderHandle = (ContentHolderHandle) theEObject;
			Object result = caseContentHolderHandle(contentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(contentHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(contentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(contentHolderHandle);
			if (result == null)
				result = caseItemHandle(contentHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(contentHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(contentHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 63, HelperListWithContentHolder, is handled as a simple item, not a helper:
		// caseHelper is not in its chain.
		case 63: {
			HelperListWithContentHolder helperListWithContentHolder = (HelperListWithContentHolder) theEObject;
			Object result = caseHelperListWithContentHolder(helperListWithContentHolder);
			if (result == null)
				result = caseSimpleItem(helperListWithContentHolder);
			if (result == null)
				result = caseHelperListWithContentHolderHandle(helperListWithContentHolder);
			if (result == null)
				result = caseManagedItem(helperListWithContentHolder);
			if (result == null)
				result = caseSimpleItemHandle(helperListWithContentHolder);
			if (result == null)
				result = caseSimpleItemFacade(helperListWithContentHolder);
			if (result == null)
				result = caseItem(helperListWithContentHolder);
			if (result == null)
				result = caseManagedItemHandle(helperListWithContentHolder);
			if (result == null)
				result = caseManagedItemFacade(helperListWithContentHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(helperListWithContentHolder);
			if (result == null)
				result = caseItemHandle(helperListWithContentHolder);
			if (result == null)
				result = caseItemFacade(helperListWithContentHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(helperListWithContentHolder);
			if (result == null)
				result = caseItemHandleFacade(helperListWithContentHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 64 covers HelperListWithContentHolderHandle with seven handle callbacks.
		case 64: {
			HelperListWithContentHolderHandle helperListWithContentHolderHandle = (HelperListWithContentHolderHandle) theEObject;
			Object result = caseHelperListWithContentHolderHandle(helperListWithContentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(helperListWithContentHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(helperListWithContentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(helperListWithContentHolderHandle);
			if (result == null)
				result = caseItemHandle(helperListWithContentHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(helperListWithContentHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(helperListWithContentHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 65 sends ContentHelper through the three-step helper chain.
		case 65: {
			ContentHelper contentHelper = (ContentHelper) theEObject;
			Object result = caseContentHelper(contentHelper);
			if (result == null)
				result = caseHelper(contentHelper);
			if (result == null)
				result = caseHelperFacade(contentHelper);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 66, SingleContentHolder, uses the simple-item order.
		case 66: {
			SingleContentHolder singleContentHolder = (SingleContentHolder) theEObject;
			Object result = caseSingleContentHolder(singleContentHolder);
			if (result == null)
				result = caseSimpleItem(singleContentHolder);
			if (result == null)
				result = caseSingleContentHolderHandle(singleContentHolder);
			if (result == null)
				result = caseManagedItem(singleContentHolder);
			if (result == null)
				result = caseSimpleItemHandle(singleContentHolder);
			if (result == null)
				result = caseSimpleItemFacade(singleContentHolder);
			if (result == null)
				result = caseItem(singleContentHolder);
			if (result == null)
				result = caseManagedItemHandle(singleContentHolder);
			if (result == null)
				result = caseManagedItemFacade(singleContentHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(singleContentHolder);
			if (result == null)
				result = caseItemHandle(singleContentHolder);
			if (result == null)
				result = caseItemFacade(singleContentHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(singleContentHolder);
			if (result == null)
				result = caseItemHandleFacade(singleContentHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 67 covers SingleContentHolderHandle with the simple-item handle order.
		case 67: {
			SingleContentHolderHandle singleContentHolderHandle = (SingleContentHolderHandle) theEObject;
			Object result = caseSingleContentHolderHandle(singleContentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(singleContentHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(singleContentHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(singleContentHolderHandle);
			if (result == null)
				result = caseItemHandle(singleContentHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(singleContentHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(singleContentHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 68, ContentListHolder, uses the simple-item order.
		case 68: {
			ContentListHolder contentListHolder = (ContentListHolder) theEObject;
			Object result = caseContentListHolder(contentListHolder);
			if (result == null)
				result = caseSimpleItem(contentListHolder);
			if (result == null)
				result = caseContentListHolderHandle(contentListHolder);
			if (result == null)
				result = caseManagedItem(contentListHolder);
			if (result == null)
				result = caseSimpleItemHandle(contentListHolder);
			if (result == null)
				result = caseSimpleItemFacade(contentListHolder);
			if (result == null)
				result = caseItem(contentListHolder);
			if (result == null)
				result = caseManagedItemHandle(contentListHolder);
			if (result == null)
				result = caseManagedItemFacade(contentListHolder);
			if (result == null)
				result = caseSimpleItemHandleFacade(contentListHolder);
			if (result == null)
				result = caseItemHandle(contentListHolder);
			if (result == null)
				result = caseItemFacade(contentListHolder);
			if (result == null)
				result = caseManagedItemHandleFacade(contentListHolder);
			if (result == null)
				result = caseItemHandleFacade(contentListHolder);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 69 covers ContentListHolderHandle with seven handle callbacks.
		case 69: {
			ContentListHolderHandle contentListHolderHandle = (ContentListHolderHandle) theEObject;
			Object result = caseContentListHolderHandle(contentListHolderHandle);
			if (result == null)
				result = caseSimpleItemHandle(contentListHolderHandle);
			if (result == null)
				result = caseManagedItemHandle(contentListHolderHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(contentListHolderHandle);
			if (result == null)
				result = caseItemHandle(contentListHolderHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(contentListHolderHandle);
			if (result == null)
				result = caseItemHandleFacade(contentListHolderHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 70 places a configuration-aware layer between the test type and Auditable: 18
		// callbacks, with caseConfigurationAwareAuditable second and caseAuditable fourth. Worked
		// example: an override of caseConfigurationAwareAuditableFacade, sixth, gives a result for
		// these objects only if none of the first five, caseAuditable among them, answered.
		case 70: {
			ConfigurationAwareTestAuditable configurationAwareTestAuditable = (ConfigurationAwareTestAuditable) theEObject;
			Object result = caseConfigurationAwareTestAuditable(configurationAwareTestAuditable);
			if (result == null)
				result = caseConfigurationAwareAuditable(configurationAwareTestAuditable);
			if (result == null)
				result = caseConfigurationAwareTestAuditableHandle(configurationAwareTestAuditable);
			if (result == null)
				result = caseAuditable(configurationAwareTestAuditable);
			if (result == null)
				result = caseConfigurationAwareAuditableHandle(configurationAwareTestAuditable);
			if (result == null)
				result = caseConfigurationAwareAuditableFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseManagedItem(configurationAwareTestAuditable);
			if (result == null)
				result = caseAuditableHandle(configurationAwareTestAuditable);
			if (result == null)
				result = caseAuditableFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseConfigurationAwareAuditableHandleFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseItem(configurationAwareTestAuditable);
			if (result == null)
				result = caseManagedItemHandle(configurationAwareTestAuditable);
			if (result == null)
				result = caseManagedItemFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseAuditableHandleFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseItemHandle(configurationAwareTestAuditable);
			if (result == null)
				result = caseItemFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseManagedItemHandleFacade(configurationAwareTestAuditable);
			if (result == null)
				result = caseItemHandleFacade(configurationAwareTestAuditable);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 71 runs nine handle callbacks, with caseConfigurationAwareAuditableHandleFacade
		// fourth, right after caseAuditableHandle.
		case 71: {
			ConfigurationAwareTestAuditableHandle configurationAwareTestAuditableHandle = (ConfigurationAwareTestAuditableHandle) theEObject;
			Object result = caseConfigurationAwareTestAuditableHandle(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseConfigurationAwareAuditableHandle(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseAuditableHandle(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseConfigurationAwareAuditableHandleFacade(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseManagedItemHandle(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseAuditableHandleFacade(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseItemHandle(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(configurationAwareTestAuditableHandle);
			if (result == null)
				result = caseItemHandleFacade(configurationAwareTestAuditableHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 72 applies the same layering to simple items: 18 callbacks, with
		// caseConfigurationAwareSimpleItem second and caseSimpleItem fourth.
		case 72: {
			ConfigurationAwareTestSimpleItem configurationAwareTestSimpleItem = (ConfigurationAwareTestSimpleItem) theEObject;
			Object result = caseConfigurationAwareTestSimpleItem(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseConfigurationAwareSimpleItem(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseConfigurationAwareTestSimpleItemHandle(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseSimpleItem(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseConfigurationAwareSimpleItemHandle(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseConfigurationAwareSimpleItemFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseManagedItem(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseSimpleItemHandle(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseSimpleItemFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseConfigurationAwareSimpleItemHandleFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseItem(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseManagedItemHandle(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseManagedItemFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseSimpleItemHandleFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseItemHandle(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseItemFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseManagedItemHandleFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = caseItemHandleFacade(configurationAwareTestSimpleItem);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Case 73 runs nine handle callbacks, with the configuration-aware handle first among the
		// generic ones and simple-item handle ahead of managed-item handle.
		case 73: {
			ConfigurationAwareTestSimpleItemHandle configurationAwareTestSimpleItemHandle = (ConfigurationAwareTestSimpleItemHandle) theEObject;
			Object result = caseConfigurationAwareTestSimpleItemHandle(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseConfigurationAwareSimpleItemHandle(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseSimpleItemHandle(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseConfigurationAwareSimpleItemHandleFacade(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseManagedItemHandle(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseSimpleItemHandleFacade(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseItemHandle(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseManagedItemHandleFacade(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = caseItemHandleFacade(configurationAwareTestSimpleItemHandle);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Also reached for every classifier ID without a case of its own, so such objects get no
		// type-specific callback at all.
		default:
			return defaultCase(theEObject);
		}
	}

	/**
	 * Returns null, meaning not handled. Only case 0 calls it, first in its chain, so an override
	 * here answers for Log objects before any more general callback.
	 */
	public Object caseLog(Log object) {
		return null;
	}

	/**
	 * Called from case 0 with a full Log and from case 1 with a bare LogHandle.
	 */
	public Object caseLogHandle(LogHandle object) {
		return null;
	}

	/**
	 * Reached only from case 2, ahead of caseHelper.
	 */
	public Object caseLogEntry(LogEntry object) {
		return null;
	}

	/**
	 * First callback of case 3; a non-null result here stops all 15 more general callbacks for
	 * LogProblem.
	 */
	public Object caseLogProblem(LogProblem object) {
		return null;
	}

	public Object caseLogProblemHandle(LogProblemHandle object) {
		return null;
	}

	/**
	 * Takes IProblemHandle; called from case 3 with a LogProblem and from case 4 with a
	 * LogProblemHandle.
	 */
	public Object caseLogProblemHandleFacade(IProblemHandle object) {
		return null;
	}

	/**
	 * Takes IProblem and is called only from case 3, fourth in its chain.
	 */
	public Object caseLogProblemFacade(IProblem object) {
		return null;
	}

	public Object caseLogReport(LogReport object) {
		return null;
	}

	/**
	 * Only case 7 reaches it, between caseHelper and caseHelperFacade.
	 */
	public Object caseLogReportFacade(IReport object) {
		return null;
	}

	public Object caseLogTag(LogTag object) {
		return null;
	}

	public Object caseLogAttachment(LogAttachment object) {
		return null;
	}

	/**
	 * First in case 11; the LogEvent chain reaches caseSimpleItem only when this returns null.
	 */
	public Object caseLogEvent(LogEvent object) {
		return null;
	}

	public Object caseLogEventHandle(LogEventHandle object) {
		return null;
	}

	public Object caseLogEventTask(LogEventTask object) {
		return null;
	}

	/**
	 * Called first from case 14 and second from cases 16 and 18, so it also answers for
	 * UserDataContribution and ConnectionInfoContribution objects unless their own callbacks do.
	 */
	public Object caseLogExContribution(LogExContribution object) {
		return null;
	}

	/**
	 * Called from the six cases 14 through 19, for full contributions and for handles alike.
	 */
	public Object caseLogExContributionHandle(LogExContributionHandle object) {
		return null;
	}

	public Object caseUserDataContribution(UserDataContribution object) {
		return null;
	}

	public Object caseUserDataContributionHandle(
			UserDataContributionHandle object) {
		return null;
	}

	public Object caseConnectionInfoContribution(
			ConnectionInfoContribution object) {
		return null;
	}

	public Object caseConnectionInfoContributionHandle(
			ConnectionInfoContributionHandle object) {
		return null;
	}

	/**
	 * Only case 20 calls it; a null here passes a Fichier on to caseUnmanagedItem.
	 */
	public Object caseFichier(Fichier object) {
		return null;
	}

	public Object caseFichierHandle(FichierHandle object) {
		return null;
	}

	/**
	 * Called from case 20 with a Fichier and from case 21 with a FichierHandle.
	 */
	public Object caseFichierHandleFacade(IFichierHandle object) {
		return null;
	}

	public Object caseFichierFacade(IFichier object) {
		return null;
	}

	public Object caseNewLogEntryForTestingMigration(
			NewLogEntryForTestingMigration object) {
		return null;
	}

	/**
	 * Reached only from case 25; an override must accept any Map.Entry it is given, since the
	 * parameter type is not narrower.
	 */
	public Object caseLogEntryDataEntry(Map.Entry object) {
		return null;
	}

	public Object caseExceptionRequest(ExceptionRequest object) {
		return null;
	}

	public Object caseFullORMBaseline(FullORMBaseline object) {
		return null;
	}

	public Object caseFullORMBaselineHandle(FullORMBaselineHandle object) {
		return null;
	}

	public Object caseFullORMBaselineMember(FullORMBaselineMember object) {
		return null;
	}

	/**
	 * Called first from case 30 and second from cases 34 and 38, so it answers for LogContributor
	 * and Team objects whose own callbacks return null.
	 */
	public Object caseParty(Party object) {
		return null;
	}

	/**
	 * Called from cases 30, 31, 34, 35, 38 and 39, for full parties and for handles.
	 */
	public Object casePartyHandle(PartyHandle object) {
		return null;
	}

	/**
	 * Takes IPartyHandle and is reached from the same six cases as casePartyHandle, though later
	 * in each chain.
	 */
	public Object casePartyHandleFacade(IPartyHandle object) {
		return null;
	}

	/**
	 * Takes IParty; called only from the full-object cases 30, 34 and 38.
	 */
	public Object casePartyFacade(IParty object) {
		return null;
	}

	public Object caseLogContributor(LogContributor object) {
		return null;
	}

	public Object caseLogContributorHandle(LogContributorHandle object) {
		return null;
	}

	public Object caseLogContributorHandleFacade(ILogContributorHandle object) {
		return null;
	}

	public Object caseLogContributorFacade(ILogContributor object) {
		return null;
	}

	public Object caseTeam(Team object) {
		return null;
	}

	public Object caseTeamHandle(TeamHandle object) {
		return null;
	}

	public Object caseTeamHandleFacade(ITeamHandle object) {
		return null;
	}

	public Object caseTeamFacade(ITeam object) {
		return null;
	}

	public Object casePartyDetails(PartyDetails object) {
		return null;
	}

	public Object casePartyDetailsHandle(PartyDetailsHandle object) {
		return null;
	}

	public Object caseLogRecord(LogRecord object) {
		return null;
	}

	/**
	 * Takes ILogRecord; only case 44 calls it, third, after caseVirtual.
	 */
	public Object caseLogRecordFacade(ILogRecord object) {
		return null;
	}

	public Object caseReadAccessTestStruct(ReadAccessTestStruct object) {
		return null;
	}

	public Object caseReadAccessTestStructHandle(
			ReadAccessTestStructHandle object) {
		return null;
	}

	public Object caseFakeProject(FakeProject object) {
		return null;
	}

	public Object caseFakeProjectHandle(FakeProjectHandle object) {
		return null;
	}

	public Object caseReadAccessAuditableStruct(ReadAccessAuditableStruct object) {
		return null;
	}

	public Object caseReadAccessAuditableStructHandle(
			ReadAccessAuditableStructHandle object) {
		return null;
	}

	/**
	 * Reached only from case 52; it shares its Map.Entry parameter type with
	 * caseLogEntryDataEntry, yet the two never receive the same classifier's objects.
	 */
	public Object caseMultiItemExtensionEntry(Map.Entry object) {
		return null;
	}

	public Object caseDbProviderTestModel(DbProviderTestModel object) {
		return null;
	}

	public Object caseDbProviderTestModelHandle(DbProviderTestModelHandle object) {
		return null;
	}

	public Object casePartyReferenceHolder(PartyReferenceHolder object) {
		return null;
	}

	public Object casePartyReferenceHolderHandle(
			PartyReferenceHolderHandle object) {
		return null;
	}

	public Object caseTimestampHolder(TimestampHolder object) {
		return null;
	}

	public Object caseTimestampHolderHandle(TimestampHolderHandle object) {
		return null;
	}

	public Object caseDateHolder(DateHolder object) {
		return null;
	}

	public Object caseDateHolderHandle(DateHolderHandle object) {
		return null;
	}

	public Object caseContentHolder(ContentHolder object) {
		return null;
	}

	public Object caseContentHolderHandle(ContentHolderHandle object) {
		return null;
	}

	public Object caseHelperListWithContentHolder(
			HelperListWithContentHolder object) {
		return null;
	}

	public Object caseHelperListWithContentHolderHandle(
			HelperListWithContentHolderHandle object) {
		return null;
	}

	public Object caseContentHelper(ContentHelper object) {
		return null;
	}

	public Object caseSingleContentHolder(SingleContentHolder object) {
		return null;
	}

	public Object caseSingleContentHolderHandle(SingleContentHolderHandle object) {
		return null;
	}

	public Object caseContentListHolder(ContentListHolder object) {
		return null;
	}

	public Object caseContentListHolderHandle(ContentListHolderHandle object) {
		return null;
	}

	public Object caseConfigurationAwareTestAuditable(
			ConfigurationAwareTestAuditable object) {
		return null;
	}

	public Object caseConfigurationAwareTestAuditableHandle(
			ConfigurationAwareTestAuditableHandle object) {
		return null;
	}

	public Object caseConfigurationAwareTestSimpleItem(
			ConfigurationAwareTestSimpleItem object) {
		return null;
	}

	public Object caseConfigurationAwareTestSimpleItemHandle(
			ConfigurationAwareTestSimpleItemHandle object) {
		return null;
	}

	/**
	 * The last callback tried in every item and handle chain, just before defaultCase. The helper,
	 * virtual and entry cases never call it.
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	/**
	 * Called both for full items and for their handles, so an override sees either kind.
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Called only from full-item cases, never from a case that handles a bare handle.
	 */
	public Object caseItem(Item object) {
		return null;
	}

	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Reached from every item and handle case except 20 and 21, which follow the unmanaged branch.
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Called for full managed items only; Fichier in case 20 never reaches it.
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	public Object caseAuditableHandleFacade(IAuditableHandle object) {
		return null;
	}

	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	public Object caseAuditableFacade(IAuditable object) {
		return null;
	}

	/**
	 * Reached for auditable full items, including Party, LogContributor, Team and the
	 * configuration-aware auditable of case 70.
	 */
	public Object caseAuditable(Auditable object) {
		return null;
	}

	/**
	 * Last type callback in every helper chain, including case 7 and the Map.Entry cases, where
	 * the object is cast to IHelper before this call.
	 */
	public Object caseHelperFacade(IHelper object) {
		return null;
	}

	/**
	 * Called from cases 2, 7, 9, 10, 13, 24, 25, 26, 29, 52 and 65, second in each, so one
	 * override covers all of those helper types.
	 */
	public Object caseHelper(Helper object) {
		return null;
	}

	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Reached for simple items, including the configuration-aware test simple item of case 72,
	 * where it comes fourth.
	 */
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	public Object caseUnmanagedItemHandleFacade(IUnmanagedItemHandle object) {
		return null;
	}

	/**
	 * Called only from cases 20 and 21.
	 */
	public Object caseUnmanagedItemHandle(UnmanagedItemHandle object) {
		return null;
	}

	public Object caseUnmanagedItemFacade(IUnmanagedItem object) {
		return null;
	}

	/**
	 * Called only from case 20, second in its chain.
	 */
	public Object caseUnmanagedItem(UnmanagedItem object) {
		return null;
	}

	public Object caseVirtualFacade(IVirtual object) {
		return null;
	}

	/**
	 * Called only from case 44, second in its chain.
	 */
	public Object caseVirtual(Virtual object) {
		return null;
	}

	/**
	 * Takes IConfigurationAwareItemHandle, as caseConfigurationAwareSimpleItemHandleFacade does,
	 * but only cases 70 and 71 call it; overriding one of the two leaves the other's objects
	 * unaffected.
	 */
	public Object caseConfigurationAwareAuditableHandleFacade(
			IConfigurationAwareItemHandle object) {
		return null;
	}

	public Object caseConfigurationAwareAuditableHandle(
			ConfigurationAwareAuditableHandle object) {
		return null;
	}

	/**
	 * Takes IConfigurationAwareItem and is called only from case 70;
	 * caseConfigurationAwareSimpleItemFacade has the same parameter type but is reached only from
	 * case 72.
	 */
	public Object caseConfigurationAwareAuditableFacade(
			IConfigurationAwareItem object) {
		return null;
	}

	public Object caseConfigurationAwareAuditable(ConfigurationAwareAuditable object) {
		return null;
	}

	/**
	 * Called only from cases 72 and 73, never for configuration-aware auditables.
	 */
	public Object caseConfigurationAwareSimpleItemHandleFacade(
			IConfigurationAwareItemHandle object) {
		return null;
	}

	public Object caseConfigurationAwareSimpleItemHandle(
			ConfigurationAwareSimpleItemHandle object) {
		return null;
	}

	public Object caseConfigurationAwareSimpleItemFacade(
			IConfigurationAwareItem object) {
		return null;
	}

	public Object caseConfigurationAwareSimpleItem(
			ConfigurationAwareSimpleItem object) {
		return null;
	}

	/**
	 * Final fallback for three routes: a chain where every callback returned null, a classifier ID
	 * with no case, and a class outside modelPackage with no supertypes. Returning null here makes
	 * doSwitch return null; an override gives a catch-all result.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}
}
