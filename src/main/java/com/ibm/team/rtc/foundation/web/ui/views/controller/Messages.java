package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * In CompositeStatus_bulkMessageStatus, ${0} is the message built so far and ${1} the next message
 * of equal severity. Repeated use yields "a, b, c".
 */
@LocalizationBundle
public class Messages extends DojoObject {

	/*
	_MSG_ EN "${0}, ${1}"
	_DESCR_ Used to combine messages when multiple have an equal level of
			severity in a composite status
	_END_
	*/
	public static final String CompositeStatus_bulkMessageStatus = "${0}, ${1}"; //$NON-NLS-1$

	/*
	_MSG_ EN "${0} B"
	_DESCR_ The number of bytes
	_END_
	*/
	public static final String AttachmentsList_LABEL_BYTES = "${0} B"; //$NON-NLS-1$

	/*
	_MSG_ EN "${0} KB"
	_DESCR_ The number of kilobytes
	_END_
	*/
	public static final String AttachmentsList_LABEL_KILOBYTES = "${0} KB"; //$NON-NLS-1$

	/*
	_MSG_ EN "${0} MB"
	_DESCR_ The number of megabytes
	_END_
	*/
	public static final String AttachmentsList_LABEL_MEGABYTES = "${0} MB"; //$NON-NLS-1$

	/*
	_MSG_ EN "Exceeded ${0} file size."
	_DESCR_ The maximum file size allowed
	_END_
	*/
	public static final String AttachmentsList_uploadLimitExceeded = "Exceeded ${0} file size."; //$NON-NLS-1$

}
