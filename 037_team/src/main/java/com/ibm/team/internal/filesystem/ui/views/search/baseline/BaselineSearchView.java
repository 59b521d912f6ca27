/*
 * Shows baseline search results in a table with six columns and adds two copy actions to the
 * table's context menu. addColumns builds the name, ID and description columns from label
 * providers sorted by BaselineComparator. It builds the creator and the two date columns from
 * conversions, using comparators this class reads but does not declare. BaselineResultCustomAction
 * is a single Action whose run branches on its label. The web-URL variant copies one item URI per
 * selected baseline. The text variant copies the selected rows as quoted, comma-separated text
 * under a header line. The partServices found in the constructor decide which UI context the
 * actions use to reach the clipboard.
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
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class BaselineSearchView extends AbstractSearchPage<BaselineWrapper> {

	/**
	 * Chooses the field to compare by matching propertyName against the localized column titles,
	 * ignoring case. Any other title returns 0, which leaves every pair of rows equal.
	 */
	private class BaselineComparator implements Comparator<BaselineWrapper> {
		private Collator fCollator;
		private String propertyName;

		private BaselineComparator(String propertyName) {
			// An ICU Collator gives locale-aware ordering for names and comments, rather than raw
			// char order.
			fCollator = Collator.getInstance();
			this.propertyName = propertyName;
		}

		public int compare(BaselineWrapper o1, BaselineWrapper o2) {
			int result = 0;
			if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineIdColumn)) {
				Integer baselineId1 = o1.getBaseline().getId();
				Integer baselineId2 = o2.getBaseline().getId();
				// IDs compare numerically, so 9 sorts before 10, unlike string order.
				result = baselineId1.compareTo(baselineId2);
			} else if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineNameColumn)) {
				result = fCollator.compare(o1.getBaseline().getName(), o2.getBaseline().getName());
			} else if (propertyName.equalsIgnoreCase(Messages.BaselineSearchView_baselineDescriptionColumn)) {
				result = fCollator.compare(o1.getBaseline().getComment(), o2.getBaseline().getComment());
			}
			return result;
		}
	}
	
	/**
	 * The label alone selects the behaviour. It must equal one of the two HistoryView message
	 * strings, or run does nothing.
	 */
	private class BaselineResultCustomAction extends Action {
		private String actionLabel;
		private SimpleTableViewer<BaselineWrapper> viewer;
		private UIContext uiCtx;

		public BaselineResultCustomAction(String actionLabel, SimpleTableViewer<BaselineWrapper> viewer, IPartSiteServices partServices) {
			super(actionLabel);
			this.actionLabel = actionLabel;
			this.viewer = viewer;
			// Without IPartSiteServices the action falls back to the control site's shell. uiCtx
			// supplies the Display that the clipboard needs.
			uiCtx = partServices != null ? UIContext.createPartContext(partServices.getPart()) : UIContext.createShellContext(getControlSite().getShell());
		}

		@Override
		public void run() {
			if (Messages.HistoryView_copyWebUrlAction.equalsIgnoreCase(actionLabel)) {
				final List<BaselineWrapper> baselineWrappers = AdapterUtil.adaptList(viewer.getSelection().toList(), BaselineWrapper.class);
				// Copies only when at least one selected element adapts to a BaselineWrapper.
				if (baselineWrappers != null && baselineWrappers.size() > 0) {
					copyUrlToClipboard(baselineWrappers);
				}
			} else if (Messages.HistoryView_copyTextAction.equalsIgnoreCase(actionLabel)) {
				copyTextToClipboard(viewer);
			}
		}

		/**
		 * Builds one absolute item URI per baseline, joined by the platform line separator. The
		 * repository's public URI root is preferred, and its repository URI is used when that root
		 * is null.
		 */
		private void copyUrlToClipboard(List<BaselineWrapper> baselineWrappers) {
			final StringBuilder url = new StringBuilder();
			String sep = System.getProperty("line.separator"); //$NON-NLS-1$
			for (BaselineWrapper baselineWrapper : baselineWrappers) {
				if (url.length() > 0) {
					url.append(sep);
				}
				String repoURI = baselineWrapper.getRepository().publicUriRoot();
				if (repoURI == null) {
					repoURI = baselineWrapper.getRepository().getRepositoryURI();
				}
				Location loc = Location.itemLocation(baselineWrapper.getBaseline(), repoURI);
				url.append(loc.toAbsoluteUri().toString());
			}
			copyStringToClipboard(url.toString());
		}

		/**
		 * Treats any column of width 0 as hidden and skips it. Writes a header line of titles and
		 * then one line per selected table row.
		 */
		private void copyTextToClipboard(SimpleTableViewer<BaselineWrapper> viewer) {
			final Table table = viewer.getTable();
			int columnCount= table.getColumnCount();
			final TableItem[] items = table.getSelection();
			int itemCount = items.length;

			String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			StringBuffer sb= new StringBuffer();
			// The number of visible columns, used below to limit where separators go.
			int columnVisibleCount = 0;
			for (int i = 0; i < columnCount; i++) {
				if (table.getColumn(i).getWidth() > 0) {
					columnVisibleCount = columnVisibleCount + 1;
				}
			}

			//insert column titles
			boolean columnTitleEntered = false;
			for (int i = 0; i < columnCount; i++) {
				String columnText = table.getColumn(i).getText();
				if (table.getColumn(i).getWidth() > 0) {
					append(sb, columnText);
					columnTitleEntered = true;
				}
				// A ", " follows a visible title only when its index is below both the last column
				// index and the visible count, and the visible count is not 2. With all six
				// columns visible, the first five titles get one and the sixth does not.
				if (columnTitleEntered && (i < columnCount - 1) && (i < columnVisibleCount) && (table.getColumn(i).getWidth() > 0) && (columnVisibleCount != 2)) {
					sb.append(", "); //$NON-NLS-1$
				}
			}

			//Put the column titles in angle brackets 
			if (sb.length() > 1) {
				// Inserting at index 1 puts '<' after the opening quote of the first title.
				// Inserting before the last character puts '>' before the closing quote of the
				// last title, so `"Name"` becomes `"<Name>"`. The guard needs at least one quoted
				// title.
				sb.insert(1, '<');
				sb.insert(sb.length() - 1, '>');
				sb.append(lineSeparator);
			}

			for (int i = 0; i < itemCount; i++) {
				boolean itemColumnEntered = false;
				for (int j = 0; j < columnCount; j++) {
					if (table.getColumn(j).getWidth() > 0) {
						append(sb, items[i].getText(j));
						itemColumnEntered = true;
					}
					if (itemColumnEntered && (j < columnCount - 1) && (j < columnVisibleCount) && (table.getColumn(j).getWidth() > 0) && (columnVisibleCount != 2)) {
						sb.append(", "); //$NON-NLS-1$
					}
				}
				// The last row gets no trailing line separator.
				if (i < itemCount - 1) {
					sb.append(lineSeparator);
				}
			}

			// An empty buffer leaves the clipboard untouched.
			if (sb.length() > 0) {
				copyStringToClipboard(sb.toString());
			}
		}

		@SuppressWarnings("boxing")
		private void append(StringBuffer sb, String string) {
			sb.append('"'); // quote for every string
			for (char c : string.toCharArray()) {
				if (c == '"') {
					sb.append('"');// quote a quote
				}
				sb.append(c);
			}
			sb.append('"');
		}

		private void copyStringToClipboard(String toCopy) {
			// Opens a fresh Clipboard for each copy and disposes it right after setting the
			// contents, because an SWT Clipboard holds system resources.
			final Clipboard clipBoard = new Clipboard(uiCtx.getDisplay());
			final TextTransfer textTransfer = TextTransfer.getInstance();
			clipBoard.setContents(new Object[] { toCopy }, new Transfer[] { textTransfer });
			clipBoard.dispose();
		}
	}

	private IAction copyAction;
	private IAction copyWebUrlAction;
	private IPartSiteServices partServices;
	
	public BaselineSearchView(IControlSite site, AbstractSearchInput<BaselineWrapper> input) {
		super(site, input);
		// This may be null when the site does not adapt to IPartSiteServices; the actions then use
		// the shell context.
		partServices = (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);
	}
	

    @SuppressWarnings("cast")
    @Override
    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<BaselineWrapper> viewer) {
        // SETS
        final ISetWithListeners<BaselineWrapper> baselines = viewer.getKnownElements();
        final IOperationRunner opRunner = getControlSite().getOperationRunner();

        // BASELINE NAME
        String baselieNameColumnTitle = Messages.BaselineSearchView_baselineNameColumn;
        BaselineLabelProvider labelProvider = new BaselineLabelProvider("{4}", baselines, opRunner); //$NON-NLS-1$
        labelProvider.setShouldShowIcon(true);
        // The column gets the same title string that its comparator is built with, which is how
        // BaselineComparator picks the name field.
        LabelColumn<BaselineWrapper> nameColumn = new LabelColumn<BaselineWrapper>(viewer, baselieNameColumnTitle, 350, labelProvider);
        // The hover receives the wrapper itself, so it sees the whole baseline rather than a label
        // string.
        nameColumn.setHoverProvider(new IConversion<BaselineWrapper, Object>() {
            @Override
            public Object createAdapter(BaselineWrapper source) {
                return (BaselineWrapper) source;
            }
        });
        nameColumn.setComparator(new BaselineComparator(baselieNameColumnTitle));

        // BASELINE ID
        String baselineIdColumnTitle = Messages.BaselineSearchView_baselineIdColumn;
        labelProvider = new BaselineLabelProvider("{3}", baselines, opRunner); //$NON-NLS-1$
        labelProvider.setShouldShowIcon(false);
        LabelColumn<BaselineWrapper> idColumn = new LabelColumn<BaselineWrapper>(viewer, baselineIdColumnTitle, 75, labelProvider);
        idColumn.setComparator(new BaselineComparator(baselineIdColumnTitle));

        // BASELINE DESCRIPTION
        String baselineDescriptionColumnTitle = Messages.BaselineSearchView_baselineDescriptionColumn;
        labelProvider = new BaselineLabelProvider("{5}", baselines, opRunner); //$NON-NLS-1$
        labelProvider.setShouldShowIcon(false);
        LabelColumn<BaselineWrapper> descriptionColumn = new LabelColumn<BaselineWrapper>(viewer, baselineDescriptionColumnTitle, 350, labelProvider);
        descriptionColumn.setShowItemInContextMenu(false);
        descriptionColumn.setComparator(new BaselineComparator(baselineDescriptionColumnTitle));

        // BASELINE CONTRIBUTORS (CREATOR)
        String baselineContributorColumnTitle = Messages.BaselineSearchView_baslineCreatedByColumn;
        BaselineContributorFunction baselineContributorFunction = new BaselineContributorFunction(baselines, opRunner);
        ConvertColumn<BaselineWrapper, AbstractWrapper> baselineContributor = new ConvertColumn<BaselineWrapper, AbstractWrapper>(viewer, baselineContributorColumnTitle, 200, baselineContributorFunction);
        // ownerComparator and dateComparator are not declared in this class; they come from the
        // superclass.
        baselineContributor.setCellComparator(ownerComparator);

        // BASELINE DATE CREATED
        String createdDateColumnTitle = Messages.BaselineSearchView_baselineDateCreatedColumn;
        IConversion<BaselineWrapper, Date> baselineCreatedDatetoDate = new IConversion<BaselineWrapper, Date>() {
			public Date createAdapter(BaselineWrapper baselineWrapper) {
				return baselineWrapper.getBaseline().getCreationDate();
			}
		};

        ConvertColumn<BaselineWrapper, Date> createdDateColumn = new ConvertColumn<BaselineWrapper, Date>(viewer, createdDateColumnTitle, 150, baselineCreatedDatetoDate);
        createdDateColumn.setShowItemInContextMenu(false);
        createdDateColumn.setCellComparator(dateComparator);
        
        // BASELINE DATE MODIFIED
        String modifiedDateColumnTitle = Messages.BaselineSearchView_baselineDateModified;
        IConversion<BaselineWrapper, Date> baselineModifiedDatetoDate = new IConversion<BaselineWrapper, Date>() {
			public Date createAdapter(BaselineWrapper baselineWrapper) {
				return baselineWrapper.getBaseline().modified();
			}
		};

        ConvertColumn<BaselineWrapper, Date> modifiedDateColumn = new ConvertColumn<BaselineWrapper, Date>(viewer, modifiedDateColumnTitle, 150, baselineModifiedDatetoDate);
        modifiedDateColumn.setShowItemInContextMenu(false);
        modifiedDateColumn.setCellComparator(dateComparator);

        //Configure and add actions
		copyWebUrlAction = new BaselineResultCustomAction(Messages.HistoryView_copyWebUrlAction, viewer, partServices);
		copyAction = new BaselineResultCustomAction(Messages.HistoryView_copyTextAction, viewer, partServices);

		viewer.getContextMenu().appendToGroup("jazz.refactoring.group", new Separator()); //$NON-NLS-1$
        viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyWebUrlAction); //$NON-NLS-1$
        viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyAction); //$NON-NLS-1$

    }


	@Override
	protected String getMenuID() {
		// The identifier under which this view's context menu is registered.
		return "com.ibm.team.filesystem.views.search.baseline"; //$NON-NLS-1$
	}


}
