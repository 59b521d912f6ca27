/*
 * Localizable strings for discussion views: a reply label, and a reply prefix whose ${0} to ${2}
 * placeholders callers fill in.
 */
package com.ibm.team.workitem.web.mvvm.view.discussion;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Holds string message constants.
 */
@LocalizationBundle
public class Messages extends DojoObject {
	public static final String commentReply = "Reply";  //$NLS-Reply-1$
	public static final String replyPrefix  = "@${0}, in reply to ${1} ${2}, ";   //$NLS-May-be-translated--The-variables-will-be-replaced-1$
};
