/*
 * Supplies the localized text for the editors package through public static String fields that
 * have no value in source. When the class is first used, a static initializer passes the bundle
 * base name and this class to NLS.initializeMessages. That call reads the matching properties
 * files and writes each value into the field whose name equals its key. Callers then just read
 * fields such as Messages.TeamPart_0, with no other call needed first, because the JVM finishes
 * the initializer before the first field read returns. The class has no other state and is never
 * instantiated.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to NLS.initializeMessages. NLS finds the target fields by reflection
 * over Messages.class, so every field meant to receive text must stay public, static and
 * non-final.
 */
public class Messages extends NLS {
	/**
	 * The base name uses dots as package separators, and NLS turns it into a resource path. So
	 * com.ibm.team.process.internal.ide.ui.editors.messages resolves to
	 * com/ibm/team/process/internal/ide/ui/editors/messages.properties on the classpath, plus its
	 * locale-specific variants. If the class or the properties file moves and this string is not
	 * updated, the fields lose their bundle text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.messages"; //$NON-NLS-1$

	/**
	 * Each field name is the key looked up in the properties files, character for character.
	 * Renaming a field here needs the same rename in the base file and in every translation, or
	 * the field gets no value from them.
	 */
	public static String AbstractCreateNewElementAction_0;

	/**
	 * The prefix before the underscore only groups keys for readers. NLS attaches no meaning to
	 * it, so AbstractItemEditor_0 and AbstractItemEditor_1 are two unrelated keys that happen to
	 * share a start.
	 */
	public static String AbstractItemEditor_0;
	public static String AbstractItemEditor_1;
	public static String AbstractItemEditor_2;
	public static String AbstractItemEditor_3;
	public static String AbstractItemEditor_4;
	/**
	 * Matching is exact and case-sensitive. AbstractItemEditorInputFuture_0 is therefore its own
	 * key, separate from AbstractItemEditor_0, even though one name begins with the other.
	 */
	public static String AbstractItemEditorInputFuture_0;
	public static String AbstractItemEditorInputFuture_1;

	/**
	 * Numbers within a group need not be contiguous or start at zero. Only the exact string after
	 * the underscore has to match a key in the properties files.
	 */
	public static String AbstractNewSourceElementAction_0;
	public static String AbstractNewSourceElementAction_1;
	public static String AbstractNewSourceElementAction_2;
	public static String AbstractNewSourceElementAction_3;
	public static String AbstractNewSourceElementAction_4;
	public static String AbstractNewSourceElementAction_5;
	public static String AbstractNewSourceElementAction_6;

	/**
	 * Declaration order has no effect on lookup. NLS pairs fields and keys by name, so fields can
	 * be regrouped or sorted without changing which text each one receives.
	 */
	public static String AbstractProcessAreaEditor_0;
	public static String AbstractProcessAreaEditor_1;

	/**
	 * Reading any of these fields triggers class initialization on first access. The first reader
	 * pays for loading the properties files, and every later read is a plain static field load.
	 */
	public static String AbstractProcessItemEditor_0;
	public static String AbstractProcessItemEditor_1;
	public static String AbstractProcessItemEditor_2;
	/**
	 * The dollar sign is legal in a Java identifier, so this is an ordinary field. Its key must
	 * contain the same dollar sign, and it is filled independently of AbstractProcessItemEditor_2,
	 * so either one can have a value without the other.
	 */
	public static String AbstractProcessItemEditor_2$explanation;
	/**
	 * This suffix also forms a distinct key. Giving AbstractProcessItemEditor_2 a value does not
	 * fill this field, and a translation can supply one without the other.
	 */
	public static String AbstractProcessItemEditor_2$useraction;
	public static String AbstractProcessItemEditor_3;
	public static String AbstractProcessItemEditor_4;
	public static String AbstractProcessItemEditor_5;
	public static String AbstractProcessItemEditor_6;
	public static String AbstractProcessItemEditor_7;
	public static String AbstractProcessItemEditor_8;

	/**
	 * If a locale-specific file lacks a key, the value comes from a less specific variant, ending
	 * with the base messages.properties. A partial translation therefore still leaves each field
	 * with text, as long as the base file has the key.
	 */
	public static String AdministratorsPart_0;
	public static String AdministratorsPart_1;
	public static String AdministratorsPart_2;
	public static String AdministratorsPart_3;
	public static String AdministratorsPart_4;
	public static String AdministratorsPart_5;

