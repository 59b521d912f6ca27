/*
 * Field tag keyed by a custom field id, with a public constructor.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

public class CustomFieldTag extends FieldTag {
	public CustomFieldTag(String customFieldId) {
		super(customFieldId);
	}
}
