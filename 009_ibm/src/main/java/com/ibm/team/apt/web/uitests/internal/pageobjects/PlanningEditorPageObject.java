package com.ibm.team.apt.web.uitests.internal.pageobjects;

import static com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition.elementIsEnabled;
import static com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition.elementIsNotDisplayed;
import static com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition.hasElement;
import static com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition.hasVisibleCount;
import static com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition.hasVisibleElement;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.rtc.foundation.tests.core.PlatformUtils;
import com.ibm.team.rtc.web.uitests.core.internal.SeleniumUtils;
import com.ibm.team.rtc.web.uitests.core.pageobjects.Button;
import com.ibm.team.rtc.web.uitests.core.pageobjects.DashboardTabPageObject;
import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzMessageBoxPageObject;
import com.ibm.team.rtc.web.uitests.core.pageobjects.JazzPage;
import com.ibm.team.rtc.web.uitests.core.pageobjects.PageDirtyIndicator;
import com.ibm.team.rtc.web.uitests.core.pageobjects.PlansWidgetConfiguration;
import com.ibm.team.rtc.web.uitests.core.pageobjects.SelectWorkItemDialog;
import com.ibm.team.rtc.web.uitests.core.selenium.Alert;
import com.ibm.team.rtc.web.uitests.core.selenium.By;
import com.ibm.team.rtc.web.uitests.core.selenium.ExpectedCondition;
import com.ibm.team.rtc.web.uitests.core.selenium.Select;
import com.ibm.team.rtc.web.uitests.core.selenium.WebDriver;
import com.ibm.team.rtc.web.uitests.core.selenium.WebElement;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriverException;

public class PlanningEditorPageObject extends JazzPage {

	private final String fRepoUrl;

	private static final String FILTER_AREA = "//*[@dojoattachpoint='ftFilter']//input";

	private static final String ADD_WORK_ITEM_DROPDOWN = "//a[@title='Add Work Item']";

	private static final String MENU_POPUP_ITEM = "//*[contains(@class, 'jazz-ui-MenuPopup')]//td[.='%1$s']";

