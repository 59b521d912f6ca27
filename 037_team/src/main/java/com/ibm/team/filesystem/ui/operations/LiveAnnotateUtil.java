/*
 * Builds per-line revision information for a file and the HTML hover text shown for each revision.
 * computeRevisions asks the item context's history for one change set id per line, then
 * combineChangeSetRanges2 fetches those change sets, their authors, descriptions and links. It
 * gives each author a colour and nickname, and it merges runs of consecutive lines from the same
 * change set into line ranges on a single TeamRevision per change set. Each TeamRevision builds
 * its HTML lazily and caches it, and the two tooltip controls show a placeholder while a
 * background Job computes that HTML. Change sets that cannot be fetched become a NullTeamRevision.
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
import java.util.Iterator;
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

public class LiveAnnotateUtil {

	/**
	 * Hover control installed by combineChangeSetRanges2; it renders a String as markup directly
	 * and renders a TeamRevision through its cached hover HTML.
	 */
	public static final class AnnotateTooltipSupport extends EditorTooltipSupport implements IInformationControlExtension2{

		public AnnotateTooltipSupport(Shell parent, boolean isFocusable, boolean isOpenable) {
			super(parent, isFocusable, isOpenable);
		}
		
		@Override
		protected String getMarkup(Object element, boolean isFocus) {
			if(element instanceof String){
				return (String) element;
			}
			else if(element instanceof TeamRevision){
				TeamRevision tr = (TeamRevision) element;
				
				// Computes synchronously with no monitor; after the first call the revision
				// returns its cached string, so later hovers cost nothing.
				return tr.computeHoverString(null);
			}
			return super.getMarkup(element, isFocus);
		}

		/**
		 * Shows a placeholder at once and lets a Job replace it, so the HTML and the link fetches
		 * behind it do not block the hover.
		 */
		protected boolean getMarkupInJob(final Tooltip tooltip, final Object element, boolean isFocus) {
			return computeTooltipInJob(tooltip, element);
		}
	}
	
	/**
	 * Information presenter control used when the hover is opened in full, as opposed to the
	 * lighter AnnotateTooltipSupport hover.
	 */
	public static final class ResolvedAnnotateTooltipSupport extends LocationResolvedBrowserInformationControl implements IInformationControlExtension2 {

		public ResolvedAnnotateTooltipSupport(Shell parent) {
			super(parent);
		}

		public void setInput(final Object element) {
			// The placeholder stays visible if the element is not a TeamRevision, because the job
			// below then sets nothing.
			setInformation(Messages.LiveAnnotateUtil_0);
			// Display.getCurrent only returns a display on a UI thread, so setInput must be called
			// there for the asyncExec below to reach the widget.
			final Display d = Display.getCurrent();
			Job updatorJob = new Job(Messages.LiveAnnotateUtil_1){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(element instanceof TeamRevision){
						TeamRevision tr = (TeamRevision) element;
						
						final String hoverString = tr.computeHoverString(monitor);
						// setInformation touches SWT widgets, so the result is handed back to the
						// UI thread rather than set from the job thread.
						d.asyncExec(new Runnable(){
							public void run() {
									setInformation(hoverString);
							}});
					}
					
					return Status.OK_STATUS;
				}
			};
			updatorJob.schedule();
		}
	}
	

	
	/**
	 * Shared by AnnotateTooltipSupport: sets placeholder text, then schedules a Job that computes
	 * the hover HTML and posts it to the tooltip on the display of the calling UI thread; it
	 * always returns true.
	 */
	private static boolean computeTooltipInJob(final Tooltip tooltip, final Object element){
		tooltip.setText(Messages.LiveAnnotateUtil_2);
		final Display d = Display.getCurrent();
		Job updatorJob = new Job(Messages.LiveAnnotateUtil_3){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(element instanceof TeamRevision){
					TeamRevision tr = (TeamRevision) element;
					
					final String hoverString = tr.computeHoverString(monitor);
					d.asyncExec(new Runnable(){
						public void run() {
							tooltip.setText(hoverString);						
						}});
				}
				return Status.OK_STATUS;
			}
		};
		updatorJob.schedule();
		return true;
	}
	
	

	/**
	 * Revision used for lines whose change set could not be fetched; it has no change set, reasons
	 * or links, and it shares the null item's UUID as its id.
	 */
	public static class NullTeamRevision extends TeamRevision {
		/**
		 * Long.MIN_VALUE makes these lines sort as older than any real change, and it avoids
		 * getDate reading the null change set.
		 */
		private Date date = new Date(Long.MIN_VALUE);
	
		protected NullTeamRevision(RGB authorColour) {
			super(null, Collections.emptyList(), Collections.emptyList(), null, Messages.LiveAnnotateUtil_Unknown_Author, Messages.LiveAnnotateUtil_Unknown_Changeset, ItemId.getNullItem(ItemId.getNullItemType()).getItemUUID().getUuidValue(), authorColour);
		}

		@Override
		public Date getDate() {
			return date;
		}

		@Override
		protected void appendWorkItemSection(HashMap definitions, StringBuffer body, IDomainAdapter.Info info) {
			body.append(Messages.LiveAnnotateUtil_Unknown_Changeset_Comment);
			body.append("<br>"); //$NON-NLS-1$
		}
	}

	/**
	 * One instance per change set shown in the ruler; addRevisionHunk adds a LineRange to it for
	 * each run of lines, so one revision can own several disjoint ranges.
	 */
	public static class TeamRevision extends Revision {
		private final IChangeSet       fSet;

		private final String           fComment;

		private final ContributorWrapper  fAuthor;

		/**
		 * Lazily built HTML cache, written only inside the synchronized computeHoverString so that
		 * the UI thread and the tooltip jobs share one copy.
		 */
		private String                  fHoverInfo = null;

		private String                  fAuthorName;
		private RGB rgb;

		/**
		 * Fully fetched items that are linked to the change set as work items; createRevision
		 * fills this from links of the work item change set type.
		 */
		private final List< ? extends Object> fReasons;
		
		/**
		 * URI references from OSLC change request links, rendered as plain links labelled with
		 * their comments.
		 */
		private final List<IURIReference> oslcReferences;
		private String id;

		protected TeamRevision(IChangeSet set,
				List< ? extends Object> reasons,
				List<IURIReference> oslcReferences,
				ContributorWrapper author,
				String nickname,
				String comment,
				String id,
				RGB authorColour) {
			this.fSet = set;
			this.fReasons = reasons;
			this.oslcReferences = oslcReferences;
			this.fAuthor = author;
			this.fComment = comment;
			this.fAuthorName = nickname;
			this.rgb = authorColour;
			this.id = id;
		}

		@Override
		public String getAuthor() {
			return fAuthorName;
		}

		public IChangeSet getChangeSet() {
			return fSet;
		}

		/*
		 * @see org.eclipse.jface.text.revisions.Revision#getHoverInfo()
		 */
		@Override
		public Object getHoverInfo() {
			// Returns the revision itself instead of a string, so the tooltip controls can
			// recognise a TeamRevision and build the HTML off the UI thread.
			return this;
		}

		/**
		 * The monitor is not consulted while building, so cancellation has no effect once work has
		 * started; the head definitions collected by assembleHoverBody are written into the head
		 * element ahead of the body.
		 */
		public synchronized String computeHoverString(IProgressMonitor monitor){
			if (fHoverInfo == null) {
				HashMap definitions = new HashMap();
				StringBuffer body = assembleHoverBody(definitions);

				StringBuffer html = new StringBuffer();
				html.append("<html><head>"); //$NON-NLS-1$
				HTMLGenerator.getHeadDefinitions(html, definitions);
				html.append("</head><body>"); //$NON-NLS-1$
				html.append(body);
				html.append("</body></html>"); //$NON-NLS-1$

				fHoverInfo = html.toString();
			}
			return fHoverInfo;
		}

		private StringBuffer assembleHoverBody(HashMap definitions) {
			StringBuffer body = new StringBuffer();
			IDomainAdapter.Info info = new IDomainAdapter.Info();
			// isHoverTooltip is false here, so generateHead always takes the blue link style
			// branch for these hovers.
			info.isEmbeddeble = true;
			info.isHoverTooltip = false;

			generateHead(definitions, info);

			appendWorkItemSection(definitions, body, info);

			return body;
		}

		protected void appendWorkItemSection(HashMap definitions, StringBuffer body, IDomainAdapter.Info info) {
		    // The author name and comment are escaped with XMLString before they are bound into
		    // the message templates, so markup characters in them show as text.
		    body.append(NLS.bind(Messages.LiveAnnotateUtil_4, XMLString.createFromPlainText(fAuthor.getContributor().getName()).getXMLText()));
		    // Formats the change set's last change date using the default locale, as a medium date
		    // with a short time.
		    body.append(NLS.bind(Messages.LiveAnnotateUtil_5, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(getDate())));
		    // An empty comment is replaced by a placeholder message; a null comment would throw
		    // here, which is why createRevision's getComment expects a non-null value.
		    body.append(NLS.bind(Messages.LiveAnnotateUtil_6, fComment.equals("") ? Messages.LiveAnnotateUtil_8 : XMLString.createFromPlainText(fComment).getXMLText())); //$NON-NLS-1$
		    body.append(Messages.LiveAnnotateUtil_9);
			
			// Only reasons that have a registered domain adapter are listed; each one links to the
			// item's absolute location on the author's repository.
			for(Object object : fReasons){
				IDomainAdapter itemAdapter = DomainAdapterUtils.getDomainAdapter(object);
				if(itemAdapter != null){
					String link = Location.itemLocation((IItemHandle) object, fAuthor.getRepository().getRepositoryURI()).toAbsoluteUri().toString();
					String generateTitle = XMLString.createFromPlainText(itemAdapter.generateTitle(object)).getXMLText();
					body.append("<br>");
					// The title is already XML-escaped, and the href is escaped with
					// escapeAttribute because it sits inside single quotes.
					body.append("<a href='"+ escapeAttribute(link) +"'>"+ generateTitle +"</a>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			for (IURIReference oslcReference : oslcReferences) {
				String referenceComment = oslcReference.getComment();
				if (referenceComment != null) {
					referenceComment = XMLString.createFromPlainText(referenceComment).getXMLText();
				}
				body.append("<br>");
				body.append("<a href='"+ escapeAttribute(oslcReference.getURI().toString()) +"'>"+ referenceComment +"</a>");
			}
		    body.append("<br>"); //$NON-NLS-1$
		}

	    private void generateHead(HashMap map, IDomainAdapter.Info info) {

	    	// Uses the first FontData of the JFace default font so the hover text matches the
	    	// workbench font and size.
	    	FontData font = JFaceResources.getDefaultFont().getFontData()[0];

	        StringBuffer css = new StringBuffer();
	        css.append("<style type=\"text/css\">\n");
	        css.append("body { overflow: auto; ").append(MarkupUtil.getFont(font.getName(), font.getHeight())).append(" }\n");
	        
	        if(info.isHoverTooltip){
		        css.append("a:link { text-decoration: none; color: black; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		        css.append("a:visited { color: black; text-decoration: none; }\n"); //$NON-NLS-1$
	        }
	        else{
		        css.append("a:link { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		        css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
	        }
	        css.append("a:hover { color: #000080; text-decoration: underline; }\n"); //$NON-NLS-1$
	        css.append("</style>\n");

	        // Stored under "css" in the definitions map, which HTMLGenerator.getHeadDefinitions
	        // then writes into the head element.
	        map.put("css", css.toString()); //$NON-NLS-1$
	    }

		public RGB getColor() {
			return rgb;
		}

		public String getId() {
			return id;
		}

		public Date getDate() {
			// Uses the change set's last change date; NullTeamRevision overrides this because it
			// has no change set.
			return fSet.getLastChangeDate();
		}
	}

	/**
	 * Progress is split 10/40/50 among resolving the context, computing per-line change set ids
	 * and building the revisions; a context without history cannot be annotated and is reported as
	 * an exception.
	 */
	public static RevisionInformation computeRevisions(ItemNamespace namespace, StateId<IFileItem> remote, ItemId<IChangeSet> changeSet, IProgressMonitor mon) throws TeamRepositoryException {
		SubMonitor reporter = SubMonitor.convert(mon, 100);
		ITeamRepository teamServer = namespace.getRepository();
		IItemContext context = namespace.getContext(reporter.newChild(10));
		IContextHistory history = context.getHistory();
		if(history == null){
			throw new TeamRepositoryException("This context does not support annotations"); //$NON-NLS-1$
		}
		checkCancelled(reporter);
		// The returned list holds one change set id per line, in line order;
		// combineChangeSetRanges2 treats each index as a zero-based line number.
		List<ItemId<IChangeSet>> handles = history.getBlame(remote, changeSet, reporter.newChild(40));
		return combineChangeSetRanges2(teamServer, handles, reporter.newChild(50));
	}

	private static void checkCancelled(IProgressMonitor reporter) {
		if(reporter.isCanceled()){
			throw new OperationCanceledException();
		}
	}

	private static RevisionInformation combineChangeSetRanges2(final ITeamRepository repoHandle,
			List<ItemId<IChangeSet>> changeSets,
			IProgressMonitor mon) throws TeamRepositoryException {
		SubMonitor reporter = SubMonitor.convert(mon, 100);
		// Fetches the current state of each distinct change set; ids missing from this map later
		// become NullTeamRevision.
		Map<ItemId<IChangeSet>, IChangeSet> fetchedChanges = RepoFetcher.fetchCurrents(repoHandle, changeSets, reporter.newChild(25));
		List<ItemId<IContributor> > contributorIds= NewCollection.arrayList();
		AuditableFetcher prefetcher = new AuditableFetcher(repoHandle);
		for (IChangeSet change : fetchedChanges.values()) {
			
			ItemId<IContributor> contributorId = ChangeSetUtil.getAuthor(change);
			prefetcher.add(contributorId);
			// contributorIds gets one entry per fetched change set, not per distinct author, so an
			// author can appear several times.
			contributorIds.add( contributorId);
		}
		prefetcher.prefetch(reporter.newChild(25));
		
		Map<ItemId<IContributor>, String> contributorNicknames = NewCollection.hashMap();
		Map<ItemId<IContributor>, String> contributorNames = NewCollection.hashMap();
		for (ItemId<IContributor> next : contributorIds) {
			IContributor nextContributor = prefetcher.getFetched(next);
			if (nextContributor != null) {
				contributorNames.put(next, nextContributor.getName());	
			} else {
				// Authors that could not be fetched still get an entry, with an empty name, so the
				// nickname computation sees every author.
				contributorNames.put(next, ""); //$NON-NLS-1$
			}
		}
		contributorNicknames = NicknameComputer.computeNicknames(contributorNames);
		Map<ItemId<IContributor>, RGB> contributorColours = NewCollection.hashMap();
		int idx = 0;
		for (ItemId<IContributor> next : contributorIds) {
			// Builds an SWT RGB from hue, saturation and brightness, spreading the hues evenly
			// over the list. For example, with four entries the hues are 0, 90, 180 and 270. A
			// repeated author is reassigned each time it appears, so it keeps the hue of its last
			// position.
			RGB nextRGB = new RGB(360.0f * idx / contributorIds.size(), 1.0f, 0.5f);
			contributorColours.put(next, nextRGB);
			idx++;
		}
		
		RGB changeSetNotFoundColour = prefRGB("org.eclipse.ui.editors", "infoIndicationColor"); //$NON-NLS-1$ //$NON-NLS-2$
		// The null item id is used as the key for the colour of change sets that could not be
		// fetched; addRevisionHunk looks it up for NullTeamRevision.
		contributorColours.put(ItemId.getNullItem(ItemId.getNullItemType()), changeSetNotFoundColour);
		
		Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = EraCache.fetchDescriptions(repoHandle, fetchedChanges.values(), IRepositoryResolver.EXISTING_SHARED, reporter.newChild(25));
		Map<ItemId<IChangeSet>, String> changeSetNicknames = NewCollection.hashMap();
		
		for (Iterator<Map.Entry<ItemId<IChangeSet>, DescriptionRecord>> 
			iterator = descriptions.entrySet().iterator(); 
			iterator.hasNext();
			) {
			Map.Entry<ItemId<IChangeSet>, DescriptionRecord> next = iterator.next();
		
			changeSetNicknames.put(next.getKey(), next.getValue().getDescription());
		}
		
		// Replaces the full descriptions with their short forms, which become the revision ids
		// shown for each change set.
		changeSetNicknames = NicknameComputer.computeShortform(changeSetNicknames);

		ItemId<IChangeSet> lastSet = null;

		Map<UUID, Revision> revisionByChangeSetId = new HashMap<UUID, Revision>();
		int line = 0;
		int acc = 0;
		RevisionInformation info = new RevisionInformation();
		// Gets 24 of the 100 units; the final hunk below takes the last one, so the split
		// 25+25+25+24+1 adds up to 100.
		SubMonitor progress = reporter.newChild(24);
		progress.setWorkRemaining(changeSets.size());
		for (ItemId<IChangeSet> set : changeSets) {
			SubMonitor iterationProgress = progress.newChild(1);
			// Run-length grouping over lines. For ids [A, A, B, A], index 2 flushes A with line=2
			// and acc=2 as range (0,2); index 3 flushes B as (2,1); the flush after the loop adds
			// (3,1) to the same A revision.
			if (set.equals(lastSet)) {
				acc++;
			} else {
				if (acc > 0) {
					addRevisionHunk(repoHandle, fetchedChanges, prefetcher, contributorNicknames, contributorColours, descriptions, changeSetNicknames, lastSet, revisionByChangeSetId, line, acc, info, iterationProgress);
				}
				acc = 1;
			}
			lastSet = set;
			line++;
		}

		// The last run is never flushed inside the loop, because a flush happens only when the id
		// changes, so it is added here with line equal to the list size.
		if (acc > 0) {
			addRevisionHunk(repoHandle, fetchedChanges, prefetcher, contributorNicknames, contributorColours, descriptions, changeSetNicknames, lastSet, revisionByChangeSetId, line, acc, info, reporter.newChild(1));
		}

		info.setHoverControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				
				return new AnnotateTooltipSupport(parent, true, false);
			}
		});

		info.setInformationPresenterControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new ResolvedAnnotateTooltipSupport(parent);
			}
		});

		return info;
	}
	
	private static void addRevisionHunk(final ITeamRepository repoHandle, Map<ItemId<IChangeSet>, IChangeSet> fetchedChanges, AuditableFetcher prefetcher, Map<ItemId<IContributor>, String> contributorNicknames, Map<ItemId<IContributor>, RGB> contributorColours, Map<ItemId<IChangeSet>, DescriptionRecord> descriptions, Map<ItemId<IChangeSet>, String> changeSetNicknames, ItemId<IChangeSet> lastSet, Map<UUID, Revision> revisionByChangeSetId, int line, int acc, RevisionInformation info, SubMonitor iterationProgress) throws TeamRepositoryException {
		// Revisions are shared across hunks by change set UUID, so each revision is created and
		// added to info only once, and later hunks only add ranges.
		Revision rev = revisionByChangeSetId.get(lastSet.getItemUUID());
		if(rev == null){
			IChangeSet fetchedSet = fetchedChanges.get(lastSet);
			if(fetchedSet != null){
				
				DescriptionRecord desc = descriptions.get(ItemId.create(fetchedSet));
				ItemId<IContributor> author = ChangeSetUtil.getAuthor(fetchedSet);
				String nickname = contributorNicknames.get(author);
				if(nickname == null){
					// Fallbacks keep the revision usable: an unknown nickname uses a message, a
					// missing short form uses the change set UUID, and a missing colour uses
					// black.
					nickname = Messages.LiveAnnotateUtil_23;
				}
				

				ItemId<IChangeSet> changeSetId = ItemId.forItem(fetchedSet);
				String changeSetComment = fetchedSet.getComment();
				String changeSetNickname = changeSetNicknames.get(changeSetId);
				if(changeSetNickname == null){
					changeSetNickname = changeSetId.getItemUUID().getUuidValue();
				}
				
				RGB colour = contributorColours.get(author);
				if(colour == null){
					colour = new RGB(0,0,0);
				}
				IContributor contributor = prefetcher.getFetched(author);
				// Passes the change set's link handles from its description record; createRevision
				// fetches them and sorts them into work item reasons and OSLC references.
				rev = createRevision(repoHandle, fetchedSet, contributor, nickname, changeSetNickname, changeSetComment, desc.getChangeSetLinkSummary().getLinks(), colour, iterationProgress);

			}
			else{
				RGB colour = contributorColours.get(ItemId.getNullItem(ItemId.getNullItemType()));
				rev = new NullTeamRevision(colour);
			}
			revisionByChangeSetId.put(lastSet.getItemUUID(), rev);
			info.addRevision(rev);
		}
		// line is the index of the first line after the run, so the run starts at line - acc and
		// spans acc lines.
		rev.addRange(new LineRange(line - acc, acc));
	}
	
	
	private static RGB prefRGB(String qualifier, String key) {
		// Reads an "r,g,b" preference string, defaulting to "0,0,0" when unset.
		String rgbString = Platform.getPreferencesService().getString(qualifier, key, "0,0,0", null); //$NON-NLS-1$
		String[] valStrings = rgbString.split(","); //$NON-NLS-1$
		RGB result = new RGB(0, 0, 0);
		try {
			// Anything other than three components leaves the result black; a component that is
			// not a number, or that the RGB constructor rejects as outside 0 to 255, is ignored
			// the same way.
			if (valStrings.length == 3) {
				int r = Integer.parseInt(valStrings[0]);
				int g = Integer.parseInt(valStrings[1]);
				int b = Integer.parseInt(valStrings[2]);
				result = new RGB(r, g, b);
			}
		} catch (NumberFormatException e) {
			//ignore
		} catch (IllegalArgumentException e) {
			//ignore
		}
		return result;
	}

	private static Revision createRevision(final ITeamRepository repoHandle, IChangeSet set, IContributor contributor, String nickname, String id, String comment, List<ILinkHandle> links, RGB authorColour, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two progress units: one for fetching the link items and one for fetching the referenced
		// work items.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		IChangeSet cs = (IChangeSet) set.getFullState();
		ContributorWrapper author = new ContributorWrapper(repoHandle, contributor);
		comment = getComment(comment);

		List<ILink> fetchedLinks = repoHandle.itemManager().fetchCompleteItems(links, 0, progress
				.newChild(1));

		List<IItemHandle> reasonHandles = new ArrayList<IItemHandle>();
		List<IURIReference> uriReferences = new ArrayList<IURIReference>();
		for (ILink link : fetchedLinks) {
			IReference ref = link.getTargetRef();
			// Only item references of the work item change set link type become reasons, and only
			// URI references of the OSLC change request link type become URI references; other
			// links are dropped.
			if(ref.isItemReference() && "com.ibm.team.filesystem.workitems.change_set".equals(link.getLinkTypeId())){ //$NON-NLS-1$
				reasonHandles.add(((IItemReference)ref).getReferencedItem());
			}
			else if (ref.isURIReference() && "com.ibm.team.filesystem.oslc_cm.change_request.change_set".equals(link.getLinkTypeId())) { //$NON-NLS-1$
				uriReferences.add((IURIReference)ref);
			}
		}
		// Resolves the reason handles to full items so that appendWorkItemSection can produce
		// titles for them through their domain adapters.
		List<IItem> reasons = repoHandle.itemManager().fetchCompleteItems(reasonHandles, 0, progress.newChild(1));
				
		return new TeamRevision(cs, reasons, uriReferences, author, nickname, comment, id, authorColour);
	}

	/**
	 * Escapes one character at a time, so an existing "&amp;" becomes "&amp;amp;" rather than
	 * being left alone.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the comment unchanged in both branches, and it needs a non-null comment because it
	 * calls equals on it.
	 */
	private static String getComment(String comment) throws TeamRepositoryException {
		if(comment.equals("")) return comment; //$NON-NLS-1$
		return comment;
	}
}
