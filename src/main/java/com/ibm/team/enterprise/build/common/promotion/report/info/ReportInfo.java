/*
 * Gathers everything a promotion report records: the inputs, precondition results, validation
 * findings, promotion outputs, and separate lists of general error and info messages. The
 * constructor creates each part except promotionInfo. The getters hand back the live objects and
 * lists rather than copies, so callers fill the report by changing them in place.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ReportInfo
 *
 * Records the information
 */
public class ReportInfo {
    private InputsInfo inputsInfo;
    private List<PreconditionInfo> preconditionInfos;
    private ValidationInfo validationInfo;
    /**
     * Stays null after construction until setPromotionInfo is called, so getPromotionInfo can
     * return null.
     */
    private PromotionInfo promotionInfo;
    private List<String> generalErrors;
    private List<String> generalInfoMessages;
    
    public ReportInfo() {
        this.inputsInfo = new InputsInfo();
        this.preconditionInfos = new ArrayList<PreconditionInfo>();
        this.validationInfo = new ValidationInfo();
        this.generalErrors = new ArrayList<String>();
        this.generalInfoMessages = new ArrayList<String>();
    }

    /**
     * Returns the instance created in the constructor, which is never null and is never replaced,
     * because this class has no setter for it.
     */
    public InputsInfo getInputsInfo() {
        return inputsInfo;
    }

    public void addPreconditionInfo(PreconditionInfo preconditionInfo) {
        preconditionInfos.add(preconditionInfo);
    }

    public List<PreconditionInfo> getPreconditionInfos() {
        return preconditionInfos;
    }

    public ValidationInfo getValidationInfo() {
        return validationInfo;
    }
    
    public void setPromotionInfo(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }
    public void addGeneralError(String errorMessage) {
        this.generalErrors.add(errorMessage);
    }
    public List<String> getGeneralErrors() {
        return generalErrors;
    }
    public void addGeneralInfoMessage(String message) {
        this.generalInfoMessages.add(message);
    }
    public List<String> getGeneralInfoMessages() {
        return generalInfoMessages;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }
}
