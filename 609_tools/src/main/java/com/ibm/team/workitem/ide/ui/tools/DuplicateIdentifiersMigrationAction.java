/*
 * Prints to standard output an XML document of three maps built from a repository selected in an
 * object contribution. The first map holds work item attributes that repeat an identifier, the
 * second holds categories whose internal category id equals the empty string, and the third holds
 * project area ids that work items refer to but that are not among the repository's project areas.
 * selectionChanged stores the selection, and run does all querying and printing in one background
 * job with a single IAuditableClient and the job's monitor. A TeamRepositoryException at any step
 * ends the job with an error status.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DuplicateIdentifiersMigrationAction implements IObjectActionDelegate {
	/**
	 * Last selection passed in by the workbench; run acts only when its first element is an
	 * ITeamRepository.
	 */
	private ISelection fSelection;

	public DuplicateIdentifiersMigrationAction() {
	}

	@Override
	public void run(IAction action) {
		if (fSelection instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) fSelection;
			Object element = selection.getFirstElement();
			if (element instanceof ITeamRepository) {
				final ITeamRepository teamRepository = (ITeamRepository) element;
				Job job = new FoundationJob("Reading Data") { //$NON-NLS-1$
					@Override
					protected IStatus runProtected(IProgressMonitor monitor) {
						try {
							final IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
							List<IAttribute> attributes = auditableClient.findAuditables(IAttribute.FULL_PROFILE, monitor);
							// The first attribute seen for each identifier is kept here. Every
							// later attribute with the same identifier goes into
							// replacementAttributes, keyed by its own UUID. Example: attributes A,
							// B and C, all with identifier x and returned in that order, give x->A
							// in existingAttributes and B->x, C->x in replacementAttributes.
							Map<String, UUID> existingAttributes = new HashMap<String, UUID>();
							Map<UUID, String> replacementAttributes = new HashMap<UUID, String>();
							for (IAttribute attribute: attributes) {
								UUID uuid = attribute.getItemId();
								String identifier = attribute.getIdentifier();
								if (existingAttributes.containsKey(identifier)) {
									replacementAttributes.put(uuid, identifier);
								} else {
									existingAttributes.put(identifier, uuid);
								}
							}
							System.out.println();
							System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
							System.out.println("<maps>"); //$NON-NLS-1$
							System.out.println('\t' + "<map id=\"attributeMap\">"); //$NON-NLS-1$
							for (Map.Entry<UUID, String> entry: replacementAttributes.entrySet()) {
								// The lookup by identifier always finds a UUID, because an
								// identifier enters replacementAttributes only after it is already
								// in existingAttributes. With the example above, this prints
								// entries B->A and C->A. Entry order follows HashMap iteration,
								// not the order in which attributes were returned.
								System.out.println("\t\t" + "<entry key=\"" + entry.getKey().getUuidValue() + "\" value=\"" + existingAttributes.get(entry.getValue()).getUuidValue() + "\"/> <!-- " + entry.getValue() + " -->"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
							}	
							System.out.println('\t' + "</map>"); //$NON-NLS-1$
							
							BaseCategoryQueryModel.CategoryQueryModel categoryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
							IItemQuery categoryQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryModel);
							// Only categories whose internal category id equals the empty string
							// match. They are fetched as handles and then resolved with the
							// default profile so their names can be printed.
							categoryQuery.filter(categoryModel.internalCategoryId()._eq("")); //$NON-NLS-1$
							List<ICategoryHandle> categoryHandles = auditableClient.getItemQueryIterator(categoryQuery, null, null, null).toList(monitor);
							List<ICategory> categories = auditableClient.resolveAuditables(categoryHandles, ICategory.DEFAULT_PROFILE, monitor);							
							System.out.println('\t' + "<map id=\"obsoleteCategoriesMap\">"); //$NON-NLS-1$
							// Each matching category is written with an empty value and its name
							// in an XML comment.
							for (ICategory category: categories) {
								System.out.println("\t\t" + "<entry key=\"" + category.getItemId().getUuidValue() + "\" value=\"\"/> <!-- " + category.getName() + " -->"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}	
							System.out.println('\t' + "</map>"); //$NON-NLS-1$
							
							BaseWorkItemQueryModel.WorkItemQueryModel workItemModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
							IDataQuery workItemQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(workItemModel);
							// One handle argument slot is added per project area so the filter
							// below can name each of them. The project areas themselves are bound
							// to these slots when the query runs.
							List<IItemHandleInputArg> list = new ArrayList<IItemHandleInputArg>();
							List<IProjectArea> projectAreas = auditableClient.findAuditables(ItemProfile.PROJECT_AREA_DEFAULT, monitor);
							for (IProjectArea projectArea: projectAreas) {
								projectArea.getClass(); // avoids the unused variable warning
								list.add(workItemQuery.newItemHandleArg());
							}
							// Selects the distinct project area ids of work items whose project
							// area is none of the repository's project areas.
							// projectAreas.toArray() supplies the argument values in the same
							// order the slots were created.
							workItemQuery.filter(workItemModel.projectArea()._in(list.toArray(new IItemHandleInputArg[list.size()]))._not());
							workItemQuery.select(workItemModel.projectArea().itemId()).distinct();
							List<UUID> obsoleteProjectAreas = auditableClient.getDataQueryIterator(workItemQuery, projectAreas.toArray(), null, null).toList(monitor);
							
							System.out.println('\t' + "<map id=\"obsoleteProjectAreasMap\">"); //$NON-NLS-1$
							// Each project area gets an entry with an empty key and its own id as
							// value, followed by one entry per obsolete id mapped to it. The first
							// area's entries stay active, and the rest are wrapped in one XML
							// comment opened before the second area and closed after the last. So
							// with three areas, only the first area's mappings are live and the
							// other two are printed as commented alternatives.
							for (int i = 0; i < projectAreas.size(); ++i) {
								if (i==1) System.out.println("<!--"); //$NON-NLS-1$
								IProjectArea projectArea = projectAreas.get(i);
								System.out.println("\t\t" + "<entry key=\"\" value=\"" + projectArea.getItemId().getUuidValue() + "\"/> <!-- -> " + projectArea.getName() + " -->"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								for (UUID uuid: obsoleteProjectAreas) {
									System.out.println("\t\t" + "<entry key=\"" + uuid.getUuidValue() + "\" value=\"" + projectArea.getItemId().getUuidValue() + "\"/> <!-- -> " + projectArea.getName() + " -->"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
								if (i==(projectAreas.size()-1)) System.out.println("-->"); //$NON-NLS-1$
							}
							System.out.println('\t' + "</map>"); //$NON-NLS-1$
							
							System.out.println("</maps>"); //$NON-NLS-1$
							System.out.println();
							return Status.OK_STATUS;
						} catch (TeamRepositoryException e) {
							// The error status carries an empty message; the exception holds the
							// details.
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, "", e); //$NON-NLS-1$
						}
					}
				};
				job.schedule();
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