	/**
	 * Suffixes are compared as strings, so ContributorListPart_11 and ContributorListPart_14 sit
	 * between _1 and _2 only by alphabetical placement. That position has no effect on the values
	 * loaded.
	 */
	public static String ContributorListPart_0;
	public static String ContributorListPart_1;
	public static String ContributorListPart_11;
	public static String ContributorListPart_14;
	public static String ContributorListPart_2;
	public static String ContributorListPart_3;
	public static String ContributorListPart_4;
	public static String ContributorListPart_5;
	public static String ContributorListPart_6;

	/**
	 * The Action and StateAction names are interleaved in this block but form separate key sets.
	 * CreateNewDevelopmentLineAction_0 and CreateNewDevelopmentLineStateAction_0 are two fields
	 * with two keys and can hold different text.
	 */
	public static String CreateNewDevelopmentLineAction_7;
	public static String CreateNewDevelopmentLineAction_8;
	public static String CreateNewDevelopmentLineStateAction_0;
	public static String CreateNewDevelopmentLineStateAction_1;
	public static String CreateNewDevelopmentLineStateAction_2;
	public static String CreateNewDevelopmentLineStateAction_3;
	public static String CreateNewDevelopmentLineStateAction_4;
	public static String CreateNewDevelopmentLineAction_0;
	public static String CreateNewDevelopmentLineAction_1;
	public static String CreateNewDevelopmentLineAction_2;
	public static String CreateNewDevelopmentLineAction_3;
	public static String CreateNewDevelopmentLineAction_4;
	public static String CreateNewDevelopmentLineAction_5;
	public static String CreateNewDevelopmentLineAction_6;
	public static String CreateNewDevelopmentLineStateAction_5;
	public static String CreateNewDevelopmentLineStateAction_6;
	public static String CreateNewIterationStateAction_0;
	public static String CreateNewIterationStateAction_1;
	public static String CreateNewIterationStateAction_2;
	public static String CreateNewIterationStateAction_3;
	public static String CreateNewIterationStateAction_4;
	public static String CreateNewIterationAction_0;
	public static String CreateNewIterationAction_1;
	public static String CreateNewIterationAction_2;
	public static String CreateNewIterationAction_3;
	public static String CreateNewIterationAction_4;
	public static String CreateNewIterationAction_5;
	public static String CreateNewIterationAction_6;
	public static String CreateNewIterationAction_7;
	public static String CreateNewIterationAction_8;
	/**
	 * A long prefix like this one is still just part of the key. A typo in either the field or the
	 * properties entry, such as a dropped letter in Specification, breaks the pairing for that one
	 * entry only and leaves the neighbouring fields filled.
	 */
	public static String CreateIterationOrDevelopmentLineStateSpecificationAction_0;
	public static String CreateIterationOrDevelopmentLineStateSpecificationAction_3;
	public static String CreateIterationOrDevelopmentLineStateSpecificationAction_4;
	public static String CreateIterationOrDevelopmentLineStateSpecificationAction_5;
	public static String CreateIterationOrDevelopmentLineSpecificationAction_0;
	public static String CreateIterationOrDevelopmentLineSpecificationAction_3;
	public static String CreateIterationOrDevelopmentLineSpecificationAction_4;
	public static String CreateIterationOrDevelopmentLineSpecificationAction_5;

	/**
	 * Values are read once, during class initialization. Editing a properties file while the
	 * program runs does not change these fields, because the static initializer does not run again
	 * for a class that is already loaded.
	 */
	public static String DateTimePicker_0;
	public static String DateTimePicker_1;
	public static String DateTimePicker_2;
	public static String DateTimePicker_3;
	public static String DateTimePicker_4;
	public static String DateTimePicker_5;

	/**
	 * The fields are public and not final, so any code in the process can assign a new string to
	 * one. There is one copy per loaded class, so every later reader in the process sees that
	 * change.
	 */
	public static String DeleteIterationStateAction_0;
	public static String DeleteIterationStateAction_10;
	public static String DeleteIterationStateAction_2;
	public static String DeleteIterationStateAction_3;
	public static String DeleteIterationStateAction_4;
	public static String DeleteIterationStateAction_5;
	public static String DeleteIterationStateAction_6;
	public static String DeleteIterationStateAction_7;
	public static String DeleteIterationStateAction_8;
	public static String DeleteIterationStateAction_9;
	public static String DeleteIterationAction_0;
	public static String DeleteIterationAction_10;
	public static String DeleteIterationAction_11;
	public static String DeleteIterationAction_12;
	public static String DeleteIterationAction_13;
	public static String DeleteIterationAction_14;
	public static String DeleteIterationAction_2;
	public static String DeleteIterationAction_3;
	public static String DeleteIterationAction_4;
	public static String DeleteIterationAction_5;
	public static String DeleteIterationAction_6;
	public static String DeleteIterationAction_7;
	public static String DeleteIterationAction_8;
	public static String DeleteIterationAction_9;

