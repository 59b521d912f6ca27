package com.ibm.team.enterprise.smpe.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.ui.nls.messages"; //$NON-NLS-1$

    public static String AbstractNewPackagingLanguageWizardPage_Subtitle_BldOpts;

    public static String AbstractNewPackagingLanguageWizardPage_Subtitle_Dataset;

    public static String AbstractNewPackagingLanguageWizardPage_Subtitle_Options;

    public static String AbstractSystemDefinitionEditorSmpe_Error_CurrentVersion;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Action_Edit;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Action_Open;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Description;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Error_DependsOn_Message;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Error_DependsOn_Title;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Message;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Title;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Build;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Dependent;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_DependsOn;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Enabled;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Engines;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Housekeeping;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Primary;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Secondary;

    public static String BuildOrchestratorConfigurationEditor_DetailsSection_Title;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Action_Add;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Action_Remove;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Action_Set_EngineTypeD;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Action_Set_EngineTypeG;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Description;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_IsDefined;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_NoBfagent;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_SelectOne;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_Undefined;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_AllChosen_Message;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_AllChosen_Title;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ExtraSave_Message;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_ExtraSave_Title;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_NoEngines_Message;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Error_NoEngines_Title;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_Engine;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineType;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineTypeD;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineTypeG;

    public static String BuildOrchestratorConfigurationEditor_EnginesSection_Title;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Description;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_HelpLbl_Enabled;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_HelpTxt_Enabled;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Label_Enabled;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Action;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Argument1;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Argument2;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Title;

    public static String BuildOrchestratorConfigurationEditor_GeneralSection_Tooltip_Enabled;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Error;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Error_Fetch_Action;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Error_Fetch_Build;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Error_Parse_Action;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Error_Parse_Build;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Fetch_ActionArguments;

    public static String BuildOrchestratorConfigurationEditor_Initialization_Fetch_BuildDefinitions;

    public static String BuildOrchestratorConfigurationEditor_Validation_Required_BuildDefintion;

    public static String DataSetDefinitionLabelProvider_Pending;

    public static String DeleteSystemDefinitionActionDelegate_Confirm_Delete;

    public static String DeleteSystemDefinitionActionDelegate_Label_Job;

    public static String DialogItem_Label_Add;

    public static String DialogItem_Label_Browse;

    public static String DialogItem_Label_Clear;

    public static String DialogItem_Label_Down;

    public static String DialogItem_Label_Edit;

    public static String DialogItem_Label_Remove;

    public static String DialogItem_Label_Up;

    public static String DuplicateSystemDefinitionAction_Dialog_Error_Failed;

    public static String DuplicateSystemDefinitionAction_Dialog_Error_Invalid;

    public static String DuplicateSystemDefinitionAction_Dialog_Label_Action;

    public static String DuplicateSystemDefinitionAction_Dialog_Label_Job;

    public static String DuplicateSystemDefinitionDialog_Dialog_Prefix;

    public static String EditPrerequisiteBuildsDialog_Message;

    public static String EditPrerequisiteBuildsDialog_Title;

    public static String EditSystemDefinitionActionDelegate_Error_ProjectArea;

    public static String EditSystemDefinitionActionDelegate_Error_SystemDefinition;

    public static String EditSystemDefinitionActionDelegate_Label_Job;

    public static String EditorItemFetch_Failed_Item;

    public static String EditorItemFetch_Failed_Items;

    public static String EditorItemFetch_Failed_Title;

    public static String FileMetadata_PropertiesPage_Action_GetFunctions;

    public static String FileMetadata_PropertiesPage_Action_GetLanguage;

    public static String FileMetadata_PropertiesPage_DetailsSection_Description;

    public static String FileMetadata_PropertiesPage_DetailsSection_Header;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Alias;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Class;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Csect;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Disttype;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Fmid;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Folders;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfsdata;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfspath;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Leparm;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Mcsclass;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Module;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Alias;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Class;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Csect;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Disttype;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Fmid;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Folders;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfsdata;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfspath;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Leparm;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Mcsclass;

    public static String FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Module;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Alias;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Class;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Csect;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Disttype;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Fmid;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Folders;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Hfsdata;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Hfspath;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Leparm;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Mcsclass;

    public static String FileMetadata_PropertiesPage_DetailsSection_Label_Module;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Alias;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Class;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Csect;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Disttype;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Fmid;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Folders;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Hfsdata;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Hfspath;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Leparm;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Mcsclass;

    public static String FileMetadata_PropertiesPage_DetailsSection_Tooltip_Module;

    public static String FileMetadata_PropertiesPage_GeneralSection_Description;

    public static String FileMetadata_PropertiesPage_GeneralSection_Header;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Deleted;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Ignore;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclin;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclincs;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Shipped;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Transform;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Updated;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Vpl;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Deleted;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Ignore;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclin;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclincs;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Shipped;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Transform;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Updated;

    public static String FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Vpl;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Deleted;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Description_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Description_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Description_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Ignore;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Jclin;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Jclincs;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Name_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Name_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Name_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_NonImpacting;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Shipped;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Transform;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Updated;

    public static String FileMetadata_PropertiesPage_GeneralSection_Label_Vpl;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Deleted;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Ignore;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Jclin;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Jclincs;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFile;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFold;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PLang;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_NonImpacting;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Shipped;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Transform;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Updated;

    public static String FileMetadata_PropertiesPage_GeneralSection_Tooltip_Vpl;

    public static String FileMetadata_PropertiesPage_Initialization;

    public static String FileMetadata_PropertiesPage_Initialization_Error;

    public static String FileMetadata_PropertiesPage_Initialization_Failed;

    public static String FileMetadata_PropertiesPage_Initialization_NoExtension;

    public static String FileMetadata_PropertiesPage_Initialization_NoFolder;

    public static String FileMetadata_PropertiesPage_Initialization_NoLanguage;

    public static String FileMetadata_PropertiesPage_Initialization_NoMetadata;

    public static String FileMetadata_PropertiesPage_Initialization_NoProjectArea;

    public static String FileMetadata_PropertiesPage_Initialization_NotShared;

    public static String FileMetadata_PropertiesPage_Initialization_NotZLanguage;

    public static String FileMetadata_PropertiesPage_PackageSection_Description;

    public static String FileMetadata_PropertiesPage_PackageSection_Error_InvalidUuid;

    public static String FileMetadata_PropertiesPage_PackageSection_Header;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Binary;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Distlib;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Distname;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Extension;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Fmidoverride;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Folder;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Id;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Location;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Mcstype;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Process;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_RelfileOverride;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Shipalias;

    public static String FileMetadata_PropertiesPage_PackageSection_Label_Syslib;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Button_Add;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Button_Down;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Button_Edit;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Button_Remove;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Button_Up;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Column_Description;

    public static String FileMetadata_PropertiesPage_PackageSection_Table_Column_Name;

    public static String FileMetadata_PropertiesPage_Title_Description;

    public static String FileMetadata_Validation_MemberNm_Alias;

    public static String FileMetadata_Validation_MemberNm_Csect;

    public static String FileMetadata_Validation_MemberNm_Module;

    public static String FileMetadata_Validation_NotValid_Fmid;

    public static String FileMetadata_Validation_Required_Details;

    public static String FileMetadata_Validation_Required_Disttype;

    public static String FileMetadata_Validation_Required_Mcsclass;

    public static String FileMetadata_Validation_Required_Name;

    public static String FmidItemDefinition_HistoryHelper_Label_Alias;

    public static String FmidItemDefinition_HistoryHelper_Label_Base;

    public static String FmidItemDefinition_HistoryHelper_Label_Fesn;

    public static String FmidItemDefinition_HistoryHelper_Label_Function;

    public static String FmidItemDefinition_HistoryHelper_Label_Ignore;

    public static String FmidItemDefinition_HistoryHelper_Label_InitialRevision;

    public static String FmidItemDefinition_HistoryHelper_Label_JclinCalllibs;

    public static String FmidItemDefinition_HistoryHelper_Label_JclinDistlib;

    public static String FmidItemDefinition_HistoryHelper_Label_JclinId;

    public static String FmidItemDefinition_HistoryHelper_Label_JclinInSource;

    public static String FmidItemDefinition_HistoryHelper_Label_JclinLocation;

    public static String FmidItemDefinition_HistoryHelper_Label_Label;

    public static String FmidItemDefinition_HistoryHelper_Label_McsDelFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsDelText;

    public static String FmidItemDefinition_HistoryHelper_Label_McsNprFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsNprText;

    public static String FmidItemDefinition_HistoryHelper_Label_McsPreFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsPreText;

    public static String FmidItemDefinition_HistoryHelper_Label_McsReqFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsReqText;

    public static String FmidItemDefinition_HistoryHelper_Label_McsSupFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsSupText;

    public static String FmidItemDefinition_HistoryHelper_Label_McsVerFile;

    public static String FmidItemDefinition_HistoryHelper_Label_McsVerText;

    public static String FmidItemDefinition_HistoryHelper_Label_McscpyrtId;

    public static String FmidItemDefinition_HistoryHelper_Label_McscpyrtLocation;

    public static String FmidItemDefinition_HistoryHelper_Label_McscpyrtText;

    public static String FmidItemDefinition_HistoryHelper_Label_OsPlatform;

    public static String FmidItemDefinition_HistoryHelper_Label_Relfile;

    public static String FmidItemDefinition_HistoryHelper_Label_RfDsnPfx;

    public static String FmidItemDefinition_HistoryHelper_Label_Scp;

    public static String FmidItemDefinition_Validation_AllowOne_Base;

    public static String FmidItemDefinition_Validation_Alphanum_Alias;

    public static String FmidItemDefinition_Validation_Alphanum_Fesn;

    public static String FmidItemDefinition_Validation_Alphanum_Name;

    public static String FmidItemDefinition_Validation_LengthIs_Fesn;

    public static String FmidItemDefinition_Validation_MemberNm_JclinId;

    public static String FmidItemDefinition_Validation_MemberNm_McscpyrtId;

    public static String FmidItemDefinition_Validation_NotValid_InitialRevision;

    public static String FmidItemDefinition_Validation_NotValid_RfDsnPfx;

    public static String FmidItemDefinition_Validation_OneOfSet_JclinDistlib;

    public static String FmidItemDefinition_Validation_OneOfSet_JclinId;

    public static String FmidItemDefinition_Validation_OneOfSet_JclinLocation;

    public static String FmidItemDefinition_Validation_OneOfSet_McscpyrtId;

    public static String FmidItemDefinition_Validation_OneOfSet_McscpyrtLocation;

    public static String FmidItemDefinition_Validation_Original_Alias;

    public static String FmidItemDefinition_Validation_Original_Name;

    public static String FmidItemDefinition_Validation_Required_InitialRevision;

    public static String FmidItemDefinition_Validation_Required_McscpyrtText;

    public static String FmidItemDefinition_Validation_Required_Name;

    public static String FmidItemDefinition_Validation_Required_Platform;

    public static String FmidItemDefinition_Validation_Required_Relfiles;

    public static String FmidItemDefinition_Validation_Required_RfDsnPfx;

    public static String FolderMetadata_PropertiesPage_Action_GetFolder;

    public static String FolderMetadata_PropertiesPage_Action_GetFunctions;

    public static String FolderMetadata_PropertiesPage_Action_GetLanguage;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Description;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Header;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Class;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Disttype;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Fmid;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Folders;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfsdata;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfspath;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Leparm;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Mcsclass;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Class;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Disttype;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Fmid;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Folders;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfsdata;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfspath;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Leparm;

    public static String FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Mcsclass;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Class;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Disttype;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Fmid;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Folders;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Hfsdata;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Hfspath;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Leparm;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Label_Mcsclass;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Class;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Disttype;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Fmid;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Folders;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Hfsdata;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Hfspath;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Leparm;

    public static String FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Mcsclass;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Description;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Header;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Deleted;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Ignore;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclincs;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Shipped;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Transform;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Updated;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Vpl;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Deleted;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Ignore;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclincs;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Shipped;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Transform;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Updated;

    public static String FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Vpl;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Deleted;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Description_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Description_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Ignore;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Jclincs;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Name_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Name_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_NonImpacting;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Shipped;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Transform;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Updated;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Label_Vpl;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Deleted;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Ignore;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Jclincs;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFold;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PLang;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_NonImpacting;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Shipped;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Transform;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Updated;

    public static String FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Vpl;

    public static String FolderMetadata_PropertiesPage_Initialization;

    public static String FolderMetadata_PropertiesPage_Initialization_Error;

    public static String FolderMetadata_PropertiesPage_Initialization_Failed;

    public static String FolderMetadata_PropertiesPage_Initialization_Filter;

    public static String FolderMetadata_PropertiesPage_Initialization_Message;

    public static String FolderMetadata_PropertiesPage_Initialization_NoDataset;

    public static String FolderMetadata_PropertiesPage_Initialization_NoExtension;

    public static String FolderMetadata_PropertiesPage_Initialization_NoLanguage;

    public static String FolderMetadata_PropertiesPage_Initialization_NoMetadata;

    public static String FolderMetadata_PropertiesPage_Initialization_NoProject;

    public static String FolderMetadata_PropertiesPage_Initialization_NoProjectArea;

    public static String FolderMetadata_PropertiesPage_Initialization_NoResource;

    public static String FolderMetadata_PropertiesPage_Initialization_NotDefined;

    public static String FolderMetadata_PropertiesPage_Initialization_NotShared;

    public static String FolderMetadata_PropertiesPage_Initialization_NotZLanguage;

    public static String FolderMetadata_PropertiesPage_PackageSection_Description;

    public static String FolderMetadata_PropertiesPage_PackageSection_Error_InvalidUuid;

    public static String FolderMetadata_PropertiesPage_PackageSection_Header;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Binary;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Distlib;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Extension;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Fmidoverride;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Folder;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Id;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Location;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Mcstype;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Process;

    public static String FolderMetadata_PropertiesPage_PackageSection_Label_Syslib;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Button_Add;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Button_Down;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Button_Edit;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Button_Remove;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Button_Up;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Column_Description;

    public static String FolderMetadata_PropertiesPage_PackageSection_Table_Column_Name;

    public static String FolderMetadata_PropertiesPage_Title_Description;

    public static String FolderMetadata_Validation_NotValid_Fmid;

    public static String FolderMetadata_Validation_Required_Details;

    public static String FolderMetadata_Validation_Required_Disttype;

    public static String FolderMetadata_Validation_Required_Mcsclass;

    public static String FolderMetadata_Validation_Required_Name;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Description;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Header;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Description;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Id;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_McsDescription;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NonImpacting;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Description;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Id;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_McsDescription;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NonImpacting;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Label_Description;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Label_Id;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Label_McsDescription;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Label_NonImpacting;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Description;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Id;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_McsDescription;

    public static String FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NonImpacting;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Description;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Header;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Add;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Down;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Edit;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Remove;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Up;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Condition;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Property;

    public static String FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Value;

    public static String FunctionDefinition_EditorGeneralPage_TabId;

    public static String FunctionDefinition_EditorGeneralPage_Title;

    public static String FunctionDefinition_EditorHistoryPage_TabId;

    public static String FunctionDefinition_EditorHistoryPage_Title;

    public static String FunctionDefinition_Editor_Action_Save;

    public static String FunctionDefinition_Editor_Title;

    public static String FunctionDefinition_HistoryHelper_Label_Id;

    public static String FunctionDefinition_HistoryHelper_Label_McsDescription;

    public static String FunctionDefinition_HistoryHelper_Label_ScopedProperties;

    public static String FunctionDefinition_LabelProvider_Label_Pending;

    public static String FunctionDefinition_References_Label;

    public static String FunctionDefinition_References_NoResults_Label;

    public static String FunctionDefinition_References_ReReference_Error_Internal;

    public static String FunctionDefinition_References_ReReference_Error_Language;

    public static String FunctionDefinition_References_ReReference_Error_TargetNew;

    public static String FunctionDefinition_References_ReReference_Error_TargetOld;

    public static String FunctionDefinition_References_ReReference_Failure_IFile;

    public static String FunctionDefinition_References_ReReference_Failure_IFiles;

    public static String FunctionDefinition_References_ReReference_Failure_IFolder;

    public static String FunctionDefinition_References_ReReference_Failure_IFolders;

    public static String FunctionDefinition_References_ReReference_Failure_ILanguage;

    public static String FunctionDefinition_References_ReReference_Failure_IVersion;

    public static String FunctionDefinition_References_ReReference_Success_IFile;

    public static String FunctionDefinition_References_ReReference_Success_IFiles;

    public static String FunctionDefinition_References_ReReference_Success_IFolder;

    public static String FunctionDefinition_References_ReReference_Success_IFolders;

    public static String FunctionDefinition_References_ReReference_Success_ILanguage;

    public static String FunctionDefinition_References_ReReference_Success_IVersion;

    public static String FunctionDefinition_References_Resolver;

    public static String FunctionDefinition_References_Resolver_Languages;

    public static String FunctionDefinition_References_Resolver_Projects;

    public static String FunctionDefinition_References_Resolver_Versions;

    public static String FunctionDefinition_References_Results_Label;

    public static String FunctionDefinition_References_SearchQuery;

    public static String FunctionDefinition_Validation_Alphanum_Id;

    public static String FunctionDefinition_Validation_NotValid_McsDescription;

    public static String FunctionDefinition_Validation_Original_Id;

    public static String FunctionDefinition_Validation_Original_Name;

    public static String FunctionDefinition_Validation_Required_Id;

    public static String FunctionDefinition_Validation_Required_McsDescription;

    public static String FunctionDefinition_Validation_Required_Name;

    public static String FunctionDefinitionsNodeEE_Action_Refresh;

    public static String FunctionDefinitionsNodeEE_Label_FunctionDefinitions;

    public static String ItemTypeContentProvider_NotFound;

    public static String ItemTypeSelectionDialog_BuildDefinition_Header;

    public static String ItemTypeSelectionDialog_BuildDefinition_Prompt;

    public static String ItemTypeSelectionDialog_Workspace_Header;

    public static String ItemTypeSelectionDialog_Workspace_Prompt;

    public static String JclinGenerationJob_Title;

    public static String LanguageDataset_Dialog_Error_Original_Dataset;

    public static String LanguageDataset_Dialog_Error_Required_Dataset;

    public static String LanguageDataset_Dialog_Error_ZDataset_Dataset;

    public static String LanguageDataset_Dialog_HelpLbl_Dataset;

    public static String LanguageDataset_Dialog_HelpLbl_ZFolder;

    public static String LanguageDataset_Dialog_HelpTxt_Dataset;

    public static String LanguageDataset_Dialog_HelpTxt_ZFolder;

    public static String LanguageDataset_Dialog_Label_Dataset;

    public static String LanguageDataset_Dialog_Label_ZFolder;

    public static String LanguageDataset_Dialog_Title_Add;

    public static String LanguageDataset_Dialog_Title_Edit;

    public static String LanguageDataset_Dialog_Title_Message;

    public static String LanguageDefinitionLabelProvider_Pending;

    public static String LanguageExtension_HistoryHelper_Label_Language;

    public static String LanguageExtension_HistoryHelper_Label_Language_Alias;

    public static String LanguageExtension_HistoryHelper_Label_Language_Class;

    public static String LanguageExtension_HistoryHelper_Label_Language_Csect;

    public static String LanguageExtension_HistoryHelper_Label_Language_Deleted;

    public static String LanguageExtension_HistoryHelper_Label_Language_Disttype;

    public static String LanguageExtension_HistoryHelper_Label_Language_Fmid;

    public static String LanguageExtension_HistoryHelper_Label_Language_Folders;

    public static String LanguageExtension_HistoryHelper_Label_Language_Hfsdata;

    public static String LanguageExtension_HistoryHelper_Label_Language_Hfspath;

    public static String LanguageExtension_HistoryHelper_Label_Language_Itemtype;

    public static String LanguageExtension_HistoryHelper_Label_Language_Label;

    public static String LanguageExtension_HistoryHelper_Label_Language_Leparm;

    public static String LanguageExtension_HistoryHelper_Label_Language_Mcsclass;

    public static String LanguageExtension_HistoryHelper_Label_Language_Module;

    public static String LanguageExtension_HistoryHelper_Label_Language_OriginalFmid;

    public static String LanguageExtension_HistoryHelper_Label_Language_OriginalStateId;

    public static String LanguageExtension_HistoryHelper_Label_Language_Shipped;

    public static String LanguageExtension_HistoryHelper_Label_Language_Transform;

    public static String LanguageExtension_HistoryHelper_Label_Language_Updated;

    public static String LanguageExtension_HistoryHelper_Label_Language_Vpl;

    public static String LanguageExtension_HistoryHelper_Label_Packaging;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Binary;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Distlib;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Distname;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Fmidoverride;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Id;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Label;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Location;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Mcstype;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_OriginalDistlib;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_OriginalFmidoverride;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_OriginalSyslib;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Processor;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Shipalias;

    public static String LanguageExtension_HistoryHelper_Label_Packaging_Syslib;

    public static String NewFunctionDefinitionWizard_Action;

    public static String NewFunctionDefinitionWizard_SmpeNotEnabled;

    public static String NewFunctionDefinitionWizard_Title_0;

    public static String NewPackagingEngineWizardPage00_Description;

    public static String NewPackagingEngineWizardPage00_Error_External_ProjectName;

    public static String NewPackagingEngineWizardPage00_Error_HasSpace_EngineId;

    public static String NewPackagingEngineWizardPage00_Error_HasSpace_ProjectName;

    public static String NewPackagingEngineWizardPage00_Error_NonEmpty_EngineId;

    public static String NewPackagingEngineWizardPage00_Error_NonEmpty_ProjectName;

    public static String NewPackagingEngineWizardPage00_Error_NotExist_ProjectName;

    public static String NewPackagingEngineWizardPage00_Error_NotValid_ProjectName;

    public static String NewPackagingEngineWizardPage00_HelpLbl_EngineDesc;

    public static String NewPackagingEngineWizardPage00_HelpLbl_EngineId;

    public static String NewPackagingEngineWizardPage00_HelpLbl_ProjectName;

    public static String NewPackagingEngineWizardPage00_HelpTxt_EngineDesc;

    public static String NewPackagingEngineWizardPage00_HelpTxt_EngineId;

    public static String NewPackagingEngineWizardPage00_HelpTxt_ProjectName;

    public static String NewPackagingEngineWizardPage00_Label_EngineDesc;

    public static String NewPackagingEngineWizardPage00_Label_EngineId;

    public static String NewPackagingEngineWizardPage00_Label_ProjectName;

    public static String NewPackagingEngineWizardPage00_Select_Project_Descritpion;

    public static String NewPackagingEngineWizardPage00_Select_Project_Empty;

    public static String NewPackagingEngineWizardPage00_Select_Project_Label;

    public static String NewPackagingEngineWizardPage00_Title;

    public static String NewPackagingEngineWizard_Error;

    public static String NewPackagingEngineWizard_Error_Project;

    public static String NewPackagingEngineWizard_Title;

    public static String NewPackagingJclinGenWizardPage00_Description;

    public static String NewPackagingJclinGenWizardPage00_Error_External_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_Error_HasSpace_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_Error_NonEmpty_JclinFolder;

    public static String NewPackagingJclinGenWizardPage00_Error_NonEmpty_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_Error_NonEmpty_SysoutClass;

    public static String NewPackagingJclinGenWizardPage00_Error_NonEmpty_VersionName;

    public static String NewPackagingJclinGenWizardPage00_Error_NonEmpty_WorkspaceName;

    public static String NewPackagingJclinGenWizardPage00_Error_NotExist_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_Error_NotValid_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_HelpDlg_VersionName;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_BuildDefinition;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_ExcludeList;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_IgnoreFiles;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_IncludeList;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_JclinFolder;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_SortContent;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_SysoutClass;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_VersionName;

    public static String NewPackagingJclinGenWizardPage00_HelpLbl_WorkspaceName;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_BuildDefinition;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_ExcludeList;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_IgnoreFiles;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_IncludeList;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_JclinFolder;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_SortContent;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_SysoutClass;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_VersionName;

    public static String NewPackagingJclinGenWizardPage00_HelpTxt_WorkspaceName;

    public static String NewPackagingJclinGenWizardPage00_Label_BuildDefinition;

    public static String NewPackagingJclinGenWizardPage00_Label_ExcludeList;

    public static String NewPackagingJclinGenWizardPage00_Label_IgnoreFiles;

    public static String NewPackagingJclinGenWizardPage00_Label_IncludeList;

    public static String NewPackagingJclinGenWizardPage00_Label_JclinFolder;

    public static String NewPackagingJclinGenWizardPage00_Label_ProjectName;

    public static String NewPackagingJclinGenWizardPage00_Label_SortContent;

    public static String NewPackagingJclinGenWizardPage00_Label_SysoutClass;

    public static String NewPackagingJclinGenWizardPage00_Label_VersionName;

    public static String NewPackagingJclinGenWizardPage00_Label_WorkspaceName;

    public static String NewPackagingJclinGenWizardPage00_Select_Project_Descritpion;

    public static String NewPackagingJclinGenWizardPage00_Select_Project_Empty;

    public static String NewPackagingJclinGenWizardPage00_Select_Project_Label;

    public static String NewPackagingJclinGenWizardPage00_Title;

    public static String NewPackagingJclinGenWizard_Error_Dialog_Message;

    public static String NewPackagingJclinGenWizard_Error_Dialog_Title;

    public static String NewPackagingJclinGenWizard_Error_NotFound_ProjectArea;

    public static String NewPackagingJclinGenWizard_Error_NotFound_Repository;

    public static String NewPackagingJclinGenWizard_Error_NotFound_Workspace;

    public static String NewPackagingJclinGenWizard_Error_Project;

    public static String NewPackagingJclinGenWizard_Error_Title;

    public static String NewPackagingJclinGenWizard_Fetch_ProjectArea;

    public static String NewPackagingJclinGenWizard_Title;

    public static String NewPackagingLanguageWizardPage00_Description;

    public static String NewPackagingLanguageWizardPage00_Error_Adding_LanguagePages;

    public static String NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderAdditional;

    public static String NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderPrimary;

    public static String NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageId;

    public static String NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternAdditional;

    public static String NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternPrimary;

    public static String NewPackagingLanguageWizardPage00_Error_External_ProjectName;

    public static String NewPackagingLanguageWizardPage00_Error_HasSpace_ProjectName;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageChoice;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsFileName;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsPrefix;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageFolderPrimary;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageId;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageSize;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageType;

    public static String NewPackagingLanguageWizardPage00_Error_NonEmpty_ProjectName;

    public static String NewPackagingLanguageWizardPage00_Error_NotExist_ProjectName;

    public static String NewPackagingLanguageWizardPage00_Error_NotValid_LanguageDefaultsFileName;

    public static String NewPackagingLanguageWizardPage00_Error_NotValid_LanguageType;

    public static String NewPackagingLanguageWizardPage00_Error_NotValid_ProjectName;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaults;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsFileName;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsFromFile;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsPrefix;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefineNew;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageDescription;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageFolderAdditional;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageFolderPrimary;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageId;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageName;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguagePatternAdditional;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguagePatternPrimary;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageSize;

    public static String NewPackagingLanguageWizardPage00_HelpLbl_LanguageType;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaults;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsFileName;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsFromFile;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsPrefix;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefineNew;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageDescription;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageFolderAdditional;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageFolderPrimary;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageId;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageName;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguagePatternAdditional;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguagePatternPrimary;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageSize;

    public static String NewPackagingLanguageWizardPage00_HelpTxt_LanguageType;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDefaults;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDefaultsFileName;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDefaultsFromFile;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDefaultsPrefix;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDefineNew;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageDescription;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageFolderAdditional;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageFolderPrimary;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageId;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageName;

    public static String NewPackagingLanguageWizardPage00_Label_LanguagePatternAdditional;

    public static String NewPackagingLanguageWizardPage00_Label_LanguagePatternPrimary;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageSize;

    public static String NewPackagingLanguageWizardPage00_Label_LanguageType;

    public static String NewPackagingLanguageWizardPage00_Label_ProjectName;

    public static String NewPackagingLanguageWizardPage00_Pattern_LanguageDescription;

    public static String NewPackagingLanguageWizardPage00_Pattern_LanguageName;

    public static String NewPackagingLanguageWizardPage00_Select_Project_Descritpion;

    public static String NewPackagingLanguageWizardPage00_Select_Project_Empty;

    public static String NewPackagingLanguageWizardPage00_Select_Project_Label;

    public static String NewPackagingLanguageWizardPage00_Subtitle_Dataset;

    public static String NewPackagingLanguageWizardPage00_Subtitle_Options;

    public static String NewPackagingLanguageWizardPage00_Title;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Compile;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Library;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Options;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Package;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Product;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Refresh;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Service;

    public static String NewPackagingLanguageWizardPage00_Viewer_Column_Unitfvt;

    public static String NewPackagingLanguageWizardPage01Asm_Description;

    public static String NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin;

    public static String NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib;

    public static String NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin;

    public static String NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint;

    public static String NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionAdata;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionOther;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionRent;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionTerm;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionUsing;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionXref;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysin;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSyslin;

    public static String NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysprint;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionAdata;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionOther;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionRent;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionTerm;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionUsing;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionXref;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysin;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSyslin;

    public static String NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysprint;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionAdata;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionOther;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionRent;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionTerm;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionUsing;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionXref;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerSysin;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslib;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslin;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerSysprint;

    public static String NewPackagingLanguageWizardPage01Asm_Label_CompilerTasklib;

    public static String NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibFolder;

    public static String NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibName;

    public static String NewPackagingLanguageWizardPage01Asm_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizardPage01Asm_Title;

    public static String NewPackagingLanguageWizardPage01Irx_Description;

    public static String NewPackagingLanguageWizardPage01Irx_Title;

    public static String NewPackagingLanguageWizardPage01Lnk_Description;

    public static String NewPackagingLanguageWizardPage01Lnk_Title;

    public static String NewPackagingLanguageWizardPage01Sld_Description;

    public static String NewPackagingLanguageWizardPage01Sld_Title;

    public static String NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSyslmod;

    public static String NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSysprint;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionCall;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionLet;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionOther;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionReus;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionXref;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditSyslmod;

    public static String NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditSysprint;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionCall;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionLet;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionOther;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionReus;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionXref;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditSyslmod;

    public static String NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditSysprint;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionCall;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionLet;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionOther;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionReus;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionXref;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditSyslmod;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditSysprint;

    public static String NewPackagingLanguageWizardPage02ASM_Label_LinkeditTasklib;

    public static String NewPackagingLanguageWizardPage02ASM_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizardPage03ASM_Error_NonEmpty_SldlogicSldlogic;

    public static String NewPackagingLanguageWizardPage03ASM_HelpLbl_SldlogicOptionOther;

    public static String NewPackagingLanguageWizardPage03ASM_HelpLbl_SldlogicSldlogic;

    public static String NewPackagingLanguageWizardPage03ASM_HelpTxt_SldlogicOptionOther;

    public static String NewPackagingLanguageWizardPage03ASM_HelpTxt_SldlogicSldlogic;

    public static String NewPackagingLanguageWizardPage03ASM_Label_SldlogicOptionOther;

    public static String NewPackagingLanguageWizardPage03ASM_Label_SldlogicSldlogic;

    public static String NewPackagingLanguageWizardPage03ASM_Label_SldlogicTasklib;

    public static String NewPackagingLanguageWizardPage03ASM_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizardPage04ASM_Error_NonEmpty_SldcsectSysexec;

    public static String NewPackagingLanguageWizardPage04ASM_HelpLbl_SldcsectOptionOther;

    public static String NewPackagingLanguageWizardPage04ASM_HelpLbl_SldcsectSysexec;

    public static String NewPackagingLanguageWizardPage04ASM_HelpTxt_SldcsectOptionOther;

    public static String NewPackagingLanguageWizardPage04ASM_HelpTxt_SldcsectSysexec;

    public static String NewPackagingLanguageWizardPage04ASM_Label_SldcsectOptionOther;

    public static String NewPackagingLanguageWizardPage04ASM_Label_SldcsectSysexec;

    public static String NewPackagingLanguageWizardPage04ASM_Label_SldcsectTasklib;

    public static String NewPackagingLanguageWizardPage04ASM_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizardPage05ASM_Error_NonEmpty_SysprintSysexec;

    public static String NewPackagingLanguageWizardPage05ASM_HelpLbl_SysprintOptionOther;

    public static String NewPackagingLanguageWizardPage05ASM_HelpLbl_SysprintSysexec;

    public static String NewPackagingLanguageWizardPage05ASM_HelpTxt_SysprintOptionOther;

    public static String NewPackagingLanguageWizardPage05ASM_HelpTxt_SysprintSysexec;

    public static String NewPackagingLanguageWizardPage05ASM_Label_SysprintOptionOther;

    public static String NewPackagingLanguageWizardPage05ASM_Label_SysprintSysexec;

    public static String NewPackagingLanguageWizardPage05ASM_Label_SysprintTasklib;

    public static String NewPackagingLanguageWizardPage05ASM_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizard_ASM_Page01_Description;

    public static String NewPackagingLanguageWizard_ASM_Page01_Title;

    public static String NewPackagingLanguageWizard_ASM_Page02_Description;

    public static String NewPackagingLanguageWizard_ASM_Page02_Error_NonEmpty_LinkeditSyslmod;

    public static String NewPackagingLanguageWizard_ASM_Page02_Error_NonEmpty_LinkeditSysprint;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionCall;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionLet;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionReus;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionXref;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditSyslmod;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditSysprint;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionCall;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionLet;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionReus;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionXref;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditSyslmod;

    public static String NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditSysprint;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionCall;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionLet;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionReus;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionXref;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditSyslmod;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditSysprint;

    public static String NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditTasklib;

    public static String NewPackagingLanguageWizard_ASM_Page02_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizard_ASM_Page02_Title;

    public static String NewPackagingLanguageWizard_ASM_Page03_Description;

    public static String NewPackagingLanguageWizard_ASM_Page03_Error_NonEmpty_SldlogicSldlogic;

    public static String NewPackagingLanguageWizard_ASM_Page03_HelpLbl_SldlogicOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page03_HelpLbl_SldlogicSldlogic;

    public static String NewPackagingLanguageWizard_ASM_Page03_HelpTxt_SldlogicOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page03_HelpTxt_SldlogicSldlogic;

    public static String NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicSldlogic;

    public static String NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicTasklib;

    public static String NewPackagingLanguageWizard_ASM_Page03_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizard_ASM_Page03_Title;

    public static String NewPackagingLanguageWizard_ASM_Page04_Description;

    public static String NewPackagingLanguageWizard_ASM_Page04_Error_NonEmpty_SldcsectSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page04_HelpLbl_SldcsectOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page04_HelpLbl_SldcsectSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page04_HelpTxt_SldcsectOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page04_HelpTxt_SldcsectSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page04_Label_SldcsectOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page04_Label_SldcsectSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page04_Label_SldcsectTasklib;

    public static String NewPackagingLanguageWizard_ASM_Page04_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizard_ASM_Page04_Title;

    public static String NewPackagingLanguageWizard_ASM_Page05_Description;

    public static String NewPackagingLanguageWizard_ASM_Page05_Error_NonEmpty_SysprintSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page05_HelpLbl_SysprintOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page05_HelpLbl_SysprintSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page05_HelpTxt_SysprintOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page05_HelpTxt_SysprintSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page05_Label_SysprintOptionOther;

    public static String NewPackagingLanguageWizard_ASM_Page05_Label_SysprintSysexec;

    public static String NewPackagingLanguageWizard_ASM_Page05_Label_SysprintTasklib;

    public static String NewPackagingLanguageWizard_ASM_Page05_Table_Column_TasklibName;

    public static String NewPackagingLanguageWizard_ASM_Page05_Title;

    public static String NewPackagingLanguageWizard_Error_Dialog_Message;

    public static String NewPackagingLanguageWizard_Error_Dialog_Title;

    public static String NewPackagingLanguageWizard_Error_Project;

    public static String NewPackagingLanguageWizard_Options_RestoreDefaults;

    public static String NewPackagingLanguageWizard_Options_Translator;

    public static String NewPackagingLanguageWizard_Title;

    public static String NewPackagingMetadataWizardPage00_Description;

    public static String NewPackagingMetadataWizardPage00_Error_External_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Error_HasSpace_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Error_NonEmpty_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Error_NotExist_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Error_NotValid_ProjectName;

    public static String NewPackagingMetadataWizardPage00_HelpLbl_ProjectName;

    public static String NewPackagingMetadataWizardPage00_HelpTxt_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Label_ProjectName;

    public static String NewPackagingMetadataWizardPage00_Select_Project_Descritpion;

    public static String NewPackagingMetadataWizardPage00_Select_Project_Empty;

    public static String NewPackagingMetadataWizardPage00_Select_Project_Label;

    public static String NewPackagingMetadataWizardPage00_Table_Column_Folder;

    public static String NewPackagingMetadataWizardPage00_Table_Column_zFolder;

    public static String NewPackagingMetadataWizardPage00_Title;

    public static String NewPackagingMetadataWizard_Error_Dialog_Message;

    public static String NewPackagingMetadataWizard_Error_Dialog_Title;

    public static String NewPackagingMetadataWizard_Error_Project;

    public static String NewPackagingMetadataWizard_Title;

    public static String NewPackagingProjectWizardPage00_Description;

    public static String NewPackagingProjectWizardPage00_Error_Alphanum_ProductId;

    public static String NewPackagingProjectWizardPage00_Error_HasSpace_ProjectName;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_Password;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_ProductId;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectArea;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectName;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_Repository;

    public static String NewPackagingProjectWizardPage00_Error_NonEmpty_UserId;

    public static String NewPackagingProjectWizardPage00_Error_Original_ProjectName;

    public static String NewPackagingProjectWizardPage00_HelpLbl_Password;

    public static String NewPackagingProjectWizardPage00_HelpLbl_ProductDescription;

    public static String NewPackagingProjectWizardPage00_HelpLbl_ProductId;

    public static String NewPackagingProjectWizardPage00_HelpLbl_ProductName;

    public static String NewPackagingProjectWizardPage00_HelpLbl_ProjectArea;

    public static String NewPackagingProjectWizardPage00_HelpLbl_ProjectName;

    public static String NewPackagingProjectWizardPage00_HelpLbl_Repository;

    public static String NewPackagingProjectWizardPage00_HelpLbl_UserId;

    public static String NewPackagingProjectWizardPage00_HelpTxt_Password;

    public static String NewPackagingProjectWizardPage00_HelpTxt_ProductDescription;

    public static String NewPackagingProjectWizardPage00_HelpTxt_ProductId;

    public static String NewPackagingProjectWizardPage00_HelpTxt_ProductName;

    public static String NewPackagingProjectWizardPage00_HelpTxt_ProjectArea;

    public static String NewPackagingProjectWizardPage00_HelpTxt_ProjectName;

    public static String NewPackagingProjectWizardPage00_HelpTxt_Repository;

    public static String NewPackagingProjectWizardPage00_HelpTxt_UserId;

    public static String NewPackagingProjectWizardPage00_Label_Password;

    public static String NewPackagingProjectWizardPage00_Label_ProductDescription;

    public static String NewPackagingProjectWizardPage00_Label_ProductId;

    public static String NewPackagingProjectWizardPage00_Label_ProductName;

    public static String NewPackagingProjectWizardPage00_Label_ProjectArea;

    public static String NewPackagingProjectWizardPage00_Label_ProjectName;

    public static String NewPackagingProjectWizardPage00_Label_Repository;

    public static String NewPackagingProjectWizardPage00_Label_UserId;

    public static String NewPackagingProjectWizardPage00_Title;

    public static String NewPackagingProjectWizard_Error;

    public static String NewPackagingProjectWizard_Title;

    public static String NewVersionDefinitionWizard_Action;

    public static String NewVersionDefinitionWizard_Title_0;

    public static String OrchestratedAction_Dialog_Error_Required_Action;

    public static String OrchestratedAction_Dialog_Error_Required_CopyArg1;

    public static String OrchestratedAction_Dialog_Error_Required_CopyArg2;

    public static String OrchestratedAction_Dialog_Error_SameItem_CopyArg1;

    public static String OrchestratedAction_Dialog_Error_SameItem_CopyArg2;

    public static String OrchestratedAction_Dialog_HelpLbl_Action;

    public static String OrchestratedAction_Dialog_HelpLbl_Argument1;

    public static String OrchestratedAction_Dialog_HelpLbl_Argument2;

    public static String OrchestratedAction_Dialog_HelpTxt_Action;

    public static String OrchestratedAction_Dialog_HelpTxt_Argument1;

    public static String OrchestratedAction_Dialog_HelpTxt_Argument2;

    public static String OrchestratedAction_Dialog_Label_Action;

    public static String OrchestratedAction_Dialog_Label_Argument1;

    public static String OrchestratedAction_Dialog_Label_Argument2;

    public static String OrchestratedAction_Dialog_Title_Add;

    public static String OrchestratedAction_Dialog_Title_Edit;

    public static String OrchestratedAction_Dialog_Title_Message;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Build_Options;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Engine_Dependent;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Engine_Housekeeping;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Engine_Primary;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Engine_Primary_One;

    public static String OrchestratedBuild_Dialog_Error_NotValid_Engine_Secondary;

    public static String OrchestratedBuild_Dialog_Error_Required_Build;

    public static String OrchestratedBuild_Dialog_Error_Required_Dependent;

    public static String OrchestratedBuild_Dialog_Error_Required_Engine_Dependent;

    public static String OrchestratedBuild_Dialog_Error_Required_Engine_Housekeeping;

    public static String OrchestratedBuild_Dialog_Error_Required_Engine_Primary;

    public static String OrchestratedBuild_Dialog_Error_Required_Engine_Secondary;

    public static String OrchestratedBuild_Dialog_HelpLbl_Build;

    public static String OrchestratedBuild_Dialog_HelpLbl_Dependent;

    public static String OrchestratedBuild_Dialog_HelpLbl_Enabled;

    public static String OrchestratedBuild_Dialog_HelpLbl_Housekeeping;

    public static String OrchestratedBuild_Dialog_HelpLbl_Primary;

    public static String OrchestratedBuild_Dialog_HelpLbl_Secondary;

    public static String OrchestratedBuild_Dialog_HelpTxt_Build;

    public static String OrchestratedBuild_Dialog_HelpTxt_Dependent;

    public static String OrchestratedBuild_Dialog_HelpTxt_Enabled;

    public static String OrchestratedBuild_Dialog_HelpTxt_Housekeeping;

    public static String OrchestratedBuild_Dialog_HelpTxt_Primary;

    public static String OrchestratedBuild_Dialog_HelpTxt_Secondary;

    public static String OrchestratedBuild_Dialog_Label_Build;

    public static String OrchestratedBuild_Dialog_Label_Dependent;

    public static String OrchestratedBuild_Dialog_Label_Enabled;

    public static String OrchestratedBuild_Dialog_Label_Housekeeping;

    public static String OrchestratedBuild_Dialog_Label_Primary;

    public static String OrchestratedBuild_Dialog_Label_Secondary;

    public static String OrchestratedBuild_Dialog_Table_Header;

    public static String OrchestratedBuild_Dialog_Title;

    public static String OrchestratedBuild_Dialog_Title_Add;

    public static String OrchestratedBuild_Dialog_Title_Edit;

    public static String OrchestratedBuild_Dialog_Title_Message;

    public static String PackagingDetails_Dialog_Error_MemberNm_Distname;

    public static String PackagingDetails_Dialog_Error_MemberNm_Shipalias;

    public static String PackagingDetails_Dialog_Error_NotAllow_Binary;

    public static String PackagingDetails_Dialog_Error_NotAllow_Distlib;

    public static String PackagingDetails_Dialog_Error_NotAllow_Distname;

    public static String PackagingDetails_Dialog_Error_NotAllow_Fmidoverride;

    public static String PackagingDetails_Dialog_Error_NotAllow_Parttype;

    public static String PackagingDetails_Dialog_Error_NotAllow_Process;

    public static String PackagingDetails_Dialog_Error_NotAllow_RelfileOverride;

    public static String PackagingDetails_Dialog_Error_NotAllow_Shipalias;

    public static String PackagingDetails_Dialog_Error_NotAllow_Syslib;

    public static String PackagingDetails_Dialog_Error_NotFound_Extension;

    public static String PackagingDetails_Dialog_Error_NotFound_Folder;

    public static String PackagingDetails_Dialog_Error_NotValid_Extension;

    public static String PackagingDetails_Dialog_Error_NotValid_Folder;

    public static String PackagingDetails_Dialog_Error_NotValid_RelfileOverride;

    public static String PackagingDetails_Dialog_Error_Original_Name;

    public static String PackagingDetails_Dialog_Error_Required_Distlib;

    public static String PackagingDetails_Dialog_Error_Required_Id;

    public static String PackagingDetails_Dialog_Error_Required_Location;

    public static String PackagingDetails_Dialog_Error_Required_Name;

    public static String PackagingDetails_Dialog_Error_Required_Parttype;

    public static String PackagingDetails_Dialog_Error_Required_Process;

    public static String PackagingDetails_Dialog_Error_Required_Syslib;

    public static String PackagingDetails_Dialog_HelpDlg_DsDef;

    public static String PackagingDetails_Dialog_HelpLbl_Binary;

    public static String PackagingDetails_Dialog_HelpLbl_Description;

    public static String PackagingDetails_Dialog_HelpLbl_Distlib;

    public static String PackagingDetails_Dialog_HelpLbl_Distname;

    public static String PackagingDetails_Dialog_HelpLbl_Extension;

    public static String PackagingDetails_Dialog_HelpLbl_Fmidoverride;

    public static String PackagingDetails_Dialog_HelpLbl_Folder;

    public static String PackagingDetails_Dialog_HelpLbl_Id;

    public static String PackagingDetails_Dialog_HelpLbl_Location;

    public static String PackagingDetails_Dialog_HelpLbl_Name;

    public static String PackagingDetails_Dialog_HelpLbl_Parttype;

    public static String PackagingDetails_Dialog_HelpLbl_Process;

    public static String PackagingDetails_Dialog_HelpLbl_RelfileOverride;

    public static String PackagingDetails_Dialog_HelpLbl_Shipalias;

    public static String PackagingDetails_Dialog_HelpLbl_Syslib;

    public static String PackagingDetails_Dialog_HelpTxt_Binary;

    public static String PackagingDetails_Dialog_HelpTxt_Description;

    public static String PackagingDetails_Dialog_HelpTxt_Distlib;

    public static String PackagingDetails_Dialog_HelpTxt_Distname;

    public static String PackagingDetails_Dialog_HelpTxt_Extension;

    public static String PackagingDetails_Dialog_HelpTxt_Fmidoverride;

    public static String PackagingDetails_Dialog_HelpTxt_Folder;

    public static String PackagingDetails_Dialog_HelpTxt_Id;

    public static String PackagingDetails_Dialog_HelpTxt_Location;

    public static String PackagingDetails_Dialog_HelpTxt_Name;

    public static String PackagingDetails_Dialog_HelpTxt_Parttype;

    public static String PackagingDetails_Dialog_HelpTxt_Process;

    public static String PackagingDetails_Dialog_HelpTxt_RelfileOverride;

    public static String PackagingDetails_Dialog_HelpTxt_Shipalias;

    public static String PackagingDetails_Dialog_HelpTxt_Syslib;

    public static String PackagingDetails_Dialog_Label_Binary;

    public static String PackagingDetails_Dialog_Label_Description;

    public static String PackagingDetails_Dialog_Label_Distlib;

    public static String PackagingDetails_Dialog_Label_Distname;

    public static String PackagingDetails_Dialog_Label_Extension;

    public static String PackagingDetails_Dialog_Label_Fmidoverride;

    public static String PackagingDetails_Dialog_Label_Folder;

    public static String PackagingDetails_Dialog_Label_Id;

    public static String PackagingDetails_Dialog_Label_Location;

    public static String PackagingDetails_Dialog_Label_Mcstype;

    public static String PackagingDetails_Dialog_Label_Name;

    public static String PackagingDetails_Dialog_Label_Process;

    public static String PackagingDetails_Dialog_Label_RelfileOverride;

    public static String PackagingDetails_Dialog_Label_Shipalias;

    public static String PackagingDetails_Dialog_Label_Syslib;

    public static String PackagingDetails_Dialog_Title;

    public static String PackagingDetails_Dialog_Title_Add;

    public static String PackagingDetails_Dialog_Title_Edit;

    public static String PackagingDetails_Dialog_Title_Message;

    public static String PackagingDetails_LabelProvider_Error_Invalid;

    public static String PackagingVersionSelectionDialog_Description;

    public static String PackagingVersionSelectionDialog_Title;

    public static String PackagingVersionSelectionDialog_Tooltip_Refresh;

    public static String ScopedPropertyDialog_Title_Add;

    public static String ScopedPropertyDialog_Title_Edit;

    public static String SystemDefinition_HistoryHelper_Label_Archived;

    public static String SystemDefinition_HistoryHelper_Label_Description;

    public static String SystemDefinition_HistoryHelper_Label_IgnoreOnce;

    public static String SystemDefinition_HistoryHelper_Label_MigratedItemId;

    public static String SystemDefinition_HistoryHelper_Label_MigratedStateId;

    public static String SystemDefinition_HistoryHelper_Label_Name;

    public static String SystemDefinition_HistoryHelper_Label_NonImpacting;

    public static String SystemDefinition_HistoryHelper_Label_ProjectArea;

    public static String VersionDefinitionLabelProvider_Pending;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpLbl_McsDelFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpLbl_McsDelText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpTxt_McsDelFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpTxt_McsDelText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Label_McsDelFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Label_McsDelText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Tooltip_McsDelFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Tooltip_McsDelText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpLbl_McsNprFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpLbl_McsNprText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpTxt_McsNprFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpTxt_McsNprText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Label_McsNprFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Label_McsNprText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Tooltip_McsNprFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Tooltip_McsNprText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpLbl_McsPreFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpLbl_McsPreText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpTxt_McsPreFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpTxt_McsPreText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Label_McsPreFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Label_McsPreText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Tooltip_McsPreFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Tooltip_McsPreText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpLbl_McsReqFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpLbl_McsReqText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpTxt_McsReqFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpTxt_McsReqText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Label_McsReqFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Label_McsReqText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Tooltip_McsReqFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Tooltip_McsReqText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpLbl_McsVerFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpLbl_McsVerText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpTxt_McsVerFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpTxt_McsVerText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Label_McsVerFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Label_McsVerText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Tooltip_McsVerFile;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Tooltip_McsVerText;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Add;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Down;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Edit;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Remove;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Up;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Column_DLIB;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Column_ID;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Description;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Header;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_InitialRevision;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_Platform;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_RfDsnPfx;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_InitialRevision;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_Platform;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_RfDsnPfx;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Label_InitialRevision;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Label_Platform;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Label_RfDsnPfx;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_InitialRevision;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_Platform;

    public static String VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_RfDsnPfx;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Description;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Header;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinDistlib;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_McscpyrtLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Alias;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Base;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Description;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Fesn;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_FunctionId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_FunctionName;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Ignore;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinCalllibs;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinDistlib;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinInSource;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtText;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Name;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_NonImpacting;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Scp;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Alias;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Base;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Description;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Fesn;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_FunctionId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_FunctionName;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Ignore;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinCalllibs;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinDistlib;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinInSource;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtText;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Name;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_NonImpacting;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Scp;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Alias;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Base;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Description;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Fesn;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_FunctionId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_FunctionName;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Ignore;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinCalllibs;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinDistlib;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinInSource;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtText;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Name;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_NonImpacting;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Scp;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Alias;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Base;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Description;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Fesn;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_FunctionId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_FunctionName;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Ignore;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinCalllibs;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinDistlib;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinInSource;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtId;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtLocation;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtText;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Name;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_NonImpacting;

    public static String VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Scp;

    public static String VersionDefinition_EditorFmidItemPage_Miscellaneous_InvalidUuid;

    public static String VersionDefinition_EditorFmidItemPage_TabId;

    public static String VersionDefinition_EditorFmidItemPage_Title;

    public static String VersionDefinition_EditorGeneralPage_DetailsSectionMcsSup_Description;

    public static String VersionDefinition_EditorGeneralPage_DetailsSectionMcsSup_Header;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Description;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Header;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_BaseFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_ChangeTeam;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_ComponentId;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_Copyright;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_DefaultFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_SystemRelease;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_UsermodPrefix;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_BaseFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_ChangeTeam;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_ComponentId;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_Copyright;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_DefaultFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_SystemRelease;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_UsermodPrefix;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_BaseFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_ChangeTeam;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_ComponentId;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_Copyright;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_DefaultFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_SystemRelease;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Label_UsermodPrefix;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_BaseFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_ChangeTeam;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_ComponentId;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_Copyright;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_DefaultFunction;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_SystemRelease;

    public static String VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_UsermodPrefix;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Description;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Header;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Description;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_ExtendedService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_GenerallyAvailable;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Id;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NeverSupersede;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NonImpacting;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_OutOfService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_ReleaseId;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_SingleFunction;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Description;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_ExtendedService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_GenerallyAvailable;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Id;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NeverSupersede;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NonImpacting;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_OutOfService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_ReleaseId;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_SingleFunction;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_Description;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_ExtendedService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_GenerallyAvailable;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_Id;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_NeverSupersede;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_NonImpacting;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_OutOfService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_ReleaseId;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Label_SingleFunction;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Description;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_ExtendedService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_GenerallyAvailable;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Id;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NeverSupersede;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NonImpacting;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_OutOfService;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_ReleaseId;

    public static String VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_SingleFunction;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Description;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Header;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Add;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Down;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Edit;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Remove;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Up;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Condition;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Property;

    public static String VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Value;

    public static String VersionDefinition_EditorGeneralPage_TabId;

    public static String VersionDefinition_EditorGeneralPage_Title;

    public static String VersionDefinition_EditorHistoryPage_TabId;

    public static String VersionDefinition_EditorHistoryPage_Title;

    public static String VersionDefinition_Editor_Action_Add_FmidItem;

    public static String VersionDefinition_Editor_Action_Delete_FmidItem;

    public static String VersionDefinition_Editor_Action_Delete_FmidItem_Confirm_Text;

    public static String VersionDefinition_Editor_Action_Delete_FmidItem_Confirm_Title;

    public static String VersionDefinition_Editor_Action_Save;

    public static String VersionDefinition_Editor_Title;

    public static String VersionDefinition_HistoryHelper_Label_BaseFunction;

    public static String VersionDefinition_HistoryHelper_Label_ChangeTeam;

    public static String VersionDefinition_HistoryHelper_Label_ComponentId;

    public static String VersionDefinition_HistoryHelper_Label_ComponentPrefix;

    public static String VersionDefinition_HistoryHelper_Label_Copyright;

    public static String VersionDefinition_HistoryHelper_Label_DefaultFunction;

    public static String VersionDefinition_HistoryHelper_Label_ExtendedService;

    public static String VersionDefinition_HistoryHelper_Label_GenerallyAvailable;

    public static String VersionDefinition_HistoryHelper_Label_Id;

    public static String VersionDefinition_HistoryHelper_Label_LevelCreated;

    public static String VersionDefinition_HistoryHelper_Label_LevelCreatedBy;

    public static String VersionDefinition_HistoryHelper_Label_LevelStatus;

    public static String VersionDefinition_HistoryHelper_Label_LevelSupFile;

    public static String VersionDefinition_HistoryHelper_Label_LevelSupList;

    public static String VersionDefinition_HistoryHelper_Label_LevelType;

    public static String VersionDefinition_HistoryHelper_Label_NeverSup;

    public static String VersionDefinition_HistoryHelper_Label_OutOfService;

    public static String VersionDefinition_HistoryHelper_Label_ReleaseId;

    public static String VersionDefinition_HistoryHelper_Label_ScopedProperties;

    public static String VersionDefinition_HistoryHelper_Label_SingleFunction;

    public static String VersionDefinition_HistoryHelper_Label_SystemRelease;

    public static String VersionDefinition_HistoryHelper_Label_UsermodPrefix;

    public static String VersionDefinition_References_Label;

    public static String VersionDefinition_References_NoResults_Label;

    public static String VersionDefinition_References_Resolver;

    public static String VersionDefinition_References_Results_Label;

    public static String VersionDefinition_References_SearchQuery;

    public static String VersionDefinition_Validation_Alphanum_ComponentId;

    public static String VersionDefinition_Validation_Alphanum_Id;

    public static String VersionDefinition_Validation_Alphanum_ReleaseId;

    public static String VersionDefinition_Validation_Alphanum_SystemRelease;

    public static String VersionDefinition_Validation_Alphanum_UsermodPrefix;

    public static String VersionDefinition_Validation_LengthIs_ComponentId;

    public static String VersionDefinition_Validation_LengthIs_ReleaseId;

    public static String VersionDefinition_Validation_LengthIs_SystemRelease;

    public static String VersionDefinition_Validation_LengthIs_UsermodPrefix;

    public static String VersionDefinition_Validation_Original_Id;

    public static String VersionDefinition_Validation_Original_Name;

    public static String VersionDefinition_Validation_Required_Base;

    public static String VersionDefinition_Validation_Required_BaseFmid;

    public static String VersionDefinition_Validation_Required_ComponentId;

    public static String VersionDefinition_Validation_Required_Id;

    public static String VersionDefinition_Validation_Required_Name;

    public static String VersionDefinition_Validation_Required_ReleaseId;

    public static String VersionDefinition_Validation_Required_SystemRelease;

    public static String VersionDefinition_Validation_Required_UsermodPrefix;

    public static String VersionDefinitionsNodeEE_Action_GetIds;

    public static String VersionDefinitionsNodeEE_Action_Refresh;

    public static String VersionDefinitionsNodeEE_Label_VersionDefinitions;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
