/*
 * Describes a validation run over a feed, its status codes and the factory that builds its model
 * objects. Each factory method is a default method: it creates an object from
 * TrsFactory.eINSTANCE, sets the caller's fields and returns it typed as a public interface.
 * Results and entries are initialised with initNew before their fields are set, while repair and
 * progress data are not. A result starts as SCHEDULED when built from a type and event time, and
 * it refers to its entries through handles.
 */
package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.rtc.trs.common.internal.trs.model.AttributeRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ETagRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ProgressData;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsFactory;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResult;

import java.sql.Timestamp;
import java.util.List;

public interface IValidationResult extends ISimpleItem {

	/**
	 * Status codes run from 0 to 4 in the order a result moves through its life.
	 */
	int SCHEDULED = 0;
	int IN_PROGRESS = 1;
	int COMPLETED_OK = 2;
	int COMPLETED_RESULTS = 3;
	int ARCHIVED = 4;

	String REMOVE_ATTRIBUTE = "AttributeRepairData.removeAttribute";

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TrsPackage.eINSTANCE.getValidationResult().getName(),
		 "com.ibm.team.rtc.trs");
	/**
	 * Anonymous and empty, because every method of IValidationFactory has a default body.
	 */
	IValidationFactory FACTORY = new IValidationFactory() {
	};

	String getFeedId();

	int getStatus();

	List<IValidationEntryHandle> getValidationEntries();

	IItemHandle getItem();

	String getType();

	String getDescription();


	interface IValidationFactory {
		default IValidationResult createValidationResult(int status) {
			ValidationResult result = TrsFactory.eINSTANCE.createValidationResult();
			// initNew runs before any setter, so the new item is initialised before its fields are
			// filled in.
			result.initNew();
			result.setStatus(status);
			return result;
		}

		default IValidationResult createValidationResult(String type, Timestamp eventTime, IItemHandle handle, String info) {
			// Only type and eventTime are required, and a null in either throws
			// IllegalArgumentException; handle and info are stored even when null.
			if (type == null) {
				throw new IllegalArgumentException();
			}
			if (eventTime == null) {
				throw new IllegalArgumentException();
			}
			ValidationResult result = TrsFactory.eINSTANCE.createValidationResult();
			result.initNew();
			// Results built this way always start as SCHEDULED, whatever status the other overload
			// would allow.
			result.setStatus(SCHEDULED);
			result.setEventTime(eventTime);
			result.setItem(handle);
			result.setType(type);
			result.setDescription(info);
			return result;
		}

		/**
		 * Only resourceUri is checked; severity is stored without checking that it is one of the
		 * IValidationEntry constants.
		 */
		default IValidationEntry createValidationEntry(String resourceUri, int severity, String message) {
			if (resourceUri == null) {
				throw new IllegalArgumentException();
			}
			ValidationEntry result = TrsFactory.eINSTANCE.createValidationEntry();
			result.initNew();
			result.setResourceUri(resourceUri);
			result.setMessage(message);
			result.setSeverity(severity);
			return result;
		}

		default IValidationData createAttributeRepairData(String attributeName, String expectedValue) {
			AttributeRepairData repairData = TrsFactory.eINSTANCE.createAttributeRepairData();
			repairData.setAttributeName(attributeName);
			repairData.setExpectedValue(expectedValue);
			return repairData;
		}

		default IValidationData createETagRepairData(String expectedETag) {
			ETagRepairData repairData = TrsFactory.eINSTANCE.createETagRepairData();
			repairData.setExpectedValue(expectedETag);
			return repairData;
		}

		/**
		 * Carries no fields; its type alone marks the repair.
		 */
		default IValidationData createMissingBaseEntryRepairData() {
			   return TrsFactory.eINSTANCE.createMissingBaseEntryRepairData();
		}

		/**
		 * Completed comes first and total second, so createProgressData(3, 10) records 3 of 10
		 * items done.
		 */
		default IValidationData createProgressData(int completed, int total) {
			  ProgressData result = TrsFactory.eINSTANCE.createProgressData();
			  result.setTotalItems(total);
			  result.setCompletedItems(completed);
			  return result;
		}

	}

}
