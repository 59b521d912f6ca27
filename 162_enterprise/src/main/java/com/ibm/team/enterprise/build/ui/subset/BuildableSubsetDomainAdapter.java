/*
 * Builds the preview-pane HTML and job text for a buildable subset, given either a subset tree
 * node or a subset itself. generateContentAsHTML resolves the subset and its repository, then goes
 * through three generateHtml overloads. The first takes the label and build definition. The second
 * uses them to fetch the current subset item from the repository client. The third wraps the
 * result in an anonymous HTMLGenerator that lays out a two-column table. The generator's head step
 * adds one CSS block under the BS_CSS key, so several previews on one page share it.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/*
 * DomainAdapter is used to define HTML and job information for the preview pane.
 */
public class BuildableSubsetDomainAdapter extends DomainAdapter implements IDomainAdapter {

    // key of the CSS definition added to the head of the HTML page
    private static final String BS_CSS = "bscss"; //$NON-NLS-1$

    /**
     * Any exception while resolving or fetching the subset is logged and leaves no generator, so
     * head and body are left untouched; input of any other type also produces nothing.
     */
    @Override
    public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
        HTMLGenerator htmlGenerator = null;
        try {
            if (input instanceof BuildSubsetNode) {
                BuildSubsetNode subsetNode = (BuildSubsetNode)input;
                ISubset subsetHandle = subsetNode.getBuildableSubset();
                ITeamRepository repository = subsetNode.getTeamRepository();
                htmlGenerator = generateHtml(subsetHandle, repository);
            } else if (input instanceof ISubset) {
                ISubset subset = (ISubset)input;
                // The subset's origin is cast to a repository; an origin of another type throws
                // ClassCastException, which the catch above logs.
                ITeamRepository repository = (ITeamRepository) subset.getOrigin();
                htmlGenerator = generateHtml(subset, repository);
            }
        } catch (Exception e) {
            Activator.log(e);
        }
        
