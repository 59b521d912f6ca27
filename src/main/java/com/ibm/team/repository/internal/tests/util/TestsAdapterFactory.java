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

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.TestsPackage
 * @generated
 */
public class TestsAdapterFactory extends AdapterFactoryImpl {
    /**
     * <!-- begin-user-doc -->
     * The <b>Model Package</b>.
     * <!-- end-user-doc -->
     * @generated
     */
    protected static TestsPackage modelPackage;

    /**
     * <!-- begin-user-doc -->
     * Creates an instance of the adapter factory.
     * <!-- end-user-doc -->
     * @generated
     */
    public TestsAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = TestsPackage.eINSTANCE;
        }
    }

    /**
     * <!-- begin-user-doc -->
     * Returns whether this factory is applicable for the type of the object.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- end-user-doc -->
     * @generated
     */
    protected TestsSwitch modelSwitch =
            new TestsSwitch() {
                public Object caseLog(Log object) {
                    return createLogAdapter();
                }

                public Object caseLogHandle(LogHandle object) {
                    return createLogHandleAdapter();
                }

                public Object caseLogEntry(LogEntry object) {
                    return createLogEntryAdapter();
                }

                public Object caseLogProblem(LogProblem object) {
                    return createLogProblemAdapter();
                }

                public Object caseLogProblemHandle(LogProblemHandle object) {
                    return createLogProblemHandleAdapter();
                }

                public Object caseLogProblemHandleFacade(IProblemHandle object) {
                    return createLogProblemHandleFacadeAdapter();
                }

                public Object caseLogProblemFacade(IProblem object) {
                    return createLogProblemFacadeAdapter();
                }

                public Object caseLogReport(LogReport object) {
                    return createLogReportAdapter();
                }

                public Object caseLogReportFacade(IReport object) {
                    return createLogReportFacadeAdapter();
                }

                public Object caseLogTag(LogTag object) {
                    return createLogTagAdapter();
                }

                public Object caseLogAttachment(LogAttachment object) {
                    return createLogAttachmentAdapter();
                }

                public Object caseLogEvent(LogEvent object) {
                    return createLogEventAdapter();
                }

                public Object caseLogEventHandle(LogEventHandle object) {
                    return createLogEventHandleAdapter();
                }

                public Object caseLogEventTask(LogEventTask object) {
                    return createLogEventTaskAdapter();
                }

                public Object caseLogExContribution(LogExContribution object) {
                    return createLogExContributionAdapter();
                }

                public Object caseLogExContributionHandle(LogExContributionHandle object) {
                    return createLogExContributionHandleAdapter();
                }

                public Object caseUserDataContribution(UserDataContribution object) {
                    return createUserDataContributionAdapter();
                }

                public Object caseUserDataContributionHandle(UserDataContributionHandle object) {
                    return createUserDataContributionHandleAdapter();
                }

                public Object caseConnectionInfoContribution(ConnectionInfoContribution object) {
                    return createConnectionInfoContributionAdapter();
                }

                public Object caseConnectionInfoContributionHandle(ConnectionInfoContributionHandle object) {
                    return createConnectionInfoContributionHandleAdapter();
                }

                public Object caseFichier(Fichier object) {
                    return createFichierAdapter();
                }

                public Object caseFichierHandle(FichierHandle object) {
                    return createFichierHandleAdapter();
                }

                public Object caseFichierHandleFacade(IFichierHandle object) {
                    return createFichierHandleFacadeAdapter();
                }

                public Object caseFichierFacade(IFichier object) {
                    return createFichierFacadeAdapter();
                }

                public Object caseNewLogEntryForTestingMigration(NewLogEntryForTestingMigration object) {
                    return createNewLogEntryForTestingMigrationAdapter();
                }

                public Object caseLogEntryDataEntry(Map.Entry object) {
                    return createLogEntryDataEntryAdapter();
                }

                public Object caseExceptionRequest(ExceptionRequest object) {
                    return createExceptionRequestAdapter();
                }

                public Object caseFullORMBaseline(FullORMBaseline object) {
                    return createFullORMBaselineAdapter();
                }

                public Object caseFullORMBaselineHandle(FullORMBaselineHandle object) {
                    return createFullORMBaselineHandleAdapter();
                }

                public Object caseFullORMBaselineMember(FullORMBaselineMember object) {
                    return createFullORMBaselineMemberAdapter();
                }

                public Object caseParty(Party object) {
                    return createPartyAdapter();
                }

                public Object casePartyHandle(PartyHandle object) {
                    return createPartyHandleAdapter();
                }

                public Object casePartyHandleFacade(IPartyHandle object) {
                    return createPartyHandleFacadeAdapter();
                }

                public Object casePartyFacade(IParty object) {
                    return createPartyFacadeAdapter();
                }

                public Object caseLogContributor(LogContributor object) {
                    return createLogContributorAdapter();
                }

                public Object caseLogContributorHandle(LogContributorHandle object) {
                    return createLogContributorHandleAdapter();
                }

                public Object caseLogContributorHandleFacade(ILogContributorHandle object) {
                    return createLogContributorHandleFacadeAdapter();
                }

                public Object caseLogContributorFacade(ILogContributor object) {
                    return createLogContributorFacadeAdapter();
                }

                public Object caseTeam(Team object) {
                    return createTeamAdapter();
                }

                public Object caseTeamHandle(TeamHandle object) {
                    return createTeamHandleAdapter();
                }

                public Object caseTeamHandleFacade(ITeamHandle object) {
                    return createTeamHandleFacadeAdapter();
                }

                public Object caseTeamFacade(ITeam object) {
                    return createTeamFacadeAdapter();
                }

                public Object casePartyDetails(PartyDetails object) {
                    return createPartyDetailsAdapter();
                }

                public Object casePartyDetailsHandle(PartyDetailsHandle object) {
                    return createPartyDetailsHandleAdapter();
                }

                public Object caseLogRecord(LogRecord object) {
                    return createLogRecordAdapter();
                }

                public Object caseLogRecordFacade(ILogRecord object) {
                    return createLogRecordFacadeAdapter();
                }

                public Object caseReadAccessTestStruct(ReadAccessTestStruct object) {
                    return createReadAccessTestStructAdapter();
                }

                public Object caseReadAccessTestStructHandle(ReadAccessTestStructHandle object) {
                    return createReadAccessTestStructHandleAdapter();
                }

                public Object caseFakeProject(FakeProject object) {
                    return createFakeProjectAdapter();
                }

                public Object caseFakeProjectHandle(FakeProjectHandle object) {
                    return createFakeProjectHandleAdapter();
                }

                public Object caseReadAccessAuditableStruct(ReadAccessAuditableStruct object) {
                    return createReadAccessAuditableStructAdapter();
                }

                public Object caseReadAccessAuditableStructHandle(ReadAccessAuditableStructHandle object) {
                    return createReadAccessAuditableStructHandleAdapter();
                }

                public Object caseMultiItemExtensionEntry(Map.Entry object) {
                    return createMultiItemExtensionEntryAdapter();
                }

                public Object caseDbProviderTestModel(DbProviderTestModel object) {
                    return createDbProviderTestModelAdapter();
                }

                public Object caseDbProviderTestModelHandle(DbProviderTestModelHandle object) {
                    return createDbProviderTestModelHandleAdapter();
                }

                public Object casePartyReferenceHolder(PartyReferenceHolder object) {
                    return createPartyReferenceHolderAdapter();
                }

                public Object casePartyReferenceHolderHandle(PartyReferenceHolderHandle object) {
                    return createPartyReferenceHolderHandleAdapter();
                }

                public Object caseTimestampHolder(TimestampHolder object) {
                    return createTimestampHolderAdapter();
                }

                public Object caseTimestampHolderHandle(TimestampHolderHandle object) {
                    return createTimestampHolderHandleAdapter();
                }

                public Object caseDateHolder(DateHolder object) {
                    return createDateHolderAdapter();
                }

                public Object caseDateHolderHandle(DateHolderHandle object) {
                    return createDateHolderHandleAdapter();
                }

                public Object caseContentHolder(ContentHolder object) {
                    return createContentHolderAdapter();
                }

                public Object caseContentHolderHandle(ContentHolderHandle object) {
                    return createContentHolderHandleAdapter();
                }

                public Object caseHelperListWithContentHolder(HelperListWithContentHolder object) {
                    return createHelperListWithContentHolderAdapter();
                }

                public Object caseHelperListWithContentHolderHandle(HelperListWithContentHolderHandle object) {
                    return createHelperListWithContentHolderHandleAdapter();
                }

                public Object caseContentHelper(ContentHelper object) {
                    return createContentHelperAdapter();
                }

                public Object caseSingleContentHolder(SingleContentHolder object) {
                    return createSingleContentHolderAdapter();
                }

                public Object caseSingleContentHolderHandle(SingleContentHolderHandle object) {
                    return createSingleContentHolderHandleAdapter();
                }

                public Object caseContentListHolder(ContentListHolder object) {
                    return createContentListHolderAdapter();
                }

                public Object caseContentListHolderHandle(ContentListHolderHandle object) {
                    return createContentListHolderHandleAdapter();
                }

                public Object caseConfigurationAwareTestAuditable(ConfigurationAwareTestAuditable object) {
                    return createConfigurationAwareTestAuditableAdapter();
                }

                public Object caseConfigurationAwareTestAuditableHandle(ConfigurationAwareTestAuditableHandle object) {
                    return createConfigurationAwareTestAuditableHandleAdapter();
                }

                public Object caseConfigurationAwareTestSimpleItem(ConfigurationAwareTestSimpleItem object) {
                    return createConfigurationAwareTestSimpleItemAdapter();
                }

                public Object caseConfigurationAwareTestSimpleItemHandle(ConfigurationAwareTestSimpleItemHandle object) {
                    return createConfigurationAwareTestSimpleItemHandleAdapter();
                }

                public Object caseItemHandleFacade(IItemHandle object) {
                    return createItemHandleFacadeAdapter();
                }

                public Object caseItemHandle(ItemHandle object) {
                    return createItemHandleAdapter();
                }

                public Object caseItemFacade(IItem object) {
                    return createItemFacadeAdapter();
                }

                public Object caseItem(Item object) {
                    return createItemAdapter();
                }

                public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
                    return createManagedItemHandleFacadeAdapter();
                }

                public Object caseManagedItemHandle(ManagedItemHandle object) {
                    return createManagedItemHandleAdapter();
                }

                public Object caseManagedItemFacade(IManagedItem object) {
                    return createManagedItemFacadeAdapter();
                }

                public Object caseManagedItem(ManagedItem object) {
                    return createManagedItemAdapter();
                }

                public Object caseAuditableHandleFacade(IAuditableHandle object) {
                    return createAuditableHandleFacadeAdapter();
                }

                public Object caseAuditableHandle(AuditableHandle object) {
                    return createAuditableHandleAdapter();
                }

                public Object caseAuditableFacade(IAuditable object) {
                    return createAuditableFacadeAdapter();
                }

                public Object caseAuditable(Auditable object) {
                    return createAuditableAdapter();
                }

                public Object caseHelperFacade(IHelper object) {
                    return createHelperFacadeAdapter();
                }

                public Object caseHelper(Helper object) {
                    return createHelperAdapter();
                }

                public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
                    return createSimpleItemHandleFacadeAdapter();
                }

                public Object caseSimpleItemHandle(SimpleItemHandle object) {
                    return createSimpleItemHandleAdapter();
                }

                public Object caseSimpleItemFacade(ISimpleItem object) {
                    return createSimpleItemFacadeAdapter();
                }

                public Object caseSimpleItem(SimpleItem object) {
                    return createSimpleItemAdapter();
                }

                public Object caseUnmanagedItemHandleFacade(IUnmanagedItemHandle object) {
                    return createUnmanagedItemHandleFacadeAdapter();
                }

                public Object caseUnmanagedItemHandle(UnmanagedItemHandle object) {
                    return createUnmanagedItemHandleAdapter();
                }

                public Object caseUnmanagedItemFacade(IUnmanagedItem object) {
                    return createUnmanagedItemFacadeAdapter();
                }

                public Object caseUnmanagedItem(UnmanagedItem object) {
                    return createUnmanagedItemAdapter();
                }

                public Object caseVirtualFacade(IVirtual object) {
                    return createVirtualFacadeAdapter();
                }

                public Object caseVirtual(Virtual object) {
                    return createVirtualAdapter();
                }

                public Object caseConfigurationAwareAuditableHandleFacade(IConfigurationAwareItemHandle object) {
                    return createConfigurationAwareAuditableHandleFacadeAdapter();
                }

                public Object caseConfigurationAwareAuditableHandle(ConfigurationAwareAuditableHandle object) {
                    return createConfigurationAwareAuditableHandleAdapter();
                }

                public Object caseConfigurationAwareAuditableFacade(IConfigurationAwareItem object) {
                    return createConfigurationAwareAuditableFacadeAdapter();
                }

                public Object caseConfigurationAwareAuditable(ConfigurationAwareAuditable object) {
                    return createConfigurationAwareAuditableAdapter();
                }

                public Object caseConfigurationAwareSimpleItemHandleFacade(IConfigurationAwareItemHandle object) {
                    return createConfigurationAwareSimpleItemHandleFacadeAdapter();
                }

                public Object caseConfigurationAwareSimpleItemHandle(ConfigurationAwareSimpleItemHandle object) {
                    return createConfigurationAwareSimpleItemHandleAdapter();
                }

                public Object caseConfigurationAwareSimpleItemFacade(IConfigurationAwareItem object) {
                    return createConfigurationAwareSimpleItemFacadeAdapter();
                }

                public Object caseConfigurationAwareSimpleItem(ConfigurationAwareSimpleItem object) {
                    return createConfigurationAwareSimpleItemAdapter();
                }

                public Object defaultCase(EObject object) {
                    return createEObjectAdapter();
                }
            };

    /**
     * <!-- begin-user-doc -->
     * Creates an adapter for the <code>target</code>.
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.Log
     * @generated
     */
    public Adapter createLogAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogHandle
     * @generated
     */
    public Adapter createLogHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogEntry
     * @generated
     */
    public Adapter createLogEntryAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogProblem
     * @generated
     */
    public Adapter createLogProblemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogProblemHandle
     * @generated
     */
    public Adapter createLogProblemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IProblemHandle
     * @generated
     */
    public Adapter createLogProblemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IProblem
     * @generated
     */
    public Adapter createLogProblemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogReport
     * @generated
     */
    public Adapter createLogReportAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IReport
     * @generated
     */
    public Adapter createLogReportFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogTag
     * @generated
     */
    public Adapter createLogTagAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogAttachment
     * @generated
     */
    public Adapter createLogAttachmentAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogEvent
     * @generated
     */
    public Adapter createLogEventAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogEventHandle
     * @generated
     */
    public Adapter createLogEventHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogEventTask
     * @generated
     */
    public Adapter createLogEventTaskAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogExContribution
     * @generated
     */
    public Adapter createLogExContributionAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogExContributionHandle
     * @generated
     */
    public Adapter createLogExContributionHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.UserDataContribution
     * @generated
     */
    public Adapter createUserDataContributionAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.UserDataContributionHandle
     * @generated
     */
    public Adapter createUserDataContributionHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConnectionInfoContribution
     * @generated
     */
    public Adapter createConnectionInfoContributionAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConnectionInfoContributionHandle
     * @generated
     */
    public Adapter createConnectionInfoContributionHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.Fichier
     * @generated
     */
    public Adapter createFichierAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FichierHandle
     * @generated
     */
    public Adapter createFichierHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IFichierHandle
     * @generated
     */
    public Adapter createFichierHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IFichier
     * @generated
     */
    public Adapter createFichierFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration
     * @generated
     */
    public Adapter createNewLogEntryForTestingMigrationAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see java.util.Map.Entry
     * @generated
     */
    public Adapter createLogEntryDataEntryAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ExceptionRequest
     * @generated
     */
    public Adapter createExceptionRequestAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FullORMBaseline
     * @generated
     */
    public Adapter createFullORMBaselineAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FullORMBaselineHandle
     * @generated
     */
    public Adapter createFullORMBaselineHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FullORMBaselineMember
     * @generated
     */
    public Adapter createFullORMBaselineMemberAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.Party
     * @generated
     */
    public Adapter createPartyAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.PartyHandle
     * @generated
     */
    public Adapter createPartyHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IPartyHandle
     * @generated
     */
    public Adapter createPartyHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.IParty
     * @generated
     */
    public Adapter createPartyFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogContributor
     * @generated
     */
    public Adapter createLogContributorAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogContributorHandle
     * @generated
     */
    public Adapter createLogContributorHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.ILogContributorHandle
     * @generated
     */
    public Adapter createLogContributorHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.ILogContributor
     * @generated
     */
    public Adapter createLogContributorFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.Team
     * @generated
     */
    public Adapter createTeamAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.TeamHandle
     * @generated
     */
    public Adapter createTeamHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.ITeamHandle
     * @generated
     */
    public Adapter createTeamHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.ITeam
     * @generated
     */
    public Adapter createTeamFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.PartyDetails
     * @generated
     */
    public Adapter createPartyDetailsAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.PartyDetailsHandle
     * @generated
     */
    public Adapter createPartyDetailsHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.LogRecord
     * @generated
     */
    public Adapter createLogRecordAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.tests.common.ILogRecord
     * @generated
     */
    public Adapter createLogRecordFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStruct
     * @generated
     */
    public Adapter createReadAccessTestStructAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStructHandle
     * @generated
     */
    public Adapter createReadAccessTestStructHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FakeProject
     * @generated
     */
    public Adapter createFakeProjectAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.FakeProjectHandle
     * @generated
     */
    public Adapter createFakeProjectHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct
     * @generated
     */
    public Adapter createReadAccessAuditableStructAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStructHandle
     * @generated
     */
    public Adapter createReadAccessAuditableStructHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see java.util.Map.Entry
     * @generated
     */
    public Adapter createMultiItemExtensionEntryAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.DbProviderTestModel
     * @generated
     */
    public Adapter createDbProviderTestModelAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.DbProviderTestModelHandle
     * @generated
     */
    public Adapter createDbProviderTestModelHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolder
     * @generated
     */
    public Adapter createPartyReferenceHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolderHandle
     * @generated
     */
    public Adapter createPartyReferenceHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.TimestampHolder
     * @generated
     */
    public Adapter createTimestampHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.TimestampHolderHandle
     * @generated
     */
    public Adapter createTimestampHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.DateHolder
     * @generated
     */
    public Adapter createDateHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.DateHolderHandle
     * @generated
     */
    public Adapter createDateHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ContentHolder
     * @generated
     */
    public Adapter createContentHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ContentHolderHandle
     * @generated
     */
    public Adapter createContentHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.HelperListWithContentHolder
     * @generated
     */
    public Adapter createHelperListWithContentHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.HelperListWithContentHolderHandle
     * @generated
     */
    public Adapter createHelperListWithContentHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ContentHelper
     * @generated
     */
    public Adapter createContentHelperAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.SingleContentHolder
     * @generated
     */
    public Adapter createSingleContentHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.SingleContentHolderHandle
     * @generated
     */
    public Adapter createSingleContentHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ContentListHolder
     * @generated
     */
    public Adapter createContentListHolderAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ContentListHolderHandle
     * @generated
     */
    public Adapter createContentListHolderHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditable
     * @generated
     */
    public Adapter createConfigurationAwareTestAuditableAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditableHandle
     * @generated
     */
    public Adapter createConfigurationAwareTestAuditableHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItem
     * @generated
     */
    public Adapter createConfigurationAwareTestSimpleItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItemHandle
     * @generated
     */
    public Adapter createConfigurationAwareTestSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     * @generated
     */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     * @generated
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     * @generated
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     * @generated
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     * @generated
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     * @generated
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     * @generated
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     * @generated
     */
    public Adapter createAuditableAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     * @generated
     */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     * @generated
     */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItem
     * @generated
     */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItem
     * @generated
     */
    public Adapter createSimpleItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IUnmanagedItemHandle
     * @generated
     */
    public Adapter createUnmanagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.UnmanagedItemHandle
     * @generated
     */
    public Adapter createUnmanagedItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IUnmanagedItem
     * @generated
     */
    public Adapter createUnmanagedItemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.UnmanagedItem
     * @generated
     */
    public Adapter createUnmanagedItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IVirtual
     * @generated
     */
    public Adapter createVirtualFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Virtual
     * @generated
     */
    public Adapter createVirtualAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IConfigurationAwareItemHandle
     * @generated
     */
    public Adapter createConfigurationAwareAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle
     * @generated
     */
    public Adapter createConfigurationAwareAuditableHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IConfigurationAwareItem
     * @generated
     */
    public Adapter createConfigurationAwareAuditableFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ConfigurationAwareAuditable
     * @generated
     */
    public Adapter createConfigurationAwareAuditableAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IConfigurationAwareItemHandle
     * @generated
     */
    public Adapter createConfigurationAwareSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle
     * @generated
     */
    public Adapter createConfigurationAwareSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IConfigurationAwareItem
     * @generated
     */
    public Adapter createConfigurationAwareSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem
     * @generated
     */
    public Adapter createConfigurationAwareSimpleItemAdapter() {
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.eclipse.emf.ecore.EObject
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
