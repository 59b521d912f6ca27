/*
 * Builds the result table for the baseline search, with columns for name, id, description,
 * creator, creation date and modified date. It also sets up column sorting and a context-menu
 * action that copies the selected rows as quoted text to the system clipboard. BaselineComparator
 * sorts by the column title it was built with, so its checks must match the Messages titles used
 * in addColumns. BaselineResultCustomAction picks its behaviour from its label: one label copies
 * baseline web URLs and the other dumps the visible columns. Only the copy-text variant is added
 * to the menu here. The part services found in the constructor decide which UI context supplies
 * the clipboard's display.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class BaselineSearchView extends AbstractSearchPage<BaselineWrapper> {

	/**
	 * Compares rows by the id, name or comment of the wrapped baseline, depending on the title.
	 * Any other title yields 0, so the comparator does not reorder those rows. Names and comments
	 * go through a shared ICU collator, so the order follows locale rules rather than raw
	 * character codes.
	 */
	private class BaselineComparator implements Comparator<BaselineWrapper> {
		private Collator fCollator = CollatorCache.getInstance();
		private String propertyName;

		private BaselineComparator(String propertyName) {
			this.propertyName = propertyName;
		}

		public int compare(BaselineWrapper o1, BaselineWrapper o2) {
			int result = 0;
			// Titles are matched ignoring case. Ids compare as numbers, so 7 sorts before 12,
			// whereas text order would put "12" first.
			if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineIdColumn)) {
				Integer baselineId1 = o1.getBaseline().getId();
				Integer baselineId2 = o2.getBaseline().getId();
				result = baselineId1.compareTo(baselineId2);
			} else if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineNameColumn)) {
				result = fCollator.compare(o1.getBaseline().getName(), o2.getBaseline().getName());
			}
			else if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineDescriptionColumn)) {
				result = fCollator.compare(o1.getBaseline().getComment(), o2.getBaseline().getComment());
			}
			return result;
		}
	}

	/*
	 * Context menu action specific to this view. Depending on its label, it
	 * either copies the web URLs of the selected baselines or the selected
	 * table rows as text to the clipboard.
	 */
	private class BaselineResultCustomAction extends Action {

		/**
		 * Selects which copy run performs; it is compared to the Messages labels ignoring case.
		 */
		private String actionLabel;
		private SimpleTableViewer<BaselineWrapper> viewer;
		private UIContext uiCtx;

		/*
		 * Set action's title and the UI context
		 */
		public BaselineResultCustomAction(String actionLabel, SimpleTableViewer<BaselineWrapper> viewer, IPartSiteServices partServices) {
			super(actionLabel);
			this.actionLabel = actionLabel;
			this.viewer = viewer;
			// With part services, the context comes from the workbench part; without them, it
			// comes from the control site's shell.
			uiCtx = partServices != null ? UIContext.createPartContext(partServices.getPart()) : UIContext
					.createShellContext(getControlSite().getShell());
		}

		@Override
		public void run() {

			// Any label other than the two checked makes run do nothing.
			if (Messages.HistoryView_copyWebUrlAction.equalsIgnoreCase(actionLabel)) {
				List<BaselineWrapper> baselineWrappers = AdapterUtil.adaptList(viewer.getSelection().toList(),
						BaselineWrapper.class);
				// Nothing is copied when the selection adapts to no baseline wrappers.
				if (baselineWrappers != null && baselineWrappers.size() > 0) {
					copyUrlToClipboard(baselineWrappers);
				}
			} else if (Messages.HistoryView_copyTextAction.equalsIgnoreCase(actionLabel)) {

				copyTextToClipboard(viewer);
			}
		}

		/*
		 * Get the web URLs of the baselines and copy them to the clipboard
		 */
		private void copyUrlToClipboard(List<BaselineWrapper> paramActivities) {
			StringBuilder url = new StringBuilder();

			String sep = System.getProperty("line.separator"); //$NON-NLS-1$

			for (BaselineWrapper baselineWrapper : paramActivities) {
				// Separators go only between entries, so two selected baselines give two URLs on
				// separate lines with no trailing separator.
				if (url.length() > 0) {
					url.append(sep);
				}

				// Prefers the repository's public root URI and falls back to the repository URI
				// when that is null. An absolute item location is then built for the baseline.
				String repoURI = baselineWrapper.getRepository().publicUriRoot();
				if (repoURI == null) {
					repoURI = baselineWrapper.getRepository().getRepositoryURI();
				}
				Location loc = Location.itemLocation(baselineWrapper.getBaseline(), repoURI);
				url.append(loc.toAbsoluteUri().toString());
			}

			copyStringToClipboard(url.toString());

		}

		/*
		 * Dump the visible columns of the selected table rows to text and copy
		 * it to the clipboard
		 */
		private void copyTextToClipboard(SimpleTableViewer<BaselineWrapper> viewer) {
			Table table = viewer.getTable();
			int columnCount = table.getColumnCount();
			TableItem[] items = table.getSelection();
			int itemCount = items.length;
			String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			int columnVisibleCount = 0;

			// Columns of width 0 count as hidden and are left out of both the header and the rows.
			for (int i = 0; i < columnCount; i++) {
				if (table.getColumn(i).getWidth() > 0)
					columnVisibleCount++;

			}

			boolean columnTitleEntered = false;
			for (int i = 0; i < columnCount; i++) {
				String columnText = table.getColumn(i).getText();
				if ((table.getColumn(i).getWidth()) > 0) {
					append(sb, columnText);
					columnTitleEntered = true;
				}
				// A ", " follows a visible column only after some title has been written, when the
				// column is not the last table column, and when its index is below the visible
				// count. With exactly two visible columns no separator is written at all.
				if (columnTitleEntered && (i < ((columnCount - 1)) && i < (columnVisibleCount))
						&& (table.getColumn(i).getWidth()) > 0) {
					if (columnVisibleCount != 2)
						sb.append(", "); //$NON-NLS-1$
				}
			}

			// Adds angle brackets just inside the outer quotes, so "Name", "Id" becomes "<Name",
			// "Id>", followed by the line separator.
			if (sb.length() > 1) {
				sb.insert(1, '<');
				sb.insert(sb.length() - 1, '>');
				sb.append(lineSeparator);
			}

			// Each selected row is written with the same rules as the header, reading cell text by
			// column index. Rows are separated by line separators with none after the last.
			for (int i = 0; i < itemCount; i++) {

				boolean itemColumnEntered = false;
				for (int j = 0; j < columnCount; j++) {
					if ((table.getColumn(j).getWidth()) > 0) {
						append(sb, items[i].getText(j));
						itemColumnEntered = true;
					}
					if (itemColumnEntered && ((j < (columnCount - 1)) && (j < (columnVisibleCount)))
							&& (table.getColumn(j).getWidth()) > 0) {
						if (columnVisibleCount != 2)
							sb.append(", "); //$NON-NLS-1$
					}
				}
				if (i < itemCount - 1)
					sb.append(lineSeparator);
			}
			// When no column is visible nothing is written, and the clipboard is left untouched.
			if (sb.length() > 0) {
				copyStringToClipboard(sb.toString());
			}
		}

		/*
		 * Append the string surrounded with '"', doubling any '"' chars it
		 * contains
		 */
		private void append(StringBuffer sb, String string) {
			final char QUOTE = '"';
			sb.append(QUOTE);
			for (char c : string.toCharArray()) {
				if (c == QUOTE) {
					sb.append(QUOTE);
				}
				sb.append(c);
			}
			sb.append(QUOTE);
		}

		/*
		 * Copy a string to the current system's clipboard
		 */
		private void copyStringToClipboard(String toCopy) {
			// A new clipboard is created for each copy and disposed once its contents are set,
			// which releases its native resources.
			Clipboard clipBoard = new Clipboard(uiCtx.getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipBoard.setContents(new Object[] { toCopy }, new Transfer[] { textTransfer });
			clipBoard.dispose(); 
		}
	}

	private IAction copyTextAction;
	private IPartSiteServices partServices;

	public BaselineSearchView(IControlSite site, AbstractSearchInput<BaselineWrapper> input) {
		super(site, input);
		// Null is possible here, which is why BaselineResultCustomAction checks for it and falls
		// back to the shell context.
		partServices = (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);
	}

	@Override
	protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<BaselineWrapper> viewer) {

		// All label providers and the creator function share the viewer's known elements and the
		// site's operation runner.
		ISetWithListeners<BaselineWrapper> baselines = viewer.getKnownElements();
		IOperationRunner opRunner = getControlSite().getOperationRunner();
		
		/* Baseline name column */
		String baselieNameColumnTitle = Messages.BaselineSearchView_baselineNameColumn;
		// The pattern string chooses the baseline field the provider renders; the name column is
		// the only one that shows an icon.
		BaselineLabelProvider labelProvider = new BaselineLabelProvider("{4}", baselines, opRunner); //$NON-NLS-1$
		labelProvider.setShouldShowIcon(true);
		LabelColumn<BaselineWrapper> nameColumn = new LabelColumn<BaselineWrapper>(viewer, baselieNameColumnTitle, 350,
				labelProvider);
		// The hover adapter returns the wrapper itself, so hover content is built from the full
		// baseline wrapper.
		nameColumn.setHoverProvider(new IConversion<BaselineWrapper, Object>() {

			public Object createAdapter(BaselineWrapper source) {
				return source;
			}
		});
		// Each text column hands its comparator the same title it displays, which is how
		// BaselineComparator picks the field to compare.
		nameColumn.setComparator(new BaselineComparator(baselieNameColumnTitle));
		
		/* Baseline id column */
		String baselineIdColumnTitle = Messages.BaselineSearchView_baselineIdColumn;
		labelProvider = new BaselineLabelProvider("{3}", baselines, opRunner); //$NON-NLS-1$
		labelProvider.setShouldShowIcon(false);
		LabelColumn<BaselineWrapper> idColumn = new LabelColumn<BaselineWrapper>(viewer, baselineIdColumnTitle, 75,
				labelProvider);
		idColumn.setComparator(new BaselineComparator(baselineIdColumnTitle));
		
		/* Baseline description column */
		String baselineDescriptionColumnTitle = Messages.BaselineSearchView_baselineDescriptionColumn;
		labelProvider = new BaselineLabelProvider("{5}", baselines, opRunner); //$NON-NLS-1$
		labelProvider.setShouldShowIcon(false);
		LabelColumn<BaselineWrapper> descriptionColumn = new LabelColumn<BaselineWrapper>(viewer, baselineDescriptionColumnTitle, 350,
				labelProvider);
		// Description and both date columns are set not to show their item in the context menu.
		descriptionColumn.setShowItemInContextMenu(false);
		descriptionColumn.setComparator(new BaselineComparator(baselineDescriptionColumnTitle));

		/* Baseline owner column */
		String baselineContributorColumnTitle = Messages.BaselineSearchView_baslineCreatedByColumn;
		// Converts each row to a wrapper for its creator; that column sorts with ownerComparator
		// instead of BaselineComparator.
		BaselineContributorFunction baselineContributorFunction = new BaselineContributorFunction(baselines, opRunner);

		ConvertColumn<BaselineWrapper, AbstractWrapper> baselineContributor = new ConvertColumn<BaselineWrapper, AbstractWrapper>(
				viewer, baselineContributorColumnTitle, 200, baselineContributorFunction);
		baselineContributor.setCellComparator(ownerComparator);
		
		/* Baseline creation date column */
		String createdDateColumnTitle = Messages.BaselineSearchView_baselineDateCreatedColumn;
		// Dates come straight from the baseline and are sorted with dateComparator, so they order
		// chronologically rather than as text.
		IConversion<BaselineWrapper, Date> baselineCreatedDatetoDate = new IConversion<BaselineWrapper, Date>() {

			public Date createAdapter(BaselineWrapper baselineWrapper) {
				return baselineWrapper.getBaseline().getCreationDate();
			}
		};

		ConvertColumn<BaselineWrapper, Date> createdDateColumn = new ConvertColumn<BaselineWrapper, Date>(
				viewer, createdDateColumnTitle, 150, baselineCreatedDatetoDate);
		createdDateColumn.setShowItemInContextMenu(false);
		createdDateColumn.setCellComparator(dateComparator);

		/* Baseline modified date column */
		String modifiedDateColumnTitle = Messages.BaselineSearchView_baselineDateModified;
		IConversion<BaselineWrapper, Date> baselineModifiedDatetoDate = new IConversion<BaselineWrapper, Date>() {

			public Date createAdapter(BaselineWrapper baselineWrapper) {
				return baselineWrapper.getBaseline().modified();
			}
		};

		ConvertColumn<BaselineWrapper, Date> modifiedDateColumn = new ConvertColumn<BaselineWrapper, Date>(
				viewer, modifiedDateColumnTitle, 150, baselineModifiedDatetoDate);
		modifiedDateColumn.setShowItemInContextMenu(false);
		modifiedDateColumn.setCellComparator(dateComparator);

		// Only the copy-text variant is created and added, in the menu group with that id; the
		// URL-copy branch in run is not reached from here.
		copyTextAction = new BaselineResultCustomAction(Messages.HistoryView_copyTextAction, viewer, partServices);
		viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyTextAction); //$NON-NLS-1$
	}

	@Override
	protected String getMenuID() {
		// Menu id this page reports for its context menu.
		return "com.ibm.team.filesystem.views.search.baseline"; //$NON-NLS-1$
	}

}
