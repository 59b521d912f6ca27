/*
 * Tree element for a requirements collection link whose children are requirements fetched
 * asynchronously. loadChildren clears earlier results and creates a RequirementsCollectionLoader
 * bound to a Future. On success, children are marked loaded, RequirementElement children are built
 * and failed entries stored before every load callback runs. On failure, the loaded flag is reset
 * and every error callback runs. The loading row registers a progress listener on this element,
 * and that listener is handed to the next loader, so createLoadingElementForChildren must run
 * before loadChildren for progress to show.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class RequirementCollectionElement extends PlanLinkElement implements IMappable {

    private RequirementsLoadingElement fLoadingElement;
    /**
     * True only after a successful load; cleared by stopLoading and by a failed load, and checked
     * before expansion starts a new load.
     */
    private boolean fChildrenLoaded = false;
    private JSArray<RequirementElement> fRequirements;

    private TeamRepositoryExceptionData[] fFailedRequirements;

    private RequirementsCollectionLoader fRequirementsCollectionLoader;
    private RequirementsCollectionLoader.IRequirementLoadingListener fRequirementLoadingListener;

    /**
     * Lets the anonymous callbacks pass this element to onLoadChildrenCompleted.
     */
    private final RequirementCollectionElement SELF = this;

    public RequirementCollectionElement(PlanLinkTypeElement linkType, String label, String linkUrl, String id, String iconUrl, IReference reference,
            String localItemId) {
        super(linkType, label, linkUrl, id, iconUrl, reference, localItemId);
    }

    @Override
    public PlanLinksGadgets.MessageElement createLoadingElementForChildren() {
        fLoadingElement = new RequirementsLoadingElement(this);
        return fLoadingElement;
    }

    //TODO do we really need to distinguish between stopping load and resetting children???
    @Override
    public void stopLoading() {
        // Cancels the loader only if one was created, then drops the results so the next expansion
        // loads again.
        if (fRequirementsCollectionLoader != null) {
            fRequirementsCollectionLoader.cancelLoading();
        }
        fRequirements = null;
        fFailedRequirements = null;
        fChildrenLoaded = false;
    }

    public boolean hasChildrenLoaded() {
        return fChildrenLoaded;
    }

    @Override
    public PlanLinkElement[] getChildren() {
        // no requirements were loaded
        if (fRequirements == null) {
            return null;
        }
        return (PlanLinkElement[]) fRequirements.toArray();
    }

    public TeamRepositoryExceptionData[] getFailedRequirements() {
        return fFailedRequirements;
    }

    public void setRequirementsLoadingListener(RequirementsCollectionLoader.IRequirementLoadingListener listener) {
        fRequirementLoadingListener = listener;
    }

    @Override
    public void addChild(IMappable child) {
        // Children that are not requirements are ignored; fRequirements must already exist, which
        // onCollectionLoaded ensures before adding.
        if (child instanceof RequirementElement) {
            fRequirements.push((RequirementElement) child);
            super.addChild(child);
        }
    }

    @Override
    public void loadChildren(final ILoadChildrenCallback[] loadCallbacks, final ILoadChildrenErrCallback[] errCallbacks) {
        fRequirements = null;
        fFailedRequirements = null;

        // Each load creates a fresh Future, so callbacks from a previous load stay attached to
        // their own Future.
        IFuture<RequirementsCollectionLoader, TeamRepositoryException> deferred = new Future<RequirementsCollectionLoader, TeamRepositoryException>();

        deferred.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException error) {
                fChildrenLoaded = false;
                for (ILoadChildrenErrCallback errCallback : errCallbacks) {
                    errCallback.onError(error);
                }
            }
        });

        deferred.setCallback(new IFuture.IResultCallback<RequirementsCollectionLoader>() {

            public void call(RequirementsCollectionLoader loader) {
                fChildrenLoaded = true;
                // Children are built before failed entries are stored and before the callbacks
                // run, so the callbacks see both.
                onCollectionLoaded(loader.getLoadedEntries());
                fFailedRequirements = loader.getFailedEntries();
                for (ILoadChildrenCallback loadCallback : loadCallbacks) {
                    loadCallback.onLoadChildrenCompleted(SELF);
                }
            }
        });

        // The loader gets the collection's link URL as its only URL and whichever progress
        // listener is set at this moment.
        fRequirementsCollectionLoader = new RequirementsCollectionLoader(deferred, new String[] { getLinkURL() }, fRequirementLoadingListener);
    }

    private void onCollectionLoaded(RequirementsCollectionLoader.RequirementInfo[] requirements) {
        // A null or empty result leaves fRequirements null, so getChildren reports null rather
        // than an empty array.
        if (requirements == null || requirements.length <= 0) {
            return;
        }
        fRequirements = JSArray.create();
        for (RequirementsCollectionLoader.RequirementInfo requirementInfo : requirements) {
            addChild(new RequirementElement(this, requirementInfo));
        }
    }

    public static class RequirementsLoadingElement extends PlanLinksGadgets.MessageElement {

        private final RequirementCollectionElement fRequirementCollection;

        public RequirementsLoadingElement(RequirementCollectionElement requirementCollection) {
            super("Loading requirements");
            this.fRequirementCollection = requirementCollection;

            RequirementsCollectionLoader.IRequirementLoadingListener requirementLoadingListener = new RequirementsCollectionLoader.IRequirementLoadingListener() {
                public void onRequirementLoaded(RequirementsCollectionLoader.RequirementsLoadingMonitor monitor) {
                    // Example: at 40 percent the label reads 'Loading requirements (40%)'.
                    setMessage(JSStrings.substitute("${0} (${1}%)", new String[] { "Loading requirements", monitor.getPercentageLoaded() }));
                }
            };
            // This registration replaces any listener set by an earlier loading row.
            fRequirementCollection.setRequirementsLoadingListener(requirementLoadingListener);
        }

        public RequirementCollectionElement getRequirementCollection() {
            return fRequirementCollection;
        }
    }
}