	protected static final String PLAN_VIEW_DROPDOWN = "//span[@title='Edit Plan View']";
	protected static final String PLAN_VIEW_DROPDOWN_ARROW = "//a[contains(@class, 'dropDown') and @aria-label='Edit Plan View']";
	protected static final String REFRESH_PLAN = "//span[contains(@title,'Refresh')]";
	protected static final String OK_BUTTON = "//button[.='OK']";
	protected static final String SAVE_BUTTON = "//button[.='Save']";
	protected static final String STATUS_MSG_DONE = "//div[@dojoattachpoint='_statusMessage' and .='Saving (100%)...']";
	protected static final String ADD_OPTION = "//div[@actionid='apt.config.configurationElement.add']//a[contains(@class, 'toolbarGadget-dropDown')]";
	protected static final String GROUP_OPTION = "//td[.='Group']";
	protected static final String DISPLAY_OPTION = "//select/option[text()='Tree']/..";
	protected static final String RANKING_SORT = "//select//option[.='Ranking']";
	protected static final String VIEW_OPTION = "//select[contains(@class, 'select') and @aria-label='View As:']";
	protected static final String RANKED_LIST_OPTION = "//select//option[.='Ranked List']";
	protected static final String MIGRATE_RANK_BTN_ENABLED = "//div[contains(@class, 'button')]//a[@title='Migrate Rank']";
	protected static final String MIGRATE_RANK_BTN_DISABLED = "//div[contains(@class, 'button disabled')]//a[@title='The Migrate Rank action can be done in a flat view. "
			+ "Grouped and hierarchical views are not supported during migration.']";
	protected static final String APPLY_RANK_BTN_ENABLED = "//div[contains(@class, 'button')]//a[@title='Apply Rank']";
	protected static final String APPLY_RANK_BTN_DISABLED = "//div[contains(@class, 'button disabled')]//a[@title='The Apply Rank action is not supported for grouped or hierarchical views']";
	protected static final String EXPAND_ALL = "//span[@title='Expand All']";
	protected static final String PLAN_ITEM_ROW = "//div[contains(@class, 'entryChildren')]//tr[contains(@class, 'rowContent item')]";
	protected static final String CONTEXT_MENU = "//tr[contains(@class, 'rowContent')]//a[contains(@class, 'toolbarGadget-dropDown')]";
	protected static final String REMOVE = "//td[.='Remove']";
	protected static final String REMOVE_BELOW_ENABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='false']//td[.='Rank Below']";
	protected static final String REMOVE_BELOW_DISABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='true']//td[.='Rank Below']";
	protected static final String RANK_ABOVE_ENABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='false']//td[.='Apply Rank Above']";
	protected static final String RANK_ABOVE_DISABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='true']//td[.='Apply Rank Above']";
	protected static final String REMOVE_RANK_ENABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='false']//td[.='Rank']";
	protected static final String REMOVE_RANK_DISABLED = "//tr[contains(@class, 'com-ibm-team-rtc-gridDropDownMenu') and @aria-disabled='true']//td[.='Rank']";
	protected static final String MIGRATE_TO_NEW_RANK_BUTTON = "//a[contains(@class, 'action') and @title='Migrate Rank']";
	protected static final String ADD_EXISTING_ITEM = "//td[.='Add Existing Work Items...']";
	protected static final String PLAN_DETAILS_CSS = "div.planEditorDetails";

	protected static final String PLANS_WIDGET_XPATH = "//div[@class='jazz-ensemble-WidgetPanel']//span[contains(text(), '%s')]"
			+ "/ancestor::div[contains(@class,'jazz-ensemble-internal-WidgetContainer')]";
	private static final String ADD_EXISTING_ITEM_DIALOG_XPATH = "//div[@role='heading']//div[(@class='header-primary')]//span[text()='Select Work Items']"
			+ "/ancestor::div[contains(@class, 'jazz-ui-Dialog-absolute')][1]";
	private static final String COPY_VIEW_MODE_XPATH = "//div[@role='heading']//div[(@class='header-primary')]//span[text()='Copy Plan View']"
			+ "/ancestor::div[contains(@class, 'jazz-ui-Dialog-absolute')][1]";
	private static final String EDIT_PLAN_DETAILS = "//a[.='Edit']";
	private static final String INCLUDE_ALL_ITEMS_CHECKBOX = ".//input[@id='com.ibm.team.apt.web.ui.internal.editor.PlanPropertiesWidget.CheckBoxField0']";
	private static final String VIEW_MODE_OPTION = "//td[.='%1$s']";
	private static final String BUSY_FALSE_XPATH = "//div[@class='com-ibm-team-apt' and not(aria-busy = true)]";
	private static final String INVAILD_CONFIGURATION_WARNING_MESSAGE = "//div[@class= 'messageSummary']";
	private static final String PLANNED_ITEMS_TAB_PAGE = "page=com.ibm.team.apt.web.ui.plannedItems";

	@SuppressWarnings("nls")
	public enum ScrumViewOption {
		PlannedTime("com.ibm.team.apt.viewmodes.internal.plannedTime", "Planned Time"),
		RankedList("com.ibm.team.apt.viewmodes.internal.backlog2", "Ranked List"),
		Roadmap("com.ibm.team.apt.viewmodes.internal.milestone.roadmap", "Roadmap"),
		Taskboard("com.ibm.team.apt.viewmodes.internal.developersTaskboard", "Taskboard"),
		WorkBreakdown("com.ibm.team.apt.viewmodes.internal.workBreakdown", "Work Breakdown"),
		Traceability("com.ibm.team.apt.viewmodes.internal.milestone.traceability", "Traceability");

		private final String fId;
		private final String fLabel;

		private static final String XPATH_PLACEHOLDER = "//select//option[.='%s']";

		ScrumViewOption(String id, String label) {
			this.fId = id;
			this.fLabel = label;
		}

		/**
		 * Options are matched by their visible label, not by fId, so labels must be unique among
		 * the select's options.
		 */
		By getXPath() {
			return By.xpath(String.format(XPATH_PLACEHOLDER, fLabel));
		}

		public String getLabel() {
			return this.fLabel;
		}

		public String getId() {
			return this.fId;
		}
	}

	public enum TabTypes {
		PLANNED_ITEMS("Planned Items"), //$NON-NLS-1$
		LINKS("Links"), //$NON-NLS-1$
		SNAPSHOTS("Snapshots"), //$NON-NLS-1$
		DASHBOARD("Dashboard"), //$NON-NLS-1$
		NOTES("Notes"); //$NON-NLS-1$

		String fTabName;

		private TabTypes(String tabName) {
			this.fTabName = tabName;
		}

		String getTabName() {
			return fTabName;
		}

		/**
		 * Matching ignores case. Null text or an unknown name gives null.
		 */
		static TabTypes fromString(String text) {
			if (text != null) {
				for (TabTypes thisTab : TabTypes.values()) {
					if (text.equalsIgnoreCase(thisTab.fTabName)) {
						return thisTab;
					}
				}
			}
			return null;
		}
	}

	public PlanningEditorPageObject(WebDriver webDriver, String repoUrl) {
		super(webDriver);
		fRepoUrl = repoUrl;
	}

	public NotesTabPageObject getNotesTabPage() {
		return new NotesTabPageObject(this, getTabContent());
	}

	public TaskboardPageObject getTaskboardView() {
		return new TaskboardPageObject(this);
	}

	public PlansWidgetConfiguration getPlansWidget(String projectName) {
		return new PlansWidgetConfiguration(this, getWebDriver().findElement(
				By.xpath(String.format(PLANS_WIDGET_XPATH, projectName))));
	}

	@Override
	protected WebDriver getWebDriver() {
		return super.getWebDriver();
	}

	protected WebElement getWebElement() {
		return super.getHtmlBody();
	}

	/**
	 * Gets a page object that represents the Dashboard tab of (this actually represents an element contained within
	 * the planning view)
	 * 
	 * @return created page object
	 */
	public DashboardTabPageObject getDashboardTabPage() {
		return new DashboardTabPageObject(this, getTabContent());
	}

	/**
	 * Waits for the dashboard tab placeholder to be visible.
	 */
	public void waitForDashboardTabPlaceholder() {
		getWebDriver().waitUntil(hasVisibleCount(By.dojoAttachPoint("messageArea"), 1)); //$NON-NLS-1$
	}

	/**
	 * Gets a page object that represents the "Planned Items" tab of (this actually represents an element contained
	 * within the planning view)
	 * 
	 * @return created page object
	 */
	public PlanItemsTabPageObject getPlanItemsTab() {
		this.switchToTab(TabTypes.PLANNED_ITEMS);
		return new PlanItemsTabPageObject(this, getTabContent());
	}

	public String getActiveTabName() {
		WebElement tabContainer = getActiveEditorElement().findElement(By.dojoAttachPoint("ftTabContainerElement"));
		return tabContainer.findElement(By.className("selected")).findElement(By.className("title")).getText(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Switches to the tab with the specific tab type. Has no effect if the tab is already active.
	 * 
	 * @param tabType
	 *            the tab to switch to
	 */
	public void switchToTab(TabTypes tabType) {
		WebElement tabContainer = getActiveEditorElement().findElement(By.dojoAttachPoint("ftTabContainerElement")); //$NON-NLS-1$
		String targetTabName = tabType.getTabName();
		String activeTabName = tabContainer.findElement(By.className("selected")) //$NON-NLS-1$
				.findElement(By.className("title")).getText(); //$NON-NLS-1$

		// Tab titles are compared with the visible text exactly, case included. When the tab is
		// already active, no click is made.
		if (!activeTabName.equals(targetTabName)) {
			// The tab name goes into a single-quoted XPath literal. None of the TabTypes names
			// contain a quote.
			final String tabSelector = ".//a[@title='%s']".replace("%s", targetTabName); //$NON-NLS-1$ //$NON-NLS-2$
			tabContainer.findElement(By.xpath(tabSelector)).click();
		}
	}

	/**
	 * Gets the active tab body.
	 * 
	 * @return the tab
	 */
	private WebElement getTabContent() {
		return getActiveEditorElement().findElement(By.dojoAttachPoint("ftTabContentElement"));
	}

	/**
	 * Clicks on refresh button to reload the plan and waits for the view to be updated. An @link Alert@ will appear if
	 * there are unsaved changes and we use accept to continue the refresh
	 */
	public void refreshPlan() throws InterruptedException {

		refreshPlan(false);
	}

	/**
	 * Clicks on refresh button to reload the plan and waits for the view to be updated. An @link Alert@ will appear if
	 * there are unsaved changes and we use accept to continue the refresh
	 */
	public void refreshPlan(boolean isDirtyPlan) throws InterruptedException {
		WebElement refreshButton = getActiveEditorElement().findElement(By.xpath(REFRESH_PLAN));
		refreshButton.click();

		if (isDirtyPlan) {
			Alert discardChangesAlert = getWebDriver().getAlert();
			discardChangesAlert.accept();
		}

		Thread.sleep(100);
		if (getWebDriver().hasAlert()) {
			getWebDriver().getAlert().accept();
			Thread.sleep(100);
		}

		WebElement loadingMessage = getWebDriver().findElement(By.dojoAttachPoint("_statusMessage"));
		// The wait for the status message to hide runs only when an element is returned.
		if (loadingMessage != null)
			loadingMessage.waitUntil(elementIsNotDisplayed());
	}

	/**
	 * Modify window's current location, either the query string or the hash string, or both, then waits for the plan
	 * to be loaded and hides the navigation bar and the mini dashboard.
	 * 
	 * @param queryString
	 *            the new query string portion of the location, or null to not modify the current query string.
	 * @param hashString
	 *            the new hash string portion of the location, or null to not modify the current hash string.
	 */
	public void setLocation(String queryString, String hashString) {
		SeleniumUtils.updateLocation(getWebDriver(), queryString, hashString);
		waitUntilLoaded();

		SeleniumUtils.setJazzNavigationBarVisibility(getWebDriver(), false);
		SeleniumUtils.setJazzMiniDashboardVisibility(getWebDriver(), false);
	}

	public void open(IIterationPlanRecord item) throws TimeoutException, InterruptedException {
		// The plan is addressed by the UUID of the record's item id.
		String planUrl = fRepoUrl + "#action=com.ibm.team.apt.viewPlan&page=com.ibm.team.apt.web.ui.plannedItems&id=" + item.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		openUrl(planUrl);
	}

	public void get() {
		waitUntilLoaded();
	}

	/**
	 * Several planEditor elements can exist in the container, and the first displayed one is used.
	 * If none is displayed, an IllegalStateException is thrown, so every lookup in this class that
	 * starts here fails that way when no editor is visible.
	 */
	protected WebElement getActiveEditorElement() {
		List<WebElement> elements = getContentContainer().findElements(By.className("planEditor")); //$NON-NLS-1$
		for (WebElement element : elements) {
			if (element.isDisplayed()) {
				return element;
			}
		}
		throw new IllegalStateException("No Active Editor found"); //$NON-NLS-1$
	}

	/*
	 * ADDING COLUMN TO TABLE
	 */

	public void addViewColumn(String columnName, int percentWidth) throws Exception {
		// Opening the view properties goes through getPlanItemsTab(), so the Planned Items tab
		// becomes active first.
		PlanningEditorViewPropertiesPageObject editPlanViewProperties =
				getPlanItemsTab().editPlanViewProperties();
		editPlanViewProperties.addColumn(columnName);

		PlanningEditorViewPropertiesPageObject.ColumnTab columnTab = editPlanViewProperties.getColumnTab();
		PlanningEditorViewPropertiesPageObject.ColumnTab.Column column = columnTab.getColumn(columnName);
		// percentWidth goes to the column as its size, and finish() then closes the properties
		// editor.
		column.setSize(percentWidth);

		editPlanViewProperties.finish();
	}

	/**
	 * Waits up to 30000 for the main planning page element. The extra waits for the Planned Items
	 * tab, the View As select and the Edit Plan View arrow run only when the URL contains the
	 * planned items page.
	 */
	protected void waitUntilLoaded() {
		WebElement element = (WebElement) getWebDriver().waitUntil(
				hasElement(By.id("com_ibm_team_apt_web_ui_internal_page_PlanningPageMain_0")), //$NON-NLS-1$
				30000);

		/* wait for the right elements if viewing a plan in the Plans tab */
		String currentUrl = getWebDriver().getURL();
		if (currentUrl.contains(PLANNED_ITEMS_TAB_PAGE)) {
			getWebDriver().waitUntil(hasVisibleElement(By.className("com-ibm-team-apt-web-ui-PlannedItemsTab"))); //$NON-NLS-1$
			getWebDriver().waitUntil(
					hasVisibleElement(By.cssSelector("select.select[aria-label='View As:']"))); //$NON-NLS-1$
			getWebDriver().waitUntil(hasVisibleElement(By.cssSelector("a.dropDown[aria-label='Edit Plan View']"))); //$NON-NLS-1$
		}
	}

	/**
	 * The checkbox is clicked only when its state differs from isSet, and only then is the plan
	 * saved. When nothing changes, the details stay in edit mode and nothing is saved.
	 */
	public PlanningEditorPageObject includeAllItems(boolean isSet) throws InterruptedException {
		editPlanDetails();
		WebElement includeAllItemsCheckbox =
				getActiveEditorElement().findElement(By.xpath(INCLUDE_ALL_ITEMS_CHECKBOX));
		if (isSet) {
			if (includeAllItemsCheckbox.isSelected()) {
				return this;
			} else {
				/* mark the checkbox and save */
				includeAllItemsCheckbox.click();
			}
		} else {
			if (!includeAllItemsCheckbox.isSelected()) {
				/* the checkbox is not selected, already in state that is desired */
				return this;
			} else {
				/* remove marking from the checkbox */
				includeAllItemsCheckbox.click();
			}
		}
		save();
		return this;
	}

	public boolean isIncludeAllItemsSelected() {
		WebElement includeAllItemsCheckbox =
				getActiveEditorElement().findElement(By.xpath(INCLUDE_ALL_ITEMS_CHECKBOX));
		return includeAllItemsCheckbox.isSelected();
	}

	/**
	 * A displayed and enabled checkbox is taken to mean edit mode is already on. Otherwise Edit is
	 * clicked and the method waits until the checkbox is enabled.
	 */
	public PlanningEditorPageObject editPlanDetails() {
		WebElement includeAllItemsCheckbox;
		try {
			includeAllItemsCheckbox = getActiveEditorElement().findElement(By.xpath(INCLUDE_ALL_ITEMS_CHECKBOX));
			if (includeAllItemsCheckbox.isDisplayed() && (includeAllItemsCheckbox.isEnabled())) {
				/* already in the editable mode */
				return this;
			}
		} catch (NoSuchElementException e) {
			/* XPath does not find anything => not displayed anyhow */
		}
		/* click Edit button to allow changing the 'Include All items' checkbox */
		final WebElement editButton = getActiveEditorElement().findElement(By.xpath(EDIT_PLAN_DETAILS));
		editButton.click();
		/* wait until the checkbox is editable */
		getActiveEditorElement().findElement(By.xpath(INCLUDE_ALL_ITEMS_CHECKBOX)).waitUntil(elementIsEnabled());
		return this;
	}

	/**
	 * The enabled and disabled buttons carry different titles, so each XPath matches only its own
	 * state. NoSuchElementException is a WebDriverException, so a missing enabled button falls
	 * through to the disabled lookup. Null means neither is present.
	 */
	public ApplyRankButton getApplyRankAction() {
		try {
			WebElement applyRankButton = getActiveEditorElement().findElement(By.xpath(APPLY_RANK_BTN_ENABLED));
			return new ApplyRankButton(this, applyRankButton);
		} catch (WebDriverException e) {
			// not found
			try {
				WebElement applyRankButton = getActiveEditorElement().findElement(By.xpath(APPLY_RANK_BTN_DISABLED));
				return new ApplyRankButton(this, applyRankButton);
			} catch (WebDriverException e1) {
				return null;
			}
		}

	}

	/**
	 * Same pattern as getApplyRankAction, for Migrate Rank. The disabled title must match the
	 * tooltip character for character, including the space between its two sentences.
	 */
	public ApplyRankButton getMigrateRankAction() {
		try {
			WebElement applyRankButton = getActiveEditorElement().findElement(By.xpath(MIGRATE_RANK_BTN_ENABLED));
			return new ApplyRankButton(this, applyRankButton);
		} catch (WebDriverException e) {
			// not found
			try {
				WebElement applyRankButton = getActiveEditorElement().findElement(By.xpath(MIGRATE_RANK_BTN_DISABLED));
				return new ApplyRankButton(this, applyRankButton);
			} catch (WebDriverException e1) {
				return null;
			}
		}

	}

	public void changeViewModeTo(ScrumViewOption viewOption) {
		Select select =
				new Select(getActiveEditorElement().findElement(By.xpath(VIEW_OPTION)));
		select.selectByVisibleText(viewOption.getLabel());
	}

	public Boolean isViewModePresent(String viewOption) {

		Integer listSize = getActiveEditorElement().findElements(
				By.xpath(VIEW_OPTION + "/option")).size();			//$NON-NLS-1$
		Boolean elementFound = false;
		Iterator<WebElement> elementListIterator = getActiveEditorElement().findElements(By.xpath(VIEW_OPTION + "/option")).iterator(); //$NON-NLS-1$
		for (int size = 0; (size < listSize) && !elementFound; size++) {
			if (elementListIterator.next().getAttribute("text").equals(viewOption)) {
				elementFound = true;
			}
		}
		return elementFound;
	}

	/**
	 * Expands the plan, selects the first row, opens its menu and the Remove submenu, then reports
	 * the Rank entry. The first row must be displayed after expanding. The third ContextMenuItem
	 * argument is true when the entry has aria-disabled='true'. Null means the entry is absent in
	 * both states.
	 */
	public ContextMenuItem getRemoveRankAction() throws TimeoutException,
			InterruptedException {
		expandAllElementsInPlan();
		getPlanItemRowElement(1).click(); // get the first row and select it
		this.getPlanItemContextMenu().click(); // press on the menu button
		WebElement remove = getActiveEditorElement().findElement(By.xpath(REMOVE));
		remove.click(); // click on the remove button
		WebElement removeRank = null;

		try {
			removeRank = getActiveEditorElement().findElement(By.xpath(REMOVE_RANK_ENABLED)); // look for enabled button
			return new ContextMenuItem(this, removeRank, false);
		} catch (WebDriverException e) {
			// not found
			try {
				removeRank = getActiveEditorElement().findElement(By.xpath(REMOVE_RANK_DISABLED)); // look for disabled button
				return new ContextMenuItem(this, removeRank, true);
			} catch (WebDriverException e1) {
				return null;
			}
		}
	}

	/**
	 * Same steps as getRemoveRankAction, reporting the Rank Below entry of the Remove submenu.
	 */
	public ContextMenuItem getRemoveRankBelowAction() throws TimeoutException,
			InterruptedException {

		expandAllElementsInPlan();
		getPlanItemRowElement(1).click(); // get the first row and select it
		this.getPlanItemContextMenu().click(); // press on the menu button
		WebElement remove = getActiveEditorElement().findElement(By.xpath(REMOVE));
		remove.click(); // click on the remove button
		WebElement removeRankBelow = null;

		try {
			removeRankBelow = getActiveEditorElement().findElement(By.xpath(REMOVE_BELOW_ENABLED)); // look for enabled button
			return new ContextMenuItem(this, removeRankBelow, false);
		} catch (WebDriverException e) {
			// not found
			try {
				removeRankBelow = getActiveEditorElement().findElement(By.xpath(REMOVE_BELOW_DISABLED)); // look for disabled button
				return new ContextMenuItem(this, removeRankBelow, true);
			} catch (WebDriverException e1) {
				return null;
			}
		}
	}

	/**
	 * Apply Rank Above sits directly in the row menu, so unlike the remove actions no submenu is
	 * opened.
	 */
	public ContextMenuItem getApplyRankAboveAction() throws TimeoutException,
			InterruptedException {
		expandAllElementsInPlan();
		getPlanItemRowElement(1).click(); // get the first row and select it
		this.getPlanItemContextMenu().click(); // press on the menu button
		WebElement applyRankAbove = null;

		try {
			applyRankAbove = getActiveEditorElement().findElement(By.xpath(RANK_ABOVE_ENABLED)); // look for enabled button
			return new ContextMenuItem(this, applyRankAbove, false);
		} catch (WebDriverException e) {
			// not found
			try {
				applyRankAbove = getActiveEditorElement().findElement(By.xpath(RANK_ABOVE_DISABLED)); // look for disabled button
				return new ContextMenuItem(this, applyRankAbove, true);
			} catch (WebDriverException e1) {
				return null;
			}
		}
	}

	/**
	 * Adds existing PlanItem to the plan through the "Select Work Items" dialog and saves the plan.
	 * 
	 * @param item
	 *            - Description to identify the item you need in the table, nice trick is to use substring
	 */
	public void addExistingItem(String item) throws TimeoutException, InterruptedException {
		// The first Add Work Item button on the whole page is used, not only one inside the active
		// editor.
		getWebDriver().findElements(By.xpath(ADD_WORK_ITEM_DROPDOWN)).get(0).click(); // click on
																						// +
		getWebDriver().findElements(By.xpath(ADD_EXISTING_ITEM)).get(0).click();
		// get the API for the dialog
		SelectWorkItemDialog selectPlanItemDialog =
				new SelectWorkItemDialog(this, getActiveEditorElement().findElement(By.xpath(ADD_EXISTING_ITEM_DIALOG_XPATH)));
		// The same text serves as filter and as selection, so it must both narrow the list and
		// identify the wanted item.
		selectPlanItemDialog.setFilterText(item);
		selectPlanItemDialog.selectWorkItems(item);
		selectPlanItemDialog.getOkButton().click();

		save();
	}

	/**
	 * Waits on hasVisibleCount for count rows and wraps the returned elements. Each wrap calls
	 * getPlanItemsTab(), which switches to Planned Items when another tab is active.
	 */
	public WorkItemRowPageObject[] awaitPlanItemRows(int count) {

		@SuppressWarnings("unchecked")
		final List<WebElement> elements = (List<WebElement>) getActiveEditorElement().waitUntil(
				hasVisibleCount(By.xpath(PLAN_ITEM_ROW), count));

		WorkItemRowPageObject[] rows = new WorkItemRowPageObject[elements.size()];
		int returnCount = 0;
		for (WebElement element : elements) {
			rows[returnCount++] = new WorkItemRowPageObject(getPlanItemsTab(), element, null);

		}
		return rows;
	}

	/**
	 * No wait and no visibility filter are applied here. Rows in collapsed branches are included,
	 * and an empty plan gives an empty array.
	 */
	public WorkItemRowPageObject[] getPlanItemRows() {
		final List<WebElement> elements = getActiveEditorElement().findElements(By.xpath(PLAN_ITEM_ROW));
		WorkItemRowPageObject[] rows = new WorkItemRowPageObject[elements.size()];
		int count = 0;
		for (WebElement element : elements) {
			rows[count++] = new WorkItemRowPageObject(getPlanItemsTab(), element, null);

		}
		return rows;
	}

	/**
	 * Index is 1-based and counts every matched row, hidden ones included. So index 3 names the
	 * third row in document order even when rows 1 and 2 sit in a collapsed branch. Null comes
	 * back when that row is hidden, or when index is below 1 or past the last row.
	 */
	private WebElement getPlanItemRowElement(int index) {
		final List<WebElement> elements = getActiveEditorElement().findElements(By.xpath(PLAN_ITEM_ROW));
		int count = 1;
		for (WebElement element : elements) {
			// Both tests are needed together. A hidden row at the requested position is not
			// replaced by the next visible one.
			if (element.isDisplayed() && (count == index)) {
				return element;
			}
			count++;
		}
		return null;
	}

	public WorkItemRowPageObject getPlanItemRow(int index) {
		return new WorkItemRowPageObject(getPlanItemsTab(), getPlanItemRowElement(index), null);
	}

	public void expandAllElementsInPlan() {
		WebElement expandAll = getActiveEditorElement().findElement(By.xpath(EXPAND_ALL));
		expandAll.click();
	}
	
	private WebElement getPlanItemContextMenu() {
		List<WebElement> elements = getActiveEditorElement().findElements(By.xpath(CONTEXT_MENU));
		for (WebElement element : elements) {
			if (element.isDisplayed()) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Opens the editor of the current plan view.
	 * 
	 * @return the plan view editor page object
	 */
	public PlanViewEditorPageObject editCurrentPlanView() {
		WebElement editPlanViewOption = getActiveEditorElement().findElement(By.xpath(PLAN_VIEW_DROPDOWN));
		editPlanViewOption.click();
		return new PlanViewEditorPageObject(this);
	}

	/**
	 * Adds a group to the current plan view.
	 * 
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public void addGroupParameterInPlan() throws TimeoutException,
			InterruptedException {

		// Open the plan view editor
		WebElement editPlanViewOption = getActiveEditorElement().findElement(By.xpath(PLAN_VIEW_DROPDOWN));
		editPlanViewOption.click();
		// Get plus button from group
		WebElement addOption = getActiveEditorElement().findElement(By.xpath(ADD_OPTION));
		addOption.click();
		// Select group option in drop down menu
		WebElement sortOption = getActiveEditorElement().findElement(By.xpath(GROUP_OPTION));
		sortOption.click();
		// Press OK
		WebElement okButton = getActiveEditorElement().findElement(By.xpath(OK_BUTTON));
		okButton.click();

	}

	public void removeDisplayParameterInPlan() throws TimeoutException, InterruptedException {

		// Get edit button
		WebElement editPlanViewOption = getActiveEditorElement().findElement(By.xpath(PLAN_VIEW_DROPDOWN));
		editPlanViewOption.click();
		// Select Tree in display drop down menu
		Select element1 = new Select(getActiveEditorElement().findElement(By.xpath(DISPLAY_OPTION)));
		element1.selectByVisibleText(PlanViewEditorPageObject.DisplayType.TREE.getName());
		// Press OK
		WebElement okButton = getActiveEditorElement().findElement(By.xpath(OK_BUTTON));
		okButton.click();
	}

	public Button<Void> getSaveButton() {
		WebElement saveButtonElement = (WebElement) getActiveEditorElement().waitUntil(
				hasVisibleElement(By.xpath(SAVE_BUTTON)));
		// The click waits for the editor to leave the busy state. On taskboard and Kanban views it
		// also waits until every task note is no longer dirty.
		return new Button<Void>(this, saveButtonElement, null) {
			@Override
			public Void click() {
				super.click();
				getWebDriver().waitUntil(
						hasElement(By.xpath(BUSY_FALSE_XPATH)));
				PlanViewEditorPageObject.DisplayType currentDisplayType = PlanningEditorPageObject.this.getDisplayType();
				if (currentDisplayType == PlanViewEditorPageObject.DisplayType.TASKBOARD
						|| currentDisplayType == PlanViewEditorPageObject.DisplayType.KANBAN_BOARD) {
					// Only one retry is made. A second StaleElementReferenceException reaches the
					// caller.
					try {
						waitUntilNotesAreNotDirty();
					} catch (StaleElementReferenceException e) {
						// The notes may have become stale; fetch them again and retry.
						waitUntilNotesAreNotDirty();
					}
				}
				return null;
			}

			private void waitUntilNotesAreNotDirty() {
				// The notes are looked up again on each call, which is what lets the retry see
				// fresh elements.
				List<TaskboardTaskNotePageObject> notes =
						PlanningEditorPageObject.this.getTaskboard().getAllTaskNotes();
				for (TaskboardTaskNotePageObject note : notes) {
					// "--" task notes showing the Summary attribute are assumed not to be dirty
					if (note.getVisibleAttributes().contains("Summary") //$NON-NLS-1$
							&& "--".equals(note.getSummary())) { //$NON-NLS-1$
						continue;
					}
					note.waitUntillNotDirty();
				}
			}
		};
	}

	/**
	 * Clicks the Save button and waits for the save to occur
	 * @throws InterruptedException 
	 */
	public void save() throws InterruptedException {
		// The Save button's own click already waits for the busy state to clear. The pause and the
		// status-message wait come on top of that.
		getSaveButton().click();
		/* Pause current thread for 100ms before waiting for the status message to disappear */
		Thread.sleep(100);
		WebElement loadingMessage = getWebDriver().findElement(By.dojoAttachPoint("_statusMessage"));
		if (loadingMessage != null)
			loadingMessage.waitUntil(elementIsNotDisplayed());
	}


	// MIGRATE RANK
	// ============
	public void migrateToNewRanking() throws TimeoutException,
			InterruptedException {

		// Click Migrate Rank button
		WebElement migrateRankingButton = getActiveEditorElement().findElement(By.xpath(MIGRATE_TO_NEW_RANK_BUTTON));
		// The confirmation alert must be accepted before the Apply Rank button appears. The wait
		// for that button covers the whole page.
		migrateRankingButton.click();
		// Confirm change
		Alert migrateConfirmationAlert = getWebDriver().getAlert();
		migrateConfirmationAlert.accept();
		// Wait for the button to change to "apply rank" button
		getWebDriver().waitForElement(By.xpath(APPLY_RANK_BTN_ENABLED));

	}

	/**
	 * Removes the window's onbeforeunload handler so that no popup appears when the page is reloaded. Put this method
	 * in the finally clause of the test teardown.
	 */
	public void dismissPopup() {
		// Replacing the handler with an empty function suppresses the leave-page prompt on later
		// reloads and navigation.
		getWebDriver().executeScript("window.onbeforeunload = function(e){};", //$NON-NLS-1$
				new Object[0]);
	}

	private static String PLAN_NAME_LABEL_CSS = "div.planEditorHeader div.label[dojoattachpoint='ftPlanName']";
	private static String PLAN_NAME_LABEL_TEXT_CSS = "div.text";
	private static String PLAN_NAME_INPUT_CSS = "input.input";

	public String getPlanNameLabel() {
		return getPlanNameLabelElement().getText();
	}

	private WebElement getPlanNameLabelElement() {
		return getWebDriver().waitForElement(By.cssSelector(PLAN_NAME_LABEL_CSS));
	}

	private WebElement selectPlanName() {

		// bAlreadyEditing stays false unless the label text carries the hidden class, so the
		// default path clicks the text to start editing.
		boolean bAlreadyEditing = false;
		// Sometimes, the test clicks on plan name text and the plan text in editable.
		// Therefore, You must always check if already editing
		String[] classes = getPlanNameLabelElement().findElement(By.cssSelector(PLAN_NAME_LABEL_TEXT_CSS)).getAttribute(
				"class").split(" ");

		for (String clazz : classes) {

			// The class attribute is split on single spaces, so "hidden" must appear as its own
			// token. A class such as "hiddenText" does not count as edit mode.
			if ("hidden".equals(clazz)) {
				bAlreadyEditing = true;
				break;
			}
		}
		if (!bAlreadyEditing) {
			// click on the item to make it editable
			getPlanNameLabelElement().findElement(By.cssSelector(PLAN_NAME_LABEL_TEXT_CSS)).click();
		}

		// The input is searched under the label element, which is looked up again after the click.
		return getPlanNameLabelElement().waitForElement(By.cssSelector(PLAN_NAME_INPUT_CSS));
	}

	/**
	 * Existing text is cleared before typing, so the input ends up holding exactly planName.
	 */
	public void setPlanName(String planName) {
		WebElement nameInputElement = selectPlanName();
		nameInputElement.clear();
		nameInputElement.type(planName);
	}

	public PlanDetailsPageObject getDetails() {
		return new PlanDetailsPageObject(this, getWebDriver().findElement(By.cssSelector(PLAN_DETAILS_CSS)));
	}

	public JazzMessageBoxPageObject getMessageBox() {
		return new JazzMessageBoxPageObject(this);
	}

	public PageDirtyIndicator getDirtyIndicator() {
		return new PageDirtyIndicator(this);
	}

	public PlanningEditorPageObject openInAnotherWindow(IIterationPlanRecord item) throws TimeoutException, InterruptedException {
		String currentUrl = getWebDriver().getURL();

		// activate the opening and switching to a new tab
		if (PlatformUtils.isMac()) {
			// Mac uses COMMAND+n and other platforms CONTROL+n to ask the browser for a new
			// window.
			getWebDriver().findElement(By.cssSelector("body")).type(Keys.COMMAND + "n");
		} else {
			getWebDriver().findElement(By.cssSelector("body")).type(Keys.CONTROL + "n");
		}

		// The condition returns null until a handle other than the current one exists, then
		// returns one such handle. With several extra windows open, any one of them may be picked.
		String newWin = (String) getWebDriver().waitUntil(new ExpectedCondition<WebDriver, String>() {

			@Override
			public String apply(WebDriver driver) {
				Set<String> handles = driver.getWindowHandles();
				String current = driver.getWindowHandle();
				handles.remove(current);
				Iterator<String> handlesIter = handles.iterator();
				if (handlesIter.hasNext()) {

					return handles.iterator().next();
				}
				return null;
			}
		});

		WebDriver newDriver = getWebDriver().switchToWindow(newWin);

		// without an item the new window shows the current URL, otherwise the item is opened in the new window
		if (item == null) {
			newDriver.setURL(currentUrl);
			return new PlanningEditorPageObject(newDriver, fRepoUrl);
		} else {
			PlanningEditorPageObject editor = new PlanningEditorPageObject(newDriver, fRepoUrl);
			editor.open(item);
			return editor;
		}
	}

	/**
	 * At least one other window must be open. With none, next() throws NoSuchElementException
	 * before anything is closed. With several, an arbitrary one of them becomes current.
	 */
	public void closeAndSwitchBack() {
		Set<String> handles = getWebDriver().getWindowHandles();
		String current = getWebDriver().getWindowHandle();
		handles.remove(current);
		String oldWin = (String) handles.iterator().next();
		getWebDriver().close();
		getWebDriver().switchToWindow(oldWin);
	}

	/**
	 * The checks run in this order and the first hit wins. contains() on the class attribute is a
	 * substring test, so the Kanban pattern also matches a nested TableContainer. The taskboard
	 * test therefore comes first and wins when both match. TREE needs at least one entry whose
	 * children element is not marked 'nochildren', so a tree whose items have no children reports
	 * FLAT. FLAT is also the fallback while the view has no rows at all.
	 */
	public PlanViewEditorPageObject.DisplayType getDisplayType() {
		if (getActiveEditorElement()
				.findElements(
						By.xpath(".//*[contains(@class, 'com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableContainer')]//*[contains(@class, "
								+
								"'com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-taskboard-Taskboard')]")).size() > 0) {
			return PlanViewEditorPageObject.DisplayType.TASKBOARD;
		} else if (getActiveEditorElement()
				.findElements(
						By.xpath(".//*[contains(@class, 'com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableContainer')]//*[contains(@class, " +
								"'com-ibm-team-rtc-foundation-web-ui-gadgets-table-Table')]")).size() > 0) {
			return PlanViewEditorPageObject.DisplayType.KANBAN_BOARD;
		} else if (getActiveEditorElement().findElements(
				By.xpath(".//div[contains(@class, 'planningTableStyle')]//*[contains(@class, 'entryChildren')]/*[not(contains(@class, 'nochildren')) and contains(@class, 'children')]")).size() > 0) {
			return PlanViewEditorPageObject.DisplayType.TREE;
		} else {
			return PlanViewEditorPageObject.DisplayType.FLAT;
		}
	}

	public TaskboardPageObject getTaskboard() {
		return new TaskboardPageObject(this);
	}

	public KanbanBoardPageObject getKanbanBoard() {
		return new KanbanBoardPageObject(this);
	}

	/**
	 * Enter applies the filter. The fixed 1000 ms pause is the only wait for the result, and an
	 * interrupt just ends it early.
	 */
	public void setFilter(String filterText) {
		WebElement element = getWebDriver().findElement(By.xpath(FILTER_AREA));
		element.clear();
		element.type(filterText);
		element.type(Keys.ENTER);

		// FIXME - Below here should wait for a specific spinner change.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			// do nothing
		}
	}

	/**
	 * Clicking Exclude opens the menu as a side effect, and it is left open. The checked state is
	 * read from the dijitChecked class of the cell's parent row. The name must equal the cell text
	 * exactly.
	 */
	public boolean isExcluded(String excludeFilterName) {
		getWebDriver().findElement(By.attribute("aria-label", "Exclude")).click();
		return getWebDriver().findElement(
				By.xpath(String.format(MENU_POPUP_ITEM, excludeFilterName))).
				findElement(By.xpath("./..")).hasCSSClass("dijitChecked");
	}

	public void setExclude(String excludeFilterName, boolean checked) {
		// The item is clicked, flipping its state, only when the current state differs from
		// checked. Otherwise the menu stays as isExcluded left it.
		if (isExcluded(excludeFilterName) != checked) {
			getWebDriver().findElement(By.attribute("aria-label", "Exclude")).click();
			getWebDriver().findElement(
					By.xpath(String.format(MENU_POPUP_ITEM, excludeFilterName))).click();
		}
	}

	public void createWorkItem(String type) throws InterruptedException {
		WebElement button = getWebDriver().findElement(By.xpath(ADD_WORK_ITEM_DROPDOWN));
		button.click();
		getWebDriver().findElement(
				By.xpath(String.format(MENU_POPUP_ITEM, type))).click();

		/* Pause current thread for 100ms before waiting for the status message to disappear */
		Thread.sleep(100);
		WebElement loadingMessage = getWebDriver().findElement(By.dojoAttachPoint("_statusMessage"));
		if (loadingMessage != null)
			loadingMessage.waitUntil(elementIsNotDisplayed());
	}

	/**
	 * The option label must match the menu cell text exactly. After OK, the plan is saved.
	 */
	public void copyViewMode(String copyViewOption) throws InterruptedException {
		getWebDriver().findElement(By.xpath(PLAN_VIEW_DROPDOWN_ARROW)).click();
		getWebDriver().findElement(By.xpath(String.format(VIEW_MODE_OPTION, copyViewOption))).click();
		getActiveEditorElement().findElement(By.xpath(OK_BUTTON)).click();
		save();
	}

	/**
	 * copyViewOption picks the menu entry that opens the Copy Plan View dialog. planName filters
	 * that dialog and viewModeOption picks the view, after which both dialogs are confirmed and
	 * the plan is saved.
	 */
	public void addViewMode(String copyViewOption, String planName, String viewModeOption)
			throws TimeoutException, InterruptedException {

		getWebDriver().findElement(By.xpath(PLAN_VIEW_DROPDOWN_ARROW)).click();
		getWebDriver().findElement(By.xpath(String.format(VIEW_MODE_OPTION, copyViewOption))).click();
		// get the API for the dialog
		SelectViewModeDialog selectViewModeDialog =
				new SelectViewModeDialog(this, getActiveEditorElement().findElement(By.xpath(COPY_VIEW_MODE_XPATH)));
		selectViewModeDialog.setFilterText(planName);
		selectViewModeDialog.setViewModeSelection(viewModeOption);
		selectViewModeDialog.getOkButton().click();
		getActiveEditorElement().findElement(By.xpath(OK_BUTTON)).click();
		save();

	}

	public void deleteCurrentViewMode(String deleteViewOption) throws InterruptedException {
		getWebDriver().findElement(By.xpath(PLAN_VIEW_DROPDOWN_ARROW)).click();
		getWebDriver().findElement(By.xpath(String.format(VIEW_MODE_OPTION, deleteViewOption))).click();
		// Deletion is confirmed through an alert, and no save follows.
		getWebDriver().getAlert().accept();
	}

	public SnapshotsTab getSnapshotsTab() {
		return new SnapshotsTab(this, getTabContent());
	}

	public ErrorTab getErrorTab() {
		return new ErrorTab(this, getTabContent());
	}

	/**
	 * Returns null when no message summary is on the page.
	 */
	public String getInvalidConfigErrorMessage() {
		WebElement errorMessageContainer = getWebDriver().findElementOrNull(By.xpath(INVAILD_CONFIGURATION_WARNING_MESSAGE));
		return errorMessageContainer == null ? null : errorMessageContainer.getText();
	}
}