	/**
	 * The values are whatever text the properties files hold, including any argument markers
	 * inside it. This class only stores strings and does no formatting or substitution itself.
	 */
	public static String DetailsPart_0;
	public static String DetailsPart_1;

	public static String DevelopmentLinePart_0;
	public static String DevelopmentLinePart_1;
	public static String DevelopmentLinePart_2;
	public static String DevelopmentLinePart_3;
	public static String DevelopmentLinePart_4;
	public static String DevelopmentLinePart_5;
	public static String DevelopmentLinePart_6;
	public static String DevelopmentLinePart_7;
	public static String DevelopmentLinePart_8;

	/**
	 * DuplicateIterationStateAction and DuplicateIterationAction are distinct prefixes. A key such
	 * as DuplicateIterationStateAction_10 never fills DuplicateIterationAction_10, even though the
	 * numbers match.
	 */
	public static String DuplicateIterationStateAction_0;
	public static String DuplicateIterationStateAction_10;
	public static String DuplicateIterationStateAction_11;
	public static String DuplicateIterationStateAction_12;
	public static String DuplicateIterationStateAction_13;
	public static String DuplicateIterationStateAction_2;
	public static String DuplicateIterationStateAction_3;
	public static String DuplicateIterationStateAction_4;
	public static String DuplicateIterationStateAction_5;
	public static String DuplicateIterationStateAction_6;
	public static String DuplicateIterationStateAction_7;
	public static String DuplicateIterationStateAction_8;
	public static String DuplicateIterationAction_0;
	public static String DuplicateIterationAction_10;
	public static String DuplicateIterationAction_11;
	public static String DuplicateIterationAction_12;
	public static String DuplicateIterationAction_13;
	public static String DuplicateIterationAction_14;
	public static String DuplicateIterationAction_15;
	public static String DuplicateIterationAction_16;
	public static String DuplicateIterationAction_2;
	public static String DuplicateIterationAction_3;
	public static String DuplicateIterationAction_4;
	public static String DuplicateIterationAction_5;
	public static String DuplicateIterationAction_6;
	public static String DuplicateIterationAction_7;
	public static String DuplicateIterationAction_8;
	public static String DuplicateIterationAction_9;

	/**
	 * NLS takes its list of targets from the fields of this class, so a properties entry whose key
	 * has no field here is not stored anywhere. Adding a new message therefore needs both a new
	 * field and a new key.
	 */
	public static String EditIterationOrDevelopmentLineAction_7;
	public static String EditIterationOrDevelopmentLineStateAction_0;
	public static String EditIterationOrDevelopmentLineStateAction_1;
	public static String EditIterationOrDevelopmentLineStateAction_2;
	public static String EditIterationOrDevelopmentLineStateAction_3;
	public static String EditIterationOrDevelopmentLineStateAction_4;
	public static String EditIterationOrDevelopmentLineStateAction_5;
	public static String EditIterationOrDevelopmentLineAction_0;
	public static String EditIterationOrDevelopmentLineAction_1;
	public static String EditIterationOrDevelopmentLineAction_2;
	public static String EditIterationOrDevelopmentLineAction_3;
	public static String EditIterationOrDevelopmentLineAction_4;
	public static String EditIterationOrDevelopmentLineAction_5;
	public static String EditIterationOrDevelopmentLineAction_6;
	public static String EditIterationOrDevelopmentLineStateAction_6;
	public static String EditIterationOrDevelopmentLineStateSpecificationAction_0;
	public static String EditIterationOrDevelopmentLineStateSpecificationAction_2;
	public static String EditIterationOrDevelopmentLineSpecificationAction_0;
	public static String EditIterationOrDevelopmentLineSpecificationAction_2;

