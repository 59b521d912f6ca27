package com.ibm.team.filesystem.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IStatus;

/**
 * After an import that does not keep root IDs, rewrites change set links whose change set, or the
 * workspace named in the link's extra info, was replaced during migration.
 */
public class SCMWorkItemsMigrationHandler extends AbstractMigrationHandler {

    private final static String PLUGIN_ID = "com.ibm.team.filesystem.workitems";

    @Override
    protected void initializeMapping() {
        /*
         * Nothing to do
         */
    }

    @Override
    public IStatus postImport() throws TeamRepositoryException {
        return createOKStatus();
    }

    @Override
    public IStatus postImport(boolean preserveRootId) throws TeamRepositoryException {
        // if we're preserving root ID we don't have to do anything
        if (preserveRootId) {
            // With root IDs preserved no item was replaced, so no link needs rewriting.
            return postImport();
        }

        IMigrationDataStore migrationStore = (IMigrationDataStore) getService(IMigrationDataStore.class);

        ILinkService linkSvc = (ILinkService) getService(ILinkService.class);
        ILinkServiceLibrary linkLbry = (ILinkServiceLibrary) linkSvc.getServiceLibrary(ILinkServiceLibrary.class);

        // create a query for all change set links in the repo
        ILinkQueryPage page = linkLbry.findLinks(new String[] { PLUGIN_ID + ".change_set" });
        IReferenceFactory ref = linkLbry.referenceFactory();

        while (page != null) {
            ILinkCollection coll = page.getLinks();
            for (ILink existingLink : coll) {
                // get source ref of the link, If the source ref is not an item
                // reference, this might need to be looked at to investigate why
                // this is not an item reference
                IReference sourceRef = existingLink.getSourceRef();
                // Only item references can be resolved to a change set, so other source references
                // are logged and left unchanged.
                if (!sourceRef.isItemReference()) {
                    getLog().error(Messages.getClientMessage("SCMWorkItemsMigrationHandler.0")); //$NON-NLS-1$
                    continue;
                }

                IChangeSetHandle cs = (IChangeSetHandle) sourceRef.resolve();
                // The migration store is keyed by item type and UUID, so the lookup handle is
                // built from the change set's type and ID.
                IDynamicItemHandle dyanamicChangeSet = BlackboardFactory.eINSTANCE.createDynamicItemHandle(cs.getItemType().getNamespaceURI(), cs.getItemType().getName(), cs.getItemId().getUuidValue(), null);
                IChangeSetHandle replacement = null;
                try {
                    // ItemNotFoundException means the change set was not replaced, and replacement
                    // stays null.
                    replacement = (IChangeSetHandle) migrationStore.fetchReplacement(dyanamicChangeSet);
                } catch (ItemNotFoundException e) {
                    // do nothing, a change set with that ID was not found in the migration items
                }

                // Migrate the workspace
                String extraInfo = sourceRef.getExtraInfo();
                String newExtraInfo = null;
                if (extraInfo != null) {
                    String duplicate = new String(extraInfo);
                    // Extra info has the form PREFIX followed by a workspace UUID, and the prefix
                    // is stripped so the rest can be parsed.
                    duplicate = duplicate.replace(PREFIX, ""); //$NON-NLS-1$

                    UUID wsId = null;
                    try {
                        // Extra info that is not a UUID leaves wsId null and is kept unchanged.
                        wsId = UUID.valueOf(duplicate);
                    } catch (IllegalArgumentException ignored) {
                        // do nothing, the value isn't a UUID
                    }

                    if (wsId != null) {
                        IDynamicItemHandle dyanamicWorkspace = BlackboardFactory.eINSTANCE.createDynamicItemHandle(IWorkspace.ITEM_TYPE.getNamespaceURI(), IWorkspace.ITEM_TYPE.getName(), wsId.getUuidValue(), null);
                        try {
                            IWorkspaceHandle replacementWorkspace = (IWorkspaceHandle) migrationStore.fetchReplacement(dyanamicWorkspace);
                            // The prefix is added back so the rewritten extra info keeps the same
                            // form with the replacement workspace's UUID.
                            newExtraInfo = PREFIX + replacementWorkspace.getItemId().getUuidValue();
                        } catch (ItemNotFoundException e) {
                            // do nothing, a workspace with that ID was not found in the migration items
                        }
                    }
                }

                // if there are no replacements needed, continue
                if (replacement == null && newExtraInfo == null) {
                    // Links with nothing replaced are never checked out or saved.
                    continue;
                }

                // checkout the link from the repo
                AuditableLink workingCopy = (AuditableLink) existingLink.getWorkingCopy();

                // create a new reference to the new master change set
                // and set the extra info, if replaced
                if (replacement != null) {
                    if (newExtraInfo != null) {
                        workingCopy.setSourceRef(ref.createReferenceToItem(replacement, sourceRef.getComment(), newExtraInfo));
                    } else {
                        // Only the change set was replaced, so the original extra info is kept.
                        workingCopy.setSourceRef(ref.createReferenceToItem(replacement, sourceRef.getComment(), sourceRef.getExtraInfo()));
                    }
                }
                // only extra info has changed
                else {
                    // Only the workspace was replaced, so the reference still points at the
                    // resolved original change set.
                    workingCopy.setSourceRef(ref.createReferenceToItem(cs, sourceRef.getComment(), extraInfo));
                }

                linkLbry.saveLink(workingCopy);
            }

            // advance the query
            if (!page.hasNext()) {
                // Paging stops when no further page exists, and the loop also ends if next()
                // returns null.
                break;
            }
            page = page.next();
        }

        return createOKStatus();
    }

    /**
     * Used both to strip and to rebuild the workspace part of the extra info, so the two forms
     * always match.
     */
    private static final CharSequence PREFIX = IWorkspace.ITEM_TYPE.getName() + "="; //$NON-NLS-1$

}
