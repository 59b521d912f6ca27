/*
 * Declares a localizable bundle with the message for a tag that duplicates an existing one.
 */
package com.ibm.team.rtc.foundation.web.ui.views.tags;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject{
    public static final String TagsModel_duplicateTag= "This tag is a duplicate of an existing one.";
}
