/*
 * Displays a list of wiki page attachments in a five-column table of name, description, creator,
 * size and content type. The constructor installs a cell label provider and a list-based content
 * provider, then creates the columns in the same order as the column indexes the label provider
 * switches on, and enables dragging rows. The label provider hands creator text, image, colour and
 * font to a standard label provider and refreshes the whole viewer when that provider reports a
 * change. Missing values fall back to localized "unknown" messages.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AttachmentsViewer extends TableViewer {

	
	/**
	 * Declared as an inner, non-static class so that labelProviderChanged can call refresh() on
	 * the enclosing viewer.
	 */
	public class AttachmentsLabelProvider extends CellLabelProvider implements ILabelProviderListener {

		private StandardLabelProvider fLabelProvider;

		AttachmentsLabelProvider() {
			super();
			fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			// Registering as a listener is what makes later changes to creator labels repaint the
			// table; dispose removes the registration.
			fLabelProvider.addListener(this);
		}

		/**
		 * Used by every column so that a null value is never passed as cell text.
		 */
		String nonNull(String value, String defaultValue) {
			return value != null ? value : defaultValue;
		}
 		
		@Override
		public void dispose() {
			// The listener is removed before the delegate is disposed, so no change event can
			// reach this provider while it is being torn down.
			fLabelProvider.removeListener(this);
			fLabelProvider.dispose();
			super.dispose();
		}
		
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			refresh();
		}
		
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			
			// Elements of any other type are left with whatever the cell already shows.
			if (element instanceof ResolvedWikiPageAttachment) {
				ResolvedWikiPageAttachment attachment = (ResolvedWikiPageAttachment) element;
				switch(cell.getColumnIndex()) {
				case 0: /** name */
					String name = attachment.getAttachment().getName();
					cell.setText(nonNull(name, Messages.AttachmentsViewer_UNKNOWN_NAME));
					cell.setImage(null);
					break;
				case 1: /** description */
					String desc = attachment.getAttachment().getDescription();
					cell.setText(nonNull(desc, Messages.AttachmentsViewer_UNKNOWN_DESCRIPTION));
					cell.setImage(null);
					break;
				case 2: /** creator */
					// Foreground and font are set to null here so that the colour and font applied
					// by the other branch are not kept for this cell.
					if (attachment.isPredefined()) {
						cell.setText(Messages.AttachmentsViewer_PREDEFINED_CREATOR);
						cell.setImage(null);
						cell.setForeground(null);
						cell.setFont(null);
					} else {
						IContributor creator = attachment.getCreator();
						String text = fLabelProvider.getText(creator);
						cell.setText(nonNull(text, Messages.AttachmentsViewer_UNKNOWN_CREATOR));
						cell.setImage(fLabelProvider.getImage(creator));
						
						// The ViewerLabel only collects the foreground and font that the standard
						// provider decides for the creator.
						ViewerLabel viewerLabel = new ViewerLabel(null, null);
						fLabelProvider.updateLabel(viewerLabel, creator);
						cell.setForeground(viewerLabel.getForeground());
						cell.setFont(viewerLabel.getFont());
					}
					break;
				case 3: /** size */
					
					IContent content = attachment.getAttachment().getContent();
					
					// The size is shown in whole kilobytes, truncated, but any non-empty content
					// shows at least 1. For example, 500 bytes gives 0 and is raised to 1, 2047
					// bytes gives 1, and 0 bytes stays 0.
					long bytes = content != null ? content.getRawLength() : 0;
					long l = bytes / 1024;
					if (bytes != 0) {
						l = Math.max(1, l);
					}
					// Null content shows the unknown-size message instead of "0".
					String text = content != null ? 
								NLS.bind(Messages.AttachmentsViewer_FILESIZE, l) : null;
					cell.setText(nonNull(text, Messages.AttachmentsViewer_UNKNOWN_FILESIZE));
					cell.setImage(null);
					break;
				case 4: /* content type */
					content = attachment.getAttachment().getContent();
					text = content != null ? content.getContentType() : null;
					cell.setText(nonNull(text, Messages.AttachmentsViewer_UNKNOWN_CONTENTTYPE));
					cell.setImage(null);
					break;
				}
			}
			
		}
		
		
	}

	public static class AttachmentsContentProvider implements IStructuredContentProvider {

		/**
		 * Only List inputs produce rows. Any other input returns null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List)inputElement).toArray();
			}
			return null;
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}

	}

	public AttachmentsViewer(Table table) {
		super(table);
		setLabelProvider(new AttachmentsLabelProvider());
		setContentProvider(new AttachmentsContentProvider());
		TableLayout tableLayout= new TableLayout();
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(table);
		
		// Each column-data entry is added just before the column it sizes, with relative weights
		// of 20, 40, 20, 10 and 10, a minimum width of 0, and resizing allowed.
		tableLayout.addColumnData(new ColumnWeightData(20, 0, true));
		TableColumn  column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.AttachmentsViewer_COLUMN_NAME);
		column.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(40, 0, true));
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.AttachmentsViewer_COLUMN_DESCRIPTION);
		column.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(20, 0, true));
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.AttachmentsViewer_COLUMN_CREATOR);
		column.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(10, 0, true));
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.AttachmentsViewer_COLUMN_SIZE);
		column.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(10, 0, true));
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.AttachmentsViewer_COLUMN_CONTENTTYPE);
		column.setMoveable(true);
		
		// Rows can be dragged out of the table as a link, copy or move operation.
		new ViewerDragSupport(this, DND.DROP_LINK | DND.DROP_COPY | DND.DROP_MOVE);
	}


}
