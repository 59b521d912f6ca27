/*
 * Page object for one group on a plan board, read from the DOM of the wrapped element through
 * Selenium lookups. Columns of the first header row become state groups, and columns of the last
 * header row become states. Cells and task notes are found anywhere below the element. Subclasses
 * supply the concrete wrappers through the create factory methods, which every getter calls with
 * the shared page. Each call therefore builds fresh objects from the current DOM instead of
 * caching them.
 */
package com.ibm.team.apt.web.uitests.internal.pageobjects;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupHeaderContainerGadget;
import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzPage;
import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzPageContent;
import com.ibm.team.rtc.web.uitests.core.selenium.By;
import com.ibm.team.rtc.web.uitests.core.selenium.WebElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.openqa.selenium.NoSuchElementException;

/**
 *
 * @param <BoardGroupType>
 *            the class of the concrete subclass
 *
 */
public abstract class AbstractBoardGroupPageObject<BoardGroupType extends AbstractBoardGroupPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardStateGroupType extends AbstractBoardStateGroupsPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardStateType extends AbstractBoardStatesPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardCellType extends AbstractBoardCellPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, TaskNoteType extends AbstractTaskNotePageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>>
		extends JazzPageContent {

	static final String BOARD_GROUP_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-Table"; //$NON-NLS-1$
	static final String HEADER_ROW_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableHeaderRow"; //$NON-NLS-1$
	static final String ROW_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableRow"; //$NON-NLS-1$
	static final String COLUMN_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableColumn"; //$NON-NLS-1$
	static final String CELL_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableCell"; //$NON-NLS-1$

	/**
	 * contains() matches a substring of the class attribute, and the leading ./ limits the match
	 * to direct children of the element it is evaluated on.
	 */
	static final String BOARD_GROUP_XPATH = "./*[contains(@class, '" + BOARD_GROUP_CLASS + "')]"; //$NON-NLS-1$ //$NON-NLS-2$

	public AbstractBoardGroupPageObject(JazzPage page, WebElement element) {
		super(page, element);
	}

	/**
	 * Returns the text of the first descendant with the CSS class title; board groups are matched
	 * by name through this text.
	 */
	public String getName() {
		return getElement().findElement(By.className("title")).getText(); //$NON-NLS-1$
	}

	abstract protected BoardStateGroupType createStateGroup(JazzPage page, WebElement element);

	/**
	 * Reads the first header row, so index 0 is the leftmost state group column; an index past the
	 * column count makes List.get throw IndexOutOfBoundsException.
	 */
	public BoardStateGroupType getStateGroup(int leftToRightIndex) {
		WebElement firstHeaderRow = getElement().findFirst(By.xpath("./*[contains(@class, '" + HEADER_ROW_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
		return createStateGroup(getPage(), firstHeaderRow.findElements(By.className(COLUMN_CLASS)).get(leftToRightIndex));
	}

	/**
	 * Pauses 100 ms, then returns true as soon as any column in the first header row is displayed,
	 * and false when none is or there are no columns.
	 */
	public boolean hasVisibleStateGroups() throws InterruptedException {
		Thread.sleep(100);
		WebElement firstHeaderRow = getElement().findFirst(By.xpath("./*[contains(@class, '" + HEADER_ROW_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
		List<WebElement> stateGroups = firstHeaderRow.findElements(By.className(COLUMN_CLASS));
		for (WebElement stateGroup : stateGroups) {
			if(stateGroup.isDisplayed()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A NoSuchElementException from the lookups yields an empty list rather than propagating, so a
	 * group without a header row reports no state groups.
	 */
	public List<BoardStateGroupType> getAllStateGroups() {
		try {
			WebElement firstHeaderRow = getElement().findFirst(By.xpath("./*[contains(@class, '" + HEADER_ROW_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
			List<BoardStateGroupType> stateGroups = new LinkedList<BoardStateGroupType>();
			for (WebElement element : firstHeaderRow.findElements(By.className(COLUMN_CLASS))) {
				stateGroups.add(createStateGroup(getPage(), element));
			}
			return stateGroups;
		} catch (NoSuchElementException e) {
			return new LinkedList<BoardStateGroupType>();
		}
	}


	abstract protected BoardStateType createState(JazzPage page, WebElement element);

	/**
	 * Works like getStateGroup but reads the last header row, whose columns are the individual
	 * states; with only one header row, both methods read the same row.
	 */
	public BoardStateType getState(int leftToRightIndex) {
		WebElement lastHeaderRow = getElement().findLast(By.xpath("./*[contains(@class, '" + HEADER_ROW_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
		return createState(getPage(), lastHeaderRow.findElements(By.className(COLUMN_CLASS)).get(leftToRightIndex));
	}

	public List<BoardStateType> getAllStates() {
		try {
			WebElement lastHeaderRow = getElement().findLast(By.xpath("./*[contains(@class, '" + HEADER_ROW_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
			List<BoardStateType> states = new LinkedList<BoardStateType>();
			for (WebElement element : lastHeaderRow.findElements(By.className(COLUMN_CLASS))) {
				states.add(createState(getPage(), element));
			}
			return states;
		} catch (NoSuchElementException e) {
			return new LinkedList<BoardStateType>();
		}
	}
	

	/**
	 * Returns the GroupHeaderContainerGadget widget inside this group, which subclasses use as the
	 * drop target.
	 */
	protected WebElement getDropTarget() {
		return getElement().findElement(By.widget(GroupHeaderContainerGadget.class));
	}

	abstract protected BoardCellType createBoardCell(JazzPage page, WebElement element);

	/**
	 * Collects every descendant cell gadget in document order, wrapping each one through
	 * createBoardCell.
	 */
	public List<BoardCellType> getAllBoardCells() {
		List<WebElement> elements = getElement().findElements(By.className("com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardCellGadget")); //$NON-NLS-1$
		List<BoardCellType> boardCells = new ArrayList<BoardCellType>(elements.size());
		for (WebElement element : elements) {
			boardCells.add(createBoardCell(getPage(), element));
		}
		return boardCells;
	}

	abstract protected TaskNoteType createTaskNote(JazzPage page, WebElement element);

	/**
	 * Filters getAllTaskNotes by exact id and returns every note that shares the id, so an empty
	 * list means no match. Each call rebuilds all note wrappers first.
	 */
	public List<TaskNoteType> getTaskNotes(int id) {
		List<TaskNoteType> taskNotes = new LinkedList<TaskNoteType>();
		for (TaskNoteType taskNote : getAllTaskNotes()) {
			if (taskNote.getId() == id) {
				taskNotes.add(taskNote);
			}
		}
		return taskNotes;
	}

	public List<TaskNoteType> getAllTaskNotes() {
		List<WebElement> elements = getElement().findElements(By.className("com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNote")); //$NON-NLS-1$
		ArrayList<TaskNoteType> taskNotes = new ArrayList<TaskNoteType>(elements.size());
		for (WebElement element : elements) {
			taskNotes.add(createTaskNote(getPage(), element));
		}
		return taskNotes;
	}

	/**
	 * The collapsed state is read only from the nonGroupCollapse CSS class on the group element.
	 */
	public boolean isCollapsed() {
		return getElement().hasCSSClass("nonGroupCollapse"); //$NON-NLS-1$
	}

	public boolean isHidden() {
		return getElement().hasCSSClass("hidden"); //$NON-NLS-1$
	}

	/**
	 * Clicks only when the wanted state differs from isCollapsed, so repeating a call with the
	 * same value does nothing. The click goes through executeScript, with the twistie inside the
	 * GroupInfoGadget passed as arguments[0].
	 */
	public void collapse(boolean collapse) {
		if (collapse != isCollapsed()) {
			// click the group's twistie through a script
			getWebDriver().executeScript("arguments[0].click();",
					getElement().findElement(By.xpath(
							".//*[contains(@class, 'com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-GroupInfoGadget')]"
							+ "/*[contains(@class, 'com-ibm-team-rtc-foundation-web-ui-gadgets-table-styled-SimpleTwistie')]")));

		}
	}

}