	/**
	 * For example, a properties line IterationPropertiesDialog_2=Some text makes
	 * Messages.IterationPropertiesDialog_2 hold Some text once the class is initialized. Leading
	 * spaces after the separator are dropped under java.util.Properties rules.
	 */
	public static String IterationPropertiesDialog_0;
	public static String IterationPropertiesDialog_1;
	public static String IterationPropertiesDialog_2;
	public static String IterationPropertiesDialog_3;
	public static String IterationPropertiesDialog_4;

	public static String IterationsLabelProvider_5;
	public static String IterationsLabelProvider_6;
	public static String IterationsLabelProvider_7;
	public static String IterationsLabelProvider_0;
	public static String IterationsLabelProvider_1;
	public static String IterationsLabelProvider_2;
	public static String IterationsLabelProvider_3;
	public static String IterationsLabelProvider_4;

	public static String IterationsStateLabelProvider_0;

	/**
	 * Class initialization runs under the JVM's initialization lock. Two threads reading these
	 * fields at the same moment both see the fully loaded values rather than a partly filled set.
	 */
	public static String LinksPart_0;
	public static String LinksPart_1;
	public static String LinksPart_2;
	public static String LinksPart_3;
	public static String LinksPart_4;
	public static String LinksPart_5;
	public static String LinksPart_6;

	/**
	 * If the static initializer ever throws, the JVM marks the class as failed. The first access
	 * then raises ExceptionInInitializerError, and later accesses raise NoClassDefFoundError
	 * instead of returning a value.
	 */
	public static String ManageIterationTypesDialog_0;
	public static String ManageIterationTypesDialog_1;
	public static String ManageIterationTypesDialog_10;
	public static String ManageIterationTypesDialog_12;
	public static String ManageIterationTypesDialog_14;
	public static String ManageIterationTypesDialog_15;
	public static String ManageIterationTypesDialog_16;
	public static String ManageIterationTypesDialog_3;
	public static String ManageIterationTypesDialog_4;
	public static String ManageIterationTypesDialog_7;
	public static String ManageIterationTypesDialog_17;
	public static String ManageIterationTypesDialog_18;
	public static String ManageIterationTypesDialog_19;
	public static String ManageIterationTypesDialog_2;
	public static String ManageIterationTypesDialog_20;
	public static String ManageIterationTypesDialog_5;
	public static String ManageIterationTypesDialog_6;

	public static String MoveIterationStateAction_0;
	public static String MoveIterationStateAction_3;
	public static String MoveIterationStateAction_4;
	public static String MoveIterationStateAction_5;
	public static String MoveIterationAction_0;
	public static String MoveIterationAction_3;
	public static String MoveIterationAction_4;
	public static String MoveIterationAction_5;
	public static String MoveIterationAction_6;
	public static String MoveIterationAction_7;
	public static String MoveIterationAction_8;

	/**
	 * To trace one read: reading NameDialog_10 first initializes the class. NLS then resolves the
	 * current locale's variants of messages.properties and stores the first value found for the
	 * key NameDialog_10, searching from the most specific file down to the base file.
	 */
	public static String NameDialog_10;
	public static String NameDialog_11;
	public static String NameDialog_12;
	public static String NameDialog_14;
	public static String NameDialog_15;
	public static String NameDialog_16;
	public static String NameDialog_4;
	public static String NameDialog_5;
	public static String NameDialog_6;
	public static String NameDialog_7;
	public static String NameDialog_8;
	public static String NameDialog_9;

	public static String NamePart_0;
	public static String NamePart_1;
	public static String NamePart_2;
	public static String NamePart_3;
	public static String NamePart_5;

	public static String ProcessAreaEditorCategory_0;
	public static String ProcessAreaEditorCategory_1;
	public static String ProcessAreaEditorCategory_2;
	public static String ProcessAreaEditorCategory_3;

	public static String ProcessAttachmentPart_0;
	public static String ProcessAttachmentPart_1;
	public static String ProcessAttachmentPart_10;
	public static String ProcessAttachmentPart_11;
	public static String ProcessAttachmentPart_12;
	public static String ProcessAttachmentPart_13;
	public static String ProcessAttachmentPart_14;
	public static String ProcessAttachmentPart_15;
	public static String ProcessAttachmentPart_16;
	public static String ProcessAttachmentPart_17;
	public static String ProcessAttachmentPart_18;
	public static String ProcessAttachmentPart_19;
	public static String ProcessAttachmentPart_2;
	public static String ProcessAttachmentPart_21;
	public static String ProcessAttachmentPart_22;
	public static String ProcessAttachmentPart_23;
	public static String ProcessAttachmentPart_24;
	public static String ProcessAttachmentPart_25;
	public static String ProcessAttachmentPart_3;
	public static String ProcessAttachmentPart_4;
	public static String ProcessAttachmentPart_5;
	public static String ProcessAttachmentPart_6;
	public static String ProcessAttachmentPart_7;
	public static String ProcessAttachmentPart_8;
	public static String ProcessAttachmentPart_9;