        // The generator is null here when the input type was not recognised or the fetch failed.
        if (htmlGenerator != null) {
            htmlGenerator.generate(head, body, info);
        }
    }

    // only show the job if there is a build definition, an origin and a label
    @Override
    public String generateJobInfo(Object input, Info info) {
        ISubset subset = null;
        if (input instanceof BuildSubsetNode) {
            BuildSubsetNode subsetNode = (BuildSubsetNode)input;
            subset = subsetNode.getBuildableSubset();
        } else if (input instanceof ISubset) {
            subset = (ISubset)input;
        }
        // The label must be non-blank after trimming, so a label of "  " hides the job just like a
        // missing one.
        if (subset != null && subset.getBuildDefinition() != null && subset.getOrigin() != null && subset.getLabel() != null && subset.getLabel().trim().length() > 0) {
            return Messages.BuildableSubsetDomainAdapter_JOB_INFO;
        } else {
            // A fixed marker string is returned in place of localized job text.
            return "__do--not__show//"; //$NON-NLS-1$
        }
    }

    @Override
    public String generateTitle(Object input) {
        return Messages.BuildableSubsetDomainAdapter_TITLE;
    }

    /**
     * Only ISubset objects pass through unchanged; everything else, a BuildSubsetNode included,
     * maps to null.
     */
    @Override
    protected Object convertToDomainObject(Object object) {
        if (object instanceof ISubset) {
            return object;
        } else {
            return null;
        }
    }

    /**
     * The passed subset supplies only its label and build definition; the displayed data comes
     * from a fresh fetch. A null build definition makes the next overload throw
     * NullPointerException, which generateContentAsHTML logs.
     */
    private HTMLGenerator generateHtml(ISubset subset, ITeamRepository repository) throws TeamRepositoryException {
        return generateHtml(subset.getLabel(), subset.getBuildDefinition(), repository);
    }
    
    private HTMLGenerator generateHtml(String subsetLabel, IBuildDefinitionHandle buildDefinitionHandle, ITeamRepository repository) 
        throws TeamRepositoryException {
        // The slug combines the label with the definition's UUID, so the same label under two
        // definitions gives two different slugs.
        String slug = BuildableSubsetUtil.getSlug(subsetLabel, buildDefinitionHandle.getItemId().getUuidValue());
        // The lookup may return null when no item matches the slug; the next overload then renders
        // a not-found message.
        ISubset subset = ClientFactory.getBuildableSubsetClient(repository).getSubsetItem(slug);
        return generateHtml(subsetLabel, subset, repository);
    }
    
    /**
     * The anonymous generator captures these three values as finals, and createControl runs only
     * when generate is called, so the work-item lookup happens at generation time.
     */
    private HTMLGenerator generateHtml(final String subsetLabel, final ISubset subset, final ITeamRepository repository) {
        return new HTMLGenerator() {
            @Override
            protected void createControl(Composite composite) {
                // The fetched subset's label wins over the requested one; if the chosen label is
                // blank, no controls are created at all.
                String label = subset != null ? subset.getLabel() : subsetLabel;
                if (label != null && label.trim().length() > 0) {
                    Label scanResultLabel = new Label(this, label);
                    Section section = new Section(this, composite, scanResultLabel);
                    // The table has two columns, so the labels below are added in caption and
                    // value pairs that form its rows.
                    Table table = new Table(this, section, 2);
                    table.setCSSClass("layout"); //$NON-NLS-1$
                    if (subset != null) {
                        new Label(this, table, Messages.BuildableSubsetDomainAdapter_WI_LABLE);
                        List<IWorkItemHandle> wiHandles = new ArrayList<IWorkItemHandle>(); 
                        // Only ICriteriaWorkItem criteria contribute, and both their primary and
                        // additional work items go into one list, which may hold the same handle
                        // twice.
                        subset.getCriteria().getReferences().stream().filter(ICriteriaWorkItem.class::isInstance)
                            .map(ICriteriaWorkItem.class::cast)
                            .forEach(wiCriterion -> {
                                wiHandles.addAll(wiCriterion.getWorkItems());
                                wiHandles.addAll(wiCriterion.getAdditionalWorkItems());
                            });
                        // An empty default means that a failed number lookup still renders a row,
                        // showing the "none" text.
                        Collection<Integer> wis =Collections.emptySet();
                        try {
                            // The client returns a map, and only its values, the work-item
                            // numbers, are shown.
                            wis = ClientFactory.getBuildableSubsetClient(repository).getWorkItemNumbers(wiHandles, repository).values();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (TeamRepositoryException e) {
                            e.printStackTrace();
                        }
                        // Copying into a HashSet drops duplicate numbers, so item 12 listed both
                        // as primary and as additional appears once; the set is not sorted.
                        new Label(this, table, convertToString(new HashSet<Integer>(wis)));
                        new Label(this, table, Messages.BuildableSubsetDomainAdapter_NUMBER_OF_FILES_LABEL);
                        // The count of file descriptors is bound into the localized files message.
                        new Label(this, table, NLS.bind(Messages.BuildableSubsetDomainAdapter_NUMBER_OF_FILES, subset.getFileDescs().size()));
                        new Label(this, table, Messages.BuildableSubsetDomainAdapter_DESCRIPTION);
                        // A null description becomes an empty cell, so the row still has two
                        // cells.
                        new Label(this, table, subset.getDescription() == null ? "" : subset.getDescription()); //$NON-NLS-1$
                    
                        
                    } else {
                        // The not-found message names the label that was requested.
                        String msg = subsetLabel != null ? NLS.bind(Messages.BuildableSubsetDomainAdapter_SUBSET_NOT_FOUND, subsetLabel) : null;
                        new Label(this, table, msg);
                    }    
                }
            }

            @Override
            protected void generateHead(HashMap headDefinitions) {
                // part of generating the HTML is to provide CSS defn for the table generated
                // this is added to the head section of the HTML page
                // just check that the definition doesn't already exist
                if (headDefinitions.containsKey(BS_CSS)) {
                    return;
                }
                // The rule targets tables with the "layout" class set in createControl, hiding
                // empty cells and applying the default font from MarkupUtil.
                StringBuilder css = new StringBuilder();
                css.append("<style type=\"text/css\">"); //$NON-NLS-1$
                css.append("table.layout"); //$NON-NLS-1$
                css.append(" { empty-cells:hide; margin-left: -1px; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
                css.append("</style>"); //$NON-NLS-1$
                headDefinitions.put(BS_CSS, css.toString());
            }
        };
    }
    
    /**
     * Joins the numbers with ", " in set iteration order, e.g. {3, 17} gives "3, 17"; an empty set
     * gives the localized NONE text.
     */
    private String convertToString(Set<Integer> workItemIds) {
        StringBuilder buffer = new StringBuilder();
        if (workItemIds.size() == 0 ) {
            buffer.append(Messages.BuildableSubsetDomainAdapter_NONE);
        } else {
            Iterator<Integer> iterator = workItemIds.iterator();
            while (iterator.hasNext()) {
                buffer.append(iterator.next().intValue());
                // The separator is added only when another number follows, so the text never ends
                // with a comma.
                if (iterator.hasNext()) {
                    buffer.append(", "); //$NON-NLS-1$
                }
            }
        }
        return buffer.toString();
    }
}
