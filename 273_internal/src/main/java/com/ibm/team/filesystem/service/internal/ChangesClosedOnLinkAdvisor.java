/*
 * Advises against adding a work-item link to a change set that is still active, reporting at most
 * one problem per operation. run checks the operation data, skips inactive change sets and every
 * change type but ADD_LINK, and then asks the deserialized ChangesClosedOnLinkConfig whether the
 * change set's component is covered. When it is, createErrorData builds a small XML description
 * that links to the change set. It marshals that description together with a
 * ChangesClosedOnLinkData holding the change-set handle into the problem's data string.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.ChangesClosedOnLinkData;
import com.ibm.team.filesystem.common.workitems.internal.process.config.ChangesClosedOnLinkConfig;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigurationElementFauxXmlNode;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.service.internal.AbstractScmService;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChangesClosedOnLinkAdvisor extends AbstractScmService implements IOperationAdvisor {

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector infoCollector, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Absent or wrong operation data is reported as an internal exception entry instead of
        // being thrown, and the advisor then stops.
        if (operation.getOperationData() == null || !(operation.getOperationData() instanceof SaveClosedChangeSetOperationData)) {
            IReportInfo advisorInfo = (IReportInfo) infoCollector.createExceptionInfo("Internal Error", new IllegalArgumentException("Operation data should be of type SaveClosedChangeSetOperationData") );
            infoCollector.addInfo(advisorInfo);
            return;
        }

        SaveClosedChangeSetOperationData operationData = (SaveClosedChangeSetOperationData) operation.getOperationData();

        // Only an active change set can trigger the problem; an inactive one passes without any
        // report.
        if (!operationData.getChangeSet().isActive()) return;
        if (operationData.getChangeType() != SaveClosedChangeSetOperationData.ChangeType.ADD_LINK) return;

        // The configuration is deserialized again on every run, and a malformed configuration
        // comes out of configure as a TeamRepositoryException.
        ChangesClosedOnLinkConfig config = configure(advisorConfiguration);
        IComponentHandle componentHandle = operationData.getChangeSet().getComponent();

        if (!config.shouldRunForComponent(componentHandle)) return;

        List<? extends IAuditableHandle> linkTargets = operationData.getLinks();

        // The return at the end of the first iteration means one problem is added however many
        // link targets there are, and none when the link list is empty.
        for (IAuditableHandle auditable : linkTargets) {
            if (auditable instanceof IAuditableHandle) {
                IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
                IReportInfo reportInfo = (IReportInfo)infoCollector.createProblemInfo(
                        Messages.getClientMessage("ChangesClosedOnLinkAdvisor.PROBLEM_SUMMARY"),
                        Messages.getClientMessage("ChangesClosedOnLinkAdvisor.PROBLEM_DESCRIPTION"),
                        "com.ibm.team.scm.server.changesClosedOnLinkAdvisor");

                // If building the data fails, an exception entry is added but the problem itself
                // is still reported, only without data attached.
                try {
                    String unified = createErrorData(itemService.getRepositoryRoot().getItemId(), operationData);
                    reportInfo.setData(unified);
                }
                catch (TeamRepositoryException e) {
                    IAdvisorInfo message = infoCollector.createExceptionInfo(Messages.getClientMessage("ChangesClosedOnLinkAdvisor.EXCEPTION_SERIALIZING"), e);
                    infoCollector.addInfo(message);
                }

                infoCollector.addInfo(reportInfo);
                return;
            }
        }
    }

    /**
     * Wraps the configuration element as an XML-like node so the generic deserializer can map it
     * onto ChangesClosedOnLinkConfig; the deserializer's own exception is rewrapped, so callers
     * only have to handle TeamRepositoryException.
     */
    private ChangesClosedOnLinkConfig configure(IProcessConfigurationElement processConfig) throws TeamRepositoryException {
        ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
        try {
            return (ChangesClosedOnLinkConfig)deserializer.deserialize(new ProcessConfigurationElementFauxXmlNode(processConfig), ChangesClosedOnLinkConfig.class);
        }
        catch (ProcessConfigDeserializer.DeserializationException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    private String createErrorData(UUID repoRoot, SaveClosedChangeSetOperationData operationData)
    throws TeamRepositoryException {
        // Builds a description element holding one paragraph and binds the localized problem text
        // into it, with a single argument: a link to this change set, addressed by repository root
        // id and component.
        Document amlDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
        Element desc = AdvisorDetailConstants.makeDescAndAppend(amlDoc);
        Element para = AdvisorDetailConstants.makeParaAndAppend(amlDoc, desc);
        UnifiedProcessDescriptionUtil.xmlBind
        (amlDoc,
                para,
                Messages.getClientMessage("ChangesClosedOnLinkAdvisor.AML_PROBLEM_DESCRIPTION"),
                new Object[] { AdvisorDetailConstants.makeChangeSetLink
                        (amlDoc,
                                Messages.getClientMessage("ChangesClosedOnLinkAdvisor.AML_CHANGESET_LINK"),
                                repoRoot,
                                null,
                                operationData.getChangeSet().getComponent(),
                                new IChangeSetHandle[] { operationData.getChangeSet() }
                        )
                });
        // The serialized description becomes the text part of AdvisorData and the change-set
        // handle goes in the data object; both are marshalled into a second fresh document, whose
        // serialized form is returned.
        String aml = UnifiedProcessDescriptionUtil.serializeDoc(amlDoc);
        ChangesClosedOnLinkData errorObject = new ChangesClosedOnLinkData();
        errorObject.changeSetHandle = operationData.getChangeSet();

        try {
            Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
            AdvisorDataMarshaller.marshallInto
            (new AdvisorDataMarshaller.AdvisorData(aml,
                    errorObject),
                    doc,
                    null,
                    null);
            return UnifiedProcessDescriptionUtil.serializeDoc(doc);
        }
        catch (AdvisorDataMarshaller.MarshallerException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
