/*
 * Page object for a whole plan board. It finds board groups among the element's direct children
 * and gathers state groups, states, cells and task notes from anywhere below it. Like the group
 * object, it leaves the concrete wrapper types to subclasses through create factory methods and
 * rebuilds them from the DOM on every call. The nested CardSize enum finds the card size menu
 * links by title and reads which one is checked. The board also offers page-level helpers for the
 * empty placeholder and for scrolling.
 */
package com.ibm.team.apt.web.uitests.internal.pageobjects;

import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzPage;
import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzPageContent;
import com.ibm.team.rtc.web.uitests.core.selenium.By;
import com.ibm.team.rtc.web.uitests.core.selenium.WebElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractBoardPageObject<BoardGroupType extends AbstractBoardGroupPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardStateGroupType extends AbstractBoardStateGroupsPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardStateType extends AbstractBoardStatesPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, BoardCellType extends AbstractBoardCellPageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>, TaskNoteType extends AbstractTaskNotePageObject<BoardGroupType, BoardStateGroupType, BoardStateType, BoardCellType, TaskNoteType>> extends JazzPageContent {


	/**
	 * Each size pairs the CSS class used on the board with the one used on a card. The constant's
	 * name, such as Small, is the text the menu lookups search for in link titles.
	 */
	public enum CardSize{
		Small("default-card-size-small", "card-size-small"),
		Medium("default-card-size-medium", "card-size-medium"),
		Large("default-card-size-large", "card-size-large");
		
		/**
		 * The %s is filled with name(). The checked variant steps up to the link's parent, whose
		 * class attribute is checked for the checked marker.
		 */
		private static final String XPATH_PLACEHOLDER = "//a[contains(@title,'%s')]";
		private static final String XPATH_PLACEHOLDER_CHECKED = "//a[contains(@title,'%s')]/..";
		private final String fBoardCSSClass;
		private final String fCardCSSClass;
		
		CardSize(String boardCSSClass, String cardCSSClass) {
			fBoardCSSClass = boardCSSClass;
			fCardCSSClass = cardCSSClass;
		}
		
		By xpath(){
			return By.xpath(String.format(XPATH_PLACEHOLDER, name()));
		}
		
		By checkedLocation(){
			return By.xpath(String.format(XPATH_PLACEHOLDER_CHECKED, name()));
		}
		
		public String getBoardCSSClass(){
			return fBoardCSSClass;
		}
		
		public String getCardCSSClass(){
			return fCardCSSClass;
		}
		
		/**
		 * Returns the first other constant in declaration order: Small gives Medium, while Medium
		 * and Large both give Small. The exception is reached only if the enum had a single
		 * constant.
		 */
		public CardSize getDifferentCardSize(){
			for (CardSize card : values()) {
				if(this != card){
					return card;
				}
			}
			throw new IllegalStateException("Didn't find different card.");
		}
	}
	
	public AbstractBoardPageObject(JazzPage page, WebElement element) {
		super(page, element);
	}
	
	/**
	 * Searches the whole document through the driver rather than only this board, and clicks the
	 * link whose title contains the size name.
	 */
	public void selectAllCardSizesTo(CardSize viewOption){
		WebElement element = getWebDriver().findElement(viewOption.xpath());
		element.click();
	}
	
	/**
	 * Checks Small, then Medium, then Large, and returns the first whose link parent has a class
	 * attribute containing checked. It throws IllegalStateException when none does.
	 */
	public CardSize getCurrentCardSize(){
		for (CardSize card : CardSize.values()) {
			WebElement element = getWebDriver().findElement(card.checkedLocation());
			String classAttribute = element.getAttribute("class");
			if(classAttribute.contains("checked")){
				return card;
			}
		}
		throw new IllegalStateException("Current card size was not found.");
	}

	abstract protected BoardGroupType createBoardGroup(JazzPage page, WebElement element);

	/**
	 * Scans the groups linearly, comparing names exactly, and the first match wins if names
	 * repeat. It returns null rather than throwing when no group matches.
	 */
	public BoardGroupType getBoardGroup(String groupName) {
		for (BoardGroupType boardGroup : getBoardGroup()) {
			if (boardGroup.getName().equals(groupName)) {
				return boardGroup;
			}
		}
		return null;
	}

	/**
	 * Only direct children of the board whose class contains the table class become groups, kept
	 * in document order.
	 */
	public List<BoardGroupType> getBoardGroup(){
		List<WebElement> elements = getElement().findElements(By.xpath("./*[contains(@class, '" + AbstractBoardGroupPageObject.BOARD_GROUP_CLASS + "')]")); //$NON-NLS-1$ //$NON-NLS-2$
		List<BoardGroupType> boardGroups = new ArrayList<BoardGroupType>(elements.size());
		for (WebElement element : elements) {
			boardGroups.add(createBoardGroup(getPage(), element));
		}
		return boardGroups;
	}
	
	
	
	abstract protected BoardStateGroupType createStateGroup(JazzPage page, WebElement element);

	/**
	 * stateGroupName must not be null, because equals is called on it. Every match is kept, so the
	 * result can hold more than one state group.
	 */
	public List<BoardStateGroupType> getStateGroups(String stateGroupName) {
		List<BoardStateGroupType> stateGroups = new LinkedList<BoardStateGroupType>();
		for (BoardStateGroupType boardStateGroup : getAllStateGroups()) {
			if (stateGroupName.equals(boardStateGroup.getName())) {
				stateGroups.add(boardStateGroup);
			}
		}
		return stateGroups;
	}

	/**
	 * Unlike the group's version, this does not read header rows; it wraps every descendant whose
	 * class contains state-group.
	 */
	public List<BoardStateGroupType> getAllStateGroups() {
		List<BoardStateGroupType> stateGroups = new LinkedList<BoardStateGroupType>();
		for (WebElement element : getElement().findElements(By.xpath(".//*[contains(@class, 'state-group')]"))) { //$NON-NLS-1$
			stateGroups.add(createStateGroup(getPage(), element));
		}
		return stateGroups;
	}


	abstract protected BoardStateType createState(JazzPage page, WebElement element);

	public List<BoardStateType> getStates(String stateName) {
		List<BoardStateType> states = new LinkedList<BoardStateType>();
		for (BoardStateType state : getAllStates()) {
			if (stateName.equals(state.getName())) {
				states.add(state);
			}
		}
		return states;
	}

	public List<BoardStateType> getAllStates() {
		List<BoardStateType> states = new LinkedList<BoardStateType>();
		// XPath returns each parent only once, even when several of its children match, so a row's
		// columns are not added twice.
		for (WebElement row : getElement().findElements(By.xpath(".//*[contains(@class, 'state')]/.."))) { //$NON-NLS-1$
			for (WebElement element : row.findElements(By.className(AbstractBoardGroupPageObject.COLUMN_CLASS))) {
				states.add(createState(getPage(), element));
			}
		}
		return states;
	}


	abstract protected BoardCellType createBoardCell(JazzPage page, WebElement element);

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
	 * Filters getAllTaskNotes by exact id across the whole board, keeping every match.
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
	 * The placeholder is built from the page rather than from this board's element, and a new one
	 * is created on each call.
	 */
	public EmptyPlaceHolderPageObject getEmptyPlaceHolder(){
		return new EmptyPlaceHolderPageObject(getPage());
	}

	/**
	 * Scrolls the window to the largest of the document and body scroll heights and the viewport
	 * height, so the bottom is reached whichever of these holds the content height.
	 */
	public void scrollToBottomOfPage() {
		String elem = "window.scrollTo(0,Math.max(document.documentElement.scrollHeight,document.body.scrollHeight,document.documentElement.clientHeight));";
		getWebDriver().executeScript(elem, getElement());
	}
}