	/**
	 * Every field in the class is filled in the same single pass when the class loads. Touching
	 * just one ProcessAttachmentPropertiesDialog entry therefore loads the text of all groups in
	 * this list.
	 */
	public static String ProcessAttachmentPropertiesDialog_0;
	public static String ProcessAttachmentPropertiesDialog_1;
	public static String ProcessAttachmentPropertiesDialog_10;
	public static String ProcessAttachmentPropertiesDialog_11;
	public static String ProcessAttachmentPropertiesDialog_13;
	public static String ProcessAttachmentPropertiesDialog_14;
	public static String ProcessAttachmentPropertiesDialog_16;
	public static String ProcessAttachmentPropertiesDialog_2;
	public static String ProcessAttachmentPropertiesDialog_3;
	public static String ProcessAttachmentPropertiesDialog_4;
	public static String ProcessAttachmentPropertiesDialog_5;
	public static String ProcessAttachmentPropertiesDialog_8;

	public static String ProcessContentSelector_1;
	public static String ProcessContentSelector_2;
	
	public static String ProcessContentUtil_0;
	public static String ProcessContentUtil_3;

	public static String ProcessCustomizationPart_0;
	public static String ProcessCustomizationPart_1;
	public static String ProcessCustomizationPart_2;
	public static String ProcessCustomizationPart_3;
	public static String ProcessCustomizationPart_4;
	public static String ProcessCustomizationPart_5;
	public static String ProcessCustomizationPart_6;
	public static String ProcessCustomizationPart_7;
	public static String ProcessCustomizationPart_8;

	/**
	 * A group with one field works the same as a large group. ProcessDefinitionDetailsPart_0 needs
	 * only its own key, and no sibling keys have to exist.
	 */
	public static String ProcessDefinitionDetailsPart_0;

	public static String ProcessDefinitionEditor_0;
	public static String ProcessDefinitionEditor_1;
	public static String ProcessDefinitionEditor_2;
	public static String ProcessDefinitionEditor_3;
	public static String ProcessDefinitionEditor_4;
	public static String ProcessDefinitionEditor_5;
	public static String ProcessDefinitionEditor_6;
	public static String ProcessDefinitionEditor_7;

	public static String ProcessDefinitionEditorInputFuture_0;
	public static String ProcessDefinitionEditorInputFuture_1;

	public static String ProcessDefinitionIterationsPart_0;
	public static String ProcessDefinitionIterationsPart_1;
	public static String ProcessDefinitionIterationsPart_2;
	public static String ProcessDefinitionIterationsPart_3;
	public static String ProcessDefinitionIterationsPart_4;
	public static String ProcessDefinitionIterationsPart_5;
	public static String ProcessDefinitionIterationsPart_6;

	public static String ProcessDefinitionPage_0;
	public static String ProcessDefinitionPage_1;
	public static String ProcessDefinitionPage_4;

	/**
	 * ProcessDescriptionPart_5, _11 and _12 follow _8 here, out of numeric order. Each is still
	 * paired only by its exact name, so moving them would change nothing.
	 */
	public static String ProcessDescriptionPart_0;
	public static String ProcessDescriptionPart_1;
	public static String ProcessDescriptionPart_10;
	public static String ProcessDescriptionPart_16;
	public static String ProcessDescriptionPart_17;
	public static String ProcessDescriptionPart_2;
	public static String ProcessDescriptionPart_3;
	public static String ProcessDescriptionPart_4;
	public static String ProcessDescriptionPart_6;
	public static String ProcessDescriptionPart_7;
	public static String ProcessDescriptionPart_8;
	public static String ProcessDescriptionPart_5;
	public static String ProcessDescriptionPart_11;
	public static String ProcessDescriptionPart_12;

