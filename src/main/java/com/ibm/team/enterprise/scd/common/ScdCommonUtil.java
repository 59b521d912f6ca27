package com.ibm.team.enterprise.scd.common;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.enterprise.scd.internal.common.nls.Messages;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

public class ScdCommonUtil {
	
	// Defined for formating File size
	final static long ONE_B		= 1024;					// 0B = 0B < 1KB  
	final static long TEN_KB	= 10 * ONE_B;			// 1KB = 1KB < 10KB
	final static long ONE_MB	= 1024 * ONE_B;			// 10KB = 10KB < 1MB
	final static long TEN_MB	= 10 * ONE_MB;			// 1MB   = 1MB < 10MB
	final static long ONE_GB	= 1024 * ONE_MB;		// 10MB = 10MB < 1GB
	final static long TEN_GB	= 10 * ONE_GB;			// 1GB  = 1GB < 10GB
	final static long ONE_TB	= 1024 * ONE_GB;		// 10GB = 10GB < 1TB
	final static long TEN_TB	= 10 * ONE_TB;			// 1TB  = 1TB < 10TB

	/**
	 * Factory to create an IScanConfiguration.
	 *  
	 * @return	The IScanConfiguration
	 */
	public static IScanConfiguration createDefaultScanConfiguration(IWorkspaceHandle stream) {
		IScanConfiguration scanConfiguration = (IScanConfiguration)IScanConfiguration.ITEM_TYPE.createItem();
		
		IScanScheduleEntry scanSchedule = ScdPackage.eINSTANCE.getScdFactory().createScanScheduleEntry();
		// Default schedule interval of 3600; a pruning policy with factory defaults is also
		// attached, so neither is null on a new configuration.
		scanSchedule.setScanInterval(3600L);
		scanConfiguration.setScanScheduleEntry(scanSchedule);
		
		scanConfiguration.setStream(stream);
		
		scanConfiguration.setScanResultPruningPolicy(ScdPackage.eINSTANCE.getScdFactory().createScanResultPruningPolicy());
		return scanConfiguration;
	}
	
	/**
	 * Create a scan result and populate it with default data.
	 * 
	 * @return The ScanResult
	 */
	public static IScanResult createDefaultScanResult(IScanRequest scanRequest) {
		// The request must already hold a configuration instance; a new result starts as OK and
		// NOT_STARTED.
		IScanResult scanResult = (IScanResult)IScanResult.ITEM_TYPE.createItem();
		
		scanResult.setContextId(scanRequest.getContextId());
		scanResult.setScanConfiguration(scanRequest.getScanConfigurationInstance().getScanConfiguration());
		scanResult.setScanRequest(scanRequest);
		scanResult.setStatus(ScanStatus.OK);
		scanResult.setState(ScanState.NOT_STARTED);
		return scanResult;
	}
	
	public static IScanConfigurationInstance createScanConfigurationInstance(IScanConfiguration scanConfiguration) {
		IScanConfigurationInstance scanConfigurationInstance = ScdFactory.eINSTANCE.createScanConfigurationInstance();
		scanConfigurationInstance.setStream(scanConfiguration.getStream());
		scanConfigurationInstance.setScanWorkspace(scanConfiguration.getScanWorkspace());
		scanConfigurationInstance.setSyncWorkspace(scanConfiguration.getSyncWorkspace());
		scanConfigurationInstance.setScanConfiguration(scanConfiguration);
		
		// Requires a schedule entry; configurations from createDefaultScanConfiguration always
		// have one, otherwise this throws NullPointerException.
		scanConfigurationInstance.setBackgroundScanDelayInterval(scanConfiguration.getScanScheduleEntry().getScanInterval());
		scanConfigurationInstance.setBackgroundScanOnlyIfChanges(scanConfiguration.isBackgroundScanOnlyIfChanges());
		return scanConfigurationInstance;
	}
	
