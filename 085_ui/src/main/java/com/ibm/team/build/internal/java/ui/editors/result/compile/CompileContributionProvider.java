/*
 * Feeds the build result editor's compile summary and its compile page.
 * initializeContributionProvider must run before the other methods: it loads the contributions,
 * fetches only their error and warning counts in one repository call, and sums them. Status,
 * summary text and link state all follow from those sums and from whether any contribution exists.
 * Activating the link switches the editor to this provider's page.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.FormEditor;

public class CompileContributionProvider extends AbstractBuildResultContributionProvider {

	private int fErrorCount;
    private int fWarningCount;
    private IBuildResultContribution[] fContributions;
    
	public CompileContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	@Override
	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		// Reset before loading, so repeated initialization starts from zero and a failure further
		// down leaves zero counts and no contributions.
		fErrorCount = 0;
		fWarningCount = 0;
		fContributions = new IBuildResultContribution[0];
		ITeamRepository repo = getBuildResultContext().getTeamRepository();
		List<ICompileContributionHandle> compileHandles = new ArrayList<ICompileContributionHandle>();
		fContributions = getContributions();
		for (IBuildResultContribution contribution : fContributions) {
			compileHandles.add((ICompileContributionHandle)contribution.getExtendedContribution());
		}

		// With no contributions the fetch is skipped and both counts stay at zero.
		if (fContributions.length > 0) {
			List propNames = Arrays.asList(new String[] {ICompileContribution.PROPERTY_ERROR_COUNT, ICompileContribution.PROPERTY_WARNING_COUNT});
			List compiles = repo.itemManager().fetchPartialItems(compileHandles, 0, propNames, monitor);
			for (Object object : compiles) {
				// Null entries in the fetch result are skipped and add nothing to the totals.
				if (object != null) {
					ICompileContribution compile = (ICompileContribution)object;
					fErrorCount += compile.getErrorCount();
					fWarningCount += compile.getWarningCount();
				}
			}
		}
	}

	@Override
	public BuildStatus getStatus() {
		// Errors outrank warnings: 1 error and 9 warnings gives ERROR, and only zero of both gives
		// OK.
		if (fErrorCount>0) {
			return BuildStatus.ERROR;
		} else if (fWarningCount>0) {
			return BuildStatus.WARNING;
		} else {
			return BuildStatus.OK;
		}
	}

	@Override
	public String getSummaryText() {
	    if (fContributions.length > 0) {
	        // The counts and their singular or plural words fill the message; for example, 1 error
	        // and 3 warnings pick the one-error and multiple-warnings strings.
	        return MessageFormat.format(Messages.CompileContributionProvider_SUMMARY_TEXT, String.valueOf(fErrorCount), getErrorString(), String.valueOf(fWarningCount), getWarningString());
	    }
	    return Messages.CompileContributionProvider_NO_COMPILES;
	}

	private String getWarningString() {
	    // Only a count of exactly one takes the singular form; zero uses the plural.
	    if (fWarningCount == 1) {
	        return Messages.CompileContributionProvider_ONE_WARNING;
	    }
	    return Messages.CompileContributionProvider_MULTIPLE_WARNINGS;
	}

	private String getErrorString() {
	    if (fErrorCount == 1) {
	        return Messages.CompileContributionProvider_ONE_ERROR;
	    }
	    return Messages.CompileContributionProvider_MULTIPLE_ERRORS;
	}

	@Override
	public String[] getExtendedContributionIds() {
		return new String[] {ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID};
	}

    @Override
    public boolean isSummaryLink() {
        // The summary links to the page only when there are contributions to show.
        if (fContributions.length > 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public void summaryLinkActivated() {
        getBuildResultEditor().setActivePage(getExtensionId());
    }
    
	@Override
	public String getSummaryTitle() {
        return Messages.CompileContributionProvider_SUMMARY_TITLE;
	}

	@Override
	public AbstractBuildResultPage getBuildResultPage() {
		// A new page is built on each call, sharing this provider's editor, extension id and
		// context.
		return new CompileResultsPage(getBuildResultEditor(), getExtensionId(), Messages.CompileContributionProvider_PAGE_TITLE, getBuildResultContext());
	}

}
