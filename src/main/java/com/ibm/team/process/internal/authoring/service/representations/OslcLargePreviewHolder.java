/*
 * Preview holder that adds no fields. It declares only the element name largePreview and inherits
 * its single OslcPreview.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
@Representation("largePreview")
public class OslcLargePreviewHolder extends AbstractOslcPreviewHolder {
}
