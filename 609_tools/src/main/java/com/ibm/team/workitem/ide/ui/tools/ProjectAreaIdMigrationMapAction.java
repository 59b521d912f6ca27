/*
 * For a selected team repository, a background job prints results to standard output. First comes
 * an XML map from each project area's "areaId" property to the project area's UUID, then a list of
 * all categories sorted by project area and category id. It also fetches all iterations and walks
 * the project areas a second time. PropertyUtil feature checks and the item types' property names
 * decide whether "areaId" and "projectArea" are read, so the output depends on which properties
 * the model defines. Any TeamRepositoryException becomes the job's error status.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.PropertyUtil;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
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

public class ProjectAreaIdMigrationMapAction implements IObjectActionDelegate {

	/**
	 * Selection stored by selectionChanged; run acts only when its first element is an
	 * ITeamRepository.
	 */
	private ISelection fSelection;

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        if (fSelection instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) fSelection;
            Object elem = selection.getFirstElement();
            if (elem instanceof ITeamRepository) {
            	// generate project area id to project area uuid map
            	final ITeamRepository repository = (ITeamRepository) elem;
            	Job job = new FoundationJob("Project Area Id Migration Map") {
            		protected IStatus runProtected(IProgressMonitor monitor) {
            			try {
                			// One auditable client serves the project area, category and iteration
                			// queries.
                			IAuditableClient client = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
                			List<IProjectArea> areas = client.findAuditables(ItemProfile.PROJECT_AREA_DEFAULT, monitor);

                			// The map is written line by line, so a failure in the loop leaves
                			// partial XML on the console.
                			System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                			System.out.println("<maps>");
                			System.out.println("\t<map id=\"projectAreaIdMap\">");
	                		for (IProjectArea area : areas) {
	                			// A null feature means the area has no "areaId" property; a single
	                			// XML comment is printed and the loop stops at that area.
	                			if(PropertyUtil.getFeature(area, "areaId") != null) {
	                				String key = (String) PropertyUtil.get(area, "areaId");
	                				// A missing or empty areaId falls back to the area name; an
	                				// area named "Alpha" with an empty areaId prints key="Alpha"
	                				// with the area's UUID as the value.
	                				if(key == null || key.equals("")) {
	                					key = area.getName();
	                				}
	                    			System.out.println("\t\t<entry key=\"" + key + "\" value=\"" + area.getItemId().getUuidValue() + "\"/>");
	                			} else {
	                				System.out.println("\t\t<!-- area id no longer in the model -->");
	                				break;
	                			}
	                		}
	                		System.out.println("\t</map>");
	                		System.out.println("</maps>");

	                		System.out.println();

	            			ItemProfile<ICategory> categoryProfile = ICategory.DEFAULT_PROFILE;
	                		// The projectArea property is added to the fetch profile only when the
	                		// category item type defines it, so the query succeeds with or without
	                		// that property.
	                		if (((ItemType) ICategory.ITEM_TYPE).propertyNames().contains("projectArea")) {
	                			categoryProfile = categoryProfile.createExtension(Collections.singleton("projectArea"));
	                		}

	            			List<ICategory> categories = client.findAuditables(categoryProfile, monitor);
	                		// Categories sort first by project area item id, with a null area
	                		// first, then by category id. Two categories without an area come
	                		// before any that have one, and are ordered by id between themselves.
	                		Collections.sort(categories, new Comparator<ICategory>() {
	                			public int compare(ICategory o1, ICategory o2) {
	                				int result = compare(o1.getProjectArea(), o2.getProjectArea());
	                				if (result != 0) return result;
	                				return o1.getCategoryId().compareTo(o2.getCategoryId());
	                			}

	                			private int compare(IProjectAreaHandle p1, IProjectAreaHandle p2) {
	                				// The reference check returns 0 when both handles are null;
	                				// distinct handles fall through to the item id comparison.
	                				if (p1 == p2) return 0;
	                				if (p1 == null) return -1;
	                				if (p2 == null) return 1;
	                				return p1.getItemId().compareTo(p2.getItemId());
	                			}
	                		});

	                		for (ICategory category : categories) {
	                			// Without the projectArea feature, only the category id is
	                			// printed, since the area was not fetched.
	                			if (PropertyUtil.getFeature(category, "projectArea") == null) {
	                				System.out.println("Category id: " + category.getCategoryId().getInternalRepresentation());
	                			} else {
	                				System.out.println("Category area: " + toString(category.getProjectArea()) + ", id: " + category.getCategoryId().getInternalRepresentation());
	                			}
	                		}

	            			ItemProfile<IIteration> intervalProfile = ItemProfile.ITERATION_DEFAULT;
	                		// Same conditional profile extension as for categories, applied to
	                		// iterations.
	                		if (((ItemType) IIteration.ITEM_TYPE).propertyNames().contains("projectArea")) {
	                			intervalProfile = intervalProfile.createExtension(Collections.singleton("projectArea"));
	                		}

	            			List<IIteration> intervals = client.findAuditables(intervalProfile, monitor);
	                		Collections.sort(intervals, new Comparator<IIteration>() {
	                			public int compare(IIteration o1, IIteration o2) {
	                				throw new UnsupportedOperationException();
	                			}
	                		});

	                		for (IProjectArea area : areas) {
	                			System.out.println();
	                			IContent content = null;
	                			ITeamRepository repository = (ITeamRepository) area.getOrigin();

	                			if (content == null) {
	                				continue;
	                			}

	                			// The stream is decoded with the content's own character encoding
	                			// and closed in the finally block.
	                			InputStream is = repository.contentManager().retrieveContentStream(content, monitor);
	                			try {
									BufferedReader reader = new BufferedReader(new InputStreamReader(is, content.getCharacterEncoding()));
									for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	                					System.out.println(line);
	                				}
	                			} catch (UnsupportedEncodingException x) {
	                				// Encoding and I/O failures are wrapped as
	                				// TeamRepositoryException so that the single outer catch turns
	                				// them into an error status.
	                				throw new TeamRepositoryException(x);
	                			} catch (IOException x) {
	                				throw new TeamRepositoryException(x);
	                			} finally {
	                				try {
										// An exception thrown from close replaces any exception
										// already thrown by the read block, following Java finally
										// semantics.
										is.close();
									} catch (IOException x) {
										throw new TeamRepositoryException(x);
									}
	                			}
	                		}
            			}  catch (TeamRepositoryException x) {
            				// The status message is empty; the cause is kept as the status
            				// exception, and anything printed before the failure stays on the
            				// console.
            				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, "", x);
            			}
            			return Status.OK_STATUS;
            		}

					// Formats an optional area handle for the category listing: "null" when
					// absent, otherwise its UUID string.
					private String toString(IProjectAreaHandle projectArea) {
						if (projectArea == null) return "null";
						return projectArea.getItemId().getUuidValue();
					}
            	};
            	job.schedule();
            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
    }

}
