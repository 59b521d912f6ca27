/*
 * Duplicates an iteration plan from a two-page wizard: the first page supplies the new plan record
 * and the data it loaded for the original plan, and the second decides which wiki pages are copied
 * and whether their content goes with them. On finish, a forked, cancellable runnable creates the
 * plan and announces it through PlanModel. It then copies the chosen wiki pages with their
 * attachments and, when the original has auxiliary data, saves a configuration store holding four
 * settings taken from the original. A one-element array carries the saved record out of the
 * runnable so the editor can be opened afterwards. A create error or a thrown exception clears
 * fCanFinish, and canFinish then reports false.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.IterationPlanSaveResult;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.IWikiPageSafeRunnable;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.ide.core.PlanAddedEvent;
import com.ibm.team.apt.internal.ide.core.PlanModel;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.AddAttachmentAction;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Wizard to duplicate an interation plan.
 */
public class DuplicateIterationPlanWizard extends Wizard {

    private DuplicateIterationPlanWizardPage fDuplicatePlanPage;
    private DuplicatePagesFoldersPage fDuplicatePagesPage;
    /**
     * Starts true and is set false when create returns ERROR severity or the runnable fails;
     * canFinish requires it to be true.
     */
    private boolean fCanFinish = true;
    /**
     * Used only to reach the active workbench page when the new plan's editor is opened.
     */
    private IWorkbenchSite fSite;

    /**
     * Constructor.
     */
    @SuppressWarnings("nls")
    public DuplicateIterationPlanWizard(IWorkbenchSite site, IterationPlanWizardContext context) {
        super();
        fSite = site;
        setWindowTitle(Messages.DuplicateIterationPlanWizard_CREATE_DUPLICATE);
        // Pages appear in the order they are added: plan settings first, then the pages and
        // folders choice.
        fDuplicatePlanPage = new DuplicateIterationPlanWizardPage(context);
        addPage(fDuplicatePlanPage);
        fDuplicatePagesPage = new DuplicatePagesFoldersPage();
        addPage(fDuplicatePagesPage);
    }

    @Override
    public boolean needsProgressMonitor() {
        // True, so the container shows the progress bar that the forked runnable in performFinish
        // reports to.
        return true;
    }