	/**
	 * The two numbers here, 2 and 3, are all this group uses. The class never refers to a key by
	 * number alone, so which numbers a group uses is free.
	 */
	public static String ProcessItemEditorErrorInput_2;
	public static String ProcessItemEditorErrorInput_3;

	public static String ProcessProviderPart_0;
	public static String ProcessProviderPart_1;
	public static String ProcessProviderPart_2;
	public static String ProcessProviderPart_3;
	public static String ProcessProviderPart_4;
	public static String ProcessProviderPart_5;
	public static String ProcessProviderPart_6;
	public static String ProcessProviderPart_7;
	public static String ProcessProviderPart_8;
	/**
	 * Any valid identifier works as a suffix, not only digits. ProcessProviderPart_BUTTON_LABEL
	 * must appear with the same upper-case spelling as its key, because lookup is case-sensitive.
	 */
	public static String ProcessProviderPart_BUTTON_LABEL;
	public static String ProcessProviderPart_IS_PROCESS_PROVIDER_LABEL;
	public static String ProcessProviderPart_NO_PROCESS_PROVIDER_LABEL;
	public static String ProcessProviderPart_PROCESS_SHARING_DIALOG_MESSAGE;
	public static String ProcessProviderPart_PROCESS_SHARING_DIALOG_TITLE;
	public static String ProcessProviderPart_USES_PROCESS_PROVIDER_LABEL;

	/**
	 * Two classes can share one key only by reading the same field. ProjectAreaEditor_0 and
	 * ProjectAreaEditorCategory_0 below are separate keys even though both names start with
	 * ProjectAreaEditor.
	 */
	public static String ProjectAreaEditor_0;
	public static String ProjectAreaEditor_1;
	public static String ProjectAreaEditor_11;
	public static String ProjectAreaEditor_12;
	public static String ProjectAreaEditor_13;
	public static String ProjectAreaEditor_14;
	public static String ProjectAreaEditor_15;
	public static String ProjectAreaEditor_16;
	public static String ProjectAreaEditor_2;
	public static String ProjectAreaEditor_4;
	public static String ProjectAreaEditor_5;
	public static String ProjectAreaEditor_6;
	public static String ProjectAreaEditor_7;

	public static String ProjectAreaEditorCategory_0;

	public static String ProjectAreaEditorInputFuture_0;
	public static String ProjectAreaEditorInputFuture_1;

	public static String ProjectAreaIterationsPart_0;
	public static String ProjectAreaIterationsPart_1;

	public static String ProjectAreaLinksPage_0;
	public static String ProjectAreaLinksPage_1;
	public static String ProjectAreaLinksPage_2;
	public static String ProjectAreaLinksPage_3;

	/**
	 * Reading a field from another package works because the fields are public. Making one
	 * package-private or protected would keep NLS from treating it as a message field.
	 */
	public static String ProjectAreaPage_0;
	public static String ProjectAreaPage_10;
	public static String ProjectAreaPage_11;
	public static String ProjectAreaPage_12;
	public static String ProjectAreaPage_13;
	public static String ProjectAreaPage_14;
	public static String ProjectAreaPage_16;
	public static String ProjectAreaPage_18;
	public static String ProjectAreaPage_2;
	public static String ProjectAreaPage_3;
	public static String ProjectAreaPage_4;
	public static String ProjectAreaPage_5;
	public static String ProjectAreaPage_7;
	public static String ProjectAreaPage_8;
	public static String ProjectAreaPage_9;
	/**
	 * The descriptive upper-case suffixes in this group follow the same rule as the numbered ones.
	 * The text after ProjectAreaPage_ is matched verbatim against the key.
	 */
	public static String ProjectAreaPage_PROCESS_SHARING_SECTION_TEXT;
	public static String ProjectAreaPage_PROCESS_SHARING_SECTION_TITLE;

	public static String ProjectLinkListLabelProvider_20;
	public static String ProjectLinkListLabelProvider_21;
	public static String ProjectLinkListLabelProvider_9;

	/**
	 * Each field is assigned separately. If the RemoveProjectDevelopmentLineAction_1 key is
	 * absent, that field still receives a value from NLS, and the rest of the group is unaffected.
	 */
	public static String RemoveProjectDevelopmentLineAction_0;
	public static String RemoveProjectDevelopmentLineAction_1;
	public static String RemoveProjectDevelopmentLineStateAction_0;
	public static String RemoveProjectDevelopmentLineStateAction_1;
	public static String RemoveProjectDevelopmentLineStateAction_2;
	public static String RemoveProjectDevelopmentLineStateAction_3;

