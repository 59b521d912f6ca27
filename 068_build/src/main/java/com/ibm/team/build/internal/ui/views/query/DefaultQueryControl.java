/*
 * Fills a panel with links. A summary link first opens the team artifacts navigator view. Then,
 * for each connected repository, a link runs a builds query for the logged-in contributor's
 * process areas. After all of those comes one build queue link per repository. Selecting a query
 * link hands its query to the BuildQueryView given to create. So create must run first, because it
 * sets the container and view that addLinks and the listeners rely on. updateQueryLinks rebuilds
 * only the query links and leaves the summary link alone, while dispose removes the whole
 * container.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Displays links for running the default build queries (team builds and build
 * queue) for each connected repository.
 */
public class DefaultQueryControl {

	/**
	 * Holds only the query links, never the summary link, so updateQueryLinks can replace them and
	 * nothing else.
	 */
	protected List<Link> fQueryLinks = new ArrayList<Link>();
	/**
	 * ID of the view that the summary link opens.
	 */
	public static final String TEAM_ARTIFACTS_VIEW = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$
	protected Composite fContentContainer;
	private BuildQueryView fBuildQueryView;

	public void create(Composite parent, final IWorkbenchSite site, BuildQueryView buildQueryView) {
		fBuildQueryView = buildQueryView;
		fContentContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		fContentContainer.setLayout(layout);
		// Every link copies this background from its parent, so the panel looks like one list
		// area.
		fContentContainer.setBackground(fContentContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		final Link summaryLink = new Link(fContentContainer, SWT.NONE);
		summaryLink.setText(BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_SUMMARY);
		summaryLink.setBackground(fContentContainer.getBackground());
		summaryLink.addSelectionListener(getTeamArtifactsLinkSelectionListener(site));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryLink);

		addLinks();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fContentContainer, "com.ibm.team.build.ui.view_builds"); //$NON-NLS-1$
	}

	protected SelectionListener getTeamArtifactsLinkSelectionListener(final IWorkbenchSite site) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// A view that fails to open is only logged, and the user sees no message.
					site.getWorkbenchWindow().getActivePage().showView(TEAM_ARTIFACTS_VIEW);
				} catch (PartInitException exception) {
					BuildUIPlugin.log(exception);
				}
			}			
		};
	}

	/**
	 * Protected, so a subclass can supply its own set of repositories. An empty array leaves only
	 * the summary link.
	 */
	protected ITeamRepository[] getTeamRepositories() {
		return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	}

	private void addLinks() {
		ITeamRepository[] repositories = getTeamRepositories();
		for (ITeamRepository repository : repositories)
		{
			BuildQueryByContributorProcessAreas query = new BuildQueryByContributorProcessAreas(BuildUIQueryMessages.BuildQueryView_MY_BUILDS,
																							repository.loggedInContributor(),
																							repository);
		    String queryName = BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_TEAMS;
		    // With one repository the plain text is used. With two, each link names its own
		    // repository, and the URI is used when getName returns null.
		    if (repositories.length > 1)
		    {
		        String name = repository.getName();
		        if (name == null)
		        {
		            name = repository.getRepositoryURI();
		        }
                queryName = NLS.bind(BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_TEAMS_FOR_REPOSITORY, name);
		    }
		    Link link = createQueryLink(fContentContainer, queryName, query);
			link.setToolTipText(BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_TEAMS_TOOLTIP);
			fQueryLinks.add(link);
		}

		// Each queue query uses this text as both its name and its description.
		String queryText = BuildUIQueryMessages.BuildQueryView_BUILD_QUEUE_ALL_CONNECTED_PROJECT_AREAS;

		for (ITeamRepository repository : repositories)
		{
			BuildQueryForBuildQueue query = new BuildQueryForBuildQueue(queryText, queryText, AdaptableBuildQueryRow.Factory, null, repository);
            String queryName = BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_QUEUE;
            if (repositories.length > 1)
            {
                String name = repository.getName();
                if (name == null)
                {
                    name = repository.getRepositoryURI();
                }
                queryName = NLS.bind(BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_QUEUE_FOR_REPOSITORY, name);
            }
		    Link link = createQueryLink(fContentContainer, queryName, query);
	        link.setToolTipText(BuildUIQueryMessages.DefaultQueryControl_DEFAULT_QUERY_QUEUE_TOOLTIP);
            fQueryLinks.add(link);
			// Layout runs after each queue link is added, so it happens only when at least one
			// repository exists.
			fContentContainer.layout(true);
		}
	}

	private Link createQueryLink(Composite parent, String linkText, BuildQuery buildQuery) {
		Link link = new Link(parent, SWT.NONE);
	    link.setBackground(parent.getBackground());

	    link.setText(linkText);
	    GridDataFactory.fillDefaults().grab(true, false).applyTo(link);
	    link.addSelectionListener(getQueryLinkSelectionListener(buildQuery));
	    return link;
	}

	protected SelectionListener getQueryLinkSelectionListener(final BuildQuery buildQuery) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
                // Runs the query in the view saved by create, so this depends on create having
                // been called.
                fBuildQueryView.runQuery(buildQuery);
			}
		};
	}

	public void updateQueryLinks() {
		// Does nothing if create has not run yet or the panel is already gone.
		if (fContentContainer == null || fContentContainer.isDisposed()) {
			return;
		}
		for (Link link : fQueryLinks) {
			link.dispose();
		}
		// Cleared after disposal so that the next refresh does not dispose the same widgets again.
		fQueryLinks.clear();
		addLinks();
	}

    public void dispose() 
    {
        // The field is set to null, so a second call to dispose does nothing and updateQueryLinks
        // returns early afterwards.
        if (fContentContainer != null)
        {
            if (!fContentContainer.isDisposed())
            {
                fContentContainer.dispose();
            }
            fContentContainer = null;
        }
    }

	/**
	 * @return the content creation container
	 */
	public Composite getContentContainer() {
		return fContentContainer;
	}

}
