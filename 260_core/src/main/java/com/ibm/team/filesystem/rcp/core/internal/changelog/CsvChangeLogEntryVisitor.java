/*
 * Turns a change-log entry tree into CSV text: one header row, then a row for each entry that ends
 * a branch of what is shown. The base visitor walks the tree, and each visit method writes its
 * entry's cell text into a shared map keyed by column. The map keeps ancestors' cells while
 * children are visited, so each printed row repeats the labels of the entries above it. On exit,
 * an entry that ends a row blanks the deeper columns, prints through the output set by setOutput,
 * then drops its own cells so the next sibling starts clean. setOutput must run first, because it
 * fixes the printed columns from the show flags and writes the titles.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class CsvChangeLogEntryVisitor extends BaseChangeLogEntryVisitor {

	/**
	 * Every possible column, declared in the same order as fAllColumnsOrdered; toString returns
	 * the localized label, which printColumnTitles uses as header text.
	 */
	public static enum CsvColumn {
		DIRECTION_COLUMN(Messages.CsvChangeLogEntryVisitor_DIRECTION_COLUMN),
		COMPONENT_COLUMN(Messages.CsvChangeLogEntryVisitor_COMPONENT_COLUMN),
		COMPONENT_ITEM_ID_COLUMN(Messages.CsvChangeLogEntryVisitor_COMPONENT_ID_COLUMN),
		BASELINE_COLUMN(Messages.CsvChangeLogEntryVisitor_BASELINE_COLUMN),
		BASELINE_ITEM_ID_COLUMN(Messages.CsvChangeLogEntryVisitor_BASELINE__ID_COLUMN),
		BASELINE_CREATOR_COLUMN(Messages.CsvChangeLogEntryVisitor_BASELINE_CREATOR_COLUMN),
		BASELINE_CREATION_DATE_COLUMN(Messages.CsvChangeLogEntryVisitor_BASELINE_CREATION_DATE_COLUMN),
		WORK_ITEM_COLUMN(Messages.CsvChangeLogEntryVisitor_WORK_ITEM_COLUMN),
		OSLC_LINK_COLUMN(Messages.CsvChangeLogEntryVisitor_CHANGE_REQUEST_COLUMN),
		CHANGE_SET_COMMENT_COLUMN(Messages.CsvChangeLogEntryVisitor_CHANGE_SET_COMMENT_COLUMN),
		CHANGE_SET_ITEM_ID_COLUMN(Messages.CsvChangeLogEntryVisitor_CHANGE_SET__ID_COLUMN),
		CHANGE_SET_AUTHOR_COLUMN(Messages.CsvChangeLogEntryVisitor_CHANGE_SET_AUTHOR_COLUMN),
		CHANGE_SET_CREATION_DATE_COLUMN(Messages.CsvChangeLogEntryVisitor_CHANGE_SET_CREATION_DATE_COLUMN),
		VERSIONABLE_NAME_COLUMN(Messages.CsvChangeLogEntryVisitor_VERSIONABLE_PATH_COLUMN),
		VERSIONABLE_ID_COLUMN(Messages.CsvChangeLogEntryVisitor_VERSION_ID_COLUMN),
		VERSIONABLE_ITEM_ID_COLUMN(Messages.CsvChangeLogEntryVisitor_VERSIONABLE_ID_COLUMN);	
	
		private final String columnLabel;
		
		private CsvColumn(String columnLabel) {
			this.columnLabel = columnLabel;
		}

		public String toString() {
			return columnLabel;
		}
	};

    private final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * COMMA separates fields; QUOTE wraps every field; DOUBLED_QUOTE replaces each quote inside a
     * value, as CSV escaping requires.
     */
    private final String COMMA = ","; //$NON-NLS-1$
    private final String QUOTE = "\""; //$NON-NLS-1$
    private final String DOUBLED_QUOTE = "\"\""; //$NON-NLS-1$
    
	/**
	 * Fixed left-to-right order from the outermost entry kind (direction) to the innermost
	 * (versionable); removeTextFromColumnsToTheRight relies on this order to decide which cells
	 * belong to deeper entries.
	 */
	private final List<CsvColumn> fAllColumnsOrdered;
	/**
	 * Subset of columns actually printed, rebuilt by calculateCurrentColumns; it stays empty until
	 * setOutput runs, so rows and header carry no cells before then.
	 */
	private List<CsvColumn> fCurrentColumns;
	/**
	 * Cell text for the row being built; cells of every open ancestor entry stay here until that
	 * entry exits, and a missing key prints as an empty cell.
	 */
	private Map<CsvColumn, String> fCurrentRowCellLabels;
	
	public CsvChangeLogEntryVisitor() {
		super();
		fCurrentColumns = new ArrayList<CsvColumn>();
		fCurrentRowCellLabels = new HashMap<CsvColumn, String>();
		fAllColumnsOrdered = Arrays.asList(CsvColumn.DIRECTION_COLUMN,
				CsvColumn.COMPONENT_COLUMN,
				CsvColumn.COMPONENT_ITEM_ID_COLUMN,
				CsvColumn.BASELINE_COLUMN,
				CsvColumn.BASELINE_ITEM_ID_COLUMN,
				CsvColumn.BASELINE_CREATOR_COLUMN,
				CsvColumn.BASELINE_CREATION_DATE_COLUMN,
				CsvColumn.WORK_ITEM_COLUMN,
				CsvColumn.OSLC_LINK_COLUMN,
				CsvColumn.CHANGE_SET_COMMENT_COLUMN,
				CsvColumn.CHANGE_SET_ITEM_ID_COLUMN,
				CsvColumn.CHANGE_SET_AUTHOR_COLUMN,
				CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN,
				CsvColumn.VERSIONABLE_NAME_COLUMN,
				CsvColumn.VERSIONABLE_ID_COLUMN,
				CsvColumn.VERSIONABLE_ITEM_ID_COLUMN
				);
	}
	
	/**
	 * super.setOutput comes first so the output is in place before printColumnTitles writes to it,
	 * and columns are computed before the titles that list them; show flags changed after this
	 * call do not change the column set.
	 */
	@Override
	public void setOutput(IChangeLogOutput out) {
		super.setOutput(out);
		calculateCurrentColumns();
		printColumnTitles();
	}

	/**
	 * Filters the ordered list by the show flags, so the result keeps the left-to-right order.
	 * Each item-ID, creator, date or version-ID column needs both its entry kind's flag and the
	 * detail flag; for example, with baselines shown but item IDs hidden, BASELINE_COLUMN is kept
	 * and BASELINE_ITEM_ID_COLUMN is dropped.
	 */
	private void calculateCurrentColumns() {
		List<CsvColumn> currentColumns = new ArrayList<CsvColumn>();
		for (CsvColumn potentialColumn : fAllColumnsOrdered) {
			
			if (CsvColumn.DIRECTION_COLUMN.equals(potentialColumn)) {
				if (getShowDirectionNodes()) {
					currentColumns.add(CsvColumn.DIRECTION_COLUMN);
				}
			}
			
			if (CsvColumn.COMPONENT_COLUMN.equals(potentialColumn)) {
				if (getShowComponents()) {
					currentColumns.add(CsvColumn.COMPONENT_COLUMN);
				}
			}	
			if (CsvColumn.COMPONENT_ITEM_ID_COLUMN.equals(potentialColumn)) {
				if (getShowComponents() && getShowItemIDs()) {
					currentColumns.add(CsvColumn.COMPONENT_ITEM_ID_COLUMN);
				}
			}	
			
			if (CsvColumn.BASELINE_COLUMN.equals(potentialColumn)) {
				if (getShowBaselines()) {
					currentColumns.add(CsvColumn.BASELINE_COLUMN);
				}
			}	
			if (CsvColumn.BASELINE_ITEM_ID_COLUMN.equals(potentialColumn)) {
				if (getShowBaselines() && getShowItemIDs()) {
					currentColumns.add(CsvColumn.BASELINE_ITEM_ID_COLUMN);
				}
			}	
			if (CsvColumn.BASELINE_CREATOR_COLUMN.equals(potentialColumn)) {
				if (getShowBaselines() && getShowBaselineCreator()) {
					currentColumns.add(CsvColumn.BASELINE_CREATOR_COLUMN);
				}
			}
			if (CsvColumn.BASELINE_CREATION_DATE_COLUMN.equals(potentialColumn)) {
				if (getShowBaselines() && getShowBaselineCreationDate()) {
					currentColumns.add(CsvColumn.BASELINE_CREATION_DATE_COLUMN);
				}
			}
						
			if (CsvColumn.WORK_ITEM_COLUMN.equals(potentialColumn)) {
			   	if (getShowWorkItems()) {
			   		currentColumns.add(CsvColumn.WORK_ITEM_COLUMN);
			   	}
			}
			if (CsvColumn.OSLC_LINK_COLUMN.equals(potentialColumn)) {
				if (getShowOslcLinks()) {
					currentColumns.add(CsvColumn.OSLC_LINK_COLUMN);
				}
			}				
			
		   	if (CsvColumn.CHANGE_SET_COMMENT_COLUMN.equals(potentialColumn)) {
				if (getShowChangeSets()) {
					currentColumns.add(CsvColumn.CHANGE_SET_COMMENT_COLUMN);
				}
		   	}			
		   	if (CsvColumn.CHANGE_SET_ITEM_ID_COLUMN.equals(potentialColumn)) {
				if (getShowChangeSets()  && getShowItemIDs()) {
					currentColumns.add(CsvColumn.CHANGE_SET_ITEM_ID_COLUMN);
				}
		   	}
		   	if (CsvColumn.CHANGE_SET_AUTHOR_COLUMN.equals(potentialColumn)) {
				if (getShowChangeSets() && getShowChangeSetCreator()) {
					currentColumns.add(CsvColumn.CHANGE_SET_AUTHOR_COLUMN);
				}
		   	}							
		   	if (CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN.equals(potentialColumn)) {
				if (getShowChangeSets() && getShowChangeSetCreationDate()) {
					currentColumns.add(CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN);
				}
		   	}			
			
		   	if (CsvColumn.VERSIONABLE_NAME_COLUMN.equals(potentialColumn)) {
				   if (getShowVersionables()) {
					   currentColumns.add(CsvColumn.VERSIONABLE_NAME_COLUMN);
				   }
		   	}
		   	if (CsvColumn.VERSIONABLE_ID_COLUMN.equals(potentialColumn)) {
		   		if (getShowVersionables() && getShowVersionIds()) {
		   			currentColumns.add(CsvColumn.VERSIONABLE_ID_COLUMN);
		   		}
		   	}
		   	if (CsvColumn.VERSIONABLE_ITEM_ID_COLUMN.equals(potentialColumn)) {
		   		if (getShowVersionables() && getShowItemIDs()) {
		   			currentColumns.add(CsvColumn.VERSIONABLE_ITEM_ID_COLUMN);
		   		}
		   	}
		}
		// Replaces the list rather than appending, so a second setOutput call starts from an empty
		// column set.
		fCurrentColumns = currentColumns;
	}
	
	@Override
	protected void visitDirection(ChangeLogEntryDTO parent, ChangeLogDirectionEntryDTO dto) {
		// The same flag that decides whether the column exists guards the cell, so no cell is
		// stored for a column that will not print.
		if (getShowDirectionNodes()) {
			fCurrentRowCellLabels.put(CsvColumn.DIRECTION_COLUMN, findDirectionText(dto));
		}
	}

	@Override
	protected void visitComponent(ChangeLogEntryDTO parent, ChangeLogComponentEntryDTO dto) {
		if (getShowComponents()) {
			fCurrentRowCellLabels.put(CsvColumn.COMPONENT_COLUMN, findComponentNameAndDecorator(dto));
			if (getShowItemIDs()) {
				fCurrentRowCellLabels.put(CsvColumn.COMPONENT_ITEM_ID_COLUMN, dto.getItemId());
			}
		}	
	}
	
	@Override
	protected void visitBaseline(ChangeLogEntryDTO parent, ChangeLogBaselineEntryDTO dto) {
		if (getShowBaselines()) {
			// NLS.bind places the baseline name into a localized message pattern before it becomes
			// the cell text.
			fCurrentRowCellLabels.put(CsvColumn.BASELINE_COLUMN, NLS.bind(Messages.CsvChangeLogEntryVisitor_NAME, findBaselineName(dto, false, false, false)));
			if (getShowItemIDs()) {
				fCurrentRowCellLabels.put(CsvColumn.BASELINE_ITEM_ID_COLUMN, dto.getItemId());
			}
			if (getShowBaselineCreator()) {
				// A baseline with no creator shows the localized unknown label rather than an
				// empty cell.
				if (dto.getCreator() != null) {
					fCurrentRowCellLabels.put(CsvColumn.BASELINE_CREATOR_COLUMN, substituteName(dto.getCreator()));						
				} else {
					fCurrentRowCellLabels.put(CsvColumn.BASELINE_CREATOR_COLUMN, Messages.CsvChangeLogEntryVisitor_UNKNOWN);
				}
			}
			if (getShowBaselineCreationDate()) {
				// A creation date of 0 counts as absent and shows the unknown label; any other
				// value is read as milliseconds for java.util.Date.
				if (dto.getCreationDate() != 0) {
					fCurrentRowCellLabels.put(CsvColumn.BASELINE_CREATION_DATE_COLUMN, substituteDate(new Date(dto.getCreationDate())));
				} else {
					fCurrentRowCellLabels.put(CsvColumn.BASELINE_CREATION_DATE_COLUMN, Messages.CsvChangeLogEntryVisitor_UNKNOWN);
				}
			}
		}	
	}

	@Override
	protected void visitWorkItem(ChangeLogEntryDTO parent, ChangeLogWorkItemEntryDTO dto, boolean inChangeSet) {
		// Work items and OSLC links share a row level, so recording one removes the other; a
		// sibling row therefore never shows a stale cell from the other kind. Nothing is recorded
		// while the base visitor reports being inside a change set.
		if (getShowWorkItems() && !isInChangeSet()) {
			fCurrentRowCellLabels.put(CsvColumn.WORK_ITEM_COLUMN, findWorkItemName(dto));
			fCurrentRowCellLabels.remove(CsvColumn.OSLC_LINK_COLUMN);
		}
	}
	
	@Override
	protected void visitOslcLink(ChangeLogEntryDTO parent, ChangeLogOslcLinkEntryDTO dto, boolean inChangeSet) {
		// Mirror of visitWorkItem: this sets the link cell, clears the work item cell, and
		// likewise skips entries inside a change set.
		if (getShowOslcLinks() && !isInChangeSet()) {
			fCurrentRowCellLabels.put(CsvColumn.OSLC_LINK_COLUMN, findOlscLinkName(dto));
			fCurrentRowCellLabels.remove(CsvColumn.WORK_ITEM_COLUMN);
		}
	}
	
	@Override
	protected void visitChangeSet(ChangeLogEntryDTO parent, ChangeLogChangeSetEntryDTO dto) {
		if (getShowChangeSets()) {
			// The sanitized entry name is the comment; a null or empty result is replaced by the
			// missing-comment message, so a change-set row never has a blank comment cell.
			String changeSetComment = sanitizeText(dto.getEntryName());
			if (changeSetComment == null || EMPTY_STRING.equals(changeSetComment)) {
				changeSetComment = Messages.EclipseChangeLogEntryVisitor_MISSING_CHANGESET_COMMENT;
			}		

			fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_COMMENT_COLUMN, changeSetComment);
			if (getShowItemIDs()) {
				fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_ITEM_ID_COLUMN, dto.getItemId());
			}
			if (getShowChangeSetCreator()) {
				if (dto.getCreator() != null) {
					fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_AUTHOR_COLUMN, substituteName(dto.getCreator()));						
				} else {
					fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_AUTHOR_COLUMN, Messages.CsvChangeLogEntryVisitor_UNKNOWN);
				}
			}
			if (getShowChangeSetCreationDate()) {
				if (dto.getCreationDate() != 0) {
					fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN, substituteDate(new Date(dto.getCreationDate())));
				} else {
					fCurrentRowCellLabels.put(CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN, Messages.CsvChangeLogEntryVisitor_UNKNOWN);
				}
			}
		}	
	}		
	
	@Override
	protected void visitVersionable(ChangeLogEntryDTO parent, ChangeLogVersionableEntryDTO dto) {
		if (getShowVersionables()) {
			fCurrentRowCellLabels.put(CsvColumn.VERSIONABLE_NAME_COLUMN, findVersionableName(dto));
			if (getShowVersionIds()) {
				// A version ID exists only on the Entry2 DTO subtype; the full-ID flag picks the
				// long or short form. Any other versionable, or a null ID, shows the unknown
				// label.
				String versionId = null;
				if (dto instanceof ChangeLogVersionableEntry2DTO) {
					ChangeLogVersionableEntry2DTO dto2 = (ChangeLogVersionableEntry2DTO)dto; 
					versionId = getShowFullVersionIds() ? dto2.getLongVersionId() : dto2.getShortVersionId();
				}
				fCurrentRowCellLabels.put(CsvColumn.VERSIONABLE_ID_COLUMN, (versionId != null)? versionId : Messages.CsvChangeLogEntryVisitor_UNKNOWN);
			}
			if (getShowItemIDs()) {
				fCurrentRowCellLabels.put(CsvColumn.VERSIONABLE_ITEM_ID_COLUMN, dto.getItemId());
			}
		}	
	}

	/**
	 * Unknown entry kinds add no cells, and shouldPrintRow returns false for them, so they never
	 * produce a row.
	 */
	@Override
	protected void visitUnknown(ChangeLogEntryDTO parent, ChangeLogEntryDTO dto) {
	}

	
	/**
	 * Order matters here. The row is printed while this entry's cells are still in the map. Its
	 * own cells are cleared only afterwards, and before super.exit, so the next sibling starts
	 * with just its ancestors' cells.
	 */
	@Override
	public void exit(ChangeLogEntryDTO dto) {
		if (shouldPrintRow(dto)) {
			removeTextFromColumnsToTheRight(dto);
			printCurrentRow();
		}	
		clearCellText(dto);			
		super.exit(dto);
	}
	
	/**
	 * An entry ends a row when it has no children or when no deeper entry kind is shown. For
	 * example, a component with baselines shown and child entries prints nothing itself, because
	 * its name appears on its children's rows. Versionables always print. Work items and OSLC
	 * links print only outside a change set.
	 */
	private boolean shouldPrintRow(ChangeLogEntryDTO dto) {
		boolean shouldPrint = false;
		if (dto instanceof ChangeLogVersionableEntryDTO) {
			shouldPrint = true;
		} else if (dto instanceof ChangeLogChangeSetEntryDTO) {
			ChangeLogChangeSetEntryDTO csEntry = (ChangeLogChangeSetEntryDTO)dto;
			if (!getShowVersionables() || csEntry.getChildEntries().isEmpty()) {
				shouldPrint = true;	
			}
		} else if (dto instanceof ChangeLogWorkItemEntryDTO) {
			if (!isInChangeSet() 
				&& (!(getShowChangeSets() 
						|| getShowVersionables())
					|| dto.getChildEntries().isEmpty())) { 
				shouldPrint = true;
			}
		} else if (dto instanceof ChangeLogOslcLinkEntryDTO) {
			if (!isInChangeSet() 
					&& (!(getShowChangeSets() 
							|| getShowVersionables())
						|| dto.getChildEntries().isEmpty())) { 
					shouldPrint = true;
			}
		} else if (dto instanceof ChangeLogBaselineEntryDTO) {
			if ((!(getShowWorkItems() 
					|| getShowOslcLinks()
					|| getShowChangeSets() 
					|| getShowVersionables())) 
					|| dto.getChildEntries().isEmpty()) {
				shouldPrint = true;
			}
		} else if (dto instanceof ChangeLogComponentEntryDTO) {
			if ((!(getShowBaselines() 
					|| getShowWorkItems() 
					|| getShowOslcLinks()
					|| getShowChangeSets() 
					|| getShowVersionables()) 
					) || dto.getChildEntries().isEmpty()) {
				shouldPrint = true;
			}
		} else if (dto instanceof ChangeLogDirectionEntryDTO) {
			if ((!(getShowComponents() 
					|| getShowBaselines() 
					|| getShowWorkItems() 
					|| getShowOslcLinks()
					|| getShowChangeSets() 
					|| getShowVersionables()))
					|| dto.getChildEntries().isEmpty()) {
				shouldPrint = true;
			}
		}
		return shouldPrint;
	}
	
	/**
	 * Removes cells of every column after the entry's rightmost column in fAllColumnsOrdered, so
	 * deeper cells left over from earlier rows do not leak in. For example, exiting a change set
	 * removes the three versionable columns. Exiting a work item also removes OSLC_LINK_COLUMN,
	 * which follows WORK_ITEM_COLUMN in the order.
	 */
	private void removeTextFromColumnsToTheRight(ChangeLogEntryDTO dto) {
		CsvColumn rightMostColumnForDTO = null;
		if (dto instanceof ChangeLogVersionableEntryDTO) {
			rightMostColumnForDTO = CsvColumn.VERSIONABLE_ITEM_ID_COLUMN;
		} else if (dto instanceof ChangeLogChangeSetEntryDTO) {
			rightMostColumnForDTO = CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN;
		} else if (dto instanceof ChangeLogWorkItemEntryDTO) {
			rightMostColumnForDTO = CsvColumn.WORK_ITEM_COLUMN;
		} else if (dto instanceof ChangeLogOslcLinkEntryDTO) {
			rightMostColumnForDTO = CsvColumn.OSLC_LINK_COLUMN;
		} else if (dto instanceof ChangeLogBaselineEntryDTO) {
			rightMostColumnForDTO = CsvColumn.BASELINE_CREATION_DATE_COLUMN;
		} else if (dto instanceof ChangeLogComponentEntryDTO) {
			rightMostColumnForDTO = CsvColumn.COMPONENT_ITEM_ID_COLUMN;
		} else if (dto instanceof ChangeLogDirectionEntryDTO) {
			rightMostColumnForDTO = CsvColumn.DIRECTION_COLUMN;
		} 
		
		// Entry kinds not listed above leave rightMostColumnForDTO null and nothing is removed.
		if (rightMostColumnForDTO != null) {
			boolean found = false;
			for (CsvColumn column : fAllColumnsOrdered) {
				if (found) {
					fCurrentRowCellLabels.remove(column);
				}
				if (rightMostColumnForDTO.equals(column)) {
					found = true;
				}
			}
		}
	}

	/**
	 * Removes only the exiting entry's own columns, so the parent's cells stay for its next child.
	 * Work item and OSLC link cells are left in place inside a change set, matching the visit
	 * guards that never set them there.
	 */
	private void clearCellText(ChangeLogEntryDTO dto) {
		List<CsvColumn> columnsToRemove = new ArrayList<CsvColumn>();
		if (dto instanceof ChangeLogVersionableEntryDTO) {
			columnsToRemove.add(CsvColumn.VERSIONABLE_NAME_COLUMN);
			columnsToRemove.add(CsvColumn.VERSIONABLE_ID_COLUMN);
			columnsToRemove.add(CsvColumn.VERSIONABLE_ITEM_ID_COLUMN);
		} else if (dto instanceof ChangeLogChangeSetEntryDTO) {
			columnsToRemove.add(CsvColumn.CHANGE_SET_COMMENT_COLUMN);
			columnsToRemove.add(CsvColumn.CHANGE_SET_ITEM_ID_COLUMN);
			columnsToRemove.add(CsvColumn.CHANGE_SET_AUTHOR_COLUMN);
			columnsToRemove.add(CsvColumn.CHANGE_SET_CREATION_DATE_COLUMN);
		} else if (dto instanceof ChangeLogWorkItemEntryDTO) {
			if (!isInChangeSet()) {
				columnsToRemove.add(CsvColumn.WORK_ITEM_COLUMN);
			}
		} else if (dto instanceof ChangeLogOslcLinkEntryDTO) {
			if (!isInChangeSet()) {
				columnsToRemove.add(CsvColumn.OSLC_LINK_COLUMN);
			}
		} else	if (dto instanceof ChangeLogBaselineEntryDTO) {
			columnsToRemove.add(CsvColumn.BASELINE_COLUMN);
			columnsToRemove.add(CsvColumn.BASELINE_ITEM_ID_COLUMN);
			columnsToRemove.add(CsvColumn.BASELINE_CREATOR_COLUMN);
			columnsToRemove.add(CsvColumn.BASELINE_CREATION_DATE_COLUMN);
	}	else if (dto instanceof ChangeLogComponentEntryDTO) {
		columnsToRemove.add(CsvColumn.COMPONENT_COLUMN);
		columnsToRemove.add(CsvColumn.COMPONENT_ITEM_ID_COLUMN);
	} else if (dto instanceof ChangeLogDirectionEntryDTO) {
		columnsToRemove.add(CsvColumn.DIRECTION_COLUMN);
	} 	
					
		for (CsvColumn column : columnsToRemove) {
			fCurrentRowCellLabels.remove(column);
		}
	}
	
	/**
	 * Header labels come from CsvColumn.toString for the printed columns only, in the same order
	 * printCurrentRow uses.
	 */
	private void printColumnTitles() {
		List<String> rowToPrint = new ArrayList<String>();
		for (CsvColumn column : fCurrentColumns) {
			rowToPrint.add(column.toString());
		}
		printCsvRow(rowToPrint);
	}
	
	/**
	 * Walks the printed columns in order and substitutes an empty string for any column with no
	 * cell, so every row has as many fields as the header.
	 */
	private void printCurrentRow() {
		List<String> rowToPrint = new ArrayList<String>();
		for (CsvColumn column : fCurrentColumns) {
			String cellText = EMPTY_STRING;
			if (fCurrentRowCellLabels.containsKey(column)) {
				cellText = fCurrentRowCellLabels.get(column);
				
			}
			rowToPrint.add(cellText);
		}
		printCsvRow(rowToPrint);
	}

	/**
	 * Every field is quoted and inner quotes are doubled; for example, a"b becomes "a""b". A null
	 * entry prints as "". Commas go only between fields, and an empty list writes an empty line.
	 */
	private void printCsvRow(List<String> list) {
		StringBuffer csvLine = new StringBuffer();
		
		for (String entry : list) {
			String value = (entry != null) ? entry : EMPTY_STRING;
			if (csvLine.length() > 0) {
				csvLine.append(COMMA);
			}
			value = value.replace(QUOTE, DOUBLED_QUOTE);
			csvLine.append(QUOTE);
			csvLine.append(value);
			csvLine.append(QUOTE);
		}

		out.writeLine(csvLine.toString());
	}

	

}
