package com.ibm.team.apt.web.ui.internal.editor.csvexport;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.file.Blob;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;

/**
 * A class to download a CSV file to some destination specified by the browser.
 * Includes a filename.
 */
public class CSVDownloader extends DojoObject {

	/**
	 * Wraps the text as a UTF-8 CSV blob.
	 */
	@Inline("new Blob([${csv}], { type: 'text/csv;charset=utf-8;' })")
	private static native Blob csvToBlob(String csv);

	/**
	 * True only where the browser provides navigator.msSaveBlob.
	 */
	@Inline("navigator.msSaveBlob")
	private static native boolean canSaveBlob();

	// saves the binary data as a blob through navigator.msSaveBlob
	@Inline("navigator.msSaveBlob(${blob}, ${filename})")
	private static native void saveBlob(Blob blob, String filename);

	@Inline("URL.createObjectURL(${blob});")
	private static native String blobToURI(Blob blob);

	@Inline("${element}.click()")
	private static native void click(HTMLElement element);

	@Inline("${element}.download !== undefined")
	private static native boolean hasDownload(HTMLElement element);

	// encode uri version of text data
	// has no filename! If a filename is needed then use an alternative option
	@Inline("window.open(\"data:application/csv;charset=utf-8,\" + encodeURI(${csv}))")
	private static native void downloadWithoutFileName(String csv);

	/**
	 * Tries three ways in order: msSaveBlob with the file name, a hidden anchor with a download
	 * attribute and an object URL, and finally a data URI in a new window, where the file name is
	 * lost.
	 */
	protected static void download(String result, String suggestedFileName) {
		Blob blob = csvToBlob(result);
		if (canSaveBlob()) {
			saveBlob(blob, suggestedFileName);
		} else {
			// object URL version
			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			if (hasDownload(anchor)) {
				String uri =  blobToURI(blob);
				anchor.setAttribute("href", uri);
				anchor.setAttribute("download", suggestedFileName);
				anchor.style.visibility = "hidden";
				// The anchor is attached to the document only for the click and removed right
				// after.
				BrowserEnvironment.window.document.body.appendChild(anchor);
				click(anchor);
				BrowserEnvironment.window.document.body.removeChild(anchor);
			} else {
				// no download attribute, so the file cannot be named
				downloadWithoutFileName(result);
			}
		}
	}
}
