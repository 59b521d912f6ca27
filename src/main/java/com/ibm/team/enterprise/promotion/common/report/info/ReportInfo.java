package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the report data: inputs, precondition failures, validation failures, promotion output,
 * and general error and info messages.
 */
public class ReportInfo {
	// The Inputs
	private InputsInfo inputsInfo;
	
	// The Preconditions
	private List<PreconditionInfo> preconditionInfos;
	
	// Validation
	private ValidationInfo validationInfo;
	
	// Output
	private PromotionInfo promotionInfo;
	
	// General error messages
	private List<String> generalErrors;
	
	// General information messages
	private List<String> generalInfoMessages;
	
	/**
	 * Constructor
	 */
	public ReportInfo() {
		// Every collection is created here, so their getters never return null. promotionInfo is
		// the exception: it stays null until setPromotionInfo is called.
		inputsInfo = new InputsInfo();
		preconditionInfos = new ArrayList<PreconditionInfo>();
		validationInfo = new ValidationInfo();
		generalErrors = new ArrayList<String>();
		generalInfoMessages = new ArrayList<String>();
	}
	
	/**
	 * Return the Inputs
	 */
	public InputsInfo getInputsInfo() {
		return inputsInfo;
	}
	
	/**
	 * Add a Precondition
	 */
	public void addPreconditionInfo(PreconditionInfo preconditionInfo) {
		preconditionInfos.add(preconditionInfo);
	}
	
	/**
	 * Return the List of preconditions
	 */
	public List<PreconditionInfo> getPreconditionInfos() {
		// This and the other list getters return the live lists, not copies.
		return preconditionInfos;
	}
	
	/**
	 * Return the Validation Info
	 * @return validationInfo
	 */
	public ValidationInfo getValidationInfo() {
		return validationInfo;
	}
	
	/**
	 * Add the Promotion Info
	 * @param promotionInfo
	 */
	public void setPromotionInfo(PromotionInfo promotionInfo) {
		this.promotionInfo = promotionInfo;
	}
	
	/**
	 * Add a general error message.
	 * @param errorMessage
	 */
	public void addGeneralError(String errorMessage) {
		generalErrors.add(errorMessage);
	}
	
	/**
	 * Return a the list of general Errors.
	 */
	public List<String> getGeneralErrors() {
		return generalErrors;
	}

	/**
	 * Add a general info message.
	 * @param message info message
	 */
	public void addGeneralInfoMessage(String message) {
		generalInfoMessages.add(message);
	}
	
	/**
	 * Return a the list of general info messages.
	 */
	public List<String> getGeneralInfoMessages() {
		return generalInfoMessages;
	}
	
	/**
	 * Return the Promotion Info
	 * @return promotionInfo
	 */
	public PromotionInfo getPromotionInfo() {
		return promotionInfo;
	}
}
