/*
 * Builds the HTML detail text for an advisor finding that blocks delivery because work item
 * approvals are missing. getFailedRequirements parses the finding's XML data into a repository, a
 * sorted set of failures and one handle per distinct work item. appendProblem fetches those work
 * items in one call, keys them by UUID, and writes a heading and a list item per failure. Each
 * item carries a hyperlink that opens its work item when clicked. If the data or the repository is
 * missing, the finding's plain description is written instead.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ide.ui.process.AbstractSourceControlAdvisorDetailProvider;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills in detail information for advice findings related to preventing
 * deliveries when work item approvals are not correctly marked.
 *
 */
public class RequiredWorkItemApprovalDetailProvider extends AbstractSourceControlAdvisorDetailProvider {
	
	/**
	 * Compares two requirement failures.
	 */
	private static final class RequirementFailureComparator implements Comparator<RequirementFailure> {
		@Override
		public int compare(RequirementFailure o1, RequirementFailure o2) {
			// Sorts by work item number, then approval, then role, both ignoring case; for
			// example, numbers 12 and 30 give -18, so 12 comes first. The TreeSet treats a result
			// of 0 as a duplicate, so a second failure with the same number, approval and role is
			// dropped.
			int r = o1.workitem_number_int - o2.workitem_number_int;
			if (r == 0)
				r = String.CASE_INSENSITIVE_ORDER.compare(o1.approval_string, o2.approval_string);
			if (r == 0)
				r = String.CASE_INSENSITIVE_ORDER.compare(o1.role_string, o2.role_string);
			return r;
		}
	}

	public RequiredWorkItemApprovalDetailProvider(Object element) {
		super(element);
	}
	
	/**
	 * Holds the parsed results: failures in comparator order, the repository they belong to, and
	 * handles with one entry per distinct work item UUID, all fetched together.
	 */
	private static final class FailureInput {
		public SortedSet<RequirementFailure> failures = 
			new TreeSet<RequirementFailure>(new RequirementFailureComparator());
		ITeamRepository repo;
		List<IWorkItemHandle> handles = new LinkedList<IWorkItemHandle>();
	}

	private static final class RequirementFailure {
		public UUID workitem_uuid;
		public String workitem_number;
		public int workitem_number_int;
		public String approval_string;
		public String role_string;
		public int missing_count;
	}

	@Override
	public boolean requiresLongOp() {
		return true;
	}
	
	@Override
	protected String getShortOpDetailText() {
		return Messages.RequiredWorkItemApprovalDetailProvider_FETCHING_PROGRESS;
	}

