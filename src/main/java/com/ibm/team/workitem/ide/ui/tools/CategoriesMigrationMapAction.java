/*
 * Context-menu action on a repository that starts a background job writing category configuration
 * XML and a category migration map to standard output. The workbench stores the selection through
 * selectionChanged, and run reads its first element; nothing happens unless that element is an
 * ITeamRepository. When the process area is a team area, the job prints one category element per
 * category found, then resolves the team area's project area and prints map XML carrying that
 * area's UUID. Otherwise it prints a single message.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CategoriesMigrationMapAction implements IObjectActionDelegate {
	
	private ISelection fSelection;
	
	public void run(IAction action) {
		if (fSelection instanceof IStructuredSelection) {
			IStructuredSelection selection= (IStructuredSelection) fSelection;
			Object element= selection.getFirstElement();
			if (element instanceof ITeamRepository) {
				final ITeamRepository teamRepository= (ITeamRepository) element;
				// The UI thread only schedules the job; repository calls run in the background.
				Job job= new FoundationJob("Categories Migration") {
					
					protected IStatus runProtected(IProgressMonitor monitor) {
						try {
							IAuditableClient auditableClient= (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
							IProcessArea area= null;
							if (area instanceof ITeamArea) {
								List products= auditableClient.findAuditables(ICategory.FULL_PROFILE, monitor);
								System.out.println("<configuration-data id=\"com.ibm.team.workitem.configuration.categories\">");
								for (Iterator productIter= products.iterator(); productIter.hasNext();) {
									ICategory category= (ICategory) productIter.next();
									System.out.println("\t<category id=\"" + category.getName() + "\">");
									System.out.println("\t</category>");
								}
								System.out.println("</configuration-data>");
								ITeamArea teamArea= (ITeamArea) area;
								// The project area is resolved with its full profile before its
								// UUID goes into the projectArea map entry.
								IProjectArea projectArea= (IProjectArea) auditableClient.resolveAuditable(teamArea.getProjectArea(), ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE), monitor);
								System.out.println();
								System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
								System.out.println("<maps>");
								System.out.println("\t<map id=\"categoryMigrationMap\">");
								System.out.println("\t\t<entry key=\"projectArea\" value=\"" + projectArea.getItemId().getUuidValue() + "\"/>");
								System.out.println("\t</map>");
								// The categoryIdMap and componentToCategoryMap elements are
								// written with no entries.
								System.out.println("\t<map id=\"categoryIdMap\">");
								System.out.println("\t</map>");
								System.out.println("\t<map id=\"componentToCategoryMap\">");
								System.out.println("\t</map>");
								System.out.println("</maps>");
							} else {
								System.out.println("No team area found for product 'Unassigned'.");
							}
						} catch (TeamRepositoryException x) {
							// A repository failure ends the job with an error status carrying the
							// exception instead of throwing.
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, "", x);
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Keeps the latest selection for run to read later.
		fSelection= selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
