package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.Size;
import com.ibm.team.calm.foundation.common.internal.linking.Messages;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerType;

import java.util.Set;

/**
 * Describes a picker dialog offered by an OSLC service provider.
 */
public class PickerDescription {

	public enum SizeUnit { px, em };
	
	/**
	 * Array of the resource label names for OSLC 1.0 & OSLC 1.1 CM resources
	 */
	private static final String[] OSLC1_CM_RESOURCE_LABELS = new String[] {
			Messages.getString("PickerDescription_LABEL_REQUIREMENT_CHANGE_REQUEST"),
			Messages.getString("PickerDescription_LABEL_CHANGE_REQUEST"),
			Messages.getString("PickerDescription_LABEL_PLAN_ITEM"),
			Messages.getString("PickerDescription_LABEL_DEFECT"),
			Messages.getString("PickerDescription_LABEL_TASK"),
	};
	
	/**
	 * Array of the resource label names for OSLC 1.0 & OSLC 1.1 QM resources
	 */
	private static final String[] OSLC1_QM_RESOURCE_LABELS = new String[] {
			Messages.getString("PickerDescription_LABEL_TEST_CASE"),
			Messages.getString("PickerDescription_LABEL_TEST_EXECUTION"),
			Messages.getString("PickerDescription_LABEL_TEST_RESULT"),
			Messages.getString("PickerDescription_LABEL_TEST_SCRIPT"),
			Messages.getString("PickerDescription_LABEL_TEST_PLAN"),
	};
	
	/**
	 * Array of the resource label names for OSLC 1.0 & OSLC 1.1 RM resources
	 */
	private static final String[] OSLC1_RM_RESOURCE_LABELS = new String[] {
			Messages.getString("PickerDescription_LABEL_REQUIREMENT"),
			Messages.getString("PickerDescription_LABEL_COLLECTION"),
	};

	/**
	 * The title of the picker dialog
	 */
	private final String fTitle;
	
	/**
	 * The URL to open which will launch the picker dialog
	 */
	private final String fPickerURL;

	/**
	 * The width hint to use for the picker dialog
	 */
	private final String fWidthHint;
	
	/**
	 * The height hint to use for the picker dialog
	 */
	private final String fHeightHint;
	
	/**
	 * The namespace to use for the resource returned by the picker.
	 */
	private final String fResultNamespace;

	/**
	 * The identifiers to use for the resource returned by the picker.
	 */
	private final Set<String> fIdentifiers;
	
	/**
	 * Indicates that this picker description is the default
	 */
	private final boolean fIsDefault;

	/**
	 * The picker type
	 */
	private final PickerType fPickerType;
	
	/**
	 * The label to use for the picker service provider.
	 */
	private final String fLabel;
	
	/**
	 * The size parsed from the width and height hints, created lazily.
	 */
	private Size fConvertedSize;
	
	/**
	 * Creates a new selection picker description.
	 * 
	 * @param title
	 *            The title of the picker dialog
	 * @param label
	 *            The label for the picker
	 * @param pickerURL
	 *            The URL to open which will launch the picker dialog
	 * @param widthHint
	 *            The width hint to use for the picker dialog
	 * @param heightHint
	 *            The height hint to use for the picker dialog
	 * @param resultNamespace
	 *            The namespace to use for the resource returned by the picker.
	 */
	public PickerDescription(String title, String label, String pickerURL,
			String widthHint, String heightHint, String resultNamespace) {
		// Shortcut for a selection picker that is not the default and has no identifiers, so
		// getIdentifiers() returns null.
		this(title, label, pickerURL, widthHint, heightHint, resultNamespace,
				PickerType.SELECTION, null, false);
	}

	/**
	 * Creates a new picker description.
	 * 
	 * @param title
	 *            The title of the picker dialog
	 * @param label
	 *            The label for the picker
	 * @param pickerURL
	 *            The URL to open which will launch the picker dialog
	 * @param widthHint
	 *            The width hint to use for the picker dialog
	 * @param heightHint
	 *            The height hint to use for the picker dialog
	 * @param resultNamespace
	 *            The namespace to use for the resource returned by the picker.
	 * @param pickerType
	 *            The type of the picker.
	 * @param identifiers
	 *            The identifiers to associate with the resource returned by the
	 *            picker.
	 * @param isDefault
	 *            Indicates if this picker description should be used by default
	 */
	public PickerDescription(String title, String label, String pickerURL,
			String widthHint, String heightHint, String resultNamespace,
			PickerType pickerType, Set<String> identifiers, boolean isDefault) {
		fTitle = title;
		fLabel = label;
		fPickerURL = pickerURL;
		fWidthHint = widthHint;
		fHeightHint = heightHint;
		fResultNamespace = resultNamespace;
		fPickerType = pickerType;
		fIdentifiers = identifiers;
		fIsDefault = isDefault;
		
		fConvertedSize = null; 
	}
	