	@Override
	protected void appendProblem(IAdvisorInfo info, final StringBuffer buf,
			IProgressMonitor monitor) {
		// A null input means the data was empty or unparseable, and a null repo means the
		// repository could not be found; both fall back to the plain description.
		FailureInput input = getFailedRequirements(info.getData());
		if ((input==null)||(input.repo==null)) {
			buf.append(info.getDescription());
			return;
		}
		
		List<IWorkItem> wis;
		try {
			// All handles are fetched in a single call; if it fails, an error line replaces the
			// whole list.
			wis = input.repo.itemManager().fetchCompleteItems(input.handles, 0, monitor);
		} catch (TeamRepositoryException e) {
			buf.append("Error fetching work items: " + e.getLocalizedMessage()); //$NON-NLS-1$
			return;
		}
		// The map lets each hyperlink look up its work item by UUID when it is clicked, long after
		// this method returns.
		final HashMap<UUID, IWorkItem> keyed = keyByUuid(wis);
		
		// The singular heading is used only for exactly one failure, so zero failures get the
		// plural heading and an empty list.
		if (input.failures.size()==1)
			buf.append(Messages.RequiredWorkItemApprovalDetailProvider_MISSING_WORK_ITEM_APPROVAL_PREVENTS_DELIVERY_OF_CHANGES_SINGULAR);
		else
			buf.append(Messages.RequiredWorkItemApprovalDetailProvider_MISSING_WORK_ITEM_APPROVAL_PREVENTS_DELIVERY_OF_CHANGES_PLURAL);
		
		buf.append("<ul>"); //$NON-NLS-1$
		
		// For each failure in the list...
		for(final RequirementFailure failure : input.failures) {
			
			buf.append("<li>"); //$NON-NLS-1$
			
			// Hyperlink for the work item number...
			StringBuffer buf2 = new StringBuffer();
			// The link is rendered into buf2 rather than buf so that it can be passed as the first
			// argument of the message bound below.
			appendHyperlink(NLS.bind(Messages.RequiredWorkItemApprovalDetailProvider_WORK_ITEM_NUMBER, failure.workitem_number), "", buf2, new Runnable() { //$NON-NLS-1$
				@Override
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							WorkItemUI.open(page, keyed.get(failure.workitem_uuid));
						}
					}
				}
			});
			
			// The array fills the message's placeholders in order: the link, the missing count,
			// the approval type and the role.
			buf.append(NLS.bind(Messages.RequiredWorkItemApprovalDetailProvider_WORK_ITEM_IS_MISSING_NUMBER_OF_APPROVALS_OF_TYPE_FOR_GIVEN_ROLE,
				new Object[] { buf2, failure.missing_count, failure.approval_string, failure.role_string }));
			
			buf.append("</li>\n"); //$NON-NLS-1$
		}
		
		buf.append("</ul>"); //$NON-NLS-1$
	}
	
	private HashMap<UUID,IWorkItem> keyByUuid(List<IWorkItem> wis) {
		HashMap<UUID,IWorkItem> keyed = new HashMap<UUID,IWorkItem>();
		for(IWorkItem wi : wis)
			keyed.put(wi.getItemId(), wi);
		return keyed;
	}
	
	private final FailureInput getFailedRequirements(String data) {
		FailureInput f = new FailureInput();
		// Empty data yields null rather than the freshly built f, which appendProblem treats like
		// a missing repository.
		if ((data==null)||("".equals(data))) return null; //$NON-NLS-1$
		Element dataElement = AbstractSourceControlAdvisorDetailProvider.getDataElement(data);
		if (dataElement==null) return null;
		f.repo = findRepoForUuid(dataElement.getAttribute("repository-uuid")); //$NON-NLS-1$
		HashSet<UUID> seenWiUuids = new HashSet<UUID>();
		// Without a repository, f is returned with no failures or handles, and appendProblem then
		// writes only the description.
		if ((dataElement == null) || (f.repo==null)) return f;
		NodeList errors = dataElement.getElementsByTagName("approval-error"); //$NON-NLS-1$
		for (int i = 0; i < errors.getLength(); i++) {
			Element fileElement = (Element) errors.item(i);
			RequirementFailure parsed = new RequirementFailure();
			
			// Each approval-error element becomes one failure, read from its attributes.
			parsed.workitem_uuid = UUID.valueOf(fileElement.getAttribute("work-item-uuid")); //$NON-NLS-1$
			parsed.workitem_number = fileElement.getAttribute("work-item-number"); //$NON-NLS-1$
			
			try {
				parsed.workitem_number_int = Integer.parseInt(parsed.workitem_number);
			} catch (NumberFormatException e) {
				LogFactory
					.getLog(getClass().getName())
					.error("Failed to parse \"" + parsed.workitem_number + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				// A number that fails to parse becomes -1, so that failure sorts ahead of every
				// non-negative work item number.
				parsed.workitem_number_int = -1;
			}
			
			parsed.approval_string = fileElement.getAttribute("required-approval-string"); //$NON-NLS-1$
			
			parsed.role_string = fileElement.getAttribute("required-role-string"); //$NON-NLS-1$
			
			// Several failures on one work item add only one handle; for example, two errors on
			// the same UUID fetch that item once.
			if (!seenWiUuids.contains(parsed.workitem_uuid)) {
				f.handles.add(inflateWorkItem(parsed.workitem_uuid));
				seenWiUuids.add(parsed.workitem_uuid);
			}
			
			String toParse = fileElement.getAttribute("missing-approval-count"); //$NON-NLS-1$
			try {
				parsed.missing_count = Integer.parseInt(toParse);
			} catch (NumberFormatException e) {
				LogFactory
					.getLog(getClass().getName())
					.error("Failed to parse \"" + toParse + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				// An unparseable count is stored as -1 and shown as such in the list item.
				parsed.missing_count = -1;
			}
			
			// Added only once the fields used by the comparator are filled in
			f.failures.add(parsed);
		}
		return f;
	}
	
	private ITeamRepository findRepoForUuid(final String uuidString) {
		return RepositoryUtils.getTeamRepositoryById(UUID.valueOf(uuidString));
	}
	
	private IWorkItemHandle inflateWorkItem(final UUID uuid) {
		// The handle is built from the UUID alone; the complete item is fetched later in
		// appendProblem.
		return (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null);
	}

	/**
	 * Opens the given work item, using the first workbench window when none is active; the editor
	 * opens asynchronously on that window's display.
	 */
	public void openWorkItem(final IWorkItem wi) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (workbenchWindows.length > 0)
				window = workbenchWindows[0];
		}
		if (window != null) {
			final IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				window.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						WorkItemUI.openEditor(page, wi);
					}
				});
			}
		}
	}
}
