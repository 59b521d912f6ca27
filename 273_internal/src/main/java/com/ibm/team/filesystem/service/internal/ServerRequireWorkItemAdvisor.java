/*
 * Checks each change set that an operation adds to a change history against a configured rule: a
 * linked work item, a comment, either, or both. It can also require that linked work items have a
 * target iteration and an owner. run reads the configuration into the fRequires, fTarget and
 * fOwner fields, fetches the project area, and hands the delta source to addProblems. addProblems
 * walks every delta, component and change set, resolves the work item links, and calls addProblem
 * to decide what to report. Each violation becomes a problem info on the collector, usually
 * carrying a serialized XML problem object that the client can act on.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemAdvisor;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.IChangeHistoryAddOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.service.internal.process.ClientVersionHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerRequireWorkItemAdvisor implements IOperationAdvisor {

    /**
     * Element and attribute names that initialize looks for in the advisor configuration.
     */
    static String ELEMENT_REQUIRES = "requires"; //$NON-NLS-1$
    static String ATTR_VALUE = "value"; //$NON-NLS-1$

    /**
     * Accepted values of the requires attribute, checked by isValidRequiresValue.
     */
    public static String VAL_WORKITEM = "workitem"; //$NON-NLS-1$
    public static String VAL_COMMENT = "comment"; //$NON-NLS-1$
    public static String VAL_WORKITEM_OR_COMMENT = "workitem-or-comment"; //$NON-NLS-1$
    public static String VAL_WORKITEM_AND_COMMENT = "workitem-and-comment"; //$NON-NLS-1$

    static String ELEMENT_WORKITEM = "workitem"; //$NON-NLS-1$
    static String ATTR_TARGET = "target"; //$NON-NLS-1$
    static String ATTR_OWNER = "owner"; //$NON-NLS-1$
    /**
     * Accepted target and owner values. Both settings share optional and required,
     * current-iteration is valid only for the target and current-contributor only for the owner.
     */
    private static String VAL_REQUIRED = "required"; //$NON-NLS-1$
    private static String VAL_OPTIONAL = "optional"; //$NON-NLS-1$
    private static String VAL_CURRENT_ITERATION = "current-iteration"; //$NON-NLS-1$
    private static String VAL_CURRENT_CONTRIBUTOR = "current-contributor"; //$NON-NLS-1$

    /**
     * Problem ids. The first tags requirement violations and the second tags invalid configuration
     * values.
     */
    public static final String ID_REQUIRE_WORK_ITEM_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemProblem";	//$NON-NLS-1$
    public static final String ID_CONFIGURATION_PROBLEM = "com.ibm.team.process.definitions.requireWorkItem.configurationProblem"; //$NON-NLS-1$

    /**
     * Thrown by saveChangesetErrorDescriptionMarkup after it has already reported an exception
     * info. addProblems swallows it so the other change sets are still checked.
     */
    public static class AddProblemFailedException extends Exception {
    }

    /**
     * Defaults used when the configuration names no value: a work item is required, and target and
     * owner are optional.
     */
    private String fRequires = VAL_WORKITEM;
    private String fTarget = VAL_OPTIONAL;
    private String fOwner = VAL_OPTIONAL;
    private final IRepositoryRoot root;
    private final ProviderFactory provider;
	/**
	 * Item provider used to fetch the project area, the linked work items, their owners and the
	 * logged-in contributor.
	 */
	private final ItemProvider items;

    public ServerRequireWorkItemAdvisor(IRepositoryRoot root, ProviderFactory provider) {
    	this.root = root;
        this.provider = provider;
        this.items = provider.getItemProvider();
    }

    /**
     * Fields change only when the matching elements are present, so a configuration without a
     * requires element leaves the current values in place. If several requires elements appear,
     * the last one wins.
     */
    private void initialize(IProcessConfigurationElement advisorConfiguration) {
        IProcessConfigurationElement[] children = advisorConfiguration.getChildren();

        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            String childName = child.getName();

            if (ELEMENT_REQUIRES.equals(childName)) {
                // The attribute is stored without checking. addProblems validates it later, and
                // because the validators call equals on the constants, a missing value is rejected
                // rather than failing.
                fRequires = child.getAttribute(ATTR_VALUE);

                IProcessConfigurationElement[] grandChildren = child.getChildren();

                for (int j = 0; j < grandChildren.length; j++) {
                    IProcessConfigurationElement grandChild = grandChildren[j];
                    String grandChildName = grandChild.getName();

                    if (ELEMENT_WORKITEM.equals(grandChildName)) {
                        // Target and owner are both read from the same workitem element inside
                        // requires.
                        fTarget = grandChild.getAttribute(ATTR_TARGET);
                        fOwner = grandChild.getAttribute(ATTR_OWNER);
                    }
                }
            }
        }
    }

    @Override
    public void run(AdvisableOperation operation, final IProcessConfigurationElement advisorConfiguration, final IAdvisorInfoCollector collector, IProgressMonitor progress) throws TeamRepositoryException {
        Object opData = operation.getOperationData();

        // This check sits outside the try below, so a wrong operand type reaches the caller as an
        // exception instead of an advisor info.
        if (!(opData instanceof IScmDeltaSource)) {
            throw new TeamRepositoryException("I only consume deltas"); //$NON-NLS-1$
        }
        final IScmDeltaSource src = (IScmDeltaSource) opData;

        // Ten units: one for fetching the project area and nine for addProblems.
        final SubMonitor monitor = SubMonitor.convert(progress, Messages.getString("RequireWorkItemAdvisor.PROGRESS"), 10); //$NON-NLS-1$

        try {
            // Must run before addProblems, because every check reads the fields that initialize
            // sets.
            initialize(advisorConfiguration);
            IProcessArea processArea = operation.getProcessArea();
        	IProjectAreaHandle handle = processArea.getProjectArea();
        	IProjectArea projectArea = (IProjectArea)items.fetchItem(handle, monitor.newChild(1));
        	addProblems(src, processArea, projectArea, collector, monitor.newChild(9));
       } catch (TeamRepositoryException e) {
            // Repository failures from the fetch or the checks are turned into an exception info
            // and not rethrown.
            collector.addInfo(collector.createExceptionInfo(Messages.getString("RequireWorkItemAdvisor.ERROR_MSG"), e)); //$NON-NLS-1$
            return;
        } finally {
        	monitor.done();
        }
    }

	/**
	 * Writes problem reports for affected change sets that don't meet the
	 * configured work item and comment requirements.
	 */
	private void addProblems(final IScmDeltaSource src, IProcessArea processArea, IProjectArea projectArea,
			final IAdvisorInfoCollector collector, final SubMonitor monitor) throws TeamRepositoryException {
		// a little validation
		try {
        	// An invalid requires value stops the run before any change set is examined. Invalid
        	// target or owner values below are only reported, and checking continues.
        	if (!isValidRequiresValue(fRequires)) {
        		collector.addInfo(collector.createProblemInfo(Messages
        				.getString("RequireWorkItemAdvisor.INTERNAL_CONFIGURATION_ERROR"), //$NON-NLS-1$
                        NLS.bind(
                                Messages.getString("RequireWorkItemAdvisor.3"), //$NON-NLS-1$
                                new Object[]{VAL_WORKITEM, VAL_COMMENT, VAL_WORKITEM_OR_COMMENT, VAL_WORKITEM_AND_COMMENT},
                                new Object[]{}), ID_CONFIGURATION_PROBLEM));
        		monitor.done();
        		return;
        	}
        	if (!isValidTargetValue(fTarget)) {
        		collector.addInfo(collector.createProblemInfo(Messages
        				.getString("RequireWorkItemAdvisor.INTERNAL_CONFIGURATION_ERROR"), //$NON-NLS-1$
                        NLS.bind(
                                Messages.getString("RequireWorkItemAdvisor.5"), //$NON-NLS-1$
                                new Object[]{VAL_OPTIONAL, VAL_REQUIRED, VAL_CURRENT_ITERATION},
                                new Object[]{}), ID_CONFIGURATION_PROBLEM));
        	}
        	if (!isValidOwnerValue(fOwner)) {
        		collector.addInfo(collector.createProblemInfo(Messages
        				.getString("RequireWorkItemAdvisor.INTERNAL_CONFIGURATION_ERROR"), //$NON-NLS-1$
                        NLS.bind(
                                Messages.getString("RequireWorkItemAdvisor.7"), //$NON-NLS-1$
                                new Object[]{VAL_OPTIONAL, VAL_REQUIRED, VAL_CURRENT_CONTRIBUTOR},
                                new Object[]{}), ID_CONFIGURATION_PROBLEM));
        	}

        	// got something to consume
        	for (IChangeHistoryAddOperandDelta delta : src.getDeltas(IChangeHistoryAddOperandDelta.class)) {
        		// Resetting the remaining work to ten before each delta means each delta takes a
        		// tenth of what is left, so any number of deltas fits the budget.
        		monitor.setWorkRemaining(10);
        	    SubMonitor loopMonitor = monitor.newChild(1);
        		loopMonitor.setWorkRemaining(delta.getComponents().size() * 2);
        		for (IComponentHandle comp : delta.getComponents()) {
        			// Baseline change sets and plain additional change sets are merged so that one
        			// resolveLinks call covers both.
        			List<IChangeSetHandle> changes = new LinkedList<IChangeSetHandle>();
        			for (IChangeSetHandle cs : delta.getAdditionalBaselineChangeSets(comp)) {
        				changes.add(cs);
        			}
        			for (IChangeSetHandle cs : delta.getAdditionalChangeSets(comp)) {
        				changes.add(cs);
        			}

                    // Maps each change set to the items it links to through the work item link
                    // type. Only work item handles among those targets are counted below.
                    Map<IChangeSet, List<IAuditable>> links = ChangeSetLinks.resolveLinks(provider, changes, "com.ibm.team.filesystem.workitems.change_set", loopMonitor.newChild(1)); //$NON-NLS-1$
                    loopMonitor.setWorkRemaining(links.size());
    				for (IChangeSet changeSet : links.keySet()) {
    					String comment = null;
    					List workItemHandles = new ArrayList();

    					// Links to a change request
    		            List<ILink> oslcLinks = ChangeSetLinks.findLinks(provider, changeSet, new String[]{
    		            	"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, monitor);
    		            // A null change set keeps a null comment and an empty list, so it counts
    		            // as having neither a comment nor work items.
    		            if (changeSet != null) {
    						comment = changeSet.getComment();
            			    	List<IAuditable> linkTargets = links.get(changeSet);
                    			for (IAuditable referencedItem : linkTargets) {
                    				if (referencedItem instanceof IWorkItemHandle) {
                    					workItemHandles.add(referencedItem);
                    				}
                    			}
    					}
    					// A failure for one change set is ignored so that the remaining change
    					// sets are still checked.
    					try {
    						addProblem(delta, comment, !oslcLinks.isEmpty(), workItemHandles, changeSet, collector, projectArea, processArea, loopMonitor.newChild(1));
    	                } catch (AddProblemFailedException e) {
    	                }
    				}

        		}
        	}
        } finally {
        	monitor.done();
        }
	}

	/**
	 * Builds the problem object for one change set. The boolean flags are passed through in order,
	 * and the workspace handle stays null when the delta has no source for the component or that
	 * source has no workspace-component pair.
	 */
	private RequireWorkItemProblemObject createProblemObject(final IChangeHistoryAddOperandDelta delta,
			IChangeSet changeSet, List workItems, IProjectArea projectArea, boolean ownerMustBeUser, boolean isNeedTarget, boolean isNeedOwner, boolean wantsWorkItem, boolean wantsComment) throws TeamRepositoryException {
    	HistoryProvider history = (HistoryProvider)delta.getSource(changeSet.getComponent());
    	IWorkspaceHandle wsHandle = null;
    	if (history != null) {
    		WorkspaceComponentPair pair = history.getWorkspaceComponentPair();
    		if (pair != null) {
    			wsHandle = pair.getWorkspace();
    		}
    	}
		return new RequireWorkItemProblemObject(root.getItemId(), wsHandle, changeSet.getComponent(), changeSet, workItems, projectArea, fRequires, ownerMustBeUser, isNeedTarget, isNeedOwner, wantsWorkItem, wantsComment);
	}

	/**
	 * Always returns exactly one info. If the document cannot be serialized, the problem info is
	 * replaced by an exception info, so callers can add the result unconditionally.
	 */
	private IAdvisorInfo createProblem(String summary, String description, Document doc, IAdvisorInfoCollector collector) throws TeamRepositoryException {
		IAdvisorInfo problem = collector.createProblemInfo(
				summary,
				description,
				ID_REQUIRE_WORK_ITEM_PROBLEM);
		Exception e = null;
		try {
			String serialized = AbstractModel.serializeDocument(doc);
			problem.setData(serialized);
		} catch (TransformerException exception) {
			e = exception;
		} catch (IOException exception) {
			e = exception;
		}
		if (e != null) {
			problem = collector.createExceptionInfo(Messages.getString("RequireWorkItemAdvisor.33"), e); //$NON-NLS-1$
		}
		return problem;
	}

	private boolean isValidRequiresValue(String requiresValue) {
		if (VAL_WORKITEM.equals(requiresValue) || VAL_COMMENT.equals(requiresValue) || VAL_WORKITEM_OR_COMMENT.equals(requiresValue) || VAL_WORKITEM_AND_COMMENT.equals(requiresValue)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isValidTargetValue(String targetValue) {
		if (VAL_OPTIONAL.equals(targetValue) || VAL_REQUIRED.equals(targetValue) || VAL_CURRENT_ITERATION.equals(targetValue)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isValidOwnerValue(String ownerValue) {
		if (VAL_OPTIONAL.equals(ownerValue) || VAL_REQUIRED.equals(ownerValue) || VAL_CURRENT_CONTRIBUTOR.equals(ownerValue)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports at most one requires violation per change set, then checks target and owner. amlOnly
	 * comes from the calling client's capabilities and selects the XML form that deflateInto
	 * writes.
	 */
	private void addProblem(final IChangeHistoryAddOperandDelta delta, String comment, boolean hasChangeRequest, List workItems, IChangeSet changeSet, final IAdvisorInfoCollector collector, IProjectArea projectArea, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException, AddProblemFailedException {
		monitor.beginTask(Messages.getString("RequireWorkItemAdvisor.8"), 10); //$NON-NLS-1$
		ClientVersionHelper.RemoteCapabilities clientVersion = ClientVersionHelper.getClientVersion();
		boolean amlOnly = clientVersion.consumesAML();
		try {
			boolean hasWorkitems = workItems != null && !workItems.isEmpty();
			// A comment made only of whitespace counts as missing, so "  " fails a comment rule.
			boolean hasComment = comment != null && comment.trim().length() > 0;
			boolean hasWorkitemsOrChangeRequest = hasChangeRequest || hasWorkitems;

			RequireWorkItemProblemObject problem = null;
			String summary = null;
			String description = null;

			// The first matching branch wins. For example, with workitem-or-comment, a comment of
			// "fix" and no links, hasComment is true and no problem is created.
			if (VAL_WORKITEM_AND_COMMENT.equals(fRequires) && ( !hasComment || !hasWorkitemsOrChangeRequest)) {
				problem = createProblemObject(delta, changeSet, workItems, projectArea, false, false, false, true, true);
				summary = Messages.getString("RequireWorkItemAdvisor.9"); //$NON-NLS-1$
				description = Messages.getString("RequireWorkItemAdvisor.MISSING_WORK_ITEM_AND_COMMENT"); //$NON-NLS-1$
			} else if (VAL_WORKITEM.equals(fRequires) && !hasWorkitemsOrChangeRequest) {
				problem = createProblemObject(delta, changeSet, workItems, projectArea, false, false, false, true, false);
				summary = Messages.getString("RequireWorkItemAdvisor.11"); //$NON-NLS-1$
				description = Messages.getString("RequireWorkItemAdvisor.MISSING_WORK_ITEM"); //$NON-NLS-1$
			} else if (VAL_COMMENT.equals(fRequires) && !hasComment) {
				problem = createProblemObject(delta, changeSet, workItems, projectArea, false, false, false, false, true);
				summary = Messages.getString("RequireWorkItemAdvisor.13"); //$NON-NLS-1$
				description = Messages.getString("RequireWorkItemAdvisor.MISSING_COMMENT"); //$NON-NLS-1$
			} else if (VAL_WORKITEM_OR_COMMENT.equals(fRequires) && (!hasComment && !hasWorkitemsOrChangeRequest)) {
				problem = createProblemObject(delta, changeSet, workItems, projectArea, false, false, false, true, true);
				summary = Messages.getString("RequireWorkItemAdvisor.15"); //$NON-NLS-1$
				description = Messages.getString("RequireWorkItemAdvisor.MISSING_CHANGE_REQUEST_WORKITEM_OR_COMMENT"); //$NON-NLS-1$
			} else if (!(VAL_OPTIONAL.equals(fOwner) && VAL_OPTIONAL.equals(fTarget)) && VAL_WORKITEM.equals(fRequires) && !hasWorkitems) {
				problem = createProblemObject(delta, changeSet, workItems, projectArea, false, false, false, true, true);
				summary = Messages.getString("RequireWorkItemAdvisor.34"); //$NON-NLS-1$
				description = Messages.getString("RequireWorkItemAdvisor.MISSING_WORKITEM_ASSOCIATION"); //$NON-NLS-1$
			}

			if (problem != null) {
				Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
			    RequireWorkItemProblemObject.deflateInto(problem, amlOnly, doc);
			    collector.addInfo(createProblem(summary, description, doc, collector));
			}

			if (hasWorkitems) {
				// resolve the work items
				workItems = items.fetchItems(workItems, new SubProgressMonitor(monitor, 4));

				ListIterator iterator = workItems.listIterator();
				while (iterator.hasNext()) {
					if (iterator.next() == null) {
						collector.addInfo(collector.createExceptionInfo(Messages.getString("RequireWorkItemAdvisor.ERROR_MSG"), //$NON-NLS-1$
								new TeamRepositoryException(Messages.getString("RequireWorkItemAdvisor.18")))); //$NON-NLS-1$
						iterator.remove();
					}
				}

			    // If every entry was removed, the list is empty and both checks pass.
			    if(!checkTarget(workItems, processArea, new SubProgressMonitor(monitor, 3))) {
			    	appendTargetProblem(delta, workItems, changeSet, collector, projectArea, amlOnly, true);
			    }

			    if (!checkOwner(workItems, new SubProgressMonitor(monitor, 3))) {
			    	appendOwnerProblem(delta, workItems, changeSet, collector, projectArea, amlOnly, true);
			    }
			} else {
				// With no linked work items, any non-optional owner or target rule fails outright.
				// It is reported as a plain problem with no attached data, in addition to any
				// requires problem above.
				if (!VAL_OPTIONAL.equals(fOwner)) {
					appendOwnerProblem(delta, workItems, changeSet, collector, projectArea, amlOnly, false);
				}
				if (!VAL_OPTIONAL.equals(fTarget)) {
					appendTargetProblem(delta, workItems, changeSet, collector, projectArea, amlOnly, false);
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * The summary depends on fTarget: required gets one message and anything else the
	 * current-iteration message. The description is singular for exactly one work item and plural
	 * otherwise, including for an empty list.
	 */
	private void appendTargetProblem(final IChangeHistoryAddOperandDelta delta, List workItems,
			IChangeSet changeSet, final IAdvisorInfoCollector collector,
			IProjectArea projectArea, boolean amlOnly, boolean createProblemObject) throws TeamRepositoryException {
		// append to the error message
		final String summary;
		final String desc;
		if (VAL_REQUIRED.equals(fTarget)) {
		    summary = Messages.getString("RequireWorkItemAdvisor.SUMMARY_WI_NEEDS_TARGET"); //$NON-NLS-1$
		    if (workItems.size() == 1) {
		    	desc = Messages.getString("RequireWorkItemAdvisor.22"); //$NON-NLS-1$
		    } else {
		    	desc = Messages.getString("RequireWorkItemAdvisor.23"); //$NON-NLS-1$
		    }
		} else {
			summary = Messages.getString("RequireWorkItemAdvisor.SUMMARY_WI_NEEDS_CURRENT_ITER"); //$NON-NLS-1$
			if (workItems.size() == 1) {
				desc = Messages.getString("RequireWorkItemAdvisor.24"); //$NON-NLS-1$
			} else {
				desc = Messages.getString("RequireWorkItemAdvisor.25"); //$NON-NLS-1$
			}
		}
		if (createProblemObject) {
			Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
			// Flags set isNeedTarget only, so the attached problem object asks for a target fix
			// rather than a new link or comment.
			RequireWorkItemProblemObject problem  = createProblemObject(delta, changeSet, workItems, projectArea, false, true, false, false, false);
			RequireWorkItemProblemObject.deflateInto(problem, amlOnly, doc);

			IReportInfo info = createProblem(summary, desc.toString(), doc, collector);

			collector.addInfo(info);
		} else {
	    	// Used when no work items were linked, since there is nothing to attach a fix to.
	    	IReportInfo info = collector.createProblemInfo(
	    			summary,
	    			desc.toString(),
	    			ID_REQUIRE_WORK_ITEM_PROBLEM);
	    	collector.addInfo(info);
		}
	}

	/**
	 * Same structure as appendTargetProblem. required selects the owner messages, and any other
	 * value is treated as current-contributor.
	 */
	private void appendOwnerProblem(final IChangeHistoryAddOperandDelta delta, List workItems, IChangeSet changeSet,
			final IAdvisorInfoCollector collector, IProjectArea projectArea, boolean amlOnly, boolean createProblemObject) throws TeamRepositoryException {
		// append to the error message
		final String summary;
		final String desc;
		if (VAL_REQUIRED.equals(fOwner)) {
		    summary = Messages.getString("RequireWorkItemAdvisor.SUMMARY_WI_NEEDS_OWNER"); //$NON-NLS-1$
		    if (workItems.size() == 1) {
		    	desc = Messages.getString("RequireWorkItemAdvisor.28"); //$NON-NLS-1$
		    } else {
		    	desc = Messages.getString("RequireWorkItemAdvisor.29"); //$NON-NLS-1$
		    }
		} else {
			// owner needs to be current contributor
			summary = Messages.getString("RequireWorkItemAdvisor.SUMMARY_OWNER_IS_NOT_YOU"); //$NON-NLS-1$
			if (workItems.size() == 1) {
				desc = Messages.getString("RequireWorkItemAdvisor.30"); //$NON-NLS-1$
			} else {
				desc = Messages.getString("RequireWorkItemAdvisor.31"); //$NON-NLS-1$
			}
		}
		if (createProblemObject) {
			Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
			// Sets both ownerMustBeUser and isNeedOwner.
			RequireWorkItemProblemObject problem  = createProblemObject(delta, changeSet, workItems, projectArea, true, false, true, false, false);
			RequireWorkItemProblemObject.deflateInto(problem, amlOnly, doc);

			IReportInfo info = createProblem(summary, desc.toString(), doc, collector);

			collector.addInfo(info);
		} else {
	    	IReportInfo info = collector.createProblemInfo(
	    			summary,
	    			desc.toString(),
	                ID_REQUIRE_WORK_ITEM_PROBLEM);
	    	collector.addInfo(info);
		}
	}

	/**
	 * @param repoRoot
	 *            the current repository root id
	 * @param delta
	 *            the current change. provides the workspace context for the
	 *            change
	 * @param changeSet
	 *            the change set with the problem
	 * @param doc
	 *            the document to write the block to
	 * @param xml
	 *            the raw xml from the description block
	 */
    public static void saveChangesetErrorDescriptionMarkup(
            UUID repoRoot,
            IChangeHistoryAddOperandDelta delta,
            IChangeSet changeSet, Document doc,
            String xml, String replText, IAdvisorInfoCollector collector) throws AddProblemFailedException {
        // An empty document gets the description element as its root. Otherwise it is appended
        // under the existing first child.
        Element root = doc.createElement("description"); //$NON-NLS-1$
		if (doc.getFirstChild() == null) {
			doc.appendChild(root);
		} else {
			// append the description to the existing first child
			doc.getFirstChild().appendChild(root);
		}

        // build up the description markup block
        Element para = doc.createElement("paragraph"); //$NON-NLS-1$
        root.appendChild(para);

        Element link = doc
                .createElement("changeset-link"); //$NON-NLS-1$
        link.setTextContent(Messages.getString("RequireWorkItemAdvisor.CHANGE_SET")); //$NON-NLS-1$
        // The link names the change set and the repository by their UUID strings.
        link.setAttribute("uuids", changeSet.getItemId().getUuidValue()); //$NON-NLS-1$
        link.setAttribute("repository", repoRoot.getUuidValue()); //$NON-NLS-1$
        try {
			// A workspace context is preferred over a baseline context. If the source is null or
			// neither is set, the link carries no context attributes.
			HistoryProvider source = (HistoryProvider)delta.getSource(changeSet.getComponent());
			if (source != null) {
				if (source.isSetWorkspaceComponentPair()) {
					link.setAttribute("context-type","workspace");  //$NON-NLS-1$//$NON-NLS-2$
					link.setAttribute("context-uuid",source.getWorkspaceComponentPair().getWorkspace().getItemId().getUuidValue());  //$NON-NLS-1$//$NON-NLS-2$
				} else if (source.isSetBaseline()) {
					link.setAttribute("context-type","baseline");  //$NON-NLS-1$//$NON-NLS-2$
					link.setAttribute("context-uuid",source.getBaseline().getItemId().getUuidValue());  //$NON-NLS-1$//$NON-NLS-2$
				}
			}
        } catch (TeamRepositoryException e) {
    		IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("RequireWorkItemAdvisor.COULD_NOT_CREATE_DESCRIPTION_DOC"), e); //$NON-NLS-1$
    		// The info is reported before the exception is thrown, so the caller only needs to
    		// skip this change set.
    		exceptionInfo.setSeverity(4);
			collector.addInfo(exceptionInfo);
        	throw new AddProblemFailedException();
		}
		link.setAttribute("component-uuid", changeSet.getComponent().getItemId().getUuidValue()); //$NON-NLS-1$


        // keep a trailing empty part when the text ends with the placeholder
        String[] strings = xml.split("\\{0\\}", -1); //$NON-NLS-1$
        // The xml text must contain the {0} placeholder, because strings[1] is read. For example,
        // "See {0} now" becomes the text "See ", then the link, then " now". Text after a second
        // placeholder is dropped.
        para.appendChild(doc.createTextNode(strings[0]));
        para.appendChild(link);
        para.appendChild(doc.createTextNode(strings[1]));
    }

    /**
     * Passes when the target is optional, when the list is empty, or as soon as any one work item
     * has the required target. The monitor gets one unit per work item.
     */
    private boolean checkTarget(List workItems, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
    	int numWorkItems = workItems.size();
    	if (VAL_OPTIONAL.equals(fTarget) || (numWorkItems == 0) ){
    		return true;
    	} else { // must hasRequiredTarget
    		monitor.beginTask(Messages.getString("RequireWorkItemAdvisor.21"), numWorkItems); //$NON-NLS-1$
    		try {
    			Iterator e = workItems.iterator();

    			while (e.hasNext()) {
    				IWorkItem workItem = (IWorkItem) e.next();

    				if (hasRequiredTarget(workItem, processArea, new SubProgressMonitor(monitor, 1))) {
    					return true;
    				}
    			}

    			return false;
    		} finally {
    			monitor.done();
    		}
    	}
    }

    private boolean hasRequiredTarget(IWorkItem workItem, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Delegates to the shared check. true means any target is accepted, and false means the
    	// target must be the current iteration.
    	return RequireWorkItemAdvisor.hasRequiredTarget(items, VAL_REQUIRED.equals(fTarget), workItem, processArea, monitor);
    }

    /**
     * Same any-one-passes rule as checkTarget, with a budget of 1000 units per work item.
     */
    private boolean checkOwner(List workItems, IProgressMonitor monitor)
	throws TeamRepositoryException {
		int numWorkItems = workItems.size();
		if (VAL_OPTIONAL.equals(fOwner) || (numWorkItems == 0) ){
			return true;
		} else { // must hasRequiredOwner
			monitor.beginTask(Messages.getString("RequireWorkItemAdvisor.27"), numWorkItems * 1000); //$NON-NLS-1$
			try {
				Iterator e = workItems.iterator();

				while (e.hasNext()) {
					IWorkItem workItem = (IWorkItem) e.next();

					if (hasRequiredOwner(workItem, new SubProgressMonitor(monitor, 1000))) {
						return true;
					}
				}

				return false;
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * A work item with no owner fails both owner rules. For required, the owner must pass
	 * isValidOwner. Otherwise the owner must be the same item as the logged-in contributor.
	 */
	private boolean hasRequiredOwner(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributorHandle handle = workItem.getOwner();

		if (handle == null) {
			return false;
		} else {
			IContributor owner = (IContributor) items.fetchItem(handle, monitor);

			if (VAL_REQUIRED.equals(fOwner)) {
				return isValidOwner(owner);
			} else {
				IContributor loggedInContributor = items.getLoggedInContributor();
				return loggedInContributor.sameItemId(owner);
			}
		}
	}

	private boolean isValidOwner(IContributor owner) {
		if (owner == null) {
			return false;
		}

		String userId = owner.getUserId();

		// Rejects a blank user id, and one equal, ignoring case, to the localized string under key
		// RequireWorkItemAdvisor.32.
		if (userId == null || userId.trim().length() <= 0 || Messages.getString("RequireWorkItemAdvisor.32").equalsIgnoreCase(userId)) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Returns the value from the latest initialize call, or the default if the configuration never
	 * set one.
	 */
	public String getRequires() {
		return fRequires;
	}

	public String getTarget() {
		return fTarget;
	}
}
