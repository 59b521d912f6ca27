/*
 * Presents a repository work item as a WVCM task resource. Property reads fetch the current full
 * work item and map its id, summary, description, workflow state, tags, duration, blocking work
 * items and linked change sets onto WVCM and interop property names. Creating an item and updating
 * one both go through the nested JzRepoWorkItemOperation, which writes only its non-null fields
 * onto a working copy. In creation mode it first fills in creation fields from a template item or
 * from the process area. doFind builds a repository query from the status, duration and tags in a
 * task query, or does a single lookup by tracked metadatum, and wraps each matching handle with
 * create.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.impl.TaskImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.client.workitem.WorkItemHelper;
import com.ibm.team.connector.scm.common.CcConnectorUtils;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.Task;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class JzRepoWorkItem extends JzRepoResource {

    /**
     * Charset name used to measure the encoded description in bytes, so the size limit is checked
     * against the stored form rather than the character count.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * 32 * 1024 - 8 = 32760 bytes, the size limit passed to truncateAndXmlEncode whenever a
     * description is written, on create and on update.
     */
    private static final int JUST_UNDER_32K = (32 * 1024) - 8;

	public JzRepoWorkItem(JzProvider provider, Location loc) {
		super(provider, loc);
	}

	@Override
	public Class<?> get_proxyClass() {
		// Clients receive this resource through a TaskImpl proxy, which is why the property names
		// handled below are Task and interop task properties.
		return TaskImpl.class;
	}
	
	@Override
	protected Object getThisProperty(PropertyNameList.PropertyName<?> propertyName,
			SrvcResource configuration, SrvcFeedback feedback)
			throws WvcmException {
		// Each recognized name is answered from the fetched work item and anything else falls
		// through to the superclass. Duration is returned as a String, the same form
		// createWorkItem and setPropertyFromClient parse with Long.valueOf, so a value read here
		// can be written back unchanged.
		if (propertyName.equals(InteropUtilities.PN_TASK_ID)) {
			return getTaskId(feedback);
		} else if (propertyName.equals(Resource.DISPLAY_NAME)) {
			return getDisplayName(feedback);
		} else if (propertyName.equals(Resource.COMMENT)) {
			return getComment(feedback);
		} else if (propertyName.equals(Task.ACTIVITY_LIST)) {
			return getActivityList(feedback);
		} else if (propertyName.equals(UcmImporter.PN_CM_STATUS)) {
			return getState(feedback);
		} else if (propertyName.equals(UcmImporter.PN_TAGS)) {
		    return getWorkItem(feedback).getTags2();
		} else if (propertyName.equals(UcmImporter.PN_DURATION)) {
		    return String.valueOf(getWorkItem(feedback).getDuration());
		} else if (propertyName.equals(UcmImporter.PN_CM_DEPENDS_ON_TASKS)) {
		    return getBlockingTaskResIds(feedback);
		} else {
			return super.getThisProperty(propertyName, configuration, feedback);
		}
	}

	/**
	 * Returns the location strings of the work items that block this work item,
	 * each built from the blocking work item's current state display name.
	 */
    private List<String> getBlockingTaskResIds(SrvcFeedback f) throws WvcmException {
        List<String> results = new ArrayList<>();
        // Takes the source end point of the blocks link type; addReferences writes blockers under
        // this same end point, so blockers saved through this class are read back here.
        IEndPointDescriptor blocksEndPoint = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.blocksworkitem").getSourceEndPointDescriptor(); //$NON-NLS-1$
        IWorkItemHandle h = (IWorkItemHandle) getItemHandle(f.nest(10));
        IWorkItemCommon common = getIWorkItemCommon();
        try {
            IWorkItemReferences refs = common.resolveWorkItemReferences(h,  provider().getMonitor(f, 20));
            List<IReference> blockerRefs = refs.getReferences(blocksEndPoint);
            for (IReference iReference : blockerRefs) {
                // Each reference is resolved to a handle. Any reference that does not resolve to a
                // work item handle is silently skipped, so the list can be shorter than the
                // reference count.
                IItemHandle refHandle = (IItemHandle) iReference.resolve();
                if (refHandle instanceof IWorkItemHandle) {
                    IWorkItemHandle blockerHandle = (IWorkItemHandle) refHandle;
                    // The location string is built from the blocker's current state display name,
                    // the same way create builds locations, so these strings can be passed back to
                    // lookup when blockers are set.
                    String blockerResId = JzLocation.createWorkItemLoc(getCurrentStateDisplayName(blockerHandle)).string();
                    results.add(blockerResId);
                }
            }
        } catch (TeamRepositoryException e) {
            // Repository failures during reference resolution reach the WVCM client as wrapped
            // WvcmExceptions.
            throw JzProvider.wrapException(e);
        }
        
        return results;
    }

    /**
     * Instance shortcut to the static variant, which static helpers can call without a resource
     * instance.
     */
    private IWorkItemCommon getIWorkItemCommon() {
        return getIWorkItemCommon(provider());
    }

    public static IWorkItemCommon getIWorkItemCommon(JzProvider provider) {
        return (IWorkItemCommon) provider.getRepo().getClientLibrary(IWorkItemCommon.class);
    }

    /**
     * Fetches the work item, looks up its workflow and translates the stored state identifier into
     * the workflow's state name. This is the value a client compares against when it sets the
     * status back through setPropertyFromClient.
     */
    private String getState(SrvcFeedback feedback) throws WvcmException {
        IWorkItem workItem = getWorkItem(feedback.nest(10));
        JzProvider provider = provider();
        ITeamRepository repo = provider.getRepo();
        IWorkItemClient workItemClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        try {
            IWorkflowInfo flow = workItemClient.findWorkflowInfo(workItem, provider().getMonitor(feedback, 20));
            Identifier<IState> stateId = workItem.getState2();
            String result = flow.getStateName(stateId);
            return result;
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

	/**
	 * Task:TaskId shall return the id of the work item as a String.
	 */
	private String getTaskId(SrvcFeedback feedback) throws WvcmException {
		return Integer.toString(getWorkItem(feedback).getId());
	}

	/**
	 * [Task] TaskImpl shall set DAV:displayname to the plain text summary of the work item.
	 * @throws WvcmException
	 */
	@Override
	public String getDisplayName(SrvcFeedback feedback) throws WvcmException {
		IWorkItem workItem = getWorkItem(feedback);
		String result = workItem.getHTMLSummary().getPlainText();
		return result;
	}

	/**
	 * [Task] TaskImpl shall set DAV:comment to the plain text comment (a.k.a.
	 * description) of the work item.
	 * 
	 * @throws WvcmException
	 *             if description cannot be retrieved.
	 */
	private String getComment(SrvcFeedback feedback) throws WvcmException {
		IWorkItem workItem = getWorkItem(feedback);
		String result = workItem.getHTMLDescription().getPlainText();
		return result;
	}

	/**
	 * Resolves this resource's item handle, then fetches the current full work item from the
	 * repository. Both catch branches wrap the exception the same way, so callers see a
	 * WvcmException whether the item is missing or the fetch fails for another reason.
	 */
	private IWorkItem getWorkItem(SrvcFeedback feedback) throws WvcmException {
		JzProvider provider = provider();
		ITeamRepository repo = provider.getRepo();
		IWorkItemHandle myItemHandle = (IWorkItemHandle) getItemHandle(feedback.nest(20));
		try {
            return resolveWorkItem(repo, myItemHandle, feedback);
		} catch (ItemNotFoundException notFoundException) {
			throw JzProvider.wrapException(notFoundException);
		} catch (TeamRepositoryException e) {
			throw JzProvider
					.wrapException(e);
		}
	}

    public static IWorkItem resolveWorkItem(ITeamRepository repo,
            IWorkItemHandle myItemHandle, SrvcFeedback feedback)
            throws TeamRepositoryException {
        IAuditableClient auditableClient = (IAuditableClient)repo.getClientLibrary(IAuditableClient.class);
        // fetchCurrentAuditable with FULL_PROFILE returns the latest stored state of the item with
        // every full-profile attribute loaded, not whatever state the handle was captured at.
        IWorkItem workItem = (IWorkItem) auditableClient.fetchCurrentAuditable(myItemHandle, IWorkItem.FULL_PROFILE, JzProvider.getMonitor(feedback, 100));
        return workItem;
    }

	/**
	 * Creates and saves a new work item from a property map and returns it fully resolved. Each
	 * recognized property is converted to a field value, and its name is appended to updated so
	 * the caller can see which properties were consumed. With a null map the item is created with
	 * only creation fields such as category, target, creator and owner. Linking to a build result
	 * is best effort: if it fails, only a warning is raised and the item still exists.
	 */
	private static IWorkItem createWorkItem(JzProvider provider,
			Map<PropertyNameList.PropertyName<?>, PropValue> properties,
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback fb) throws WvcmException {
		ITeamRepository repo = provider.getRepo();
		
		XMLString summary = null;
		XMLString description = null;
		Long duration = null;
		List<String> tags = null;
		List<IItemReference> blockingTaskItemReferences = null;
		
		//map properties to the set operation map here
		if (properties != null) {
			PropValue nameValue = properties.get(Resource.DISPLAY_NAME);
			if (nameValue != null) {
				// The display name is stored as the summary, converted from plain text into XML
				// form.
				summary = XMLString.createFromPlainText((String)nameValue.get_value());
				updated.add(Resource.DISPLAY_NAME);
			}
			
			PropValue durationValue = properties.get(UcmImporter.PN_DURATION);
			if (durationValue != null) {
			    // The duration arrives as a decimal string, for example "3600000" becomes
			    // 3600000L; a non-numeric string makes Long.valueOf throw.
			    duration = Long.valueOf((String) durationValue.get_value());
                updated.add(UcmImporter.PN_DURATION);
			}

            PropValue tagsValue = properties.get(UcmImporter.PN_TAGS);
            if (tagsValue != null) {
                tags = (List<String>) tagsValue.get_value();
                updated.add(UcmImporter.PN_TAGS);
            }

            PropValue blockingTasksValue = properties.get(UcmImporter.PN_CM_DEPENDS_ON_TASKS);
            if (blockingTasksValue != null) {
                List<String> blockingTaskLocStrings = (List<String>) blockingTasksValue.get_value();
                // Blocking task locations are resolved to item references before the save
                // operation runs, so every lookup happens outside the operation's execute step.
                blockingTaskItemReferences = taskLocationStringstoReferences(provider, blockingTaskLocStrings, fb.nest(15));
                updated.add(UcmImporter.PN_CM_DEPENDS_ON_TASKS);
            }

			PropValue commentValue = properties.get(Resource.COMMENT);
			if (commentValue != null) {
				// The description is XML-encoded and cut down if needed so that its UTF-8 form
				// fits in 32760 bytes.
				description = truncateAndXmlEncode((String)commentValue.get_value(), JUST_UNDER_32K, fb.nest(40));
				updated.add(Resource.COMMENT);
			}
		}
		
        try {
            // The template is looked up before the type because getWorkItemType takes the type id
            // from the template when one exists.
            IProcessArea processArea = provider.getProcessArea(fb.nest(10));
            IWorkItem templateItem = lookupTemplateItem(provider, fb.nest(20));
            IWorkItemType workItemType = getWorkItemType(provider, templateItem, fb.nest(30));
            JzRepoWorkItemOperation op = new JzRepoWorkItemOperation(
                    provider, processArea, templateItem, summary, duration, tags, blockingTaskItemReferences, description, fb.nest(50));
            // Running the operation with a type creates a new work item of that type, and execute
            // then applies creation fields before the explicit values.
            IWorkItemHandle resultHandle = op.run(workItemType, provider.getMonitor(fb, 90));
            try {
                // When the provider has a build result, the new item is recorded as included in
                // that build and as fixed in it.
                IBuildResult buildResult = provider.lookupBuildResultThrowsTRE(fb.nest(75));
                if (buildResult != null) {
                    WorkItemHelper.linkIncludedWorkItem(repo, buildResult, resultHandle, provider
                            .getMonitor(fb, 75));
                    WorkItemHelper.setFixedInBuild(repo, buildResult, new IWorkItemHandle[] { resultHandle });
                }
            } catch (TeamRepositoryException e) {
                // linking to the build result is optional; warn and continue
                fb.notifyWarning(NLS
                        .bind(
                                Messages.JzRepoWorkItem_WARN_CANT_CREATE_BUILDRESULT_WORKITEM_LINK,
                                e.getMessage()));
            }
            IAuditableClient auditableClient = (IAuditableClient)repo.getClientLibrary(IAuditableClient.class);
            // The handle returned by the save is resolved again with the full profile so the
            // caller gets every attribute as saved.
            IWorkItem result = (IWorkItem) auditableClient.resolveAuditable(resultHandle, IWorkItem.FULL_PROFILE, provider.getMonitor(fb, 100));
			return result;
		} catch (TeamRepositoryException e) {
			// Any repository failure in lookup or save is reported as FORBIDDEN, with the
			// repository message bound into the localized text.
			throw new WvcmException(NLS
					.bind(
							Messages.JzRepoWorkItem_ERROR_SAVE_ITEM_FAILED_WITH_DETAILS,
							e.getMessage()), null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
	}
	
	/** add the blocking tasks specified by the given locations to the given refs */
	private static void addBlockingTasks(
            JzProvider provider, IWorkItemReferences refs,
            List<String> blockingTasks, SrvcFeedback f) throws WvcmException {
        List<IItemReference> references = taskLocationStringstoReferences(provider, blockingTasks, f);
        addReferences(references, refs);
    }

    /** add the given references as blocking tasks to the given refs */
    private static void addReferences(List<IItemReference> references,
            IWorkItemReferences refs) {
        // Every reference is added under the source end point of the blocks link type. Nothing
        // here filters duplicates; the references are added in list order.
        IEndPointDescriptor blocksEndPoint = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.blocksworkitem").getSourceEndPointDescriptor(); //$NON-NLS-1$
        for (IItemReference reference : references) {
            refs.add(blocksEndPoint, reference);
        }
    }

    /**
     * Converts WVCM task location strings into item references to the work items they name,
     * keeping the input order and producing one reference per location. Each location goes through
     * lookup, and the handle it finds is wrapped by the reference factory.
     */
    private static List<IItemReference> taskLocationStringstoReferences(
            JzProvider provider, List<String> taskLocationStrings, SrvcFeedback f)
            throws WvcmException {
        int count = taskLocationStrings.size();
        int i = 1;
        List<IItemReference> results = new ArrayList<>(count);
        for (String taskResId : taskLocationStrings) {
            JzRepoWorkItem jzRepoWorkItem = lookup(provider, new JzLocation(taskResId));
            IItemHandle blockingHandle = jzRepoWorkItem.getItemHandle(f.nest(InteropUtilities.LP(50, i++, 1+count, 1, 50)));
            IItemReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(blockingHandle);
            results.add(reference);
        }
        return results;
    }

    /**
	 * XML-encodes {@code originalDescription}; if the UTF-8 encoded result exceeds {@code max} bytes,
	 * the description is shortened step by step and wrapped in an informational message
	 * until it fits, and a warning is reported.
	 */
	private static XMLString truncateAndXmlEncode(String originalDescription, int max, SrvcFeedback fb) throws WvcmException {
		boolean truncated = false;
		String description = originalDescription;
		// The first retry cuts the message length plus 20 characters from the original text, and
		// each later retry cuts 20 more. For example, with a 40-character message the attempts
		// keep all but the last 60, then 80, then 100 characters of the original.
		int truncateBy = Messages.JzRepoWorkItem_INFO_DESCRIPTION_TRUNCATED.length() + 20;
		try {
	        XMLString result;
            while (true) {
                // The size is measured on the XML-encoded string, so escaped characters such as
                // ampersands count at their encoded length.
                result = XMLString.createFromPlainText(description);
                byte[] utf8Encoded = result.toString().getBytes(UTF_8);
                if (utf8Encoded.length <= max) {
                    break;
                }
                // Each attempt starts again from originalDescription and never from the previous
                // attempt, so the truncation message is wrapped around the text only once.
                description = NLS.bind(Messages.JzRepoWorkItem_INFO_DESCRIPTION_TRUNCATED, originalDescription.substring(0, originalDescription.length()-truncateBy));
                truncateBy += 20;
                truncated = true;
            }
	        // The warning is raised once, after the loop, and only when at least one cut was made.
	        if (truncated) {
	            fb.notifyWarning(Messages.JzRepoWorkItem_WARN_DESCRIPTION_TRUNCATED);
	        }
	        return result;
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Could not encode workitem description via encoding: " + UTF_8); //$NON-NLS-1$
        }
	}

	/**
	 * Picks a category for a new work item that has no template. It uses the categories of the
	 * process area, or of the whole project area when the process area has none, and takes the
	 * first one that is not the project's unassigned category. It returns null when every
	 * candidate is the unassigned category or the list is empty; the caller then leaves the
	 * category unset.
	 */
	private static ICategoryHandle lookupCategory(JzProvider provider,
            IProcessArea processArea, IWorkItemClient clientLib,
            IWorkItem workItem, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ICategory category;
        List<ICategory> categories = clientLib.findCategoriesOfProcessArea(processArea, ICategory.DEFAULT_PROFILE, monitor);
        if (categories.isEmpty()) {
            //find categories in project area
            categories = clientLib.findCategories(processArea.getProjectArea(), ICategory.DEFAULT_PROFILE, monitor);
        }
        //find the unassigned category
        ICategory unassigned = clientLib.findUnassignedCategory(processArea.getProjectArea(), ICategory.DEFAULT_PROFILE, monitor);
        category = null;
        for (ICategory c : categories) {
            if (! ItemUtil.equivItemRef(unassigned,c)) {
                category = c;
                break;
            }
        }
        // The category name is fetched only when debug logging is on, so normal runs avoid this
        // extra partial fetch.
        if (category != null && provider.isDebugLogEnabled()) {
            ICategory cat = (ICategory) itemManager(provider)
                    .fetchPartialItem(category, 0,
                            Collections.singletonList(ICategory.NAME_PROPERTY),
                            monitor);
            provider.logDebug("assigning category: " + cat.getName()); //$NON-NLS-1$
        }
        return category;
    }

	private static IWorkItemType getWorkItemType(JzProvider provider, IWorkItem templateItem, SrvcFeedback feedback)
			throws TeamRepositoryException, WvcmException {
		// The type id comes from the template when there is one; otherwise the built-in "task" id
		// is used.
		String itemName = templateItem != null ? templateItem.getWorkItemType() : "task";  //$NON-NLS-1$
		IWorkItemClient workItemClient = (IWorkItemClient) provider.getRepo().getClientLibrary(IWorkItemClient.class);
		IWorkItemType result = workItemClient.findWorkItemType(provider.getProcessArea(feedback.nest(50)).getProjectArea(), itemName, provider.getMonitor(feedback, 100));
		// A missing type means the project area has no work item type with that id, and creation
		// stops with FORBIDDEN.
		if (result == null) {
			throw new WvcmException("Internal error.  Could not find task workitem type", WvcmException.ReasonCode.FORBIDDEN);//$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Returns the work item named by the provider's template id, or null when no id is set, the id
	 * still has its initial value, or no item with that id exists. A template from a different
	 * project area than the provider's is rejected with FORBIDDEN, so attributes are never copied
	 * across project areas.
	 */
	private static IWorkItem lookupTemplateItem(JzProvider provider, SrvcFeedback feedback) throws WvcmException {
		IWorkItem result = null;
		String templateId = provider.getTemplateId();
		if (templateId != null && !provider.templateIdHasInitialValue()) {
			JzRepoWorkItem proxy = lookupById(provider, templateId, feedback.nest(50));
			if (proxy != null) {
				result = proxy.getWorkItem(feedback);
				IProjectArea projectArea = provider.getProjectArea(feedback.nest(60));
				if (!result.getProjectArea().sameItemId(projectArea)) {
					throw new WvcmException(Messages.JzRepoWorkItem_ERROR_TEMPLATE_IN_WRONG_PROJECT_AREA, WvcmException.ReasonCode.FORBIDDEN);
				}
			}
		}
		return result;
	}

    public static SrvcResource doCreateGeneratedResource(JzProvider provider, JzLocation loc, Map<PropertyNameList.PropertyName<?>,PropValue> updates, List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback f) throws WvcmException {
        // createWorkItem appends the names it applied to updated before doCreateResourceHelper
        // receives the same updates and updated list.
        IWorkItem wi = createWorkItem(provider, updates, updated, f.nest(10));
        JzRepoWorkItem result = create(provider, wi);
        result.doCreateResourceHelper(updates, updated, f);
        provider.logCreation("WorkItem", result.location()); //$NON-NLS-1$
        return result;
    }

    public static JzRepoWorkItem create(JzProvider provider, IWorkItemHandle wiHandle) {
        // The location is derived from the item's current state display name, and the handle is
        // stored so that later property reads can skip a location lookup.
        JzRepoWorkItem result = new JzRepoWorkItem(provider, JzLocation.createWorkItemLoc(getCurrentStateDisplayName(wiHandle)));
        result.setItemHandle(wiHandle);
        return result;
    }

	/**
	 * Returns null when the location resolves to no item handle; otherwise it returns a resource
	 * that keeps the given location and the handle that was found.
	 */
	public static JzRepoWorkItem lookup(JzProvider provider, JzLocation loc) throws WvcmException {
		JzRepoWorkItem result = null;
		IItemHandle myItemHandle = lookupItemHandle(provider, loc);
		if (myItemHandle != null) {
			result = new JzRepoWorkItem(provider, loc);
			result.setItemHandle(myItemHandle);
		}
		return result;
	}

	/**
	 * Applies a property set by the client to the work item.
	 */
	@Override
	public void setPropertyFromClient(PropertyNameList.PropertyName<?> propertyName, Object value, boolean initialize, SrvcFeedback f) throws WvcmException {
	    // Each recognized property is saved as its own work item operation with exactly one
	    // non-null field, so setting several properties leads to several separate saves.
	    if (propertyName.equals(Resource.COMMENT)) {
	        XMLString truncateAndXmlEncodedComment = truncateAndXmlEncode((String) value, JUST_UNDER_32K, f.nest(20));
	        updateWorkItem(null, null, null, truncateAndXmlEncodedComment, null, null, f);
	    } else if (propertyName.equals(UcmImporter.PN_CM_STATUS)) {
	        // Only a status change passes the repository, because execute needs it to look up the
	        // workflow and choose a transition action.
	        updateWorkItem(null, null, null, null, UcmImporter.TaskState.lookup((String) value), provider().getRepo(), f);
	    } else if (propertyName.equals(UcmImporter.PN_DURATION)) {
	        updateWorkItem(null, Long.valueOf((String) value), null, null, null, null, f);
	    } else if (propertyName.equals(UcmImporter.PN_TAGS)) {
	        updateWorkItem(null, null, (List<String>)value, null, null, null, f);
        } else if (propertyName.equals(Resource.DISPLAY_NAME)) {
            XMLString summary = XMLString.createFromPlainText((String) value);
            updateWorkItem(summary, null, null, null, null, null, f);
        } else if (propertyName.getNamespace() != null) { // custom properties
            storeCustomProperty(propertyName, (String) value, initialize, f);
	    } else {
		    super.setPropertyFromClient(propertyName, value, initialize, f);
	    }
	}

    /**
     * Uses the update constructor, whose null provider makes execute skip the creation fields.
     * This path always passes null blocking references, so blockers are set only when an item is
     * created. Running the operation with an existing handle saves that item instead of creating
     * one.
     */
    private void updateWorkItem(XMLString summary, Long duration, List<String> tags, XMLString truncatedXmlEncodedComment, UcmImporter.TaskState nextTaskState, ITeamRepository repo, SrvcFeedback f)
            throws WvcmException {
        IWorkItemHandle workItemHandle = (IWorkItemHandle) getItemHandle(f.nest(10));
        JzRepoWorkItemOperation op = new JzRepoWorkItemOperation(summary, duration, tags, null, truncatedXmlEncodedComment, nextTaskState, repo, f.nest(20));
        try {
            op.run(workItemHandle, provider().getMonitor(f, 99));
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
	
    @Override
    public void removePropertyFromClient(PropertyNameList.PropertyName<?> propertyName, SrvcFeedback feedback) throws WvcmException {
        // The interop clone value gets its own removal path; every other property is removed by
        // the superclass.
        if (propertyName.equals(InteropCore.PN_CLONE)) {
            removeInteropCloneValue(feedback);
        } else {
            super.removePropertyFromClient(propertyName, feedback);
        }
    }

	/**
	 * Work item operation with two modes. The first constructor sets provider and is used for
	 * creation: execute fills template or process-area defaults and never changes state. The
	 * second leaves provider null and is used for updates, where a state transition can be
	 * requested. In both modes, only fields that are non-null are written to the working copy.
	 */
	private static class JzRepoWorkItemOperation extends WorkItemOperation {
	    private final JzProvider provider;
	    /**
	     * The process area from which a new item takes its development line and category; the
	     * update constructor leaves it null.
	     */
	    IProcessArea processArea;
		private final IWorkItem templateItem;
		private final XMLString summary;
		private final XMLString truncatedXmlEncodedComment;
        private final Long duration;
        private final List<String> tags;
        private final List<IItemReference> blockingTaskItemReferences;
        private final UcmImporter.TaskState nextTaskState;
        private final ITeamRepository repo;
        /**
         * Used only to format the error message when no transition action matches the requested
         * state.
         */
        private final SrvcFeedback nowork;

        public JzRepoWorkItemOperation(JzProvider provider,
                IProcessArea processArea, IWorkItem templateItem, XMLString summary, Long duration, List<String> tags, List<IItemReference> blockingTaskItemReferences, XMLString truncatedXmlEncodedComment, SrvcFeedback nowork) {
			super("JzRepoWorkItemInternalOperation"); //$NON-NLS-1$
            this.provider = provider;
			this.processArea = processArea;
			this.templateItem = templateItem;
			this.summary = summary;
            this.truncatedXmlEncodedComment = truncatedXmlEncodedComment;
            this.duration = duration;
            // The tags and references lists are copied, so later changes to the caller's lists do
            // not affect what gets saved.
            this.tags = tags == null ? null : new ArrayList<String>(tags);
            this.blockingTaskItemReferences = blockingTaskItemReferences == null ? null : new ArrayList<IItemReference>(blockingTaskItemReferences);
            // Creation never requests a workflow transition, so a new item keeps the initial state
            // its type gives it.
            this.nextTaskState = null;
            this.repo = provider.getRepo();
            this.nowork = nowork;
		}


        public JzRepoWorkItemOperation(XMLString summary, Long duration,
                List<String> tags, List<IItemReference> blockingTaskItemReferences, XMLString truncatedXmlEncodedComment,
                UcmImporter.TaskState nextTaskState, ITeamRepository repo, SrvcFeedback nowork) {
            // The update constructor passes FULL_PROFILE to the superclass, while the creation
            // constructor relies on the superclass default.
            super("JzRepoWorkItemInternalOperation", IWorkItem.FULL_PROFILE); //$NON-NLS-1$
            this.provider = null;
            this.templateItem = null;
            this.summary = summary;
            this.truncatedXmlEncodedComment = truncatedXmlEncodedComment;
            this.duration = duration;
            this.tags = tags == null ? null : new ArrayList<String>(tags);
            this.blockingTaskItemReferences = blockingTaskItemReferences == null ? null : new ArrayList<IItemReference>(blockingTaskItemReferences);
            this.nextTaskState = nextTaskState;
            this.repo = repo;
            this.nowork = nowork;
        }


		@Override
		protected void execute(WorkItemWorkingCopy wc, IProgressMonitor monitor)
				throws TeamRepositoryException {
		    SubMonitor subMon = SubMonitor.convert(monitor);
			IWorkItem workItem = wc.getWorkItem();
			// Creation fields are applied before the explicit values, so a summary or description
			// given by the client overrides the one copied from a template. For example, template
			// summary "A" and summary "B" give "B".
			if (provider != null) {
                setCreationFields(workItem, subMon.newChild(80));
			}
			if (summary != null) {
			    workItem.setHTMLSummary(summary);
			}
			if (truncatedXmlEncodedComment != null) {
				workItem.setHTMLDescription(truncatedXmlEncodedComment);
			}
            if (duration != null) {
                workItem.setDuration(duration.longValue());
            }
            if (tags != null) {
                workItem.setTags2(tags);
            }
            // A null list means no change was requested, and an empty list adds nothing.
            if (blockingTaskItemReferences != null) {
                if (!blockingTaskItemReferences.isEmpty()) {
                    addReferences(blockingTaskItemReferences, wc.getReferences());
                }
            }
            if (nextTaskState != null) {
                IWorkItemClient workItemClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
                IWorkflowInfo flow = workItemClient.findWorkflowInfo(workItem, subMon.newChild(90));
                Identifier<IState> state = workItem.getState2();
                String actionString;
                // INITIAL uses the workflow's reopen action and DONE its resolve action.
                // IN_PROGRESS searches for an action whose result state has the task state's
                // display name. The chosen action is only recorded on the working copy and takes
                // effect when the operation saves it.
                switch (nextTaskState) {
                case INITIAL:
                    actionString = flow.getReopenActionId().getStringIdentifier();
                    break;
                case IN_PROGRESS:
                    actionString = JzRepoWorkItem.getAppropriateActionId(state, flow, nextTaskState.displayName(), nowork);
                    break;
                case DONE:
                    actionString = flow.getResolveActionId().getStringIdentifier();
                    break;
                default:
                    throw new IllegalArgumentException("unrecognized next state: " + nextTaskState); //$NON-NLS-1$
                }
                wc.setWorkflowAction(actionString);
            }
		}


        /**
         * Fills defaults for a new item. With a template, every full-profile attribute except the
         * id is copied from it. Without one, the target is set to the current iteration of the
         * development line and a category is chosen. Creator and owner are set last, to the
         * logged-in contributor, so they override any creator or owner copied from the template.
         */
        private void setCreationFields(IWorkItem workItem, SubMonitor monitor) throws TeamRepositoryException {
            IWorkItemClient clientLib = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
            if (templateItem != null) {
                // preload with template WI's attributes
                copyPartialWorkItem(workItem, templateItem, (IWorkItemCommon) repo.getClientLibrary(IWorkItemCommon.class), monitor.newChild(10));
            } else {
                IDevelopmentLine developmentLine = null;
                IAuditableCommon auditableCommon = clientLib.getAuditableCommon();
                // A team area uses its own development line. Any other non-null process area is
                // treated as a project area and its project development line is resolved. With a
                // null area, neither branch runs and no target is set.
                if(processArea instanceof ITeamArea) {
                    ITeamArea teamArea = (ITeamArea)processArea;
                    developmentLine = auditableCommon.getDevelopmentLine(teamArea, monitor.newChild(20));
                } else if(processArea instanceof IProcessArea) {
                    IProjectArea projectArea = (IProjectArea)processArea;
                    developmentLine = auditableCommon.resolveAuditable(projectArea.getProjectDevelopmentLine(), ItemProfile.DEVELOPMENT_LINE_DEFAULT, monitor.newChild(30));
                }
                if(developmentLine != null){
                    workItem.setTarget(developmentLine.getCurrentIteration());
                }
            
                ICategoryHandle categoryHandle = lookupCategory(provider, processArea, clientLib, workItem, monitor.newChild(40));
                if (categoryHandle != null) {
                    workItem.setCategory(categoryHandle);
                }
            }
            
            workItem.setCreator(repo.loggedInContributor());
            workItem.setOwner(repo.loggedInContributor());
        }

	}
	
	/**
	 * [Task] TaskImpl shall set DAV:activity-list to the list of change sets associated with the WorkItem
	 * @throws WvcmException if activity-list cannot be retrieved  
	 */
	private List<SrvcResource> getActivityList(SrvcFeedback feedback) throws WvcmException {
		JzProvider provider = provider();
		
		List<IChangeSetHandle> changeSetHandles = getChangeSetHandles(feedback.nest(30));
		List<SrvcResource> results = new ArrayList<>(changeSetHandles.size());
		for (IChangeSetHandle changeSetHandle : changeSetHandles) {
		    results.add(JzRepoChangeSet.create(provider, changeSetHandle, feedback));
        }
		
		return results;
	}

	/**
	 * Finds links of the change-set-to-work-item link type whose target is this work item. Each
	 * link source that is an item reference is taken as a change set handle, and sources of any
	 * other kind are skipped.
	 */
	private List<IChangeSetHandle> getChangeSetHandles(SrvcFeedback feedback)
			throws WvcmException {
        List<IChangeSetHandle> results = new ArrayList<>();

		JzProvider provider = provider();
		IWorkItemHandle myHandle = (IWorkItemHandle)getItemHandle(feedback.nest(10));
		try {
			ILinkManager linkManager = getLinkManager(provider);
			IItemReference reference = CcConnectorUtils
					.createReferenceToItem(myHandle);
			Collection<ILink> linkCollection = linkManager.findLinksByTarget(
					"com.ibm.team.filesystem.workitems.change_set", reference,  //$NON-NLS-1$
					provider.getMonitor(feedback, 100)).getAllLinksFromHereOn().getLinksById(
					"com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
			for (ILink link : linkCollection) {
				IReference sourceRef = link.getSourceRef();
				if (sourceRef.isItemReference()) {
					IChangeSetHandle csh = (IChangeSetHandle) ((IItemReference) sourceRef)
							.getReferencedItem();
                    results.add(csh);
				}
			}
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		} 
		
		return results;
	}

	/**
	 * Return the JzRepoWorkItem corresponding to the given id.   
	 * @return null if the given id is not found; non-null otherwise
	 * @throws WvcmException 
	 */
	public static JzRepoWorkItem lookupById(JzProvider provider, String requestedId, SrvcFeedback feedback)
			throws WvcmException {
		if (requestedId == null) 
			throw new IllegalArgumentException("requestId must not be null"); //$NON-NLS-1$
		JzRepoWorkItem result = null;
		// The id must be decimal. A non-numeric string makes parseInt throw, and that exception is
		// not caught here.
		int id = Integer.parseInt(requestedId); 
		IWorkItemHandle workItemHandle;
		try {
			IWorkItemClient workItemClient = (IWorkItemClient)provider.getRepo().getClientLibrary(IWorkItemClient.class);
			List<IWorkItemHandle> workItemList = workItemClient.findWorkItemsById(Collections.singletonList(id), provider.getMonitor(feedback, 50));
			// If the repository returns more than one handle for the single id, only the first is
			// used.
			if (workItemList.size() > 0) {
				workItemHandle = workItemList.get(0);
				result = create(provider, workItemHandle);
			}
		} catch (ItemNotFoundException e) {
		    // A missing item is only logged, and the method returns null instead of throwing.
		    provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoWorkItem.lookupById", e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
		    throw JzProvider.wrapException(e);
		}
		
		return result;
	}

	/**
	 * Copy all attributes of the full work item profile except the id from the
	 * sourceItem to the targetItem.
	 */
    private static void copyPartialWorkItem(IWorkItem targetItem,
            IWorkItem sourceItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor)
		throws TeamRepositoryException {
		Collection<String> includedProperties = new ArrayList<>(IWorkItem.FULL_PROFILE.getProperties());
		includedProperties.remove(IWorkItem.ID_PROPERTY);
		for (String attributeId : includedProperties) {
			// Each attribute is looked up in the source item's project area, and attribute ids
			// with no definition there are skipped.
			IAttribute attribute = workItemCommon.findAttribute(sourceItem.getProjectArea(), attributeId, monitor);
			if (attribute != null) {
				// make a deep copy so we don't try to use use the same object in different contexts
				targetItem.setValue(attribute, copy(sourceItem.getValue(attribute)));
			}
		}
	}

	/**
	 * Returns a value that can be set on another item. Collections are copied element by element,
	 * and EObjects are deep-copied with EcoreUtil. For Items, the copy is given the source's
	 * working-copy flag and, for Auditables, its working-copy predecessor and merge predecessor.
	 * Values that are not EObjects, such as strings or numbers, are returned as they are, not
	 * copied.
	 */
	private static Object copy(Object from) {
		if (from instanceof Collection<?>) {
			return copy((Collection<?>)from);
		}
		if (!(from instanceof EObject)) {
			return from;
		}
		EObject copy = EcoreUtil.copy((EObject)from);
		if (copy instanceof Item) {
			Item itemCopy = (Item) copy;
			itemCopy.setWorkingCopy(((Item)from).isWorkingCopy());
			if (copy instanceof Auditable) {
				Auditable auditableCopy = (Auditable) itemCopy;
				Auditable auditableFrom = (Auditable) from;
				auditableCopy.setWorkingCopyMergePredecessor(auditableFrom.getWorkingCopyMergePredecessor());
				auditableCopy.setWorkingCopyPredecessor(auditableFrom.getWorkingCopyPredecessor());
			}
		}
		return copy;
	}
	
	/**
	 * Return a new Collection containing copies of the elements in from.
	 */
	public static Collection<?> copy(Collection<?> from) {
        // The result is always an ArrayList, whatever the source collection's type, so a set
        // becomes a list.
        List<Object> copy = new ArrayList<>(from.size());
		for (Object object : from) {
			copy.add(copy(object));
		}
		return copy;
	}

    /**
     * Lists a custom property name for every full-profile attribute, other than id, summary and
     * description, that the item has, has set and holds a non-null value for. Each name uses this
     * class's name as its namespace and the attribute id as its local name. The task id name is
     * always appended at the end, even when no attribute qualifies.
     */
    protected void doGetAllCustomPropertyNames(List<PropertyNameList.PropertyName<String>> customPNL, SrvcFeedback feedback) throws WvcmException {
        JzProvider provider = provider();
        IWorkItem workItem = getWorkItem(feedback.nest(10));
        IProjectAreaHandle projectArea = workItem.getProjectArea();
        String namespaceName = getClass().getName();
        IWorkItemCommon workItemCommon = (IWorkItemCommon) provider.getRepo().getClientLibrary(IWorkItemCommon.class);
        Collection<String> includedProperties = new ArrayList<>(IWorkItem.FULL_PROFILE.getProperties());
        includedProperties.remove(IWorkItem.ID_PROPERTY);
        includedProperties.remove(IWorkItem.SUMMARY_PROPERTY);
        includedProperties.remove(IWorkItem.DESCRIPTION_PROPERTY);
        int size = includedProperties.size();
        int count = 0;
        for (String attributeId : includedProperties) {
            try {
                count++;
                int done = JzProvider.FB_BASE(0, 100, count, size);
                IAttribute attribute = workItemCommon.findAttribute(projectArea, attributeId, provider.getMonitor(feedback, done));
                if (attribute != null) { 
                    if (workItem.hasAttribute(attribute) && workItem.isAttributeSet(attribute)) { 
                        Object value = workItem.getValue(attribute);
                        if (value != null) {
                            PropertyNameList.PropertyName<String> pn = new PropertyNameList.PropertyName<>(namespaceName, attributeId);
                            customPNL.add(pn);
                        }
                    }
                }
            } catch (TeamRepositoryException e) {
                throw JzProvider.wrapException(e);
            }
        }
        // for known special properties
        customPNL.add(InteropUtilities.PN_TASK_ID);
    }


    /**
     * Returns the id of the first workflow action whose result state is named desiredStateName.
     * @throws IllegalStateException if no such action exists
     */
    private static String getAppropriateActionId(Identifier<IState> currentState, IWorkflowInfo flow, String desiredStateName, SrvcFeedback nowork) {
        String result = null;
        // The current state is used only in the error message. The match is the first action, in
        // getAllActionIds order, whose result state's name equals desiredStateName, whatever state
        // it starts from.
        for (Identifier<IWorkflowAction> identifier : flow.getAllActionIds()) {
            Identifier<IState> nextState = flow.getActionResultState(identifier);
            if (nextState != null) {
                String nextStateName = flow.getStateName(nextState);
                if (desiredStateName.equals(nextStateName)) {
                    result = identifier.getStringIdentifier();
                    break;
                }
            }
        }
        if (result == null) {
            throw new IllegalStateException(nowork.format("Could not find a transition action from state {0} to state named: {1}", currentState.getStringIdentifier(), desiredStateName));
        }
        return result;
    }
    
    /**
     * Maps each supported task status display name to the workflow state group that doFind passes
     * to a StatusVariable when querying by status.
     */
    static Map<String, Integer> status2WorkFlowGroupId = new HashMap<>();
    static {
        status2WorkFlowGroupId.put(UcmImporter.TaskState.INITIAL.displayName(), 1);
        status2WorkFlowGroupId.put(UcmImporter.TaskState.IN_PROGRESS.displayName(), 4);
        status2WorkFlowGroupId.put(UcmImporter.TaskState.DONE.displayName(), 2);
    }
   
    private static int getWorkItemGroupId(String statusName) {
        Integer mappedStatus = status2WorkFlowGroupId.get(statusName);
        // Only the three TaskState display names are mapped; any other status string is rejected.
        if (mappedStatus == null) {
            throw new IllegalArgumentException("unsupported status name: " + statusName); //$NON-NLS-1$
        }
        return mappedStatus;
    }
    
    
	  /**
	   * Finds work items in the provider's project area that match a task query. When the query
	   * has a String tracked-metadatum value, a single lookup by that value is done and the other
	   * properties are ignored. Otherwise the status, duration and each tag become conditions
	   * joined with AND; a work item must contain every listed tag. Each handle found is wrapped
	   * by create.
	   */
	  public static List<SrvcResource> doFind(JzProvider p, Task taskQuery, boolean all, SrvcFeedback f) throws WvcmException {
	    IProjectArea projectAreaHandle = p.getProjectArea(f.nest(10));

        // the desired values of properties we support querying on
        Object desiredStatusObject = taskQuery.lookupProperty(UcmImporter.PN_CM_STATUS);
        Object desiredDurationObject = taskQuery.lookupProperty(UcmImporter.PN_DURATION);
        Object desiredTracksObject = taskQuery.lookupProperty(UcmImporter.PN_TRACKS_UCM_METADATUM);
        Object desiredTags = taskQuery.lookupProperty(UcmImporter.PN_TAGS);

        List<IWorkItemHandle> matchingHandles = new ArrayList<>();

        if (!(desiredTracksObject instanceof String)) {
            // query the repository for work items matching the desired values
            try {
                List<Expression> conditions = new ArrayList<>();
                IAuditableClient aClient = (IAuditableClient)p.getRepo().getClientLibrary(IAuditableClient.class);
                AttributeOperation eqOperator = AttributeOperation.EQUALS;
                AttributeOperation contOperator = AttributeOperation.CONTAINS;
                if (desiredStatusObject instanceof String) {
                    String desiredStatus = (String) desiredStatusObject;
                    int mappedStatus = getWorkItemGroupId(desiredStatus);
                    IQueryableAttribute stateAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
                            projectAreaHandle, IWorkItem.STATE_PROPERTY, aClient, p.getMonitor(f, 10));
                    conditions.add(new VariableAttributeExpression(stateAttribute, eqOperator, new StatusVariable(mappedStatus)));
                }
                if (desiredDurationObject instanceof String) {
                    IQueryableAttribute durationAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
                            projectAreaHandle, IWorkItem.DURATION_PROPERTY, aClient, p.getMonitor(f, 20));
                    conditions.add(new AttributeExpression(durationAttribute, eqOperator, Long.valueOf((String) desiredDurationObject)));
                }
                if (desiredTags instanceof List<?>) {
                    List<Object> tags = (List<Object>) desiredTags;
                    int tagsCount = tags.size();
                    int monitorCounter = 1;
                    for (Object tag : tags) {
                        IQueryableAttribute tagAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
                                projectAreaHandle, IWorkItem.TAGS_PROPERTY, aClient, p.getMonitor(f, 20+((monitorCounter++ * 10)/tagsCount)));
                        conditions.add(new AttributeExpression(tagAttribute, contOperator, tag));
                   }
                }

                Expression queryExpression = new Term(Term.Operator.AND, conditions.toArray(new Expression[0]));
                IQueryClient qClient = (IQueryClient)p.getRepo().getClientLibrary(IQueryClient.class);
                IQueryResult<IResult> results = qClient.getExpressionResults(projectAreaHandle, (Expression) queryExpression);

                // load all work items matching the query
                int monitorCounter = 1;
                int resultSize = results.getResultSize(p.getMonitor(f, 40)).getTotal();
                while (results.hasNext(null)) {
                    // Progress moves from 40 toward 100 in proportion to the number of results,
                    // for example 60, 80 and 100 with three results. With zero results the loop
                    // body never runs, so the zero size is never used as a divisor.
                    IResult r = (IResult) results.next(p.getMonitor(f, 40+((monitorCounter++ * 60)/resultSize)));
                    IWorkItemHandle workItemHandle = (IWorkItemHandle)r.getItem();
                    matchingHandles.add(workItemHandle);
                }
            } catch (TeamRepositoryException e) {
                throw JzProvider.wrapException(e);
            }
        } else {
            IItemHandle foundItem = lookupByValue(p, UcmImporter.PN_TRACKS_UCM_METADATUM, (String) desiredTracksObject, f);
            // The found item is used only when its item type is the work item type; a match of any
            // other item type yields an empty result.
            if (foundItem != null && IWorkItem.ITEM_TYPE.equals(foundItem.getItemType())) {
                matchingHandles.add((IWorkItemHandle) foundItem);
            }
        }
		
		List<SrvcResource> results = new ArrayList<>(matchingHandles .size());

        for (IWorkItemHandle iWorkItemHandle : matchingHandles) {
            JzRepoWorkItem result = create(p, iWorkItemHandle);
            results.add(result);
        }

        return results;
	  }

    @Override
    public Object getCustomProperty(String name, SrvcFeedback feedback) throws WvcmException {
        IItemHandle h = getItemHandle(feedback.nest(10));
        IWorkItem workItem = getWorkItem(feedback.nest(30));
        // Custom values are stored at project area scope under the property name with the item's
        // UUID appended, which keeps the values of different work items apart.
        return getCustomProperty(provider(), workItem.getProjectArea(), name + h.getItemId().getUuidValue(), feedback.nest(100));
    }
    
    @Override
    void storeCustomProperty(PropertyNameList.PropertyName<?> propertyName, String value, boolean initialize, SrvcFeedback feedback) throws WvcmException {
        // Property names registered as link types are stored by the superclass. All others use the
        // same name-plus-UUID key that getCustomProperty reads.
        if (JzRepoResource.LinkTypeInfo.lookup(propertyName) != null) {
            super.storeCustomProperty(propertyName, value, initialize, feedback);
        } else {
            JzProvider provider = provider();
            IItemHandle h = getItemHandle(feedback.nest(5));
            IWorkItem workItem = getWorkItem(feedback.nest(20));
            String name = propertyName.getName();
            storeCustomProperty(provider, workItem.getProjectArea(), name + h.getItemId().getUuidValue(), value, initialize, feedback.nest(100));
        }
    }


}