    @Override
    public boolean performFinish() {

    	// A single-element array because the anonymous runnable can only capture final locals; it
    	// is written on the worker thread and read once run has returned.
    	final IIterationPlanRecord[] result = new IIterationPlanRecord[1];
    	try {
	        // Runs forked and cancellable; a cancel surfaces as InterruptedException and leaves
	        // result[0] null, so the wizard stays open.
	        getContainer().run(true, true, new TeamRunnable() {

	        	@Override
	            public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
				    IIterationPlanRecord plan = fDuplicatePlanPage.getResult();
					ITeamRepository repository = PlanningClientPlugin.getTeamRepository(fDuplicatePlanPage.getContext().getIterationPlanHandle());
					IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(repository);
					// Takes the data the first page's future loaded: the original plan record and
					// its plan data, which is the source for wiki pages and auxiliary data.
					DuplicateIterationPlanData duplicateData = fDuplicatePlanPage.getTeamFuture().getResult();
					IIterationPlanRecord originalPlanRecord = duplicateData.getIterationPlan();
					IterationPlanData orginalIterationPlanData = duplicateData.getOrginalIterationPlanData();

					// Only OK severity continues and only ERROR shows a message; any other
					// severity falls through both branches, leaving result[0] null so the wizard
					// stays open.
					final IterationPlanSaveResult saveResult = ((IterationPlanClient) client).create(plan, monitor);
					if (saveResult.getStatus().getSeverity() == IStatus.OK) {
						IIterationPlanRecord savedPlan = saveResult.getPlanRecord();
						PlanModel.INSTANCE.firePlanEvent(new PlanAddedEvent(repository, savedPlan));
						// Set before the wiki and configuration steps, so if one of them throws,
						// the created plan is still opened in the editor after the failure is
						// handled.
						result[0] = savedPlan;

						WikiManager manager = WikiClient.getWikiManager(savedPlan);
						ItemList<IWikiPage> pages = orginalIterationPlanData.getWikiPages();
						duplicateAttachedPages(manager, pages, savedPlan, monitor);

						// The configuration is copied only when the original record carries
						// auxiliary data; the store is read from the original record, not from the
						// new one.
						if (orginalIterationPlanData.getPlanRecord().getAuxiliaryData() != null) {
							IStore store = IStore.FACTORY.createStore(originalPlanRecord, PlanningClientPlugin.getAuditableClient(originalPlanRecord), monitor);

							IterationPlanSaveResult result2;
							try {
								// Saves the new plan with the original's canSavePlan flag, no work
								// item copies, no wiki runnables and the reduced store; result[0]
								// is replaced only if this save is OK, otherwise it keeps the
								// record from create.
								result2 = ((IterationPlanClient) client).save(
										orginalIterationPlanData.canSavePlan(),
										savedPlan,
										null,
										new WorkItemWorkingCopy[0],
										duplicateWithoutDashboardURL(store),
										new IWikiPageSafeRunnable[0], monitor);

								if (result2.getStatus().isOK()) {
									result[0] = result2.getPlanRecord();
								}
							} catch (IOException e) {
								throw new TeamRepositoryException(e);
							}
						}
					} else if (saveResult.getStatus().getSeverity() == IStatus.ERROR) {
						// syncExec moves the flag change and the error message onto the UI thread
						// that owns the page's control.
						UI.syncExec(fDuplicatePlanPage.getControl(), new Runnable() {
							@Override
                            public void run() {
								fCanFinish = false;
								fDuplicatePlanPage.setErrorMessage(saveResult.getStatus().getDetails());
							}
						});
					}
				}

				// Builds a fresh empty store and copies four settings from the original:
				// always-load-execution-items, default plan mode, migrated flag and ranking mode.
				// Anything else the original store holds is not carried over.
				private IStore duplicateWithoutDashboardURL(IStore store) {
	                IStore newStore = IStore.FACTORY.createEmptyStore();
	                PlanConfigurationStore planConfigurationStore = new PlanConfigurationStore(newStore);
	                PlanConfigurationStore originalConfigurationStore = new PlanConfigurationStore(store);

	                planConfigurationStore.setAlwaysLoadExecutionItems(originalConfigurationStore.getAlwaysLoadExecutionItems());
	                planConfigurationStore.setDefaultPlanMode(originalConfigurationStore.getDefaultPlanMode());
	                planConfigurationStore.setMigrated(originalConfigurationStore.isMigrated());
	                planConfigurationStore.setRankingMode(originalConfigurationStore.getRankingMode());
	                return newStore;
                }
	        });
        } catch (InvocationTargetException e) {
            // The failure is shown to the user and Finish is then disabled through fCanFinish.
            ExceptionHandler.handle(e, getShell(), Messages.DuplicateIterationPlanWizard_FAILURE_DUPLICATE_PLAN, e.getLocalizedMessage());
            fCanFinish = false;
        } catch (InterruptedException e) {
    		// cancelled
		}

