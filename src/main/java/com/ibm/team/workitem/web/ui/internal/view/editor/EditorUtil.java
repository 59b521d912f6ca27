/*
 * Declares a set of fields and static methods that have no Java bodies, so Java callers can refer
 * to them by name and signature. Most parameters and results are typed Object, so the compiler
 * does not check argument shapes. Only a few members use concrete types such as String,
 * HTMLElement, WorkItemProxy, ResourceLink or _Widget arrays. No member reads or writes another's
 * state in this code, and it requires no order of calls.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

@Stub
public class EditorUtil extends DojoObject {

	/**
	 * Every field is typed Object, so Java code that reads one must cast it before using it as
	 * anything more specific.
	 */
	public Object UNCONFIGURED;

	public Object messages;

	protected Object _attachmentRegex;

	protected Object _ATTRS_AUTO;

	protected Object _ATTRS_AUTO_STR;

	protected Object _ATTRS_LTR;

	protected Object _ATTRS_RTL;

	protected Object _ATTRS_EXC;

	/**
	 * Each method from here on is static and native, so it is called on the class without an
	 * instance, and Java holds only its signature.
	 */
	protected native static Object _createOption(Object value, Object label);

	public native static boolean checkLogin(String origin);

	protected native static Object _getFullName(Object a1, Object a2, Object a3, Object a4);

	protected native static Object _getTrueIndent(Object i);

	protected native static Object _getIndent(Object str);

	public native static Object getNewWorkItemTimestampLabel(Object dateMillis);

	protected native static Object _getOriginalTarget(Object e);

	protected native static void _addOption(Object select, Object optionLabel, Object optionId, Object nls);

	protected native static void _addRow(Object table, Object label, Object value);

	protected native static Object _getUriForTab(Object node, Object originalObject);

	/**
	 * Takes a single array argument and no property parameter, unlike the two lookups that follow,
	 * which also receive the property to look for.
	 */
	public native static Object findObjectInArray(Object arr);

	public native static Object findObjectWithPropertyInObject(Object obj, Object soughtProperty);

	public native static Object findObjectWithPropertyInArray(Object arr, Object prop);

	/**
	 * Returns a DOM element rather than a string, and the three trailing options are untyped, so
	 * the compiler accepts any value for them.
	 */
	public native static HTMLElement getSafeTextSpan(String text,
			Object embeddedHrefTargetPrefix, Object linkClass,
			Object linkFunction);

	public native static Object resolveLinks(Object linksIn, Object parent,
			Object postXhrParams);

	/**
	 * Returns an array of Dojo widgets for the given span, which can be the element that
	 * getSafeTextSpan returns because both use HTMLElement.
	 */
	public native static _Widget[] linkAnchorPopUps(
			HTMLElement textSpan, Object postXhrParams);

	public native static ResourceLink linkSingleAnchorPopUp(
			HTMLElement link, WorkItemProxy workItem);

	public native static Object getSummaryLabel(Object pre, Object summary);

	public native static String restoreTags(String d);

	public native static String cleanRawValue(String d);

	public native static Object createLoadingNode();

	public native static String getSafeText(String d, WorkItemProxy item);

	public native static Object getPlainText(Object htmlString);

	public native static Object removeHrefScripting(Object str);

	protected native static Object _swizzleAttachmentUrls(Object html, Object itemId);

	protected native static Object _swizzleQuickInformationAttachmentUrls(Object html, Object item);

	public native static Object _getDateString(Object date, Object format);

	protected native static void _resetTextInput(Object i);

	protected native static void _resetSelect(Object select);

	protected native static Object _getIconUrlProp();

	protected native static Object _getIconImgProp();

	protected native static Object _getLabelProp();

	protected native static void _bindValuesToSelect(Object select,
			Object options, Object idProp, Object labelProp,
			Object currentValue, Object iconProp, Object iconImgProp);

	protected native static void _updateSelectImage(Object select);

	protected native static Object _getCurrentSelectProps(Object select);

	protected native static Object _getUnknownIcon();

	public native static Object getPreferableDirection(Object value, Object options);

	/**
	 * Both arguments are Object, so the compiler does not require arr to be a Java array.
	 */
	protected native static Object _arrayIndexOf(Object arr, Object item);

}
