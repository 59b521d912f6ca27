/*
 * Presents one process area as the single element of a team navigator category, supplying its text
 * and image through a label provider created at construction and released in dispose. An element
 * counts as valid when its handle has full state or the repository's item manager returns a shared
 * copy for it. makeValid (in the caller's thread) and refreshCategoryElement (in a background job)
 * log in when needed and fetch the complete item, recording a not-found item as deleted. Handles
 * compare and hash by item id, so different handle objects for the same area count as one element.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.rcp.ui.RepositoryLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

public abstract class ProcessAreaEditorCategory extends Category implements IProcessAreaEditorCategory {

    /**
     * Builds the text and images for category elements; set to null by dispose.
     */
    private StandardLabelProvider fCategoryLabelProvider;
    protected IProcessArea fProcessArea;

    public ProcessAreaEditorCategory(IProcessArea processArea) {
        fCategoryLabelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fProcessArea= processArea;
        // The origin is cast to ITeamRepository, so processArea must come from a team repository;
        // this fills the repository field inherited from Category.
        fTeamRepository= (ITeamRepository) processArea.getOrigin();
    }

    public IProcessArea getProcessArea() {
        return fProcessArea;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory#isTeamAreaCategory()
     */
    public boolean isTeamAreaCategory() {
    	return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory#convertModel(java.lang.Object)
     */
    public Object convertModel(Object modelElem) {
    	return modelElem;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory#convertSelection(java.lang.Object)
     */
    public Object convertSelection(Object selectionElem) {
    	return selectionElem;
    }
    
    public void dispose() {
        // The null check makes a second dispose call do nothing.
        if (fCategoryLabelProvider != null) {
            fCategoryLabelProvider.dispose();
            fCategoryLabelProvider= null;
        }
        fProcessArea= null;
    }

    public Object[] getCategoryElements() {
        // The category always has exactly one element, the process area given to the constructor,
        // which dispose sets to null.
        return new Object[] {fProcessArea};
    }

    public Image getImage(Object categoryElement) {
        return fCategoryLabelProvider.getImage(categoryElement);
    }

    public String getText(Object categoryElement) {
        return fCategoryLabelProvider.getText(categoryElement);
    }

    public boolean isCategoryElement(Object potentialElement) {
        if (potentialElement instanceof IItem) {
            IItem item= (IItem)potentialElement;
            // Matches by item id, so any handle or state object for the same process area counts,
            // not only the same instance.
            return item.sameItemId(fProcessArea);
        }
        return false;
    }

    public boolean isValid(Object element) {
        if (element instanceof IProcessAreaHandle) {
            IProcessAreaHandle processAreaHandle= (IProcessAreaHandle)element;
            // A handle that already has full state is valid without touching the repository.
            if (processAreaHandle.hasFullState()) {
                return true;
            }
            ITeamRepository teamRepository= (ITeamRepository) processAreaHandle.getOrigin();
            // When the repository is logged out or in an error state, the element is reported
            // invalid without asking the item manager.
            if (!teamRepository.loggedIn() || teamRepository.getErrorState() != IStatus.OK) {
                return false;
            }
            // Valid only if the item manager returns a shared copy for this handle; nothing is
            // fetched here.
            return ((ITeamRepository) processAreaHandle.getOrigin()).itemManager().getSharedItemIfKnown(processAreaHandle) != null;
        }
        return false;
    }

    public void makeValid(Object element, IProgressMonitor monitor) {
        if (element instanceof IProcessAreaHandle) {
            IProcessAreaHandle processAreaHandle= (IProcessAreaHandle)element;
            ITeamRepository teamRepository= (ITeamRepository) processAreaHandle.getOrigin();
            if (!teamRepository.loggedIn() || teamRepository.getErrorState() != IStatus.OK) {
                try {
                    // If login fails, the method returns and leaves the element as it was.
                    teamRepository.login(monitor);
                } catch (TeamRepositoryException e) {
                    return; // We could not make the element valid.
                }
            }
            try {
                // Fetches the complete item for this handle through the item manager.
                teamRepository.itemManager().fetchCompleteItem(processAreaHandle, 1, monitor);
            } catch (ItemNotFoundException e) {
                // A process area that no longer exists is recorded as deleted in the item manager;
                // any other repository failure is ignored and leaves the element unchanged.
                teamRepository.itemManager().applyItemDeletes(Collections.singletonList(element));
            } catch (TeamRepositoryException e) {
            }
        }
    }

    public String getValidationJobName(Object element) {
        // Fallback text used when the element is not a process area handle.
        String repoName= Messages.ProcessAreaEditorCategory_0;
        if (element instanceof IProcessAreaHandle) {
            IProcessAreaHandle processAreaHandle= (IProcessAreaHandle)element;
            repoName= RepositoryLabelProvider.getRepositoryText((ITeamRepository) processAreaHandle.getOrigin());
        }
        // The repository name is bound into the job-name message, then passed through
        // TextProcessor with an empty delimiter set so bidirectional text displays in the right
        // order.
        return TextProcessor.process(NLS.bind(Messages.ProcessAreaEditorCategory_1, repoName), ""); //$NON-NLS-1$
    }

    public void refreshCategoryElement(Object element) {
        if (element instanceof IProcessAreaHandle) {
            final IProcessAreaHandle processAreaHandle= (IProcessAreaHandle)element;
            // Does the same login-and-fetch as makeValid, but in a background job; unlike
            // makeValid, a failure other than not-found ends the job with an error status.
            Job job= new Job(Messages.ProcessAreaEditorCategory_2) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    ITeamRepository teamRepository= (ITeamRepository) processAreaHandle.getOrigin();
                    try {
                        if (!teamRepository.loggedIn() || teamRepository.getErrorState() != IStatus.OK) {
                            teamRepository.login(monitor);
                        }
                        teamRepository.itemManager().fetchCompleteItem(processAreaHandle, 1, monitor);
                    } catch (ItemNotFoundException e) {
                        teamRepository.itemManager().applyItemDeletes(Collections.singletonList(element));
                    } catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessAreaEditorCategory_3, e); //$NON-NLS-1$
                    }
                    return Status.OK_STATUS;
                }

                @Override
                public boolean belongsTo(Object family) {
                    // Lets callers find or wait for these refresh jobs by passing this job's class
                    // name as the family string.
                    if (family instanceof String && ((String)family).equals(this.getClass().getName())) {
                        return true;
                    }
                    return false;
                }
            };
            // As a system job it is not shown in the progress UI by default.
            job.setSystem(true);
            job.schedule();
        }
    }

    @Override
    public boolean equals(Object e1, Object e2) {
        // Two handles are equal when they share an item id, regardless of loaded state; any other
        // pair is left to the superclass.
        if (e1 instanceof IProcessAreaHandle && e2 instanceof IProcessAreaHandle)
            return ((IProcessAreaHandle) e1).sameItemId((IProcessAreaHandle) e2);
        else
            return super.equals(e1, e2);
    }

    @Override
    public int hashCode(Object element) {
        // Hashes on the item id so the result stays consistent with equals above.
        if (element instanceof IProcessAreaHandle)
            return ((IProcessAreaHandle) element).getItemId().hashCode();
        else
            return super.hashCode(element);
    }

}