	/**
	 * @return The type of this picker
	 */
	public PickerType getPickerType() {
		return fPickerType;
	}

	/**
	 * @return The URL to open which will launch the picker dialog
	 */
	public String getPickerURL() {
		return fPickerURL;
	}

	/**
	 * @return The title to use for the picker dialog
	 */
	public String getTitle() {
		return fTitle;
	}

	/**
	 * @return The label to use for the picker provider
	 */
	public String getLabel() {
		// Resolution order: first an explicit non-empty label. Then, except for the core domain, a
		// known CM, QM or RM label found in the title. Finally the title itself.
		if(fLabel != null && fLabel.length() != 0)
			return fLabel;
		
		if(!OSLCResourceDescriptionRegistry.CORE_DOMAIN.equals(fResultNamespace)) {
			// The title must be non-null when the namespace is the CM, QM or RM domain, because it
			// is lower-cased there.
			String label = findAssociatedLabel(getTitle());
			if(label != null)
				return label;
		}
		
		return getTitle(); 	
	}
	
	/**
	 * Returns the width hint to use for the picker dialog.
	 * 
	 * @return The width hint to use for the picker dialog.
	 */
	public String getWidthHintString() {
		return fWidthHint;
	}
	
	/**
	 * Returns the size parsed from the width and height hints.
	 * 
	 * @return The parsed size.
	 */
	private Size getConvertedSize() {
		// Parsed once, on first use. The default handed to the parser is -1 by -1 px, and the
		// pixel getters treat -1 as "no hint".
		if (fConvertedSize == null){
			fConvertedSize = Size.parse(fWidthHint, fHeightHint, new Size(-1,-1, Size.SizeUnit.px));
		}
		return fConvertedSize;
	}

	/**
	 * Returns the width hint in pixels.
	 * 
	 * @param defaultWidth default width if no specific one has been provided
	 * @return The width hint in pixels.
	 */
	public int getWidthHintInPixels(int defaultWidth) {
		Size convertedSize = getConvertedSize();
		// Example: with no width hint, getWidthHintInPixels(600) returns 600. A hint given in
		// another unit is converted to pixels by Size.
		if (convertedSize.getWidth() != -1){
			return convertedSize.getWidth(Size.SizeUnit.px);
		}
		return defaultWidth;
	}
	
	/**
	 * Returns the height hint to use for the picker dialog.
	 * 
	 * @return The height hint to use for the picker dialog.
	 */
	public String getHeightHintString() {
		return fHeightHint;
	}

	
	/**
	 * Returns the height hint in pixels.
	 * 
	 * @param defaultHeight default height if no specific value set
	 * @return The height hint in pixels.
	 */
	public int getHeightHintInPixels(int defaultHeight) {
		Size convertedSize = getConvertedSize();
		// Same rule as for the width: -1 means no hint, so the caller's default is returned.
		if (convertedSize.getHeight() != -1){
			return convertedSize.getHeight(Size.SizeUnit.px);
		}
		return defaultHeight;
	}

	/**
	 * @return The namespace to use for the result resource returned by the picker
	 */
	public String getResultNamespace() {
		return fResultNamespace;
	}
	
	/**
	 * @return The identifiers to use for the result resource returned by the picker
	 */
	public Set<String> getIdentifiers() {
		return fIdentifiers;
	}
	
	/**
	 * @return <code>True</code> if this is the default picker. <code>False</code> otherwise
	 */
	public boolean isDefault() {
		return fIsDefault;
	}		
	
	/**
	 * Searches in the given title for an associated CM, QM or RM resource label
	 * 
	 * @param title
	 *            The title to search in
	 * @return The associated label or null.
	 */
	private String findAssociatedLabel(String title) {
		// Matching is case-insensitive by substring, in array order, and the first label found
		// wins. A label that contains another must therefore be listed before it. Only the CM, QM
		// and RM domains have labels; any other namespace yields null. Lower-casing uses the
		// default locale.
		if(OSLCResourceDescriptionRegistry.CM_DOMAIN.equals(fResultNamespace)) {
			for (String cur : OSLC1_CM_RESOURCE_LABELS) {
				if(title.toLowerCase().contains(cur.toLowerCase())){
					return cur;
				}
			}
			return null;
		}
		
		if(OSLCResourceDescriptionRegistry.QM_DOMAIN.equals(fResultNamespace)) {
			for (String cur : OSLC1_QM_RESOURCE_LABELS) {
				if(title.toLowerCase().contains(cur.toLowerCase())){
					return cur;
				}
			}
			return null;
		}

		if(OSLCResourceDescriptionRegistry.RM_DOMAIN.equals(fResultNamespace)) {
			for (String cur : OSLC1_RM_RESOURCE_LABELS) {
				if(title.toLowerCase().contains(cur.toLowerCase())){
					return cur;
				}
			}
			return null;
		}
				
		return null;
	}

}
