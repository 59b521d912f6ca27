/*
 * Factory for the test model: one create method for each model type, and for each item type a
 * paired create method for its handle. Types such as LogReport, LogTag,
 * NewLogEntryForTestingMigration and LogRecord extend Helper or Virtual rather than an item type,
 * and they have no handle method. The shared eINSTANCE comes from TestsFactoryImpl.init() when the
 * interface is first initialized. getTestsPackage links the factory back to its package.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.internal.tests.impl.TestsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Extends EFactory, so objects can also be made by the generic EFactory creation calls as well as
 * the typed methods below.
 */
public interface TestsFactory extends EFactory {

    /**
     * The singleton instance of the factory.
     */
    TestsFactory eINSTANCE = TestsFactoryImpl.init();

    /**
     * Returns a new, unsaved model object of the named type.
     */
    Log createLog();
    /**
     * Returns a new handle object of the matching handle type; the same pairing repeats for every
     * item type below.
     */
    LogHandle createLogHandle();
    LogEntry createLogEntry();
    LogProblem createLogProblem();
    LogProblemHandle createLogProblemHandle();
    LogReport createLogReport();
    LogTag createLogTag();
    LogAttachment createLogAttachment();
    LogEvent createLogEvent();
    LogEventHandle createLogEventHandle();
    LogEventTask createLogEventTask();
    LogExContribution createLogExContribution();
    LogExContributionHandle createLogExContributionHandle();
    UserDataContribution createUserDataContribution();
    UserDataContributionHandle createUserDataContributionHandle();
    ConnectionInfoContribution createConnectionInfoContribution();
    ConnectionInfoContributionHandle createConnectionInfoContributionHandle();
    Fichier createFichier();
    FichierHandle createFichierHandle();
    NewLogEntryForTestingMigration createNewLogEntryForTestingMigration();
    ExceptionRequest createExceptionRequest();
    FullORMBaseline createFullORMBaseline();
    FullORMBaselineHandle createFullORMBaselineHandle();
    FullORMBaselineMember createFullORMBaselineMember();
    LogContributor createLogContributor();
    LogContributorHandle createLogContributorHandle();
    Team createTeam();
    TeamHandle createTeamHandle();
    PartyDetails createPartyDetails();
    PartyDetailsHandle createPartyDetailsHandle();
    /**
     * No handle counterpart, since LogRecord is a Virtual rather than an item.
     */
    LogRecord createLogRecord();
    ReadAccessTestStruct createReadAccessTestStruct();
    ReadAccessTestStructHandle createReadAccessTestStructHandle();
    FakeProject createFakeProject();
    FakeProjectHandle createFakeProjectHandle();
    ReadAccessAuditableStruct createReadAccessAuditableStruct();
    ReadAccessAuditableStructHandle createReadAccessAuditableStructHandle();
    DbProviderTestModel createDbProviderTestModel();
    DbProviderTestModelHandle createDbProviderTestModelHandle();
    PartyReferenceHolder createPartyReferenceHolder();
    PartyReferenceHolderHandle createPartyReferenceHolderHandle();
    TimestampHolder createTimestampHolder();
    TimestampHolderHandle createTimestampHolderHandle();
    DateHolder createDateHolder();
    DateHolderHandle createDateHolderHandle();
    ContentHolder createContentHolder();
    ContentHolderHandle createContentHolderHandle();
    HelperListWithContentHolder createHelperListWithContentHolder();
    HelperListWithContentHolderHandle createHelperListWithContentHolderHandle();
    ContentHelper createContentHelper();
    SingleContentHolder createSingleContentHolder();
    SingleContentHolderHandle createSingleContentHolderHandle();
    ContentListHolder createContentListHolder();
    ContentListHolderHandle createContentListHolderHandle();
    ConfigurationAwareTestAuditable createConfigurationAwareTestAuditable();
    ConfigurationAwareTestAuditableHandle createConfigurationAwareTestAuditableHandle();
    ConfigurationAwareTestSimpleItem createConfigurationAwareTestSimpleItem();
    /**
     * Last of the create methods; the remaining member is getTestsPackage.
     */
    ConfigurationAwareTestSimpleItemHandle createConfigurationAwareTestSimpleItemHandle();
    /**
     * Returns the package supported by this factory.
     */
    TestsPackage getTestsPackage();

} //TestsFactory
