/*
 * Checks, for SCM operations whose data is a delta source, that each change set being added is
 * linked to work items carrying enough approvals of configured types from contributors in
 * configured roles. run parses the advisor configuration into Requirement records, fetches the
 * process area, validates the configured type and role values, and then walks each add-operand
 * delta component by component, resolving change-set links to work items. A change set with no
 * linked work item yields a missing-work-item problem; otherwise each fetched work item is checked
 * against every requirement and approvers entry, collecting ApprovalError records and message
 * strings. The collected errors become one problem per change set, whose data is an XML document
 * plus marshalled advisor data. The stored operation and the lazily cached role list are state set
 * during run and read later by findRoleString.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.internal.util.XmlUtil;
import com.ibm.team.filesystem.common.workitems.internal.process.ApprovalType;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemApprovalProblemObject;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorDetailConstants;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.IChangeHistoryAddOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.common.providers.ProcessProvider;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerRequireWorkItemApprovalAdvisor implements IOperationAdvisor {

    /**
     * XML element and attribute names read by initialize; the expected nesting is requires, then
     * approval with a type, then approvers with a role and a number-of-approvers.
     */
    static String ELEMENT_REQUIRES = "requires"; //$NON-NLS-1$
    static String ELEMENT_APPROVAL = "approval"; //$NON-NLS-1$
    static String ELEMENT_APPROVERS = "approvers"; //$NON-NLS-1$
    static String ATTR_TYPE = "type"; //$NON-NLS-1$
    static String ATTR_ROLE = "role"; //$NON-NLS-1$
    static String ATTR_NUMBER_OF_APPROVERS = "number-of-approvers"; //$NON-NLS-1$

    /**
     * The only type values accepted by isValidTypeValue and mapped by getApprovalType; the
     * "default" role value is accepted without being looked up among the process area's roles.
     */
    public static String VAL_REVIEW = "Review"; //$NON-NLS-1$
    public static String VAL_APPROVAL = "Approval"; //$NON-NLS-1$
    public static String VAL_VERIFICATION = "Verification"; //$NON-NLS-1$
    public static String VAL_DEFAULT_ROLE = "default"; //$NON-NLS-1$

    /**
     * The first id marks missing work items and missing approvals; the second marks an invalid
     * advisor configuration.
     */
    public static final String ID_APPROVAL_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemApprovalProblem"; //$NON-NLS-1$
    public static final String ID_CONFIGURATION_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemApproval.configurationProblem"; //$NON-NLS-1$

    /**
     * One approvers entry: a role id and how many approved votes from contributors holding that
     * role are required.
     */
    private static class Approvers {
        public String role;
        public int numberOfApprovers;
    }

    /**
     * One configured approval element: its type value and the approvers entries nested under it,
     * which may be none.
     */
    private static class Requirement {
        public String type;
        public Approvers[] approvers;
    }

    /**
     * Filled by initialize from the configuration; each requirement is checked against every
     * linked work item.
     */
    private List<Requirement> fRequirements = new ArrayList<Requirement>();
    private ProviderFactory provider;
    private ItemProvider items;
    private ProcessProvider process;
    private AdvisableOperation operation;
    /**
     * Roles of the operation's process area, fetched on first use by findRoleString and then
     * reused for label lookups.
     */
    private IRole[] knownRoles;
    private UUID repoUuid;
    /**
     * Key passed to ComponentConfigurationContext to learn which configuration the requesting
     * client declared.
     */
    private static final String RTC_CONFIG = "com.ibm.team.rtc"; // $NON-NLS-1$



    /**
     * The item and process providers are taken from the factory once here; the factory itself is
     * kept for link resolution.
     */
    public ServerRequireWorkItemApprovalAdvisor(UUID repoUuid, ProviderFactory provider) {
        this.provider = provider;
        this.items = provider.getItemProvider();
        this.process = provider.getProcessProvider();
        this.repoUuid = repoUuid;
    }

    /**
     * {@inheritDoc}
     */
    public void run(AdvisableOperation op, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Only operations carrying an SCM delta source are checked; any other operation passes
        // with nothing reported.
        Object opData = op.getOperationData();
        if (!(opData instanceof IScmDeltaSource)) {
            return;
        }
        // Stored so findRoleString can reach the process area later without it being passed down
        // the call chain.
        operation = op;
        IScmDeltaSource src = (IScmDeltaSource) op.getOperationData();
        // Of 1000 units, 200 go to fetching the process area; the rest reach addProblems through
        // SubMonitor.convert.
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.0"), 1000); //$NON-NLS-1$
        try {
            // Must run before addProblems, which validates and then applies fRequirements.
            initialize(advisorConfiguration);

            IProcessAreaHandle handle = op.getProcessArea();
            IProcessArea processArea = (IProcessArea) items.fetchItem((IManagedItemHandle) handle, new SubProgressMonitor(monitor, 200));
            addProblems(src, processArea, collector, SubMonitor.convert(monitor));

        } catch (TeamRepositoryException e) {
            // Repository failures become an exception info on the collector rather than
            // propagating to the caller.
            collector.addInfo(collector.createExceptionInfo(Messages.getString("ServerRequireWorkItemApprovalAdvisor.1"), e)); //$NON-NLS-1$
            return;
        } finally {
            monitor.done();
        }
    }

    /**
     * Walks three levels of configuration children; elements with any other name are ignored at
     * every level.
     */
    private void initialize(IProcessConfigurationElement advisorConfiguration) {
        IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            String childName = child.getName();

            if (ELEMENT_REQUIRES.equals(childName)) {
                IProcessConfigurationElement[] children2 = child.getChildren();
                for (int j = 0; j < children2.length; j++) {
                    IProcessConfigurationElement child2 = children2[j];
                    String child2Name = child2.getName();
                    if (ELEMENT_APPROVAL.equals(child2Name)) {

                        String approvalType = child2.getAttribute(ATTR_TYPE);

                        List allApprovers = new ArrayList();
                        IProcessConfigurationElement[] children3 = child2.getChildren();
                        for (int k = 0; k < children3.length; k++) {
                            IProcessConfigurationElement child3 = children3[k];
                            String child3Name = child3.getName();
                            if (ELEMENT_APPROVERS.equals(child3Name)) {
                                Approvers approvers = new Approvers();

                                approvers.role = child3.getAttribute(ATTR_ROLE);

                                // A missing or non-numeric count falls back to 1, so "two" gives 1
                                // and "3" gives 3; zero or negative values are kept as parsed, and
                                // such an entry never reports missing approvals because the count
                                // only decreases.
                                String numberString = child3.getAttribute(ATTR_NUMBER_OF_APPROVERS);
                                try {
                                    approvers.numberOfApprovers = Integer.parseInt(numberString);
                                } catch (NumberFormatException e) {
                                    approvers.numberOfApprovers = 1;
                                }

                                allApprovers.add(approvers);
                            }
                        }
                        // An approval element with no approvers children still yields a
                        // requirement with an empty array, which findFailedRequirement then loops
                        // over zero times.
                        Requirement requirement = new Requirement();
                        requirement.type = approvalType;
                        requirement.approvers = (Approvers[]) allApprovers.toArray(new Approvers[allApprovers.size()]);
                        fRequirements.add(requirement);
                    }

                }

            }
        }
    }

    /**
     * Five units: one for the configuration check, the remainder spread across the deltas.
     */
    private void addProblems(IScmDeltaSource src, IProcessArea processArea, IAdvisorInfoCollector collector, SubMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 5); //$NON-NLS-1$

        // When the configuration names unknown types or roles, those problems are already reported
        // and no change set is examined.
        if (!checkRequirementsSpecification(processArea, collector, monitor.newChild(1))) {
            // User error.
            return;
        }

        List<IChangeHistoryAddOperandDelta> deltas = src.getDeltas(IChangeHistoryAddOperandDelta.class);
        for (IChangeHistoryAddOperandDelta delta : deltas) {
            // Resetting the remaining work to 4 on each pass gives every delta a quarter of what
            // is left, so progress advances without knowing the delta count in advance.
            monitor.setWorkRemaining(4);
            SubMonitor loopMon = monitor.newChild(1);
            // Two units are reserved per component; link resolution for that component consumes
            // one of them.
            loopMon.setWorkRemaining(delta.getComponents().size() * 2);
            for (IComponentHandle comp : delta.getComponents()) {
                // Baseline change sets and directly added change sets of the component are merged
                // so their links resolve in a single call.
                List<IChangeSetHandle> changes = new LinkedList<IChangeSetHandle>();
                for (IChangeSetHandle cs : delta.getAdditionalBaselineChangeSets(comp)) {
                    changes.add(cs);
                }
                for (IChangeSetHandle cs : delta.getAdditionalChangeSets(comp)) {
                    changes.add(cs);
                }

                // Resolves links of the change-set-to-work-item link type, mapping each change set
                // to the items at the other end.
                Map<IChangeSet, List<IAuditable>> links = ChangeSetLinks.resolveLinks(provider, changes, "com.ibm.team.filesystem.workitems.change_set", //$NON-NLS-1$
                        loopMon.newChild(1));

                for (Map.Entry<IChangeSet, List<IAuditable>> entry : links.entrySet()) {
                    // A null change set key leaves this list empty, which addProblem then reports
                    // as a missing work item.
                    List workItemHandles = new ArrayList(entry.getValue().size());
                    if (entry.getKey() != null) {
                        ArrayList<IAuditable> referencedItems = new ArrayList<IAuditable>(entry.getValue());
                        for (IAuditable referencedItem : referencedItems) {
                            if (referencedItem instanceof IWorkItemHandle) {
                                // if there is a link from a changeset to an auditable which is not a work item, ignore it
                                workItemHandles.add((IWorkItemHandle) referencedItem);
                            }
                        }
                    }
                    // Called once per change set, so each change set with failures gets its own
                    // problem report.
                    addProblem(delta, workItemHandles, entry.getKey(), collector, processArea, new SubProgressMonitor(monitor, 1000));
                }
            }

        }
    }

    /**
     * Returns false if any type or role value is invalid, after reporting every invalid value
     * found rather than stopping at the first.
     */
    private boolean checkRequirementsSpecification(IProcessArea processArea, IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.2"), 500); //$NON-NLS-1$
        try {

            // Roles defined for the process area are fetched once, then each approvers role is
            // looked up against them.
            IRole[] roles = process.getRoles(processArea, new SubProgressMonitor(monitor, 400));

            boolean succeeded = true;
            // check that whatever type values are defined actually exist
            for (Requirement requirement : fRequirements) {
                if (!isValidTypeValue(requirement.type)) {
                    // The detail message is bound with the three accepted type values.
                    collector.addInfo(collector.createProblemInfo(Messages.getString("ServerRequireWorkItemApprovalAdvisor.3"), //$NON-NLS-1$
                            NLS.bind(Messages.getString("ServerRequireWorkItemApprovalAdvisor.4"), new Object[] { VAL_APPROVAL, VAL_REVIEW, VAL_VERIFICATION }, new Object[] {}), //$NON-NLS-1$
                            ID_CONFIGURATION_PROBLEM));
                    succeeded = false;
                }
                // check that whatever role values are defined actually exist
                for (int i = 0; i < requirement.approvers.length; i++) {
                    Approvers approvers = requirement.approvers[i];

                    if (!isValidRoleValue(approvers.role, roles)) {
                        collector.addInfo(collector.createProblemInfo(Messages.getString("ServerRequireWorkItemApprovalAdvisor.5"), //$NON-NLS-1$
                                Messages.getString("ServerRequireWorkItemApprovalAdvisor.6"), //$NON-NLS-1$
                                ID_CONFIGURATION_PROBLEM));
                        succeeded = false;
                    }

                }

            }
            return succeeded;
        } finally {
            monitor.done();
        }

    }

    /**
     * Comparison is case sensitive: "review" fails while "Review" passes, and a null type fails.
     */
    private boolean isValidTypeValue(String typeValue) {

        if (!VAL_APPROVAL.equals(typeValue) && !VAL_REVIEW.equals(typeValue) && !VAL_VERIFICATION.equals(typeValue)) {
            return false;
        }
        return true;
    }

    /**
     * "default" passes without lookup; any other value must equal the id of a defined role.
     */
    private boolean isValidRoleValue(String roleValue, IRole[] definedRoles) {

        if (!VAL_DEFAULT_ROLE.equals(roleValue) && !isDefinedRole(roleValue, definedRoles)) {
            return false;
        }
        return true;
    }

    /**
     * Linear scan over role ids; a null roleValue never matches, since equals is called on each
     * role's id.
     */
    private boolean isDefinedRole(String roleValue, IRole[] definedRoles) {

        for (int i = 0; i < definedRoles.length; i++) {
            if (definedRoles[i].getId().equals(roleValue)) {
                return true;
            }
        }
        return false;

    }

    /**
     * workItems holds handles on entry and is replaced by the fetched IWorkItem objects once they
     * have been fetched.
     */
    private void addProblem(IChangeHistoryAddOperandDelta delta, List workItems, IChangeSet changeSet, IAdvisorInfoCollector collector, IProcessArea processArea,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.7"), 1000); //$NON-NLS-1$
        try {

            // With no linked work item there are no approvals to inspect, so a distinct problem is
            // reported and the approval check is skipped.
            if (workItems == null || workItems.isEmpty()) {
                collector.addInfo(createProblemMissingWorkItemProblem(collector, delta, changeSet, workItems, processArea));
                return;
            }

            // 400 of the 1000 units go to fetching, the remaining 600 to the approval check.
            workItems = items.fetchItems(workItems, new SubProgressMonitor(monitor, 400));

            // Null entries from the fetch are reported and removed so checkApprovals can cast
            // every remaining element to IWorkItem.
            for (ListIterator iterator = workItems.listIterator(); iterator.hasNext();) {
                Object value = iterator.next();
                if (value == null) {
                    collector.addInfo(collector.createExceptionInfo(Messages.getString("ServerRequireWorkItemApprovalAdvisor.10"), //$NON-NLS-1$
                            new TeamRepositoryException(Messages.getString("ServerRequireWorkItemApprovalAdvisor.11")))); //$NON-NLS-1$
                    iterator.remove();
                }
            }

            // Two parallel outputs of checkApprovals: structured errors for the XML data and one
            // localized sentence per error for the description.
            Collection<ApprovalError> approvalError = new LinkedList<ApprovalError>();
            Collection<String> approvalErrorMessages = new LinkedList<String>();
            checkApprovals(workItems, processArea, approvalError, approvalErrorMessages, new SubProgressMonitor(monitor, 600));

            // At most one approval problem is added per change set, however many work items or
            // requirements failed.
            if (approvalErrorMessages.size() > 0) {
                Document doc = generateProblemXmlForMissingApprovals(approvalError, collector);
                IReportInfo info = createProblem(Messages.getString("ServerRequireWorkItemApprovalAdvisor.12"), //$NON-NLS-1$
                        approvalError, doc, describeProblems(approvalErrorMessages), collector, changeSet, workItems, processArea);

                collector.addInfo(info);
            }
        } catch (TeamRepositoryException e1) {
            // Repository exceptions raised while fetching or building the report are recorded on
            // the collector rather than thrown.
            collector.addInfo(collector.createExceptionInfo("Exception serializing advisor problem object", e1)); //$NON-NLS-1$
        } finally {
            monitor.done();
        }
    }

    /**
     * Builds the markup describing a change set without work items by reusing
     * ServerRequireWorkItemAdvisor's change-set description routine.
     */
    private String generateProblemXmlForMissingWorkItems(IChangeHistoryAddOperandDelta delta, IChangeSet changeSet, IAdvisorInfoCollector collector,
            IProcessArea processArea) throws TeamRepositoryException {
        // We need to be backward compatible,- old clients get ""

        String config = ComponentConfigurationContext.requestingConfiguration(RTC_CONFIG);
        // Requests declaring the "3.0" configuration receive an empty string instead of markup.
        if (config != null && config.equals("3.0")) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
        try {
            ServerRequireWorkItemAdvisor.saveChangesetErrorDescriptionMarkup(repoUuid, delta, changeSet, doc,
                    Messages.getString("RequireWorkItemAdvisor.MISSING_WORK_ITEM_THE_VARIABLE_WILL_BE_THE_WORD_CHANGE_SET"), //$NON-NLS-1$
                    Messages.getString("RequireWorkItemAdvisor.CHANGE_SET"), //$NON-NLS-1$
                    collector);
        } catch (ServerRequireWorkItemAdvisor.AddProblemFailedException e) {
            throw new TeamRepositoryException(e);
        }
        return UnifiedProcessDescriptionUtil.serializeDoc(doc);
    }

    /**
     * A single problem is bound into a one-sentence form; otherwise a header is followed by one
     * bound entry per problem. addProblem only calls this with a non-empty collection.
     */
    private String describeProblems(Collection<String> approvalProblems) {
        StringBuffer buf = new StringBuffer();
        if (approvalProblems.size() != 1) {
            buf.append(Messages.getString("ServerRequireWorkItemApprovalAdvisor.20")); //$NON-NLS-1$
            for (String problem : approvalProblems) {
                buf.append(NLS.bind(Messages.getString("ServerRequireWorkItemApprovalAdvisor.24"), problem)); //$NON-NLS-1$
            }
        } else {
            buf.append(NLS.bind(Messages.getString("ServerRequireWorkItemApprovalAdvisor.19"), approvalProblems.iterator().next())); //$NON-NLS-1$
        }
        return buf.toString();
    }

    /**
     * The root carries a format marker and the repository UUID, with one approval-error child per
     * ApprovalError mirroring its fields as attributes; createProblem later appends a future
     * element to this same root.
     */
    private Document generateProblemXmlForMissingApprovals(Collection<ApprovalError> errors, IAdvisorInfoCollector collector) throws TeamRepositoryException {
        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();

        Element root = doc.createElement("require-workitem-approval-errors"); //$NON-NLS-1$
        root.setAttribute("version", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        root.setAttribute("repository-uuid", repoUuid.getUuidValue()); //$NON-NLS-1$
        doc.appendChild(root);

        for (ApprovalError error : errors) {
            Element tag = doc.createElement("approval-error"); //$NON-NLS-1$
            tag.setAttribute("work-item-uuid", error.wi.getItemId().getUuidValue()); //$NON-NLS-1$
            tag.setAttribute("work-item-number", Integer.toString(error.wi.getId())); //$NON-NLS-1$
            tag.setAttribute("required-approval-type", error.machineReadableApprovalType); //$NON-NLS-1$
            tag.setAttribute("required-approval-string", error.humanReadableApprovalType); //$NON-NLS-1$
            tag.setAttribute("required-role-type", error.machineReadableRequiredRoleType); //$NON-NLS-1$
            tag.setAttribute("required-role-string", error.humanReadableRequiredRoleType); //$NON-NLS-1$
            tag.setAttribute("missing-approval-count", Integer.toString(error.missingApprovalCount)); //$NON-NLS-1$
            root.appendChild(tag);
        }

        return doc;
    };

    /**
     * The problem data pairs the missing-work-item markup with a problem object holding an empty
     * work item list, marshalled with a null parent element.
     */
    private IAdvisorInfo createProblemMissingWorkItemProblem(IAdvisorInfoCollector collector, IChangeHistoryAddOperandDelta delta, IChangeSet changeSet, List workItems,
            IProcessArea processArea) throws TeamRepositoryException {
        IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("ServerRequireWorkItemApprovalAdvisor.8"), Messages.getString("ServerRequireWorkItemApprovalAdvisor.9"), //$NON-NLS-1$ //$NON-NLS-2$
                ID_APPROVAL_PROBLEM);

        String aml = generateProblemXmlForMissingWorkItems(delta, changeSet, collector, processArea);
        RequireWorkItemApprovalProblemObject object = new RequireWorkItemApprovalProblemObject(changeSet, Collections.EMPTY_LIST, processArea);
        try {
            Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
            AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, object), doc, null, repoUuid);
            problem.setData(UnifiedProcessDescriptionUtil.serializeDoc(doc));
        } catch (AdvisorDataMarshaller.MarshallerException e1) {
            throw new TeamRepositoryException(e1);
        }
        return problem;
    }

    /**
     * The marshalled data is placed under a future element appended to the approval-error
     * document, so one serialized string carries both the error list and the description markup.
     * If marshalling fails, an exception info is returned in place of the problem and no problem
     * object is set.
     */
    private IAdvisorInfo createProblem(String summary, Collection<ApprovalError> approvalError, Document doc, String description, IAdvisorInfoCollector collector,
            IChangeSet changeSet, List workItems, IProcessArea processArea) throws TeamRepositoryException {
        RequireWorkItemApprovalProblemObject object = new RequireWorkItemApprovalProblemObject(changeSet, workItems, processArea);
        IAdvisorInfo problem = collector.createProblemInfo(summary, description, ID_APPROVAL_PROBLEM);

        String aml = generateErrorAml(approvalError);
        try {
            Element future = doc.createElement("future"); //$NON-NLS-1$
            doc.getDocumentElement().appendChild(future);

            AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, object), doc, future, repoUuid);
            String stringified = UnifiedProcessDescriptionUtil.serializeDoc(doc);
            problem.setData(stringified);
        } catch (AdvisorDataMarshaller.MarshallerException e1) {
            return collector.createExceptionInfo("Exception serializing advisor problem object", e1); //$NON-NLS-1$
        }
        problem.setProblemObject(object);
        return problem;
    }

    /**
     * Builds description markup: an intro paragraph chosen singular or plural by error count, then
     * one bullet per error whose message binds a work item link, the missing count, the approval
     * type label and the role label.
     */
    private String generateErrorAml(Collection<ApprovalError> approvalErrors) throws TeamRepositoryException {
        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
        Element root = doc.createElement("description"); //$NON-NLS-1$
        doc.appendChild(root);

        Element intro = doc.createElement("paragraph"); //$NON-NLS-1$
        if (approvalErrors.size() == 1) {
            intro.setTextContent(Messages.getString("ServerRequireWorkItemApprovalAdvisor.MISSING_APPROVALS_PREVENT_DELIVERY_SINGULER")); //$NON-NLS-1$
        } else {
            intro.setTextContent(Messages.getString("ServerRequireWorkItemApprovalAdvisor.MISSING_APPROVALS_PREVENT_DELIVERY_PLURAL")); //$NON-NLS-1$
        }
        root.appendChild(intro);

        Element list = AdvisorDetailConstants.makeList(doc, AdvisorDetailConstants.ListType.BULLETS);
        root.appendChild(list);

        for (ApprovalError err : approvalErrors) {
            Element li = doc.createElement("item"); //$NON-NLS-1$

            String msg;
            if (err.missingApprovalCount == 1) {
                msg = Messages.getString("ServerRequireWorkItemApprovalAdvisor.NEED_MORE_APPROVALS_FOR_WORK_ITEM_SINGULAR"); //$NON-NLS-1$
            } else {
                msg = Messages.getString("ServerRequireWorkItemApprovalAdvisor.NEED_MORE_APPROVALS_FOR_WORK_ITEM_PLURAL"); //$NON-NLS-1$
            }

            // The link text shows the work item number, while the link itself targets the item by
            // UUID in this repository.
            Element link = WorkItemAdvisorDetailConstants.makeWorkItemLink(doc, NLS.bind(Messages.getString("ServerRequireWorkItemApprovalAdvisor.WORK_ITEM_LINK_TEXT"), err.wi.getId()), //$NON-NLS-1$
                    repoUuid, new UUID[] { err.wi.getItemId() });
            UnifiedProcessDescriptionUtil.xmlBind(doc, li, msg, new Object[] { link, err.missingApprovalCount, err.humanReadableApprovalType, err.humanReadableRequiredRoleType });
            list.appendChild(li);
        }

        return UnifiedProcessDescriptionUtil.serializeDoc(doc);

    }

    /**
     * Each work item receives 1000 units, passed down to the per-requirement check.
     */
    private void checkApprovals(List workItems, IProcessArea processArea, Collection<ApprovalError> approvalError, Collection<String> approvalErrorMessages, IProgressMonitor monitor)
            throws TeamRepositoryException {

        int numWorkItems = workItems.size();
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.13"), numWorkItems * 1000); //$NON-NLS-1$
        try {
            IWorkItem workItem;
            for (Iterator iterator = workItems.iterator(); iterator.hasNext();) {
                workItem = (IWorkItem) iterator.next();
                findFailedRequirements(workItem, processArea, approvalError, approvalErrorMessages, new SubProgressMonitor(monitor, 1000));
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * One unit per requirement; errors from every requirement accumulate in the shared
     * collections.
     */
    private void findFailedRequirements(IWorkItem workItem, IProcessArea processArea, Collection<ApprovalError> approvalError, Collection<String> approvalErrorMessages,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.16"), fRequirements.size()); //$NON-NLS-1$
        try {
            Requirement req;
            for (Iterator iterator = fRequirements.iterator(); iterator.hasNext();) {
                req = (Requirement) iterator.next();
                findFailedRequirement(req, workItem, processArea, approvalError, approvalErrorMessages, new SubProgressMonitor(monitor, 1));
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * One unmet approvers entry on one work item: the configured type and role values, their
     * display labels, and how many approvals are still missing.
     */
    private static class ApprovalError {

        IWorkItem wi;
        String machineReadableApprovalType;
        String humanReadableApprovalType;
        String machineReadableRequiredRoleType;
        String humanReadableRequiredRoleType;
        int missingApprovalCount;

    }

    /**
     * For each approvers entry, starts at the required count and subtracts the qualifying
     * approvals found in every descriptor of the required type. For example, with Review, role dev
     * and 2 required, two review descriptors each holding one approving dev give 2-1-1 = 0 and no
     * error, while only one such descriptor leaves 1 missing.
     */
    private void findFailedRequirement(Requirement requirement, IWorkItem workItem, IProcessArea processArea, Collection<ApprovalError> approvalError,
            Collection<String> complaints, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress);
        IApprovalType requiredType = getApprovalType(requirement);
        // An unknown type yields null and the requirement is skipped;
        // checkRequirementsSpecification has already rejected such values before this point.
        if (requiredType == null) {
            return;
        }

        IApprovals approvals = workItem.getApprovals();
        List approvalDescriptors = approvals.getDescriptors();

        Approvers[] needed = requirement.approvers;
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.17"), 1000 * approvalDescriptors.size() * needed.length); //$NON-NLS-1$
        try {
            for (Approvers approvers : needed) {
                int missing = approvers.numberOfApprovers;
                for (Iterator it = approvalDescriptors.iterator(); it.hasNext();) {
                    IApprovalDescriptor descriptor = (IApprovalDescriptor) it.next();
                    IApprovalType actualType = WorkItemApprovals.getType(descriptor.getTypeIdentifier());
                    // Types are compared by identity, which works because
                    // WorkItemApprovals.getType and getApprovalType both hand out the
                    // WorkItemApprovals type constants.
                    if (requiredType == actualType) {
                        missing -= countApprovers(approvers.role, approvals, descriptor, processArea, new SubProgressMonitor(monitor, 1000));
                    } else {
                        monitor.worked(1000 * needed.length);
                    }
                }

                // missing drops below zero when more qualifying approvals exist than required;
                // only a positive value is reported.
                if (missing > 0) {

                    String readableApprovalType = findApprovalTypeString(requirement.type);
                    // May fetch and cache the role list on its first use.
                    String readableRoleType = findRoleString(approvers.role, monitor);

                    ApprovalError err = new ApprovalError();

                    XmlUtil.TagEscaper escaper = XmlUtil.escapeTag("approval-error"); //$NON-NLS-1$
                    escaper.addAttribute("work-item-uuid", workItem.getItemId().getUuidValue()); //$NON-NLS-1$
                    escaper.addAttribute("work-item-number", Integer.toString(workItem.getId())); //$NON-NLS-1$
                    err.wi = workItem;
                    escaper.addAttribute("required-approval-type", Integer.toString(workItem.getId())); //$NON-NLS-1$
                    escaper.addAttribute("required-approval-string", readableApprovalType); //$NON-NLS-1$
                    err.machineReadableApprovalType = requirement.type;
                    err.humanReadableApprovalType = readableApprovalType;
                    escaper.addAttribute("required-role-type", approvers.role); //$NON-NLS-1$
                    escaper.addAttribute("required-role-string", readableRoleType); //$NON-NLS-1$
                    err.machineReadableRequiredRoleType = approvers.role;
                    err.humanReadableRequiredRoleType = readableRoleType;
                    escaper.addAttribute("missing-approval-count", Integer.toString(missing)); //$NON-NLS-1$
                    err.missingApprovalCount = missing;
                    approvalError.add(err);

                    // Localized sentence bound with the work item number, missing count, approval
                    // type label and role label; describeProblems later joins these sentences.
                    String complaint = NLS.bind(Messages.getString("ServerRequireWorkItemApprovalAdvisor.21"), //$NON-NLS-1$
                            new Object[] { workItem.getId(), missing, readableApprovalType, readableRoleType }, new Object[] {});

                    complaints.add(complaint);
                }
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Looks the id up among the roles of the stored operation's process area and returns a label
     * only for matching roles that are IRole2; anything else, including "default" unless a role
     * has that id, gets a generic message.
     */
    private String findRoleString(String roleId, IProgressMonitor progress) throws TeamRepositoryException {

        if (knownRoles == null) {
            knownRoles = process.getRoles(operation.getProcessArea(), progress);
        }

        for (IRole role : knownRoles) {
            if (roleId.equals(role.getId()) && role instanceof IRole2) {
                return ((IRole2) role).getRoleLabel();
            }
        }

        return Messages.getString("ServerRequireWorkItemApprovalAdvisor.22"); //$NON-NLS-1$
    }

    /**
     * Unknown ids fall back to a generic message instead of returning null.
     */
    private String findApprovalTypeString(String approvalType) {
        ApprovalType app = ApprovalType.findById(approvalType);
        if (app == null) {
            return Messages.getString("ServerRequireWorkItemApprovalAdvisor.23"); //$NON-NLS-1$
        }

        return app.getLabel();
    }

    /**
     * Counts approvals in this descriptor whose state is approved and whose approver holds the
     * needed role in the process area; each approver's roles are fetched with a separate call.
     */
    @SuppressWarnings("unchecked")
    private int countApprovers(String neededRole, IApprovals approvals, IApprovalDescriptor descriptor, IProcessArea processArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        List contents = approvals.getContents(descriptor);
        monitor.beginTask(Messages.getString("ServerRequireWorkItemApprovalAdvisor.18"), contents.size() * 1000); //$NON-NLS-1$
        try {
            int approvalCount = 0;

            for (IApproval approval : (List<IApproval>) approvals.getContents(descriptor)) {
                IApprovalState state = WorkItemApprovals.getState(approval.getStateIdentifier());
                // Identity comparison with the approved state constant, so approvals in any other
                // state add nothing.
                if (WorkItemApprovals.APPROVED_STATE == state) {
                    IContributorHandle handle = approval.getApprover();

                    IRole[] roles = process.getContributorRoles(handle, processArea, new SubProgressMonitor(monitor, 1000));
                    // Adds one for each of the approver's roles whose id equals the needed role.
                    for (IRole role : roles) {
                        if (neededRole.equals(role.getId())) {
                            approvalCount++;
                        }
                    }

                }
            }
            return approvalCount;
        } finally {
            monitor.done();
        }
    }

    /**
     * Maps the configured type string to its WorkItemApprovals type constant; any other value,
     * including null, yields null.
     */
    private IApprovalType getApprovalType(Requirement requirement) {
        if (VAL_APPROVAL.equals(requirement.type)) {
            return WorkItemApprovals.APPROVAL_TYPE;
        } else if (VAL_REVIEW.equals(requirement.type)) {
            return WorkItemApprovals.REVIEW_TYPE;
        } else if (VAL_VERIFICATION.equals(requirement.type)) {
            return WorkItemApprovals.VERIFICATION_TYPE;
        } else {
            return null;
        }
    }

}