	/**
	 * Create a default scan request for a scanConfiguration.
	 */
	public static IScanRequest createDefaultScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle requestor, ScanType scanType) {
		// Without an explicit scope the request covers the whole stream.
		return createDefaultScanRequest(scanConfiguration, requestor, scanType, ScanScope.STREAM);
	}
	
	/**
	 * Create a default scan request for a scanConfiguration with a specific scan scope
	 */
	public static IScanRequest createDefaultScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle requestor, ScanType scanType, ScanScope scanScope) {
		IScanRequest scanRequest = (IScanRequest)IScanRequest.ITEM_TYPE.createItem();
			
		// New requests are unprocessed and not started at once; continue-on-error, wait time,
		// arguments and context id come from the configuration.
		scanRequest.setProcessed(false);
		scanRequest.setRequestor(requestor);
		scanRequest.setScanConfigurationInstance(createScanConfigurationInstance(scanConfiguration));
		scanRequest.setType(scanType);
		scanRequest.setScope(scanScope);
		scanRequest.setStartNow(false);
		scanRequest.setContinueOnError(scanConfiguration.isContinueOnError());
		scanRequest.setMaxWaitTimeToScan(scanConfiguration.getMaxWaitTimeToScan());
		scanRequest.setScanArguments(scanConfiguration.getScanArguments());
		// Each component gets a new entry holding only the component reference, so the request
		// never shares entry objects with the configuration.
		for (IComponentEntry object : (List<IComponentEntry>) scanConfiguration.getComponents()) {
			IComponentEntry entry = ScdFactory.eINSTANCE.createComponentEntry();
			entry.setComponent(object.getComponent());
			scanRequest.getComponents().add(entry);
		}
		scanRequest.setContextId(scanConfiguration.getContextId());
		return scanRequest;
	}
	
	/**
	 * Format a millisecond time interval to Hours/Minutes/Seconds.  
	 * 
	 * @param milliseconds
	 * @return Hours/Minutes/Seconds as a String
	 */
	public static String formatTimeInHMS(long milliseconds) {
		// Milliseconds below a full second are dropped. Example: 3,725,000 ms is 3725 s, that is
		// 62 min and 5 s, shown as 1 h 2 min 5 s.
		long sec		= milliseconds / 1000;
		long min		= sec / 60;
		
		sec = sec % 60;
		
		long hrs		= min / 60;
		min = min % 60;
		
		
		// Hours and minutes are left out while they are zero, so 45,000 ms shows only 45 s.
		if (hrs == 0 && min == 0) {
			return NLS.bind(Messages.ScdCommonUtil_TIME_FORMAT_S, sec);
		}
		else if (hrs == 0) {
			return NLS.bind(Messages.ScdCommonUtil_TIME_FORMAT_MS, new Object[] {Long.toString(min), Long.toString(sec)});
		}
		else {
			return NLS.bind(Messages.ScdCommonUtil_TIME_FORMAT_HMS, new Object[] {Long.toString(hrs), Long.toString(min), Long.toString(sec)});
		}
	}
	
	public static void fixNullItemAttribute(EObject eObj) {
		final List<?> features = eObj.eClass().getEAllStructuralFeatures();
		// Only many-valued features that are unset and persistent get an empty list; single-valued
		// features and lists that already hold values are left as they are.
		Iterator<?> i = features.iterator();
		while (i.hasNext()) {
			EStructuralFeature feature = (EStructuralFeature)i.next();
			if (feature.isMany()) {
				if (!eObj.eIsSet(feature) && ItemUtil.isPersistent(eObj.eClass(), feature)) {
					eObj.eSet(feature, Collections.EMPTY_LIST);
				}
			}
		}
	}
	
	/**
	 * Check to see if request1's component list is equal to request2's component list.
	 * The order of the components is not checked.
	 * @param request1
	 * @param request2
	 */
	public static boolean sameComponentList(IScanRequest request1, IScanRequest request2) {
		
		// Equal sizes plus membership of every request1 entry is the whole test, so duplicates are
		// not counted: [A, A, B] and [A, B, B] compare as the same.
		if (request1.getComponents().size() != request2.getComponents().size()) {
			return false;
		}
		
		// For each component in request1's component list, check whether it is in request2's component list
		List<IComponentEntry> components2 = request2.getComponents();
		for (IComponentEntry nextComponent : (List<IComponentEntry>) request1.getComponents()) {
			if (!isComponentInList(nextComponent, components2)) {
				return false;
			}
		}
		
		return true;
	}
	
	private static boolean isComponentInList(IComponentEntry component, List<IComponentEntry> components) {
		for (IComponentEntry nextComponent : components) {
			// Entries match by component item id, not by entry identity.
			if (nextComponent.getComponent().sameItemId(component.getComponent())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check to see if request1's scan item list is equal to request2's scan item list.
	 * The order of the scan items is not checked.
	 * @param request1
	 * @param request2
	 */
	public static boolean sameScanList(IScanRequest request1, IScanRequest request2) {
		
		// Same size-then-membership test as sameComponentList, with UUID equality, so duplicate
		// UUIDs are not counted either.
		if (request1.getScanList().size() != request2.getScanList().size()) {
			return false;
		}
		
		// For each UUID in request1's scan item list, check whether it is in request2's scan item list
		List<UUID> scanItems2 = request2.getScanList();
		for (UUID nextScanItem : (List<UUID>) request1.getScanList()) {
			if (!isUUIDInList(nextScanItem, scanItems2)) {
				return false;
			}
		}
		
		return true;
	}
	
	private static boolean isUUIDInList(UUID uuid, List<UUID> uuids) {
		for (UUID nextUuid : uuids) {
			if (nextUuid.equals(uuid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check to see if the two sets of scan arguments are the same 
	 * 
	 * @param scanArguments1
	 * @param scanArguments2
	 * @return true if two sets of scan arguments are the same
	 */
	public static boolean sameScanArguments(String scanArguments1, String scanArguments2) {
		
		ScanArgumentParser scanArgumentParser1 = new ScanArgumentParser();
		scanArgumentParser1.parse(scanArguments1);
		
		ScanArgumentParser scanArgumentParser2 = new ScanArgumentParser();
		scanArgumentParser2.parse(scanArguments2);
		
		// Equal option counts plus every option of the first set being present in the second with
		// an equal value means the two sets match.
		if (scanArgumentParser1.getNumberOfOption() != scanArgumentParser2.getNumberOfOption()) {
			return false;
		}
		
		// Check to see if each option is in both sets of scan arguments
		for (Object nextOption : scanArgumentParser1.getAllOptions()) {
			ScanArgumentParser.Option option = (ScanArgumentParser.Option) nextOption;
			if (!scanArgumentParser2.hasOption(option)) {
				return false;
			}
			
			String optionValue1 = scanArgumentParser1.getOptionValue(option);
			String optionValue2 = scanArgumentParser2.getOptionValue(option);
			
			// A null value matches only another null value; two non-null values must be equal.
			if (optionValue1 == null && optionValue2 == null) {
				continue;
			}
			else if (optionValue1 == null && optionValue2 != null) {
				return false;
			}
			else if (optionValue1 != null && optionValue2 == null) {
				return false;
			}
			else if (optionValue1 != null && optionValue2 != null) {
				if (!optionValue1.equals(optionValue2)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * NOT_STARTED is shown with the pending label; null or any unlisted state gives an empty
	 * string.
	 */
	public static String getTranslatedString(ScanState scanState) {
		if (scanState == ScanState.NOT_STARTED) {
			return Messages.ScanState_PENDING;
		}
		else if (scanState == ScanState.SCANNING) {
			return Messages.ScanState_SCANNING;
		}
		else if (scanState == ScanState.INDEXING) {
			return Messages.ScanState_INDEXING;
		}
		else if (scanState == ScanState.COMPLETED) {
			return Messages.ScanState_COMPLETED;
		}
		else if (scanState == ScanState.CANCELLED) {
			return Messages.ScanState_CANCELLED;
		}
		else {
			return "";
		}
	}
	
	/**
	 * ERROR is shown with the failed label; null or any unlisted status gives an empty string.
	 */
	public static String getTranslatedString(ScanStatus scanStatus) {
		if (scanStatus == ScanStatus.OK) {
			return Messages.ScanStatus_OK;
		}
		else if (scanStatus == ScanStatus.ERROR) {
			return Messages.ScanStatus_FAILED;
		}
		else if (scanStatus == ScanStatus.WARNING) {
			return Messages.ScanStatus_WARNING;
		}
		else {
			return "";
		}
	}
	
	/**
	 * Null or any unlisted scope gives an empty string.
	 */
	public static String getTranslatedString(ScanScope scanScope) {
		if (scanScope == ScanScope.STREAM) {
			return Messages.ScanScope_STREAM;
		}
		else if (scanScope == ScanScope.COMPONENT) {
			return Messages.ScanScope_COMPONENT;
		}
		else if (scanScope == ScanScope.LANGDEF) {
			return Messages.ScanScope_LANGDEF;
		}
		else if (scanScope == ScanScope.FILE) {
			return Messages.ScanScope_FILE;
		}
		else {
			return "";
		}
	}
	
	/**
	 * Null or any unlisted type gives an empty string.
	 */
	public static String getTranslatedString(ScanType scanType) {
		if (scanType == ScanType.RESET) {
			return Messages.ScanType_RESET;
		}
		else if (scanType == ScanType.UPDATE) {
			return Messages.ScanType_UPDATE;
		}
		else {
			return "";
		}
	}
	
	/**
	 * Zero gives an empty string. Negative sizes fall into the bytes branch. Below 10 of a unit
	 * one decimal is shown, above that the value is truncated by integer division: 1536 gives 1.5
	 * KB, 5000 gives 4.9 KB, 15360 gives 15 KB.
	 */
	public static String formatFileSize(long size) {
		
		// Round file size and display in appropriate way.
		if (size == 0) {
			return "";
		}
		else if (size < ONE_B) { // SIZE IN BYTES
			// The pattern %,d groups digits with the separator of the default locale.
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_BYTES, new String[] {String.format("%,d", size)}); //$NON-NLS-1$
		}
		else if (size < TEN_KB) {	// 1KB < SIZE < 10KB
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_KILOBYTES, new String[] {String.format("%,.1f", size/(float)ONE_B)}); //$NON-NLS-1$
		}
		else if (size < ONE_MB) {	// 10KB < SIZE < 1MB
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_KILOBYTES, new String[] {String.format("%,d", size / ONE_B)}); //$NON-NLS-1$
		}
		else if (size < TEN_MB) {	// 1MB < SIZE < 10MB
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_MEGABYTES, new String[] {String.format("%,.1f", size/(float)ONE_MB)}); //$NON-NLS-1$
		}
		else if (size < ONE_GB) {	// 10MB < SIZE < 1GB
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_MEGABYTES, new String[] {String.format("%,d", size / ONE_MB)}); //$NON-NLS-1$ 
		}
		else if (size < TEN_GB) {	// 1GB < SIZE < 10GB
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_GIGABYTES, new String[] {String.format("%,.1f", size/(float)ONE_GB)}); //$NON-NLS-1$
		}
		else if (size < ONE_TB) {	// 10GB < SIZE < 1TB 
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_GIGABYTES, new String[] {String.format("%,d", size / ONE_GB)}); //$NON-NLS-1$
		}
		else if (size < TEN_TB) {	// 1TB < SIZE < 10TB 
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_TERABYTES, new String[] {String.format("%,.1f", size/(float)ONE_TB)}); //$NON-NLS-1$ 
		}
		else {						// 10TB < SIZE
			return NLS.bind(Messages.ScdCommonUtil_SIZE_IN_TERABYTES, new String[] {String.format("%,d", size / ONE_TB)}); //$NON-NLS-1$ 
		}
	}
}
