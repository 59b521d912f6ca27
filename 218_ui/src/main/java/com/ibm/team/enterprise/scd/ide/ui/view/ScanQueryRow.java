/*
 * Wraps one scan result together with its stream and requestor so the table can render, sort, show
 * tooltips for and filter it. Rows are built only through createScanQueryRow, which fetches the
 * scan request's requestor and stream from the repository. A shared stream map caches streams
 * across rows. getColumnTextValue gives display text, getColumnValue gives the raw strings the
 * comparator sorts on, getTooltipSupport gives hover objects, and getColumnImage fills the status
 * column. testAttribute lets action filters match on the scan state name.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;

public class ScanQueryRow implements IActionFilter {
	protected IScanResult scanResult;
	/**
	 * May be null, in which case the stream column shows empty text.
	 */
	protected IWorkspace stream;
	protected IAuditable requestor;

	/**
	 * Private so that rows come only from createScanQueryRow, which always sets scanResult.
	 */
	private ScanQueryRow() {

	}

	public IScanResult getScanResult() {
		return this.scanResult;
	}

	public String getColumnTextValue(ScanQueryColumn scanQueryColumn) {
		if (ScanQueryColumn.STREAM_COLUMN == scanQueryColumn) {
			return stream == null ? "" : stream.getName();//$NON-NLS-1$
		} else if (ScanQueryColumn.LABEL_COLUMN == scanQueryColumn) {
			return scanResult.getLabel();
		} else if (ScanQueryColumn.STATE_COLUMN == scanQueryColumn) {
			// Starts with the translated state name. While scanning, a progress part in
			// parentheses is appended when a summary exists.
			StringBuilder stateValue = new StringBuilder(ScdCommonUtil
					.getTranslatedString(scanResult.getState()));
			if (scanResult.getState() == ScanState.SCANNING) {
				IScanSummary summary = scanResult.getScanSummary();
				if (summary != null) {
					stateValue.append("  ("); //$NON-NLS-1$
					// The greater-than-zero guard avoids dividing by zero; the computing label is
					// shown instead of a percentage.
					if (summary.getNumberFilesProcessed() > 0) {
						// A double avoids integer division. For example, 30 scanned, 5 deleted and
						// 5 skipped out of 80 processed gives 40 / 80 * 100 = 50, which is rounded
						// and shown as the percentage.
						double totalScannedFiles = summary
								.getNumberFilesScanned()
								+ summary.getNumberFilesDeleted()
								+ summary.getNumberFilesSkipped();
						long progressPercentage = Math.round(totalScannedFiles
								/ summary.getNumberFilesProcessed() * 100);
						stateValue.append(NLS.bind(
								Messages.ScanQueryRow_PROGRESS_PERCENTAGE_LABEL,
								progressPercentage));
					} else {
						stateValue
								.append(Messages.ScanSummaryComposite_COMPUTING_LABEL);
					}
					stateValue.append(")"); //$NON-NLS-1$
				}
			}
			return stateValue.toString();
		} else if (ScanQueryColumn.START_TIME_COLUMN == scanQueryColumn) {
			// A negative start time counts as unset and shows empty text.
			return scanResult.getScanStartTime() < 0 ? "" : ScdUIUtil //$NON-NLS-1$
					.convertToDateTime(scanResult.getScanStartTime());
		} else if (ScanQueryColumn.DURATION_COLUMN == scanQueryColumn) {
			// The duration is shown only when the finish time is later than the start time. For
			// example, start 1000 and finish 4000 pass 3000 to formatTimeInHMS. An equal or
			// earlier finish gives empty text.
			return scanResult.getScanFinishTime() <= scanResult
					.getScanStartTime() ? "" : ScdCommonUtil.formatTimeInHMS( //$NON-NLS-1$
					scanResult.getScanFinishTime()
							- scanResult.getScanStartTime());
		} else if (ScanQueryColumn.REQUESTOR_COLUMN == scanQueryColumn) {
			return ScdUIUtil.getRequestorName(requestor);
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Raw values for the comparator, compared as strings: the state is the enum constant name and
	 * the times are plain decimal numbers, not formatted text.
	 */
	public String getColumnValue(ScanQueryColumn scanQueryColumn) {
		if (ScanQueryColumn.STREAM_COLUMN == scanQueryColumn) {
			return stream == null ? "" : stream.getName(); //$NON-NLS-1$
		} else if (ScanQueryColumn.LABEL_COLUMN == scanQueryColumn) {
			return scanResult.getLabel();
		} else if (ScanQueryColumn.STATE_COLUMN == scanQueryColumn) {
			return scanResult.getState().name();
		} else if (ScanQueryColumn.START_TIME_COLUMN == scanQueryColumn) {
			return scanResult.getScanStartTime() < 0 ? "" : String //$NON-NLS-1$
					.valueOf(scanResult.getScanStartTime());
		} else if (ScanQueryColumn.DURATION_COLUMN == scanQueryColumn) {
			return scanResult.getScanFinishTime() <= scanResult
					.getScanStartTime() ? "" : String //$NON-NLS-1$
					.valueOf(scanResult.getScanFinishTime()
							- scanResult.getScanStartTime());
		} else if (ScanQueryColumn.REQUESTOR_COLUMN == scanQueryColumn) {
			return ScdUIUtil.getRequestorName(requestor);
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the object a tooltip is built from for a column. The state column has one only while
	 * scanning with a summary; columns without a tooltip give null.
	 */
	public Object getTooltipSupport(ScanQueryColumn scanQueryColumn) {
		if (ScanQueryColumn.STREAM_COLUMN == scanQueryColumn) {
			return stream;
		} else if (ScanQueryColumn.STATE_COLUMN == scanQueryColumn
				&& scanResult.getState() == ScanState.SCANNING
				&& scanResult.getScanSummary() != null) {
			return scanResult.getScanSummary();
		} else if (ScanQueryColumn.REQUESTOR_COLUMN == scanQueryColumn) {
			return requestor;
		} else {
			return null;
		}
	}

	/**
	 * Only the status column carries an image.
	 */
	public Image getColumnImage(ScanQueryColumn scanQueryColumn) {
		if (ScanQueryColumn.STATUS_COLUMN == scanQueryColumn) {
			return ScdUIUtil.getStatusImage(scanResult);
		} else
			return null;
	}

	/**
	 * Returns null when scanResult is null or its scan request no longer exists, so callers must
	 * handle a null row. Only the requestor and configuration-instance properties of the request
	 * are fetched.
	 */
	public static ScanQueryRow createScanQueryRow(IScanResult scanResult,
			Map<UUID, IWorkspace> streamMap, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ScanQueryRow scanQueryRow = null;
		if (scanResult != null) {
			// Assumes the result's origin is the client repository it was fetched from.
			ITeamRepository repository = (ITeamRepository) scanResult
					.getOrigin();
			IScanRequest scanRequest;
			try {
				scanRequest = (IScanRequest) repository.itemManager()
						.fetchPartialItem(
								scanResult.getScanRequest(),
								0,
								Arrays.asList(new String[] {
										IScanRequest.PROPERTY_REQUESTOR,
										IScanRequest.PROPERTY_SCAN_CONFIGURATION_INSTANCE }),
								SubMonitor.convert(monitor, 50));
			} catch (ItemNotFoundException e) {
				// A deleted request is not an error here; it just yields no row.
				scanRequest = null;
			}

			if (scanRequest != null) {
				scanQueryRow = new ScanQueryRow();
				scanQueryRow.scanResult = scanResult;
				scanQueryRow.requestor = ScdUIUtil.fetchRequestor(scanRequest
						.getRequestor());
				IWorkspaceHandle streamHandle = scanRequest.getScanConfigurationInstance().getStream();
				// streamMap acts as a cache keyed by stream item id, so each stream is fetched
				// once across all rows sharing the map. The map must be non-null and mutable.
				IWorkspace stream = streamMap.get(streamHandle.getItemId());
				if (stream == null){
					stream = (IWorkspace) repository.itemManager()
							.fetchPartialItem(
									streamHandle,
									0,
									Arrays.asList(new String[] { IWorkspace.NAME_PROPERTY }),
									SubMonitor.convert(monitor, 50));
					streamMap.put(streamHandle.getItemId(), stream);
				}
				scanQueryRow.stream = stream;
			}
		}
		return scanQueryRow;
	}

	/**
	 * Matches only the attribute name "state", comparing the target's state enum name without
	 * regard to case; for example, the value "scanning" matches SCANNING. It tests the target, not
	 * this row.
	 */
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof ScanQueryRow) {
			if ("state".equals(name)) { //$NON-NLS-1$
				ScanQueryRow scanQueryRow = (ScanQueryRow) target;
				return scanQueryRow.getScanResult().getState().name()
						.equalsIgnoreCase(value);
			}
		}
		return false;
	}
}
