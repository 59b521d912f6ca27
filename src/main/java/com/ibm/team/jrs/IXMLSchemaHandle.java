/*
 * Marker handle type naming an XML schema without carrying its fields.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IXMLSchemaHandle extends ISimpleItemHandle {}
