package com.ibm.team.tpt.web.ui.risk.internal.view.editor;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLCollection;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorHeader;

public class RiskMatrixPart extends _Widget implements _Templated {

	public static class RiskAttributePart_jdojo_Params extends _Widget._WidgetParameters {
		public WorkItemProxy workingCopy;
		public PresentationDTO presentation;
		public WorkItemEditor parentController;
	}

	private UIItemDTO[] fImpactLiteral = null;
	private UIItemDTO[] fProbabilityLiteral = null;
	private final static int RED_CELL_THRESHOLD = 4800;
	private final static int GREEN_CELL_THRESHOLD = 1601;
	private final static int MIN_VALUE = -1;
	private final static int MAX_VALUE = 101;
	private Node fLastSelectedNode;
	private WorkItemProxy fWorkitemCopy = null;

	private ConnectHandle fConnectHandle;
	PresentationDTO fPresentation1;
	private JSMap<Object> fHeader;
	private WorkItemEditorHeader fEditorHeader;

	private final String IMPACT_ID = "com.ibm.team.workitem.workItemType.risk.impact";
	private final String PROBABILITY_ID = "com.ibm.team.workitem.workItemType.risk.probability";
	private final String PRECISION_ID = "com.ibm.team.workitem.workItemType.risk.precision";
	private final String ftAttributeConstant = "attributes";
	private final String WIDGET_ID = "com.ibm.team.tpt.web.ui.risk.internal.view.editor.RiskMatrixPart";
	private final String VAXIS_TITLE_CSS = "vAxisTitle";
	private final String VAXIS_CELL_LABEL_CSS = "vAxisLabel";
	private final String HAXIS_CELL_LABEL_CSS = "hAxisLabel";
	private final String GREEN_COLOR_CELL_CSS = "cellGreen";
	private final String YELLOW_COLOR_CELL_CSS = "cellYellow";
	private final String RED_COLOR_CELL_CSS = "cellRed";
	private final String CELL_ATTRIBUTE_CSS = "cellAttribute";
	private static final String VERTICAL_LABEL_PADDING_CSS = "VerticalLabel";

	private static final String ATTRIBUTE_ID = "id";

	private final int CELL_WIDTH = 25;
	private final int BLANK_CELL_WIDTH = 2;
	private final int LABEL_CELL_HEIGHT = 15;

	private String fvAxisLabel;
	private String fhAxisLabel;

