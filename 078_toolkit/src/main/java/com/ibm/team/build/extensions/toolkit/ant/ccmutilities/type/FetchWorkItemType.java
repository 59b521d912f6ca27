/*
 * Holds the output options for fetching one work item attribute as an Ant data type: a required
 * name and property, optional attachment file, attachment id and custom strings, and eleven groups
 * of boolean format flags in which exactly one flag per group is meant to be true. The setters
 * keep each group consistent as they are called. validate() then rejects a missing name or
 * property and resets any group that does not hold exactly one true flag back to its static
 * defaults. The debugger must be supplied through setDebugger before validate or any traced setter
 * runs, because each of them reads dbg for its trace output; setCsvOnly, setJsonOnly and
 * setWorkitemAttribute do not touch it.
 */
package com.ibm.team.build.extensions.toolkit.ant.ccmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.ccmutilities.task.GetWorkItemTask;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class FetchWorkItemType extends DataType {

    /**
     * Simple class name, placed first in every trace array passed to Debug so that trace lines
     * identify this type.
     */
    private final String simpleName = this.getClass().getSimpleName();

    /**
     * One-element list holding false. List.removeAll drops every element equal to any element of
     * this list, so after removeAll a group's settings list holds only its true flags, and its
     * size is the count of true flags in that group. It is shared by all instances and is only
     * read.
     */
    private static List<Boolean> falseList = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { false }));

    /**
     * Set only by setDebugger; the constructor leaves it null, so validate and every traced setter
     * need setDebugger to have run first.
     */
    private IDebugger dbg;

    /**
     * The static defaults serve twice: they seed the instance fields below, and validate copies
     * them back when a group is invalid. The csv/json pair starts on JSON.
     */
    private static Boolean default_csv = false;
    private static Boolean default_json = true;
    private Boolean csv = default_csv;
    private Boolean json = default_json;

    /**
     * Approval descriptor pair, starting on the map form.
     */
    private static Boolean default_approvalList = false;
    private static Boolean default_approvalMap = true;
    private Boolean approvalList = default_approvalList;
    private Boolean approvalMap = default_approvalMap;

    /**
     * Approvals group of eight flags; only name is on by default, and validate restores exactly
     * this pattern when the group is invalid.
     */
    private static Boolean default_approvalsApprover = false;
    private static Boolean default_approvalsArray = false;
    private static Boolean default_approvalsCumState = false;
    private static Boolean default_approvalsDueDate = false;
    private static Boolean default_approvalsJson = false;
    private static Boolean default_approvalsName = true;
    private static Boolean default_approvalsState = false;
    private static Boolean default_approvalsType = false;
    private Boolean approvalsApprover = default_approvalsApprover;
    private Boolean approvalsArray = default_approvalsArray;
    private Boolean approvalsCumState = default_approvalsCumState;
    private Boolean approvalsDueDate = default_approvalsDueDate;
    private Boolean approvalsJson = default_approvalsJson;
    private Boolean approvalsName = default_approvalsName;
    private Boolean approvalsState = default_approvalsState;
    private Boolean approvalsType = default_approvalsType;

    /**
     * Comments group of five flags, starting on text.
     */
    private static Boolean default_commentsArray = false;
    private static Boolean default_commentsAuthor = false;
    private static Boolean default_commentsDate = false;
    private static Boolean default_commentsJson = false;
    private static Boolean default_commentsText = true;
    private Boolean commentsArray = default_commentsArray;
    private Boolean commentsAuthor = default_commentsAuthor;
    private Boolean commentsDate = default_commentsDate;
    private Boolean commentsJson = default_commentsJson;
    private Boolean commentsText = default_commentsText;

    /**
     * Contributor group of three flags (email, userid, username), starting on userid.
     */
    private static Boolean default_email = false;
    private static Boolean default_userid = true;
    private static Boolean default_username = false;
    private Boolean email = default_email;
    private Boolean userid = default_userid;
    private Boolean username = default_username;

    /**
     * Date group of four flags, starting on the plain date form.
     */
    private static Boolean default_date = true;
    private static Boolean default_dateTime = false;
    private static Boolean default_dateLong = false;
    private static Boolean default_time = false;
    private Boolean date = default_date;
    private Boolean dateTime = default_dateTime;
    private Boolean dateLong = default_dateLong;
    private Boolean time = default_time;

    /**
     * Duration pair, starting on units with msecs off.
     */
    private static Boolean default_msecs = false;
    private static Boolean default_units = true;
    private Boolean msecs = default_msecs;
    private Boolean units = default_units;

    /**
     * Enumeration pair, starting on label with id off.
     */
    private static Boolean default_id = false;
    private static Boolean default_label = true;
    private Boolean id = default_id;
    private Boolean label = default_label;

    /**
     * Link group of five flags, starting on comment.
     */
    private static Boolean default_linkArray = false;
    private static Boolean default_linkComment = true;
    private static Boolean default_linkEndPoint = false;
    private static Boolean default_linkJson = false;
    private static Boolean default_linkType = false;
    private Boolean linkArray = default_linkArray;
    private Boolean linkComment = default_linkComment;
    private Boolean linkEndPoint = default_linkEndPoint;
    private Boolean linkJson = default_linkJson;
    private Boolean linkType = default_linkType;

    /**
     * Text pair, starting on plain text.
     */
    private static Boolean default_plainText = true;
    private static Boolean default_xmlText = false;
    private Boolean plainText = default_plainText;
    private Boolean xmlText = default_xmlText;

    /**
     * Type pair, starting on id with name off.
     */
    private static Boolean default_typeId = true;
    private static Boolean default_typeName = false;
    private Boolean typeId = default_typeId;
    private Boolean typeName = default_typeName;

    /**
     * Free-form values with no defaults, null until set. validate requires name and property;
     * attachmentFile, attachmentId and custom are only tested through the isSet methods.
     */
    private String attachmentFile;
    private Integer attachmentId;
    private String name;
    private String custom;
    private String property;

    /**
     * Attribute descriptor stored and returned without any check; validate does not look at it.
     */
    private GetWorkItemTask.WorkitemAttribute workitemAttribute;

    public FetchWorkItemType(Project project) {
    }

    /**
     * Checks the required values and normalises the flag groups, so it belongs after all setters
     * and before the flags are read. A null or empty name or property throws
     * TeamRepositoryException with the bound required-attribute message and leaves every flag as
     * it was. Otherwise each group's true flags are counted. A group with zero or more than one
     * true flag has every one of its flags reset to the default, not just the conflicting ones,
     * and a group with exactly one true flag is kept as set.
     */
    public final void validate() throws TeamRepositoryException {

        // The method name for tracing is computed from an anonymous Mnm subclass only when
        // debugging is on, otherwise it stays null; the same value is reused for both the enter
        // and the leave trace.
        String mnm = (dbg.isOn()) ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        // name is checked before property, so when both are missing only the name error is
        // reported. Only null and the exact empty string fail here; a value made of spaces passes.
        if (name == null || name.equals("")) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE,
                    Common.COMMON_ATTRIBUTE_NAME, new Object[] {}));
        } else if (property == null || property.equals("")) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE,
                    Common.COMMON_ATTRIBUTE_PROPERTY, new Object[] {}));
        } else {

            // Worked example: [false, true] keeps one element after removeAll, size 1, so the
            // choice stands. [false, false] leaves size 0 and [true, true] leaves size 2, and
            // either one resets the pair to csv false, json true.
            List<Boolean> listOfCsvJsonSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { csv, json }));
            listOfCsvJsonSettings.removeAll(falseList);
            if (listOfCsvJsonSettings.size() != 1) {
                csv = default_csv;
                json = default_json;
            }

            // Approval descriptor pair, counted the same way; an invalid pair goes back to map on,
            // list off.
            List<Boolean> listOfApprovalDescriptorsSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] {
                    approvalList, approvalMap }));
            listOfApprovalDescriptorsSettings.removeAll(falseList);
            if (listOfApprovalDescriptorsSettings.size() != 1) {
                approvalList = default_approvalList;
                approvalMap = default_approvalMap;
            }

            // Worked example: calling setApprovalsName(false) alone leaves all eight flags false,
            // removeAll empties the list, size 0, and the reset turns approvalsName back on.
            // Switching a flag off without switching another on therefore has no lasting effect.
            List<Boolean> listOfApprovalsSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] {
                    approvalsApprover, approvalsArray, approvalsCumState, approvalsDueDate, approvalsJson,
                    approvalsName, approvalsState, approvalsType }));
            listOfApprovalsSettings.removeAll(falseList);
            if (listOfApprovalsSettings.size() != 1) {
                approvalsApprover = default_approvalsApprover;
                approvalsArray = default_approvalsArray;
                approvalsCumState = default_approvalsCumState;
                approvalsDueDate = default_approvalsDueDate;
                approvalsJson = default_approvalsJson;
                approvalsName = default_approvalsName;
                approvalsState = default_approvalsState;
                approvalsType = default_approvalsType;
            }

            // Same rule for comments: after setCommentsDate(true) followed by
            // setCommentsDate(false), all five flags are false, and the reset restores
            // commentsText alone.
            List<Boolean> listOfCommentSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { commentsArray,
                    commentsAuthor, commentsDate, commentsJson, commentsText }));
            listOfCommentSettings.removeAll(falseList);
            if (listOfCommentSettings.size() != 1) {
                commentsArray = default_commentsArray;
                commentsAuthor = default_commentsAuthor;
                commentsDate = default_commentsDate;
                commentsJson = default_commentsJson;
                commentsText = default_commentsText;
            }

            // Worked example: setEmail(true) clears userid and username, giving [true, false,
            // false], so one true value remains and email is kept.
            List<Boolean> listOfContributorSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { email,
                    userid, username }));
            listOfContributorSettings.removeAll(falseList);
            if (listOfContributorSettings.size() != 1) {
                email = default_email;
                userid = default_userid;
                username = default_username;
            }

            // Only the count matters, not the position, so any single true date flag survives
            // unchanged.
            List<Boolean> listOfDateSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { date, dateTime,
                    dateLong, time }));
            listOfDateSettings.removeAll(falseList);
            if (listOfDateSettings.size() != 1) {
                date = default_date;
                dateTime = default_dateTime;
                dateLong = default_dateLong;
                time = default_time;
            }

            // The two-flag pairs use the same counting as the larger groups, so an invalid pair
            // falls back to units.
            List<Boolean> listOfDurationSettings = new ArrayList<Boolean>(
                    Arrays.asList(new Boolean[] { msecs, units }));
            listOfDurationSettings.removeAll(falseList);
            if (listOfDurationSettings.size() != 1) {
                msecs = default_msecs;
                units = default_units;
            }

            // An invalid enumeration pair falls back to label on, id off.
            List<Boolean> listOfEnumerationSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { id, label }));
            listOfEnumerationSettings.removeAll(falseList);
            if (listOfEnumerationSettings.size() != 1) {
                id = default_id;
                label = default_label;
            }

            // An invalid link group falls back to linkComment alone, whichever link flags were
            // set.
            List<Boolean> listOfLinkSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { linkArray,
                    linkComment, linkEndPoint, linkJson, linkType }));
            listOfLinkSettings.removeAll(falseList);
            if (listOfLinkSettings.size() != 1) {
                linkArray = default_linkArray;
                linkComment = default_linkComment;
                linkEndPoint = default_linkEndPoint;
                linkJson = default_linkJson;
                linkType = default_linkType;
            }

            // An invalid text pair falls back to plain text.
            List<Boolean> listOfTextSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { plainText, xmlText }));
            listOfTextSettings.removeAll(falseList);
            if (listOfTextSettings.size() != 1) {
                plainText = default_plainText;
                xmlText = default_xmlText;
            }

            // Last group checked; an invalid type pair falls back to typeId.
            List<Boolean> listOfTypeSettings = new ArrayList<Boolean>(Arrays.asList(new Boolean[] { typeId, typeName }));
            listOfTypeSettings.removeAll(falseList);
            if (listOfTypeSettings.size() != 1) {
                typeId = default_typeId;
                typeName = default_typeName;
            }
        }

        // Reached only when no exception was thrown, so a failed validation produces an enter
        // trace with no matching leave trace.
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    /**
     * Returns whatever setWorkitemAttribute stored, null if it was never called.
     */
    public final GetWorkItemTask.WorkitemAttribute getWorkitemAttribute() {
        return workitemAttribute;
    }

    /**
     * Each is accessor unboxes the stored Boolean and returns the same field as the matching get
     * accessor; the value is final only after validate has normalised the group.
     */
    public final boolean isCsv() {
        return csv;
    }

    public final boolean isJson() {
        return json;
    }

    /**
     * After validate, exactly one of isApprovalList and isApprovalMap is true.
     */
    public final boolean isApprovalList() {
        return approvalList;
    }

    public final boolean isApprovalMap() {
        return approvalMap;
    }

    /**
     * After validate, exactly one of the eight approvals accessors returns true.
     */
    public final boolean isApprovalsApprover() {
        return approvalsApprover;
    }

    public final boolean isApprovalsArray() {
        return approvalsArray;
    }

    public final boolean isApprovalsCumState() {
        return approvalsCumState;
    }

    public final boolean isApprovalsDueDate() {
        return approvalsDueDate;
    }

    public final boolean isApprovalsJson() {
        return approvalsJson;
    }

    public final boolean isApprovalsName() {
        return approvalsName;
    }

    public final boolean isApprovalsState() {
        return approvalsState;
    }

    public final boolean isApprovalsType() {
        return approvalsType;
    }

    /**
     * After validate, exactly one of the five comments accessors returns true.
     */
    public final boolean isCommentsArray() {
        return commentsArray;
    }

    public final boolean isCommentsAuthor() {
        return commentsAuthor;
    }

    public final boolean isCommentsDate() {
        return commentsDate;
    }

    public final boolean isCommentsJson() {
        return commentsJson;
    }

    public final boolean isCommentsText() {
        return commentsText;
    }

    /**
     * After validate, exactly one of email, userid and username is true.
     */
    public final boolean isEmail() {
        return email;
    }

    public final boolean isUserid() {
        return userid;
    }

    public final boolean isUsername() {
        return username;
    }

    /**
     * After validate, exactly one of the four date accessors returns true.
     */
    public final boolean isDate() {
        return date;
    }

    public final boolean isDateTime() {
        return dateTime;
    }

    public final boolean isDateLong() {
        return dateLong;
    }

    public final boolean isTime() {
        return time;
    }

    public final boolean isMsecs() {
        return msecs;
    }

    public final boolean isUnits() {
        return units;
    }

    public final boolean isId() {
        return id;
    }

    public final boolean isLabel() {
        return label;
    }

    /**
     * After validate, exactly one of the five link accessors returns true.
     */
    public final boolean isLinkArray() {
        return linkArray;
    }

    public final boolean isLinkComment() {
        return linkComment;
    }

    public final boolean isLinkEndPoint() {
        return linkEndPoint;
    }

    public final boolean isLinkJson() {
        return linkJson;
    }

    public final boolean isLinkType() {
        return linkType;
    }

    public final boolean isPlainText() {
        return plainText;
    }

    public final boolean isXmlText() {
        return xmlText;
    }

    public final boolean isTypeId() {
        return typeId;
    }

    public final boolean isTypeName() {
        return typeName;
    }

    /**
     * Delegates the blank test to Verification.isNonBlank; validate never checks this field, so an
     * unset attachment file is not an error.
     */
    public final boolean isSetAttachmentFile() {
        return Verification.isNonBlank(attachmentFile);
    }

    /**
     * Any non-null id counts as set, including zero or a negative value.
     */
    public final boolean isSetAttachmentId() {
        if (attachmentId != null) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same blank test as isSetAttachmentFile.
     */
    public final boolean isSetCustom() {
        return Verification.isNonBlank(custom);
    }

    /**
     * Sets the pair directly with no trace, so it works even before setDebugger; it leaves exactly
     * one true flag, which validate keeps.
     */
    public final void setCsvOnly() {
        csv = true;
        json = false;
    }

    /**
     * Mirror of setCsvOnly with JSON selected, also untraced.
     */
    public final void setJsonOnly() {
        csv = false;
        json = true;
    }

    /**
     * Stored as given, null included, with no trace.
     */
    public final void setWorkitemAttribute(GetWorkItemTask.WorkitemAttribute workitemAttribute) {
        this.workitemAttribute = workitemAttribute;
    }

    /**
     * Must run before validate and before any setter that traces, since those read dbg without a
     * null check.
     */
    public final void setDebugger(IDebugger dbg) {
        this.dbg = dbg;
    }

    public final boolean getCsv() {
        return csv;
    }

    /**
     * Pair setters set the partner to the negation, so setCsv(false) selects JSON and the pair
     * always ends with exactly one true flag. When both setCsv and setJson are called, the last
     * call decides. The trace logs the argument after the fields are assigned.
     */
    public final void setCsv(boolean csv) {
        this.csv = csv;
        json = !csv;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(csv) });
        }
    }

    public final boolean getJson() {
        return json;
    }

    /**
     * Worked example: setCsv(true) then setJson(true) ends with csv false and json true.
     */
    public final void setJson(boolean json) {
        this.csv = !json;
        this.json = json;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(json) });
        }
    }

    public final boolean getApprovalList() {
        return approvalList;
    }

    /**
     * Same complement rule as the csv/json pair, so setApprovalList(false) turns the map form back
     * on.
     */
    public final void setApprovalList(boolean approvalList) {
        this.approvalList = approvalList;
        this.approvalMap = !approvalList;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalList) });
        }
    }

    public final boolean getApprovalMap() {
        return approvalMap;
    }

    /**
     * setApprovalMap(false) selects the list form.
     */
    public final void setApprovalMap(boolean approvalMap) {
        this.approvalList = !approvalMap;
        this.approvalMap = approvalMap;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalMap) });
        }
    }

    public final boolean getApprovalsApprover() {
        return approvalsApprover;
    }

    /**
     * In the larger groups, passing true clears every sibling, making this the only true flag.
     * Passing false clears only this flag and leaves the siblings as they were, which can leave
     * the group with no true flag until validate restores the defaults.
     */
    public final void setApprovalsApprover(boolean approvalsApprover) {
        if (approvalsApprover) {
            this.approvalsApprover = approvalsApprover;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsApprover = approvalsApprover;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsApprover) });
        }
    }

    public final boolean getApprovalsArray() {
        return approvalsArray;
    }

    /**
     * Worked example: from the defaults, setApprovalsArray(true) turns approvalsName off and
     * leaves approvalsArray as the group's single true flag.
     */
    public final void setApprovalsArray(boolean approvalsArray) {
        if (approvalsArray) {
            this.approvalsApprover = false;
            this.approvalsArray = approvalsArray;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsArray = approvalsArray;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsArray) });
        }
    }

    public final boolean getApprovalsCumState() {
        return approvalsCumState;
    }

    public final void setApprovalsCumState(boolean approvalsCumState) {
        if (approvalsCumState) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = approvalsCumState;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsCumState = approvalsCumState;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsCumState) });
        }
    }

    public final boolean getApprovalsDueDate() {
        return approvalsDueDate;
    }

    /**
     * Turning this flag on clears the other seven approvals flags, including the default
     * approvalsName.
     */
    public final void setApprovalsDueDate(boolean approvalsDueDate) {
        if (approvalsDueDate) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = approvalsDueDate;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsDueDate = approvalsDueDate;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsDueDate) });
        }
    }

    public final boolean getApprovalsJson() {
        return approvalsJson;
    }

    public final void setApprovalsJson(boolean approvalsJson) {
        if (approvalsJson) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = approvalsJson;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsJson = approvalsJson;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsJson) });
        }
    }

    public final boolean getApprovalsName() {
        return approvalsName;
    }

    /**
     * setApprovalsName(false) leaves all eight flags false; validate then restores approvalsName,
     * so a different approvals format has to be chosen by setting its flag true.
     */
    public final void setApprovalsName(boolean approvalsName) {
        if (approvalsName) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = approvalsName;
            this.approvalsState = false;
            this.approvalsType = false;
        } else {
            this.approvalsName = approvalsName;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsName) });
        }
    }

    public final boolean getApprovalsState() {
        return approvalsState;
    }

    public final void setApprovalsState(boolean approvalsState) {
        if (approvalsState) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = approvalsState;
            this.approvalsType = false;
        } else {
            this.approvalsState = approvalsState;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsState) });
        }
    }

    public final boolean getApprovalsType() {
        return approvalsType;
    }

    /**
     * Last of the eight approvals setters; when several are set true in turn, the last true call
     * is the one that remains.
     */
    public final void setApprovalsType(boolean approvalsType) {
        if (approvalsType) {
            this.approvalsApprover = false;
            this.approvalsArray = false;
            this.approvalsCumState = false;
            this.approvalsDueDate = false;
            this.approvalsJson = false;
            this.approvalsName = false;
            this.approvalsState = false;
            this.approvalsType = approvalsType;
        } else {
            this.approvalsType = approvalsType;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(approvalsType) });
        }
    }

    public final boolean getCommentsArray() {
        return commentsArray;
    }

    /**
     * Comments group follows the same exclusive rule: true clears the other four comment flags,
     * false touches only this one.
     */
    public final void setCommentsArray(boolean commentsArray) {
        if (commentsArray) {
            this.commentsArray = commentsArray;
            this.commentsAuthor = false;
            this.commentsDate = false;
            this.commentsJson = false;
            this.commentsText = false;
        } else {
            this.commentsArray = commentsArray;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(commentsArray) });
        }
    }

    public final boolean getCommentsAuthor() {
        return commentsAuthor;
    }

    public final void setCommentsAuthor(boolean commentsAuthor) {
        if (commentsAuthor) {
            this.commentsArray = false;
            this.commentsAuthor = commentsAuthor;
            this.commentsDate = false;
            this.commentsJson = false;
            this.commentsText = false;
        } else {
            this.commentsAuthor = commentsAuthor;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(commentsAuthor) });
        }
    }

    public final boolean getCommentsDate() {
        return commentsDate;
    }

    public final void setCommentsDate(boolean commentsDate) {
        if (commentsDate) {
            this.commentsArray = false;
            this.commentsAuthor = false;
            this.commentsDate = commentsDate;
            this.commentsJson = false;
            this.commentsText = false;
        } else {
            this.commentsDate = commentsDate;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(commentsDate) });
        }
    }

    public final boolean getCommentsJson() {
        return commentsJson;
    }

    public final void setCommentsJson(boolean commentsJson) {
        if (commentsJson) {
            this.commentsArray = false;
            this.commentsAuthor = false;
            this.commentsDate = false;
            this.commentsJson = commentsJson;
            this.commentsText = false;
        } else {
            this.commentsJson = commentsJson;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(commentsJson) });
        }
    }

    public final boolean getCommentsText() {
        return commentsText;
    }

    /**
     * Worked example: from the defaults, setCommentsText(false) leaves all five comment flags
     * false, and validate turns commentsText back on.
     */
    public final void setCommentsText(boolean commentsText) {
        if (commentsText) {
            this.commentsArray = false;
            this.commentsAuthor = false;
            this.commentsDate = false;
            this.commentsJson = false;
            this.commentsText = commentsText;
        } else {
            this.commentsText = commentsText;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(commentsText) });
        }
    }

    public final boolean getEmail() {
        return email;
    }

    /**
     * Contributor group follows the exclusive rule: true clears userid and username.
     */
    public final void setEmail(boolean email) {
        if (email) {
            this.email = email;
            this.userid = false;
            this.username = false;
        } else {
            this.email = email;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(email) });
        }
    }

    public final boolean getUserid() {
        return userid;
    }

    /**
     * setUserid(false) from the defaults leaves all three contributor flags false, and validate
     * then sets userid true again.
     */
    public final void setUserid(boolean userid) {
        if (userid) {
            this.email = false;
            this.userid = userid;
            this.username = false;
        } else {
            this.userid = userid;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(userid) });
        }
    }

    public final boolean getUsername() {
        return username;
    }

    /**
     * setUsername(true) clears email and userid, leaving username as the only contributor flag.
     */
    public final void setUsername(boolean username) {
        if (username) {
            this.email = false;
            this.userid = false;
            this.username = username;
        } else {
            this.username = username;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(username) });
        }
    }

    public final boolean getDate() {
        return date;
    }

    /**
     * Date group follows the exclusive rule: true clears dateTime, dateLong and time.
     */
    public final void setDate(boolean date) {
        if (date) {
            this.date = date;
            this.dateTime = false;
            this.dateLong = false;
            this.time = false;
        } else {
            this.date = date;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(date) });
        }
    }

    public final boolean getDateTime() {
        return dateTime;
    }

    public final void setDateTime(boolean dateTime) {
        if (dateTime) {
            this.date = false;
            this.dateTime = dateTime;
            this.dateLong = false;
            this.time = false;
        } else {
            this.dateTime = dateTime;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(dateTime) });
        }
    }

    public final boolean getDateLong() {
        return dateLong;
    }

    /**
     * Worked example: setDateLong(true) from the defaults turns date off and dateLong on, so the
     * date group still holds one true flag.
     */
    public final void setDateLong(boolean dateLong) {
        if (dateLong) {
            this.date = false;
            this.dateTime = false;
            this.dateLong = dateLong;
            this.time = false;
        } else {
            this.dateLong = dateLong;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(dateLong) });
        }
    }

    public final boolean getTime() {
        return time;
    }

    /**
     * setTime(true) clears date, dateTime and dateLong; setTime(false) alone changes only time.
     */
    public final void setTime(boolean time) {
        if (time) {
            this.date = false;
            this.dateTime = false;
            this.dateLong = false;
            this.time = time;
        } else {
            this.time = time;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(time) });
        }
    }

    public final boolean getMsecs() {
        return msecs;
    }

    /**
     * Duration pair uses the complement rule, so setMsecs(false) selects units.
     */
    public final void setMsecs(boolean msecs) {
        this.msecs = msecs;
        this.units = !msecs;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(msecs) });
        }
    }

    public final boolean getUnits() {
        return units;
    }

    /**
     * setUnits(false) selects msecs.
     */
    public final void setUnits(boolean units) {
        this.msecs = !units;
        this.units = units;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(units) });
        }
    }

    public final boolean getId() {
        return id;
    }

    /**
     * Enumeration pair uses the complement rule: setId(true) makes label false.
     */
    public final void setId(boolean id) {
        this.id = id;
        this.label = !id;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(id) });
        }
    }

    public final boolean getLabel() {
        return label;
    }

    /**
     * setLabel(false) selects id.
     */
    public final void setLabel(boolean label) {
        this.id = !label;
        this.label = label;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(label) });
        }
    }

    public final boolean getLinkArray() {
        return linkArray;
    }

    /**
     * Link group follows the exclusive rule: true clears the other four link flags, false touches
     * only this one.
     */
    public final void setLinkArray(boolean linkArray) {
        if (linkArray) {
            this.linkArray = linkArray;
            this.linkComment = false;
            this.linkEndPoint = false;
            this.linkJson = false;
            this.linkType = false;
        } else {
            this.linkArray = linkArray;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(linkArray) });
        }
    }

    public final boolean getLinkComment() {
        return linkComment;
    }

    /**
     * setLinkComment(false) from the defaults leaves all five link flags false, and validate
     * restores linkComment.
     */
    public final void setLinkComment(boolean linkComment) {
        if (linkComment) {
            this.linkArray = false;
            this.linkComment = linkComment;
            this.linkEndPoint = false;
            this.linkJson = false;
            this.linkType = false;
        } else {
            this.linkComment = linkComment;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(linkComment) });
        }
    }

    public final boolean getLinkEndPoint() {
        return linkEndPoint;
    }

    public final void setLinkEndPoint(boolean linkEndPoint) {
        if (linkEndPoint) {
            this.linkArray = false;
            this.linkComment = false;
            this.linkEndPoint = linkEndPoint;
            this.linkJson = false;
            this.linkType = false;
        } else {
            this.linkEndPoint = linkEndPoint;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(linkEndPoint) });
        }
    }

    public final boolean getLinkJson() {
        return linkJson;
    }

    public final void setLinkJson(boolean linkJson) {
        if (linkJson) {
            this.linkArray = false;
            this.linkComment = false;
            this.linkEndPoint = false;
            this.linkJson = linkJson;
            this.linkType = false;
        } else {
            this.linkJson = linkJson;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(linkJson) });
        }
    }

    public final boolean getLinkType() {
        return linkType;
    }

    /**
     * setLinkType(true) clears linkArray, linkComment, linkEndPoint and linkJson.
     */
    public final void setLinkType(boolean linkType) {
        if (linkType) {
            this.linkArray = false;
            this.linkComment = false;
            this.linkEndPoint = false;
            this.linkJson = false;
            this.linkType = linkType;
        } else {
            this.linkType = linkType;
        }
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(linkType) });
        }
    }

    public final boolean getPlainText() {
        return plainText;
    }

    /**
     * Text pair uses the complement rule, so setPlainText(false) selects XML text.
     */
    public final void setPlainText(boolean plainText) {
        this.plainText = plainText;
        this.xmlText = !plainText;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(plainText) });
        }
    }

    public final boolean getXmlText() {
        return xmlText;
    }

    /**
     * setXmlText(true) turns plain text off.
     */
    public final void setXmlText(boolean xmlText) {
        this.plainText = !xmlText;
        this.xmlText = xmlText;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(xmlText) });
        }
    }

    public final boolean getTypeId() {
        return typeId;
    }

    /**
     * Type pair uses the complement rule, so setTypeId(false) selects the type name.
     */
    public final void setTypeId(boolean typeId) {
        this.typeId = typeId;
        this.typeName = !typeId;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(typeId) });
        }
    }

    public final boolean getTypeName() {
        return typeName;
    }

    /**
     * setTypeName(true) turns typeId off.
     */
    public final void setTypeName(boolean typeName) {
        this.typeId = !typeName;
        this.typeName = typeName;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(typeName) });
        }
    }

    public final String getAttachmentFile() {
        return attachmentFile;
    }

    /**
     * Stored as given, without trimming; blank values are detected later by isSetAttachmentFile.
     */
    public final void setAttachmentFile(String attachmentFile) {
        this.attachmentFile = attachmentFile;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(attachmentFile) });
        }
    }

    public final Integer getAttachmentId() {
        return attachmentId;
    }

    /**
     * Passing null clears the id, so isSetAttachmentId then returns false.
     */
    public final void setAttachmentId(Integer attachmentId) {
        this.attachmentId = attachmentId;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(attachmentId) });
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * Stored as given; an empty string is accepted here but makes validate throw.
     */
    public final void setName(String name) {
        this.name = name;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(name) });
        }
    }

    public final String getCustom() {
        return custom;
    }

    /**
     * Stored as given; whether it counts as set is decided by isSetCustom.
     */
    public final void setCustom(String custom) {
        this.custom = custom;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(custom) });
        }
    }

    public final String getProperty() {
        return property;
    }

    /**
     * Required by validate, which checks it right after name; an empty string is accepted here but
     * rejected there.
     */
    public final void setProperty(String property) {
        this.property = property;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(property) });
        }
    }

}
