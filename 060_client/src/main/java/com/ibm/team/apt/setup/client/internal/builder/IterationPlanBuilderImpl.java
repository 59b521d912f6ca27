/*
 * Records plan settings through chained setters, and builds them in doBuild. doBuild creates a
 * plan record, fills it from the fields, applies builder extensions, creates the plan with its
 * overview page through the iteration plan client, then builds each attached page. Attached page
 * builders are inner instances that share the outer setup context, and they return to this builder
 * through done(). A process area must be set before building, while name, iteration, plan type and
 * overview content may stay null.
 */
package com.ibm.team.apt.setup.client.internal.builder;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.wiki.IWikiPageSafeRunnable;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.setup.client.builder.IterationPlanBuilder;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Implementation of {@link IterationPlanBuilder}. Creates iteration plans and stages their creation.
 *
 */
public class IterationPlanBuilderImpl extends IterationPlanBuilder {

	protected static final String CONTENT_TYPE = "text/xml"; //$NON-NLS-1$
	protected static final String CONTENT_ENCODING = "utf-8"; //$NON-NLS-1$

	protected String fName = null;

	protected IIterationHandle fIteration = null;

	protected IProcessAreaHandle fProcessArea = null;

	protected XMLString fOverviewPageContent = null;

	/**
	 * Keyed by wiki id and created lazily, so it stays null until attachedPage is first called;
	 * doBuild uses that null to skip page building.
	 */
	protected Map<String, AttachedPageBuilder> fAttachedPages = null;

	/**
	 * Stays null unless planType is called, and doBuild then leaves the record's plan type
	 * untouched.
	 */
	private String fPlanType;

	public IterationPlanBuilderImpl(ISetupContext projectSetupContext) {
		super(projectSetupContext);
	}

	@Override
	public IterationPlanBuilder predefined(IPredefinedArtifact<IIterationPlanRecord> artifact) {
		// Sets the name from the artifact, so a later name() call overrides it while an earlier
		// one is overwritten.
		setPredefined(artifact);
		name(artifact.getName());
		return this;
	}

	@Override
	public IterationPlanBuilder name(String name) {
		fName = decorateForTVT(name);
		return this;
	}

	@Override
	public IterationPlanBuilder iteration(IIterationHandle iteration) {
		fIteration = iteration;
		return this;
	}

	@Override
	public IterationPlanBuilder iteration(IPredefinedArtifact<IIteration> iteration) {
		return iteration((IIterationHandle) resolve(iteration));
	}

	@Override
	public IterationPlanBuilder processArea(IProcessAreaHandle processArea) {
		fProcessArea = processArea;
		return this;
	}

	@Override
	public IterationPlanBuilder processArea(IPredefinedArtifact<? extends IProcessArea> processArea) {
		return processArea((IProcessAreaHandle) resolve(processArea));
	}

	@Override
	public IterationPlanBuilder planType(final String planType) {
		fPlanType = planType;
		return this;
	}

	@Override
	public IterationPlanBuilder overviewPage(XMLString content) {
		fOverviewPageContent = content;
		return this;
	}

	@Override
	public IAttachedPageBuilder attachedPage(String wikiId) {
		// Asking twice for the same wiki id returns the same builder, so settings accumulate on
		// one page instead of creating duplicates.
		if (fAttachedPages == null)
			fAttachedPages = new HashMap<String, AttachedPageBuilder>();
		AttachedPageBuilder result = fAttachedPages.get(wikiId);
		if (result == null) {
			result = new AttachedPageBuilder(wikiId);
			fAttachedPages.put(wikiId, result);
		}
		return result;
	}

	@Override
	public IIterationPlanRecord doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// Total work is one unit for the extensions plus one per attached page, so three pages
		// give 4 units; with no pages map it is 2.
		monitor.beginTask(Messages.IterationPlanBuilderImpl_MONITOR_BUILD_PLAN, fAttachedPages != null ? fAttachedPages.size() + 1 : 2);