	private HTMLElement ftTableBody;
	private HTMLElement ftRiskMatrix;
	private HTMLTableElement ftRiskMatrixTable;

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "risk/internal/view/editor/templates/RiskMatrixPart.html");

	/**
	 * contruct this object.
	 */
	public RiskMatrixPart(RiskAttributePart_jdojo_Params parameters) {
		this.fhAxisLabel = "Impact %";
		this.fvAxisLabel = "Probability %";
		this.fWorkitemCopy = parameters.workingCopy;
		this.fPresentation1 = parameters.presentation;
		this.fHeader = parameters.parentController._editorParts;
		// The header must be resolved before the fetch starts, because a failure callback reports
		// through fEditorHeader.
		getWorkitemEditorHeader();
		fetchImpactAndProbabilityLiteralValues();
	}

	/**
	 * First fetch the impact and probability literal values from the repository
	 */
	private void fetchImpactAndProbabilityLiteralValues() {
		Attribute impactAttribute = fWorkitemCopy.getAttribute(IMPACT_ID);
		if (impactAttribute != null) {
			fetchLiteralValue(impactAttribute.getAttributeTypeId(), true);
		}
		Attribute probabilityAttribute = fWorkitemCopy.getAttribute(PROBABILITY_ID);
		if (probabilityAttribute != null) {
			fetchLiteralValue(probabilityAttribute.getAttributeTypeId(), false);
		}
	}

	/**
	 * get handle to root Element of workitem editor header
	 */
	private void getWorkitemEditorHeader() {
		fEditorHeader = (WorkItemEditorHeader) this.fHeader.get("header");
	}

	/**
	 * Apply the required style information; this function is called just after the widget attributes have been attached to the DOM.
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		ftRiskMatrixTable.summary = "Risk Matrix";
		ftRiskMatrixTable.title = "Risk Matrix";
		ftRiskMatrixTable.style.marginLeft = "0.5em";
		attachEventListenerToCombo();
		// The single click handler sits on the table body, and clicks are resolved from the event
		// target's ids.
		fConnectHandle = dojo.connect(this.ftTableBody, "onclick", (new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				riskMatrixClicked(event);
			}
		}));
	}

	/**
	 * attach event listener to Impact and Probability combo box
	 */
	private void attachEventListenerToCombo() {

		ItemProxy.AddListenerParameters impactParams = new ItemProxy.AddListenerParameters();
		impactParams.path = new String[] { ftAttributeConstant, IMPACT_ID };
		impactParams.event = "onchange";
		// The listener is looked up by this method name, so handleOnChangeInCombo must keep its
		// name even though nothing in this class calls it directly.
		impactParams.functionName = "handleOnChangeInCombo";
		impactParams.listener = this;// pass the context which will be invoked in handleOnChangeInCombo
		fWorkitemCopy.addListener(impactParams);

		ItemProxy.AddListenerParameters probabilityParms = new ItemProxy.AddListenerParameters();
		probabilityParms.path = new String[] { ftAttributeConstant, PROBABILITY_ID };
		probabilityParms.event = "onchange";
		probabilityParms.functionName = "handleOnChangeInCombo";
		probabilityParms.listener = this;// pass the context which will be invoked in handleOnChangeInCombo
		fWorkitemCopy.addListener(probabilityParms);

		ItemProxy.AddListenerParameters precisionParms = new ItemProxy.AddListenerParameters();
		precisionParms.path = new String[] { ftAttributeConstant, PRECISION_ID };
		precisionParms.event = "onchange";
		precisionParms.functionName = "handleOnChangeInCombo";
		precisionParms.listener = this;// pass the context which will be invoked in handleOnChangeInCombo
		fWorkitemCopy.addListener(precisionParms);

	}

	/**
	 * This function is called when the onChange event is fired for impact and probability combo box.
	 */
	private void handleOnChangeInCombo(ItemProxy.ItemProxyCallbackParameters parms) {
		// Only reacts when the presentation is bound to this widget id.
		if (fPresentation1.widget.equals(WIDGET_ID)) {
			UIItemDTO impactVar = this.getSelectedValue(IMPACT_ID);
			UIItemDTO probabilityVar = this.getSelectedValue(PROBABILITY_ID);
			// Impact id selects the cell and probability id selects the row, matching the ids set
			// in createChart.
			this.updateRiskMatrix(impactVar.id, probabilityVar.id, this.parsePrecisionLabel());
		}
	}

	/**
	 * first fetch the Impact and probability literals and then map them to respective co-ordinates in the risk matrix
	 * 
	 * @param literalId
	 * @param isImpact
	 */
	private void fetchLiteralValue(final String literalId, final boolean isImpact) {

		WorkItemClient.ParmsGetEnumerationValues enumValParam = new WorkItemClient.ParmsGetEnumerationValues();
		enumValParam.enumerationId = literalId;
		enumValParam.projectAreaItemId = fWorkitemCopy.getProjectAreaItemId();
		ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>() {
			public void invoke(UIItemDTO[] result) {
				if (result != null) {
					if (isImpact) {
						// Each list is rebuilt from scratch, so a repeated response replaces the
						// old entries instead of adding to them.
						fImpactLiteral = ((UIItemDTO[]) JSArrays.create());
						for (int x = 0; x < result.length; x++) {
							JSArrays.push(fImpactLiteral, result[x], new UIItemDTO[]{});
						}
					} else {
						fProbabilityLiteral = ((UIItemDTO[]) JSArrays.create());
						for (int x = 0; x < result.length; x++) {
							JSArrays.push(fProbabilityLiteral, result[x], new UIItemDTO[]{});
						}
					}
					// The two enumeration requests finish in any order. Only the second one to
					// arrive sees both lists set and builds the chart. If either attribute is
					// absent or its result is null, the chart is never built.
					if (fProbabilityLiteral != null && fImpactLiteral != null) {
						createMatrixChart();
						updateRiskMatrixChart();
					}
				}
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				handleError(result.message, 8);
			}
		};
		ServiceResponseHandler<UIItemDTO[]> handler = new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure);
		WorkItemClient.getEnumerationValues(handler, enumValParam);
	}

	/**
	 * Disconnects the click handler and destroys the widget.
	 * 
	 * @param param
	 */
	@Override
	public void destroy(boolean param) {
		// clean up your stuff
		dojo.disconnect(this.fConnectHandle);
		super.destroy(param);
	}

	/**
	 * display error message to web UI
	 * 
	 * @param message
	 * @param severity
	 */
	private void handleError(String message, int severity) {
		WorkItemEditorHeader.Message mesg = new WorkItemEditorHeader.Message();
		mesg.message = message;
		mesg.action = null;
		mesg.isSticky = false;
		mesg.severity = severity;
		fEditorHeader.setHeaderMessage(mesg);
	}

	/**
	 * respond to mouse click event fired on the risk matrix
	 * 
	 * @param event
	 */
	private void riskMatrixClicked(MouseEvent event) {
		// clicks on label or blank cells carry no id and select nothing
		if (event.target.attributes.getNamedItem(ATTRIBUTE_ID) == null || event.target.parentNode.attributes.getNamedItem(ATTRIBUTE_ID) == null) {
			return;
		}
		// The target cell id is an impact literal id and its parent row id is a probability
		// literal id.
		String cell = event.target.attributes.getNamedItem(ATTRIBUTE_ID).nodeValue;
		String row = event.target.parentNode.attributes.getNamedItem(ATTRIBUTE_ID).nodeValue;
		this.updateRiskMatrix(cell, row, this.parsePrecisionLabel());
		// Clicking marks the matrix first and then writes the matching literals back into the work
		// item attributes.
		this.updateComboBox(cell, row);
	}

	/**
	 * parse the precision label and map it to appropriate precision value
	 * 
	 * @return
	 */
	private String parsePrecisionLabel() {
		UIItemDTO literal = this.getSelectedValue(PRECISION_ID);
		// "M" is used when no precision literal is selected. Its first letter becomes the cell
		// marker.
		String precisionVal = "M";
		if (literal != null) {
			precisionVal = literal.label;
		}
		return precisionVal;
	}

	/**
	 * Update the risk matrix based on the risk, impact ,precision selected values
	 */
	private void updateRiskMatrixChart() {
		UIItemDTO imLiteral = this.getSelectedValue(IMPACT_ID);
		UIItemDTO prLiteral = this.getSelectedValue(PROBABILITY_ID);
		if (imLiteral != null && prLiteral != null) {
			this.updateRiskMatrix(imLiteral.id, prLiteral.id, this.parsePrecisionLabel());
		}
	}

	/**
	 * Change the cell color and update the cell attributes
	 * 
	 * @param cellIndex
	 * @param rowIndex
	 * @param marker
	 */
	private void updateRiskMatrix(final String cellIndex, final String rowIndex, final String marker) {
		if (cellIndex != null && rowIndex != null) {
			// The rows collection is read from the table body element through a table cast.
			HTMLTableElement table = (HTMLTableElement) (Object) this.ftTableBody;

			if (table != null) {
				HTMLCollection rowCollection = table.rows;
				if (rowCollection != null && rowCollection.length > 0) {
					HTMLTableRowElement rowEle = (HTMLTableRowElement) rowCollection.namedItem(String.valueOf(rowIndex));// get the row;
					// The old marker is removed before the new one is added. This keeps at most
					// one selected cell showing a letter.
					resetMatrix();
					if (rowEle != null) {
						fLastSelectedNode = rowEle.cells.namedItem(cellIndex);
						HTMLTableCellElement tableCell = (HTMLTableCellElement) fLastSelectedNode;
						// The cell title carries the full precision label, while the cell text
						// shows only its first character.
						tableCell.title = (marker);
						fLastSelectedNode.appendChild(BrowserEnvironment.window.document.createTextNode(marker.charAt(0) + ""));
					}
				}
			}
		}

	}

	/**
	 * Get the selected value from the dropdowns
	 * 
	 * @param literalId
	 * @return
	 */
	private UIItemDTO getSelectedValue(final String literalId) {
		if (literalId != null) {
			ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
			args.path = new String[] { ftAttributeConstant, literalId };
			UIItemDTO literal = (UIItemDTO) fWorkitemCopy.getValue(args);
			return literal;
		} else {
			return null;
		}
	}

	/**
	 * remove the symbol for old selected Cell
	 */
	private void resetMatrix() {
		if (fLastSelectedNode != null) {
			// Cells are created holding a single space, so the last child here is the marker
			// letter added by updateRiskMatrix.
			fLastSelectedNode.removeChild(fLastSelectedNode.lastChild);
		}
	}

	/**
	 * Clicking on the matrix adjusts the dropdown settings
	 * 
	 * @param cellIndex
	 * @param rowIndex
	 */
	private void updateComboBox(final String cellIndex, final String rowIndex) {
		WorkItemProxy.Attribute impactArgs = new WorkItemProxy.Attribute();
		impactArgs.attributeId = IMPACT_ID;
		impactArgs.caller = this;
		impactArgs.path = new String[] { ftAttributeConstant, IMPACT_ID };
		impactArgs.savedAttributePath = new String[] { ftAttributeConstant, IMPACT_ID, ATTRIBUTE_ID };
		if (cellIndex != null) {
			// Finds the impact literal whose id matches the clicked cell. If none matches, the
			// attribute is left unchanged.
			UIItemDTO[] elements = (UIItemDTO[]) dojo.filter(fImpactLiteral, new dojo.Selector<UIItemDTO>() {
				public boolean select(UIItemDTO element, int index, UIItemDTO[] array) {
					if (element != null && element.id == cellIndex) {
						return true;
					}
					return false;
				}
			});

			if (elements.length != 0) {
				impactArgs.value = elements[0];
				fWorkitemCopy.setValue(impactArgs);
			}

		}

		WorkItemProxy.Attribute probabilityArgs = new WorkItemProxy.Attribute();
		probabilityArgs.attributeId = PROBABILITY_ID;
		probabilityArgs.caller = this;
		probabilityArgs.path = new String[] { ftAttributeConstant, PROBABILITY_ID };
		probabilityArgs.savedAttributePath = new String[] { ftAttributeConstant, PROBABILITY_ID, ATTRIBUTE_ID };
		if (rowIndex != null) {
			// Same lookup for probability, matched against the clicked row id.
			UIItemDTO[] elements = (UIItemDTO[]) dojo.filter(fProbabilityLiteral, new dojo.Selector<UIItemDTO>() {
				public boolean select(UIItemDTO element, int index, UIItemDTO[] array) {
					if (element != null && element.id == rowIndex) {
						return true;
					}
					return false;
				}
			});

			if (elements.length != 0) {
				probabilityArgs.value = elements[0];
				fWorkitemCopy.setValue(probabilityArgs);
			}
		}
		WorkItemProxy.Attribute precisionArgs = new WorkItemProxy.Attribute();
		UIItemDTO precisionDto = this.getSelectedValue(PRECISION_ID);
		precisionArgs.attributeId = PRECISION_ID;
		precisionArgs.caller = this;
		precisionArgs.path = new String[] { ftAttributeConstant, PRECISION_ID, ATTRIBUTE_ID };
		precisionArgs.savedAttributePath = new String[] { ftAttributeConstant, PRECISION_ID, ATTRIBUTE_ID };
		// Precision is written back with the id of the currently selected precision literal, and
		// only when one is selected.
		if (precisionDto != null && precisionDto.id != null) {
			precisionArgs.value = precisionDto.id;
			fWorkitemCopy.setValue(precisionArgs);
		}

	}

	/**
	 * Create Risk matrix chart based on the impact and probability literals
	 */
	private void createMatrixChart() {

		// Building is skipped when the template has not supplied the table body.
		if (this.ftTableBody != null) {

			calculateMatrixDimensions();

			/**
			 * Create elements for vertical Axis Label
			 */
			HTMLElement vAxisLableRow = createHTMLElement("tr", "");
			HTMLTableCellElement vAxisCell = createTableCellElement(VAXIS_TITLE_CSS);
			dojo.addClass(vAxisCell, VERTICAL_LABEL_PADDING_CSS);
			vAxisCell.colSpan = (fImpactLiteral.length + 10);
			vAxisCell.appendChild(BrowserEnvironment.window.document.createTextNode(this.fvAxisLabel));
			vAxisLableRow.appendChild(vAxisCell);
			this.ftTableBody.appendChild(vAxisLableRow);

			/**
			 * create the rows of the risk matrix
			 */
			createChart(fImpactLiteral, fProbabilityLiteral);

			/**
			 * Create Horizontal Axis Label
			 */
			HTMLTableRowElement hAxisLableRow = (HTMLTableRowElement) (Object) createHTMLElement("tr", "");
			HTMLTableCellElement hAxisCell0 = createTableCellElement("");
			hAxisCell0.style.height = (LABEL_CELL_HEIGHT + "px");

			HTMLTableCellElement hAxisCell = createTableCellElement(HAXIS_CELL_LABEL_CSS);
			hAxisCell.colSpan = (fImpactLiteral.length + 10);
			hAxisCell.style.height = (LABEL_CELL_HEIGHT + "px");
			hAxisCell.appendChild(BrowserEnvironment.window.document.createTextNode(this.fhAxisLabel));
			hAxisLableRow.appendChild(hAxisCell0);
			hAxisLableRow.appendChild(hAxisCell);
			this.ftTableBody.appendChild(hAxisLableRow);
		}
	}

	/**
	 * Calculate the matrix dimensions based on Risk and impact literals
	 */
	private void calculateMatrixDimensions() {
		int widthIncludingBlankCell = 29;
		// The height adds two rows: one for the axis values and one extra blank row. For example,
		// 5 probability literals give 29*(5+2)=203px.
		ftRiskMatrix.style.height = (widthIncludingBlankCell * (this.fProbabilityLiteral.length + 2)) + "px";// + the axis values row + extra blank row
		// The width adds one column for the leading label cell. For example, 5 impact literals
		// give 29*(5+1)=174px.
		ftRiskMatrix.style.width = (widthIncludingBlankCell * (this.fImpactLiteral.length + 1)) + "px";// + the first blank cell
	}

	/**
	 * Loop through the literal values of the impact and probability to create the risk matrix chart.
	 * 
	 * @param impactLiteral
	 * @param probabilityLiteral
	 */
	private void createChart(final UIItemDTO[] impactLiteral, final UIItemDTO[] probabilityLiteral) {

		int probabilityLitVal;
		int impactLitVal;
		HTMLTableRowElement rowEle;
		HTMLTableCellElement cellLabelEle;
		HTMLTableCellElement colEle;

		// Rows are appended from the last probability literal to the first. The first literal
		// therefore ends up on the bottom row, next to the impact axis labels.
		for (int row = probabilityLiteral.length - 1; row >= 0; row--) { // "Risk probability attribute literals - Reverse Order :: get the zero value at the end to display the last row";
			probabilityLitVal = getLastIntSegment(probabilityLiteral[row].id);
			// Literals whose trailing number is the -1 marker or is 101 or more get no row. They
			// then cannot be selected by a click either.
			if (probabilityLitVal != MIN_VALUE && probabilityLitVal < MAX_VALUE) {
				rowEle = (HTMLTableRowElement) createHTMLElement("tr", "");
				cellLabelEle = createTableCellElement(VAXIS_CELL_LABEL_CSS);
				cellLabelEle.appendChild(BrowserEnvironment.window.document.createTextNode(String.valueOf(probabilityLitVal)));
				rowEle.appendChild(cellLabelEle);
				// The row id is the probability literal id and each cell id is the impact literal
				// id. The click handler and the namedItem lookups in updateRiskMatrix depend on
				// this pairing.
				rowEle.setAttribute("id", probabilityLiteral[row].id);

				for (int col = 0; col < impactLiteral.length; col++) { // "Impact attribute literals";
					colEle = createTableCellElement("cellAttribute");
					// One 2px spacer precedes each impact cell, so columns alternate between
					// spacer and cell.
					addBlankCell(rowEle);
					impactLitVal = getLastIntSegment(impactLiteral[col].id);
					if (impactLitVal != MIN_VALUE && impactLitVal < MAX_VALUE) {
						// Both values are read as percents, so their product runs from 0 to 10000.
						// For example, 40*40=1600 is green, 40*41=1640 and 60*80=4800 are yellow,
						// and 70*70=4900 is red. The three tests do not overlap, so exactly one
						// color class is added.
						int colorCell = impactLitVal * probabilityLitVal;
						if (colorCell < GREEN_CELL_THRESHOLD) {
							dojo.addClass(colEle, GREEN_COLOR_CELL_CSS);
						}
						if (colorCell >= GREEN_CELL_THRESHOLD && colorCell <= RED_CELL_THRESHOLD) {
							dojo.addClass(colEle, YELLOW_COLOR_CELL_CSS);
						}
						if (colorCell > RED_CELL_THRESHOLD) {
							dojo.addClass(colEle, RED_COLOR_CELL_CSS);
						}

						colEle.appendChild(BrowserEnvironment.window.document.createTextNode(" "));
						colEle.setAttribute("id", impactLiteral[col].id);
						rowEle.appendChild(colEle);
					}

				}
				// The blank row goes into the body before its data row, so the 2px gap sits above
				// each data row.
				addBlankRow();
				this.ftTableBody.appendChild(rowEle);

			}

		}
		HTMLElement lastRowEle = createHAxisLabel(impactLiteral);
		this.ftTableBody.appendChild(lastRowEle);

	}

	/**
	 * Add one blank Cell
	 * 
	 * @param rowEle
	 */
	private void addBlankCell(final HTMLTableRowElement rowEle) {
		// add a blank cell,2px
		HTMLTableCellElement colEleBlank = (HTMLTableCellElement) (Object) createHTMLElement("td", "");
		colEleBlank.style.width = (BLANK_CELL_WIDTH + "px");
		rowEle.appendChild(colEleBlank);
	}

	/**
	 * add one blank row
	 */
	private void addBlankRow() {
		// create a extra blank row to paint the gap between rows,2px
		HTMLTableRowElement rowEleBlank = (HTMLTableRowElement) (Object) createHTMLElement("TR", "");
		rowEleBlank.style.height = (BLANK_CELL_WIDTH + "px");
		this.ftTableBody.appendChild(rowEleBlank);
	}

	/**
	 * Create the Horizontal Axis label for risk matrix
	 * 
	 * @param impactLiteral
	 * @return
	 */
	private HTMLElement createHAxisLabel(final UIItemDTO[] impactLiteral) {
		/**
		 * Create a last row for Horizontal Axis label
		 */
		HTMLTableRowElement lastRowEle = (HTMLTableRowElement) (Object) createHTMLElement("tr", "");
		// add an empty celll with height
		HTMLTableCellElement colEleBlank = createTableCellElement(HAXIS_CELL_LABEL_CSS);
		colEleBlank.style.height = (LABEL_CELL_HEIGHT + "px");
		lastRowEle.appendChild(colEleBlank);

		for (int col = 0; col < impactLiteral.length; col++) { // "Impact attribute literals";
			int impactLitVal = getLastIntSegment(impactLiteral[col].id);
			if (impactLitVal != MIN_VALUE && impactLitVal < MAX_VALUE) {
				// Label cells are preceded by the same spacer as data cells, which keeps each
				// number aligned under its column.
				addBlankCell(lastRowEle);
				HTMLTableCellElement colEle = createTableCellElement(HAXIS_CELL_LABEL_CSS);
				colEle.style.height = (LABEL_CELL_HEIGHT + "px");
				colEle.appendChild(BrowserEnvironment.window.document.createTextNode(String.valueOf(impactLitVal)));// apply the horizontal
																														// text
				lastRowEle.appendChild(colEle);
			}
		}
		return lastRowEle;
	}

	/**
	 * Create HTML Cell(td) element and initialise it
	 * 
	 * @param elementClass
	 * @return
	 */
	private HTMLTableCellElement createTableCellElement(String elementClass) {
		HTMLTableCellElement cell = (HTMLTableCellElement) (Object) createHTMLElement("td", elementClass);
		// Every cell starts 25px high. Label cells override this with LABEL_CELL_HEIGHT.
		cell.style.height = (CELL_WIDTH + "px");
		return cell;
	}

	/**
	 * Create HTML Element and initialise it
	 * 
	 * @param elementType
	 * @param elementClass
	 * @return
	 */
	private HTMLElement createHTMLElement(final String elementType, final String elementClass) {
		HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(elementType);
		// Pass "" to create the element without adding a class.
		if (elementClass != "") {
			dojo.addClass(result, elementClass);
		}
		return result;
	}

	/**
	 * get last segment of the id attribute
	 * 
	 * @param identfier
	 * @return integer of last alphanumeric value.
	 */
	private int getLastIntSegment(final String identfier) {
		int indx;
		int literalNumber = MIN_VALUE;
		if (identfier != null) {
			indx = identfier.lastIndexOf('.');
			// Skips the dot and the one character after it, so "a.b.x25" yields "25" and 25. With
			// no dot the index is -1 and only the first character is dropped. A result that does
			// not parse becomes MIN_VALUE.
			String literalId = identfier.substring(indx + 2);
			literalNumber = JSNumbers.parseInt(literalId);
			if (JSNumbers.isNaN(literalNumber)) {
				literalNumber = MIN_VALUE;
			}
		}
		return literalNumber;
	}

}
