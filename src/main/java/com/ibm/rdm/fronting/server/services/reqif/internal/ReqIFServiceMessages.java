/*
 * Collects the localized texts of the ReqIF import and export code as public String instance
 * fields, plus the bundle's base name in a public constant. No static block calls
 * NLS.initializeMessages here, so the class by itself loads nothing. The texts exist only on
 * objects whose fields were filled from the bundle.
 */
package com.ibm.rdm.fronting.server.services.reqif.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(ReqIFServiceMessages.class).
 */
public class ReqIFServiceMessages extends NLS {

	/**
	 * Public base name of the properties bundle, fully qualified and without a locale suffix or
	 * extension, so that code outside this class can read it.
	 */
	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.services.reqif.internal.reqIFServiceMessages"; //$NON-NLS-1$

	/**
	 * Keeps other classes from instantiating it with new; instances can only be made inside the
	 * class or by reflection.
	 */
	private ReqIFServiceMessages() {
	}

	/**
	 * Each of these non-final fields defaults to null, so a message reads as null on any object
	 * whose fields were not filled. The numeric suffixes are simply part of each field's name.
	 */
	public String BaseReqifImportExportStatusCommand_5;
	public String ModelToReqIFXMLConverter_unsupported_type;
	public String ReqIFPackageServiceInternal_27;
	public String ReqIfExportArtifactsCommand2_0;
	public String ReqIfExportArtifactsCommand2_1;
	public String ReqIfExportArtifactsCommand2_10;
	public String ReqIfExportArtifactsCommand2_11;
	public String ReqIfExportArtifactsCommand2_13;
	public String ReqIfExportArtifactsCommand2_15;
	public String ReqIfExportArtifactsCommand2_18;
	public String ReqIfExportArtifactsCommand2_20;
	public String ReqIfExportArtifactsCommand2_21;
	public String ReqIfExportArtifactsCommand2_3;
	public String ReqIfExportArtifactsCommand2_32;
	public String ReqIfExportArtifactsCommand2_5;
	public String ReqIfExportArtifactsCommand2_7;
	public String ReqIfExportArtifactsCommand2_8;
	public String ReqIfExportArtifactsCommand2_9;
	public String ReqIfExportArtifactsCommand_104;
	public String ReqIfExportArtifactsCommand_116;
	public String ReqIfExportArtifactsCommand_117;
	public String ReqIfExportArtifactsCommand_118;
	public String ReqIfExportArtifactsCommand_119;
	public String ReqIfExportArtifactsCommand_121;
	public String ReqIfExportArtifactsCommand_128;
	public String ReqIfExportArtifactsCommand_137;
	public String ReqIfExportArtifactsCommand_140;
	public String ReqIfExportArtifactsCommand_201;
	public String ReqIfExportArtifactsCommand_202;
	public String ReqIfExportArtifactsCommand_46;
	public String ReqIfExportArtifactsCommand_49;
	public String ReqIfExportArtifactsCommand_6;
	public String ReqIfExportArtifactsCommand_7;
	public String ReqIfExportArtifactsCommand_74;
	public String ReqIfExportArtifactsCommand_76;
	public String ReqIfExportArtifactsCommand_89;
	public String ReqIfExportArtifactsCommand_90;
	public String ReqIfPackageUploadPostRequest_1;
	public String ReqIfPackageUploadPostRequest_2;
	public String ReqIfPackageUploadPostRequest_3;
	public String ReqIfPackageUploadPostRequest_4;
}