		// A non-null result opens the plan in the active page and returns true, which closes the
		// wizard; otherwise updateButtons refreshes Finish from canFinish and the wizard stays
		// open.
		if (result[0] != null) {
			PlanningUI.openIterationPlanEditor(result[0], fSite.getWorkbenchWindow().getWorkbench().getActiveWorkbenchWindow().getActivePage());
			return true;
	    } else {
		    getContainer().updateButtons();
		    return false;
	    }
    }

    /**
     * Copies each page the second wizard page selects. The page with wiki ID "overview" is looked
     * up on the target plan instead of being created; every other page is created with the same ID
     * and label. A page is skipped if the lookup or creation returns null, or if its content is
     * not to be copied. For the rest, attachments are copied and saved before the page text, so
     * the saved text comes after its attachments exist on the new page.
     */
    private void duplicateAttachedPages(WikiManager manager, ItemList<IWikiPage> pages, IIterationPlanRecord targetPlan, IProgressMonitor monitor) throws TeamRepositoryException {
        for (IWikiPage page : pages) {
            if (!fDuplicatePagesPage.shouldCreateCopy(page)) {
                continue;
            }
            IWikiPage newPage;
            if ("overview".equals(page.getWikiID())) { //$NON-NLS-1$
                newPage = manager.findPageUsingOwner(targetPlan, "overview", monitor); //$NON-NLS-1$
            } else {
                newPage = manager.createPageUsingOwner(targetPlan, page.getWikiID(), page.getLabel(), monitor);
            }

            if (newPage == null) {
                continue;
            }
            if (!fDuplicatePagesPage.shouldCopyContent(page)) {
                continue;
            }
            List<IWikiPageAttachment> attachments = manager.findAttachments(page, monitor);
            if (!attachments.isEmpty()) {
                List<IWikiPageAttachment> result = copyAttachments(attachments, newPage, monitor);
                saveAttachments(manager, result, monitor);
            }
            // getContent asserts that the content property is set, so the pages passed in must
            // have been fetched with their content.
            String content = getContent(page, monitor);
            try {
                manager.savePage(newPage, XMLString.createFromXMLText(content), monitor);
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        }
    }

    /**
     * Downloads each attachment fully into memory, then uploads it again with the same content
     * type and character encoding. The new attachment gets the old name and description, the
     * target page as owner and the logged-in contributor as creator. Predefined attachments are
     * skipped, so the list can be shorter than the input or empty. The returned attachments are
     * not saved yet; saveAttachments does that.
     */
    private static List<IWikiPageAttachment> copyAttachments(List<IWikiPageAttachment> attachments, IWikiPage toWikiPage, IProgressMonitor monitor)
            throws TeamRepositoryException {
        List<IWikiPageAttachment> result = new ArrayList<IWikiPageAttachment>(attachments.size());
        ITeamRepository repository = PlanningClientPlugin.getTeamRepository(toWikiPage);
        IContentManager contentManager = repository.contentManager();
        for (IWikiPageAttachment attachment : attachments) {
            if (Attachments.isPredefined(attachment, monitor)) {
                continue;
            }
            IContent content = attachment.getContent();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            contentManager.retrieveContent(content, outStream, monitor);
            ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
            IWikiPageAttachment newAttachment = AddAttachmentAction.createAttachmentFromStream(contentManager, inStream, content.getContentType(), content.getCharacterEncoding(), monitor);
            newAttachment.setName(attachment.getName());
            newAttachment.setDescription(attachment.getDescription());
            newAttachment.setOwner(toWikiPage);
            newAttachment.setCreator(repository.loggedInContributor());
            result.add(newAttachment);
        }
        return result;
    }

    private static void saveAttachments(WikiManager manager, List<IWikiPageAttachment> attachments, IProgressMonitor monitor) throws TeamRepositoryException {
        for (IWikiPageAttachment attachment : attachments) {
            manager.saveAttachment(attachment, monitor);
        }
    }

    /**
     * Reads the page's stored content into memory and decodes it with the character encoding
     * recorded on that content; an unknown encoding is rethrown as TeamRepositoryException.
     */
    private static String getContent(IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(page);
        Assert.isTrue(page.isPropertySet(IWikiPage.CONTENT_PROPERTY));
        IContent content = page.getContent();
        IContentManager manager = PlanningClientPlugin.getTeamRepository(page).contentManager();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.retrieveContent(content, out, monitor);
        try {
            return new String(out.toByteArray(), content.getCharacterEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            //don't care
        }
    }

    @Override
    public boolean canFinish() {
        // Finish needs both the local flag and the base rule that all pages are complete.
        if (fCanFinish) {
            if (super.canFinish()) {
                return true;
            }
        }
        return false;
    }

}