		try {

			IIterationPlanRecord result = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();

			// The owner must exist before anything is created; a missing process area fails here
			// rather than on the server.
			Assert.isNotNull(fProcessArea);

			if (fName != null)
				result.setName(fName);
			result.setOwner(fProcessArea);

			// set iteration
			result.setIteration(fIteration);

			if (fPlanType != null) {
				result.setPlanType(fPlanType);
			}

			// Extensions run before the plan is created, so their changes go out with the initial
			// create.
			doApplyExtensions(result, new SubProgressMonitor(monitor, 1));

			// The record returned by create replaces the local one, so attached pages get the
			// saved plan as their owner.
			IterationPlanClient iterationPlanClient = (IterationPlanClient) getProjectSetupContext().getClientLibrary(IIterationPlanClient.class);

			// create iteration plan with overview page
			result = iterationPlanClient.create(result, fOverviewPageContent, monitor).getPlanRecord();

			// build attached pages
			if (fAttachedPages != null) {
				for (AttachedPageBuilder attachedPageBuilder : fAttachedPages.values()) {
					attachedPageBuilder.doBuild(result, new SubProgressMonitor(monitor, 1));
				}
			}

			return result;
		} finally {
			// Runs even when creation fails, so the monitor is always closed.
			monitor.done();
		}
	}

	/**
	 * Builder for an attached wiki page.
	 * 
	 */
	private class AttachedPageBuilder implements IAttachedPageBuilder {

		private final String fWikiId;
		/**
		 * Holds the name after decorateForTVT, as the plan name does; null leaves the page name
		 * unset.
		 */
		private String fName;
		private IContributorHandle fCreator;
		private String fContent;

		/**
		 * @param wikiId the wiki id.
		 */
		public AttachedPageBuilder(String wikiId) {
			fWikiId = wikiId;
		}

		@Override
		public IAttachedPageBuilder name(String name) {
			fName = decorateForTVT(name);
			return this;
		}

		@Override
		public IAttachedPageBuilder creator(IContributorHandle creator) {
			fCreator = creator;
			return this;
		}

		@Override
		public IAttachedPageBuilder content(String content) {
			fContent = content;
			return this;
		}

		@Override
		public IterationPlanBuilder done() {
			// Returns the enclosing builder so the plan's setter chain can continue after
			// configuring a page.
			return IterationPlanBuilderImpl.this;
		}

		/**
		 * Creates the wiki page and saves it attached to the given plan.
		 * 
		 * @param plan the owning iteration plan.
		 * @param monitor the progress monitor.
		 * @throws TeamRepositoryException
		 */
		public void doBuild(final IIterationPlanRecord plan, final IProgressMonitor monitor) throws TeamRepositoryException {

			final ITeamRepository teamRepository = getProjectSetupContext().getTeamRepository();
			final IWikiPage wikiPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();

			if (fName != null)
				wikiPage.setName(fName);
			wikiPage.setWikiID(fWikiId);
			// Without an explicit creator, the contributor logged in to the setup context's
			// repository is used.
			wikiPage.setCreator(fCreator != null ? fCreator : (IContributorHandle) teamRepository.loggedInContributor());
			wikiPage.setOwner(plan);

			// A page with no content is stored as an empty plain-text string, not left without
			// content.
			final String pageContent = fContent != null ? fContent : ""; //$NON-NLS-1$
			IWikiPageSafeRunnable runnable = new IWikiPageSafeRunnable() {

				@Override
				public IWikiPage getWikiPage() {
					return wikiPage;
				}

				@Override
				public IWikiPage preSave() throws TeamRepositoryException {

					IContentManager manager = teamRepository.contentManager();
					// Content is stored only inside preSave, when the save runs the runnable, and
					// it is then attached to the page before saving.
					IContent content = manager.storeContent("text/plain", pageContent, monitor); //$NON-NLS-1$
					wikiPage.setContent(content);

					return wikiPage;
				}

				@Override
				public void postSave(IWikiPage pageArg) {
					// ignore
				}

				@Override
				public void handleException(TeamRepositoryException e) {
					// ignore
				}
			};

			try {
				IterationPlanClient client = (IterationPlanClient) getProjectSetupContext().getClientLibrary(IIterationPlanClient.class);
				// The plan is saved with no work item copies and one page runnable; an IOException
				// from saving is rethrown as a TeamRepositoryException so callers deal with one
				// checked type.
				client.save(true, plan, null, new WorkItemWorkingCopy[] {}, null, new IWikiPageSafeRunnable[] { runnable }, monitor);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}

		}

	}

}