	public static String SelectMoveIterationTargetDialog_0;
	public static String SelectMoveIterationTargetDialog_1;
	public static String SelectMoveIterationTargetDialog_2;
	public static String SelectMoveIterationTargetDialog_3;
	public static String SelectMoveIterationTargetDialog_4;
	public static String SelectMoveIterationTargetDialog_5;
	public static String SelectMoveIterationTargetDialog_6;

	/**
	 * SetCurrentIterationStateAction and SetCurrentIterationAction share numbers 0 and 3. Those
	 * are still four distinct fields, each with its own key.
	 */
	public static String SetCurrentIterationStateAction_0;
	public static String SetCurrentIterationStateAction_3;
	public static String SetCurrentIterationStateAction_5;
	public static String SetCurrentIterationStateAction_6;
	public static String SetCurrentIterationAction_0;
	public static String SetCurrentIterationAction_3;

	public static String SetProjectDevelopmentLineAction_0;
	public static String SetProjectDevelopmentLineAction_1;
	public static String SetProjectDevelopmentLineStateAction_0;
	public static String SetProjectDevelopmentLineStateAction_1;
	public static String SetProjectDevelopmentLineStateAction_2;
	public static String SetProjectDevelopmentLineStateAction_3;

	/**
	 * Four prefixes share this block and differ only by the State infix or the word after Show.
	 * Each field still matches one key, so ShowProcessConfigurationAction_0 never picks up
	 * ShowProcessConfigurationStateAction_0.
	 */
	public static String ShowIterationSourceAction_0;
	public static String ShowIterationSourceAction_2;
	public static String ShowProcessConfigurationStateAction_0;
	public static String ShowProcessConfigurationStateAction_1;
	public static String ShowProcessConfigurationAction_0;
	public static String ShowProcessConfigurationAction_1;

	public static String TeamAreaCategory_0;

	public static String TeamAreaEditor_0;
	public static String TeamAreaEditor_1;
	public static String TeamAreaEditor_10;
	public static String TeamAreaEditor_11;
	public static String TeamAreaEditor_12;
	public static String TeamAreaEditor_2;
	public static String TeamAreaEditor_3;
	public static String TeamAreaEditor_4;
	public static String TeamAreaEditor_6;
	public static String TeamAreaEditor_8;
	public static String TeamAreaEditor_9;

	/**
	 * TeamAreaEditorInputFuture_0 to _2 are plain strings like every other field here. Nothing in
	 * this class ties them to objects of any other type.
	 */
	public static String TeamAreaEditorInputFuture_0;
	public static String TeamAreaEditorInputFuture_1;
	public static String TeamAreaEditorInputFuture_2;

	/**
	 * TeamAreaPage_13 is declared before _12, and both still receive their own values. The order
	 * inside a block never decides which text a field gets.
	 */
	public static String TeamAreaPage_0;
	public static String TeamAreaPage_10;
	public static String TeamAreaPage_11;
	public static String TeamAreaPage_13;
	public static String TeamAreaPage_12;
	public static String TeamAreaPage_14;
	public static String TeamAreaPage_15;
	public static String TeamAreaPage_16;
	public static String TeamAreaPage_17;
	public static String TeamAreaPage_18;
	public static String TeamAreaPage_19;
	public static String TeamAreaPage_2;
	public static String TeamAreaPage_20;
	public static String TeamAreaPage_21;
	public static String TeamAreaPage_3;
	public static String TeamAreaPage_4;
	public static String TeamAreaPage_5;
	public static String TeamAreaPage_7;
	public static String TeamAreaPage_8;
	public static String TeamAreaPage_9;

	public static String TeamPart_0;
	public static String TeamPart_1;
	public static String TeamPart_2;
	public static String TeamPart_3;
	public static String TeamPart_4;
	public static String TeamPart_5;
	public static String TeamPart_6;
	public static String TeamPart_7;

	/**
	 * The last fields need the same matching keys as the first. Nothing in the class checks that
	 * the list here and the keys in the properties files agree, so the two must be kept in step by
	 * hand.
	 */
	public static String TeamPhotoViewer_0;
	public static String TeamPhotoViewer_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * All access goes through static fields, so instances serve no purpose. The private
	 * constructor stops code outside the class from creating one.
	 */
	private Messages() {
	}
}
