/*
 * Builds the line-by-line annotation (blame) data for a file version and the hover content shown
 * for each line. computeRevisions asks the item context's history for one change set id per line.
 * combineChangeSetRanges2 then fetches those change sets, their authors and descriptions, derives
 * nicknames and a colour per author, and merges runs of consecutive lines into ranges on one
 * shared TeamRevision per change set. Each TeamRevision builds and caches its HTML hover on first
 * request. The two information control classes compute that HTML in a background Job and hand it
 * to the widget on the UI thread through Display.asyncExec.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.IContextHistory;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.LocationResolvedBrowserInformationControl;
import com.ibm.team.filesystem.ui.configuration.AuditableFetcher;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.EditorTooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.revisions.Revision;
import org.eclipse.jface.text.revisions.RevisionInformation;
import org.eclipse.jface.text.source.LineRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Has only static methods and nested classes; callers use computeRevisions and the
 * RevisionInformation it returns.
 */
public class LiveAnnotateUtil {
	
	/**
	 * Hover control made by the hover creator registered in combineChangeSetRanges2. Plain strings
	 * are used as markup directly, and TeamRevision objects are rendered through
	 * computeHoverString. getMarkupInJob hands the work to computeTooltipInJob, which always
	 * reports true.
	 */
	public static final class AnnotateTooltipSupport extends EditorTooltipSupport implements IInformationControlExtension2 {
			public AnnotateTooltipSupport(Shell parent, boolean isFocusable, boolean isOpenable) {
				super(parent, isFocusable, isOpenable);
			}
			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				if (element instanceof String) {
					return (String)element;
				} else if (element instanceof TeamRevision) {
					TeamRevision tr = (TeamRevision)element;
					// computeHoverString never reads its monitor, so null is fine; if the hover
					// was already built, the cached HTML is returned without rebuilding.
					return tr.computeHoverString(null);
				} else {
					return super.getMarkup(element, isFocus);
				}
			}
			@Override
			protected boolean getMarkupInJob(Tooltip tooltip, Object element, boolean isFocus) {
				return computeTooltipInJob(tooltip, element);
			}
	}
	
	/**
	 * Information presenter control made by the presenter creator registered in
	 * combineChangeSetRanges2, used for the opened form of the annotation hover.
	 */
	public static final class ResolvedAnnotateTooltipSupport extends LocationResolvedBrowserInformationControl implements IInformationControlExtension2{
		public ResolvedAnnotateTooltipSupport(Shell parent){
			super(parent);
		}
		@Override
		public void setInput(final Object element) {
			// Placeholder text stays visible until the background job delivers the real hover.
			setInformation(Messages.LiveAnnotateUtil_0);
			// Captured here on the UI thread because Display.getCurrent returns null on the Job's
			// worker thread, where the result must be posted back.
			final Display d = Display.getCurrent();
			// The hover text is computed in the background and shown on the UI thread when ready
			Job updatorJob = new Job(Messages.LiveAnnotateUtil_1) {
				protected IStatus run(IProgressMonitor monitor) { 
					if (element instanceof TeamRevision) {
						final TeamRevision tr = (TeamRevision)element;
						final String info = tr.computeHoverString(monitor);
						d.asyncExec(new Runnable() {
							public void run() {
								setInformation(info);
							}
						});
					} else { 
						// Any input that is not a TeamRevision goes to the superclass handling,
						// called from inside the job.
						ResolvedAnnotateTooltipSupport.super.setInput(element);
					}
					return Status.OK_STATUS;
				}
			};
			updatorJob.schedule();
		}	
	}
	
	/**
	 * Shows a placeholder at once, then schedules a job that computes the real content and posts
	 * it back through the captured Display. It returns before the content is ready.
	 */
	private static boolean computeTooltipInJob(final Tooltip tooltip, final Object element) {
		tooltip.setText(Messages.LiveAnnotateUtil_2);
		final Display d = Display.getCurrent();
		Job updatorJob = new Job(Messages.LiveAnnotateUtil_3) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (element instanceof TeamRevision) {
					final TeamRevision tr = (TeamRevision)element;
					final String info = tr.computeHoverString(monitor);
					if (tooltip != null) {
						d.asyncExec(new Runnable() {
							public void run() {
								tooltip.setMarkup(info);
							}
						});
					}
				} else if (element instanceof String) {
					// String elements are set as plain text, while any other non-revision object
					// is set as markup from its toString.
					d.asyncExec(new Runnable() {
						public void run() {
							tooltip.setText((String)element);
						}
					});
				} else {
					d.asyncExec(new Runnable() {
						public void run() {
							tooltip.setMarkup(element.toString());
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		updatorJob.schedule();
		return true;
	}

	
    /**
     * Revision for lines whose change set was not among the fetched ones. It has no change set and
     * no author, empty reason and reference lists, and the null item's UUID as its id. Its date is
     * the earliest value a Date can hold.
     */
    public static class NullTeamRevision extends TeamRevision {
    	private Date date = new Date(Long.MIN_VALUE);
		protected NullTeamRevision(RGB authorColour) {
			super(null, Collections.<Object>emptyList(), Collections.<IURIReference>emptyList(), null,
					Messages.LiveAnnotateUtil_Unknown_Author,
					Messages.LiveAnnotateUtil_Unknown_Changeset,
					ItemId.getNullItem(ItemId.getNullItemType()).getItemUUID().getUuidValue(),
					authorColour);
		}
		/**
		 * Overridden because the inherited getDate reads the change set, which is null here.
		 */
		public Date getDate() {
			return date ;
		}
		/**
		 * Replaces the whole hover body with a fixed message, so the null author and null comment
		 * that the base body would dereference are never touched.
		 */
		@SuppressWarnings("rawtypes")
		protected void appendWorkItemSection(HashMap definitions, StringBuffer body, IDomainAdapter.Info info) {
    		body.append(Messages.LiveAnnotateUtil_Unknown_Changeset_Comment);
    		body.append("<br>"); //$NON-NLS-1$
		}
	}
    
    /**
     * Revision for one change set. combineChangeSetRanges2 shares a single instance across every
     * line range that change set owns. getHoverInfo returns the instance itself, which is why the
     * hover controls test for TeamRevision.
     */
    public static class TeamRevision extends Revision {
		private final IChangeSet fSet;
    	private final String fComment;
    	private final ContributorWrapper fAuthor;
    	/**
    	 * Hover HTML cache; it stays null until the first computeHoverString call and is never
    	 * cleared afterwards.
    	 */
    	private String fHoverInfo = null;
		private String fAuthorName;
		private RGB rgb;
		/**
		 * Fetched items behind the change set's work item links; each one becomes a hover link
		 * only when a domain adapter exists for it.
		 */
		private final List<? extends Object> fReasons; //IItemHandles
        /**
         * URI targets of change request links, rendered as plain anchors without domain adapters.
         */
        private final List<IURIReference> oslcReferences; //Work Item URIs
        private String id;
    	protected TeamRevision(IChangeSet set, List<? extends Object> reasons, List<IURIReference> oslcReferences, ContributorWrapper author, String nickname, String comment, String id, RGB authorColour) {
    		fSet = set;
    		fReasons = reasons;
            this.oslcReferences = oslcReferences;
    		fAuthor = author;
    		fComment = comment;
    		fAuthorName = nickname;
    		rgb = authorColour;
    		this.id = id;
    	}
    	@Override
    	public String getAuthor() {
    		return fAuthorName;
    	}
        public IChangeSet getChangeSet() {
            return fSet;
        }
        /**
         * Returns the revision itself rather than text, so the hover controls can build the HTML
         * later in a background job.
         */
        public Object getHoverInfo() {
    		return this;
    	}
    	@SuppressWarnings("unchecked")
        public synchronized String computeHoverString(IProgressMonitor monitor) {
    		if (fHoverInfo == null) {
    			HashMap definitions = new HashMap();
    			StringBuffer body = assembleHoverBody(definitions);
    			StringBuffer html = new StringBuffer();
    			html.append("<html><head>"); //$NON-NLS-1$
    			// The definitions map now holds the css entry put there by generateHead during
    			// assembleHoverBody; it is written into the head before the body is appended.
    			HTMLGenerator.getHeadDefinitions(html, definitions);
    			html.append("</head><body>"); //$NON-NLS-1$
    			html.append(body);
    			html.append("</body></html>"); //$NON-NLS-1$
    			fHoverInfo = html.toString();
    		}
			return fHoverInfo;
    	}
    	@SuppressWarnings("unchecked")
		private StringBuffer assembleHoverBody(HashMap definitions) {
			StringBuffer body = new StringBuffer(); 
    		IDomainAdapter.Info info = new IDomainAdapter.Info();
    		info.isEmbeddeble = true;
    		info.isHoverTooltip = false;
    		generateHead(definitions, info);
    		appendWorkItemSection(definitions, body, info);
    		return body;
    	}
    	@SuppressWarnings({ "unchecked", "restriction" })
    	protected void appendWorkItemSection(HashMap definitions, StringBuffer body, IDomainAdapter.Info info) {
    		// Author name and comment are escaped as plain text, so markup characters in them
    		// appear literally instead of being parsed as HTML.
    		body.append(NLS.bind(Messages.LiveAnnotateUtil_4, XMLString.createFromPlainText(fAuthor.getContributor().getName()).getXMLText()));
    		body.append(NLS.bind(Messages.LiveAnnotateUtil_5, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(getDate())));
    		// An empty comment is replaced by a message string, so the comment line is never
    		// blank.
    		body.append(NLS.bind(Messages.LiveAnnotateUtil_6, fComment.equals("") ? Messages.LiveAnnotateUtil_8 : XMLString.createFromPlainText(fComment).getXMLText())); //$NON-NLS-1$ //$NON-NLS-2$
    		body.append(Messages.LiveAnnotateUtil_9);
    		// Each reason is cast to IItemHandle to build an absolute repository URI for its
    		// anchor. Reasons with no domain adapter are skipped silently.
    		for (Object object : fReasons) {
				IDomainAdapter itemAdapter = DomainAdapterUtils.getDomainAdapter(object);
				if (itemAdapter != null) {
					String link = Location.itemLocation((IItemHandle)object, fAuthor.getRepository().getRepositoryURI()).toAbsoluteUri().toString();
					String generateTitle = XMLString.createFromPlainText(itemAdapter.generateTitle(object)).getXMLText();
					body.append("<br>"); //$NON-NLS-1$
					body.append("<a href='" + link + "'>" + generateTitle + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
            for (final IURIReference oslcReference : oslcReferences) {
                body.append("<br>"); //$NON-NLS-1$
                // String.valueOf turns a null link comment into the text "null" rather than
                // failing.
                body.append("<a href='" + oslcReference.getURI().toString() + "'>" + XMLString.createFromPlainText(String.valueOf(oslcReference.getComment())).getXMLText() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
    		body.append("<br>"); //$NON-NLS-1$
    	}

    	/**
    	 * Builds one style block from the first FontData of the JFace default font and stores it
    	 * under the "css" key. Links are black in hover tooltip mode and blue otherwise. Hovered
    	 * links are always navy and underlined.
    	 */
    	private void generateHead(HashMap map, IDomainAdapter.Info info) {
    		FontData font = JFaceResources.getDefaultFont().getFontData()[0];
    		
    		StringBuffer css = new StringBuffer();
    		css.append("<style type=\"text/css\">\n");
    		
    		css.append( "body { overflow: auto; " + MarkupUtil.getFont(font.getName(), font.getHeight())
    		    + " }\n"); 
    		if (info.isHoverTooltip) {
        		css.append("a:link { text-decoration: none; color: black; }\n"); 
    			css.append("a:visited { color: black; text-decoration: none; }\n"); 
    		} else {
    			css.append("a:link { color: #0000FF; text-decoration: none; }\n"); 
    			css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); 
    		}
    		css.append("a:hover { color: #000080; text-decoration: underline; }\n"); 
    		css.append("</style>\n"); //$NON-NLS-1$
    		map.put("css", css.toString()); //$NON-NLS-1$

    	}

		public RGB getColor() {
			return rgb;
		}
		public String getId() {
			return id;
		}
		/**
		 * Uses the change set's last change date; this relies on fSet being non-null, which
		 * NullTeamRevision avoids by overriding.
		 */
		public Date getDate() {
		    return fSet.getLastChangeDate();
		}
    }
    
    /**
     * Progress is split 10 for the context, 40 for the blame and 50 for building revisions. A
     * context without history cannot annotate and throws instead.
     */
    public static RevisionInformation computeRevisions(final ItemNamespace namespace, final StateId<IFileItem> remote, final ItemId<IChangeSet> changeSet, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor reporter = SubMonitor.convert(mon, 100);
        ITeamRepository teamServer = namespace.getRepository();
        IItemContext context = namespace.getContext(reporter.newChild(10));
        IContextHistory history = context.getHistory();
        if (history == null) {
            throw new TeamRepositoryException("This context does not support annotations");
        }
        checkCancelled(reporter);
        // The returned list is read by position, with entry i as the change set of line i, so its
        // order must match the file's lines.
        List<ItemId<IChangeSet>> handles = history.getBlame(remote, changeSet, reporter.newChild(40));
        return combineChangeSetRanges2(teamServer, handles, reporter.newChild(50));
    }

    private static void checkCancelled(IProgressMonitor reporter) {
        if (reporter.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
    
    /**
     * Progress is split 25 for fetching change sets, 25 for contributors, 25 for descriptions, 24
     * for the per-line loop and 1 for the final range.
     */
    private static RevisionInformation combineChangeSetRanges2(final ITeamRepository repoHandle, final List<ItemId<IChangeSet>> changeSets, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor reporter = SubMonitor.convert(mon, 100);
        //Fetch the changesets now because we'll need the contributor ids for the next part...
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChanges = RepoFetcher.fetchCurrents(repoHandle, changeSets, reporter.newChild(25));
        // Has one entry per fetched change set, so an author appears once for each of their change
        // sets; later map puts overwrite earlier ones.
        List<ItemId<IContributor>> contributorIds = NewCollection.arrayList();
        AuditableFetcher prefetcher = new AuditableFetcher(repoHandle);
        for(IChangeSet change : fetchedChanges.values()) {
            ItemId<IContributor> contributorId = ChangeSetUtil.getAuthor(change);
            prefetcher.add(contributorId);
            contributorIds.add(contributorId);
        }
        prefetcher.prefetch(reporter.newChild(25));
        
        Map<ItemId<IContributor>, String> contributorNicknames = NewCollection.hashMap();
        Map<ItemId<IContributor>, String> contributorNames = NewCollection.hashMap();
        for(ItemId<IContributor> next : contributorIds) {
            IContributor nextContributor = prefetcher.getFetched(next);
            if (nextContributor != null) {
                contributorNames.put(next, nextContributor.getName());
            } else {
                // An author who could not be fetched still gets an empty-name entry, so
                // NicknameComputer sees every id.
                contributorNames.put(next, "");
            }
        }
        contributorNicknames = NicknameComputer.computeNicknames(contributorNames);
        
        Map<ItemId<IContributor>, RGB> contributorColours = NewCollection.hashMap();
        int idx = 0;
        for(ItemId<IContributor> next : contributorIds) {
            // Hue, saturation, brightness constructor: hues are spread evenly by list position.
            // With 4 entries the hues are 0, 90, 180 and 270. An author listed at positions 0 and
            // 2 keeps 180, the last one written.
            RGB nextRGB = new RGB(360f * (float)idx/(float)contributorIds.size(), 1.0f, 0.5f);
            contributorColours.put(next, nextRGB);
            idx++;
        }
        // Lines with no fetched change set use the editor info indication colour, stored under the
        // null item id so that addRevisionHunk finds it for NullTeamRevision.
        RGB changeSetNotFoundColour = prefRGB("org.eclipse.ui.editors", "infoIndicationColor");
        
        contributorColours.put(ItemId.getNullItem(ItemId.getNullItemType()), changeSetNotFoundColour);
        
        Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = EraCache.fetchDescriptions(repoHandle, fetchedChanges.values(), IRepositoryResolver.EXISTING_SHARED, reporter.newChild(25));
        
        Map<ItemId<IChangeSet>, String> changeSetNicknames = NewCollection.hashMap();
        
        for(Map.Entry<ItemId<IChangeSet>, DescriptionRecord> next : descriptions.entrySet()) {
            changeSetNicknames.put(next.getKey(), next.getValue().getDescription());
        }
        
        // Change set descriptions are shortened by NicknameComputer with a limit of 10, and the
        // result becomes the revision id shown for each change set.
        changeSetNicknames = NicknameComputer.computeShortform(changeSetNicknames, 10);
        ItemId<IChangeSet> lastSet = null;
        Map<UUID, Revision> revisionByChangeSetId = new HashMap<UUID, Revision>();
        int line = 0;
        int acc = 0;
        RevisionInformation info = new RevisionInformation();
        SubMonitor progress = reporter.newChild(24);
        // One unit of work per line; a line's child monitor is only passed on when a run closes
        // there.
        progress.setWorkRemaining(changeSets.size());
        for (ItemId<IChangeSet> set : changeSets) {
            SubMonitor iterationProgress = progress.newChild(1);
            if (set.equals(lastSet)) {
                acc++;
            } else {
                if (acc > 0) {
                    addRevisionHunk(
                        repoHandle, 
                        fetchedChanges,
                        prefetcher,
                        contributorNicknames,
                        contributorColours,
                        descriptions,
                        changeSetNicknames,
                        lastSet,
                        revisionByChangeSetId,
                        line,
                        acc,
                        info,
                        iterationProgress);
                }
                acc = 1;
            }
            lastSet = set;
            line++;
        }
        // Flushes the last run, which the loop never closes. An empty blame list leaves acc at 0
        // and yields no revisions.
        if (acc > 0) {
            addRevisionHunk(
                repoHandle, 
                fetchedChanges,
                prefetcher,
                contributorNicknames,
                contributorColours,
                descriptions,
                changeSetNicknames,
                lastSet,
                revisionByChangeSetId,
                line,
                acc,
                info,
                reporter.newChild(1));
        }
        // Hovers use the focusable, non-openable tooltip; the presenter uses the location-resolved
        // browser control.
        info.setHoverControlCreator(new IInformationControlCreator() {
        			public IInformationControl createInformationControl(Shell parent) {
        				return new AnnotateTooltipSupport(parent,true, false);
        			}
        		});
        info.setInformationPresenterControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new ResolvedAnnotateTooltipSupport(parent);
			}
        });
        return info;
    }
    
    /**
     * Adds lines [line - acc, line) to the Revision for lastSet. The Revision is created and
     * registered with info only the first time that change set's UUID is seen; later runs only add
     * ranges.
     */
    private static void addRevisionHunk(
        ITeamRepository repoHandle, 
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChanges,
        AuditableFetcher prefetcher,
        Map<ItemId<IContributor>, String> contributorNicknames,
        Map<ItemId<IContributor>, RGB> contributorColours,
        Map<ItemId<IChangeSet>, DescriptionRecord> descriptions,
        Map<ItemId<IChangeSet>, String> changeSetNicknames,
        ItemId<IChangeSet> lastSet, 
        Map<UUID, Revision> revisionByChangeSetId, 
        int line, 
        int acc, 
        RevisionInformation info,
        SubMonitor iterationProgress)
        throws TeamRepositoryException {
        Revision rev;
        rev = revisionByChangeSetId.get(lastSet.getItemUUID());
        if (rev == null) {
            IChangeSet fetchedSet = fetchedChanges.get(lastSet);
            if (fetchedSet != null) {
                DescriptionRecord desc = descriptions.get(ItemId.create(fetchedSet));
                ItemId<IContributor> author = ChangeSetUtil.getAuthor(fetchedSet);

                String nickname = contributorNicknames.get(author);
                // Fallback nickname for an author missing from the nickname map.
                if (nickname == null)
                    nickname = Messages.LiveAnnotateUtil_23;
                ItemId<IChangeSet> changeSetId = ItemId.forItem(fetchedSet);
                String changeSetComment = fetchedSet.getComment();
                String changeSetNickname = changeSetNicknames.get(changeSetId);
                if (changeSetNickname == null)
                    changeSetNickname = changeSetId.getItemUUID().getUuidValue();
                RGB colour = contributorColours.get(author);
                if (colour == null)
                    colour = new RGB(0, 0, 0);

                IContributor contributor = prefetcher.getFetched(author);
                // The changeSetNickname argument fills createRevision's id parameter, so
                // TeamRevision.getId returns the short description and not the UUID.
                rev = createRevision(repoHandle, fetchedSet, contributor, nickname, changeSetNickname, changeSetComment, desc.getChangeSetLinkSummary().getLinks(), colour, iterationProgress);
            } else {
                // A change set absent from the fetched map gets a NullTeamRevision coloured with
                // the preference colour registered under the null item id.
                RGB colour = contributorColours.get(ItemId.getNullItem(ItemId.getNullItemType()));
                rev = new NullTeamRevision(colour);

            }
            revisionByChangeSetId.put(lastSet.getItemUUID(), rev);
            info.addRevision(rev);
        }
        rev.addRange(new LineRange(line - acc, acc));
    }
    
    /**
     * Parses an "r,g,b" preference string that defaults to "0,0,0". "255,255,128" gives
     * RGB(255,255,128). Fewer or more than three parts, a non-number, or a value RGB rejects with
     * IllegalArgumentException all leave black.
     */
    private static RGB prefRGB(String qualifier, String key) {
    	String rgbString = Platform.getPreferencesService().getString(qualifier, key, "0,0,0", null);
    	String[] valStrings = rgbString.split(",");
    	RGB result = new RGB(0,0,0);
    	try {
    		if (valStrings.length == 3) {
    			int r = Integer.parseInt(valStrings[0]);
    			int g = Integer.parseInt(valStrings[1]);
    			int b = Integer.parseInt(valStrings[2]);
    			result = new RGB(r, g, b);
    		}
    	} catch (NumberFormatException e) {
    		
    	} catch (IllegalArgumentException e) {
    		
    	}
    	
    	return result;
    	
    }
    
    /**
     * Fetches the change set's links (first of two progress units) and sorts them by type and
     * target. Work item links with item references become reason handles. Change request links
     * with URI references become uriReferences. Any other link is dropped. The reason items are
     * then fetched in full (second unit).
     */
    private static Revision createRevision(ITeamRepository repoHandle, IChangeSet set, IContributor contributor, String nickname, String id, String comment, List<ILinkHandle> links, RGB authorColour, IProgressMonitor monitor) throws TeamRepositoryException {
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
    	IChangeSet cs = (IChangeSet)set.getFullState();
    	ContributorWrapper author = new ContributorWrapper(repoHandle, contributor);
    	comment = getComment(comment);
    	List<ILink> fetchedLinks = repoHandle.itemManager().fetchCompleteItems(links, 0, progress.newChild(1));
    	List<IItemHandle> reasonHandles = new ArrayList<IItemHandle>();
        List<IURIReference> uriReferences = new ArrayList<IURIReference>();
    	for (ILink link : fetchedLinks) {
    		IReference ref = link.getTargetRef();
    		if (ref.isItemReference()
    				&& "com.ibm.team.filesystem.workitems.change_set".equals(link.getLinkTypeId())) {//$NON-NLS-1$
    			reasonHandles.add(((IItemReference) ref).getReferencedItem());
            } else if (ref.isURIReference()
                    && "com.ibm.team.filesystem.oslc_cm.change_request.change_set".equals(link.getLinkTypeId())) {//$NON-NLS-1$
                uriReferences.add((IURIReference) ref);
            }
    	}
    	List<IItem> reasons = repoHandle.itemManager().fetchCompleteItems(reasonHandles, 0, progress.newChild(1));
    	return new TeamRevision(cs, reasons, uriReferences, author, nickname, comment, id, authorColour);
    }
    
    /**
     * Both branches return a string equal to the argument, so the comment passes through
     * unchanged.
     */
    private static String getComment(String comment) throws TeamRepositoryException {
    	if (comment.equals("")) { //$NON-NLS-1$
    		return ""; //$NON-NLS-1$
    	} else {
    		return comment;
    	}
    }
    
}
