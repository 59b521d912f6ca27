/*
 * Builds a file entry from an Atom feed node, copying enclosure link details, identifiers,
 * download and share counts, entry kind, visibility and modification time into properties on the
 * base list entry. Which properties appear depends on the category term, which the code handles as
 * document, collection or share. The icon name is chosen by matching the lower-cased file name
 * against an ordered table of extension groups, and the server version changes one of those
 * choices.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCFileEntry extends LCListEntry {

    /**
     * Pairs a group of file name suffixes, each including its leading dot, with the icon file name
     * used for them.
     */
    public static class FileCategory {
        private String[] _fileTypes;
        private String   _iconName;

        public FileCategory(String[] fileTypes, String iconName) {
            this._fileTypes = fileTypes;
            this._iconName = iconName;
        }

        public final String[] getFileTypes() {
            return this._fileTypes;
        }

        public final String getIconName() {
            return this._iconName;
        }
    }

    private static final FileCategory   PHOTO        = new FileCategory(new String[] {
            ".tif",
            ".tiff",
            ".png",
            ".jpg",
            ".jpeg",
            ".jpe"
                                         }, "Photo.png"); //$NON-NLS-1$
    private static final FileCategory   PICTURE      = new FileCategory(new String[] {
            ".gif",
            ".bmp",
            ".jfif",
            ".ico"
                                         }, "Picture.png"); //$NON-NLS-1$
    private static final FileCategory   PDF          = new FileCategory(new String[] {
            ".pdf"
                                         }, "Pdf.png"); //$NON-NLS-1$
    private static final FileCategory   DOCUMENT     = new FileCategory(new String[] {
            ".doc",
            ".docx",
            ".odt"
                                         }, "Document.png"); //$NON-NLS-1$
    private static final FileCategory   SPREADSHEET  = new FileCategory(new String[] {
            ".csv",
            ".xls",
            ".xlsx",
            ".ods"
                                         }, "Spreadsheet.png"); //$NON-NLS-1$
    private static final FileCategory   PRESENTATION = new FileCategory(new String[] {
            ".pps",
            ".ppt",
            ".pptx",
            ".odp"
                                         }, "Presentation.png"); //$NON-NLS-1$
    private static final FileCategory   ARCHIVE      = new FileCategory(new String[] {
            ".zip",
            ".rar",
            ".jar",
            ".tar",
            ".gz"
                                         }, "Archive.png"); //$NON-NLS-1$
    private static final FileCategory   VIDEO        = new FileCategory(new String[] {
            ".mpg",
            ".mpeg",
            ".mov",
            ".wmv",
            ".mpe",
            ".mp4",
            ".avi"
                                         }, "Video.png"); //$NON-NLS-1$
    private static final FileCategory   AUDIO        = new FileCategory(new String[] {
            ".au",
            ".mp3",
            ".wma",
            ".wav",
            ".m4a"
                                         }, "Audio.png"); //$NON-NLS-1$
    private static final FileCategory   TEXT         = new FileCategory(new String[] {
            ".txt",
            ".text",
            ".rtf"
                                         }, "Text.png"); //$NON-NLS-1$
    private static final FileCategory   WEB          = new FileCategory(new String[] {
            ".xml",
            ".jsp",
            ".js",
            ".html",
            ".htm",
            ".css",
            ".asp"
                                         }, "Web.png"); //$NON-NLS-1$
    /**
     * Order matters: getIconName scans the groups in this order and returns on the first suffix
     * match, so a name that matched suffixes in two groups would take the earlier group's icon.
     */
    private static final FileCategory[] FILE_CATEGORIES = { PHOTO, PICTURE, PDF, DOCUMENT, SPREADSHEET, PRESENTATION, ARCHIVE, VIDEO, AUDIO, TEXT, WEB };

    public LCFileEntry(XmlNode entry, XmlNamespaceManager nsmng, String type, double lcVersion) throws Exception {
        super(entry, nsmng, type);
        
        // All details of the downloadable file come from the enclosure link's attributes; without
        // that link, no download link, size, title or icon is set.
        XmlNode node = entry.selectSingleNode("./atom:link[@rel='enclosure']", nsmng); //$NON-NLS-1$

        if (node != null) {
            XmlNode href = node.getAttributes().getNamedItem("href"); //$NON-NLS-1$

            if (href != null) {
                this.addProperty("downloadLink", href.getValue()); //$NON-NLS-1$
            }

            XmlNode length = node.getAttributes().getNamedItem("length"); //$NON-NLS-1$

            if (length != null) {
                // The length attribute is stored as text, not parsed into a number.
                this.addProperty("sizeInBytes", length.getValue()); //$NON-NLS-1$
            }

            XmlNode title = node.getAttributes().getNamedItem("title"); //$NON-NLS-1$

            if (title != null) {
                String fileName = title.getValue();
                // The enclosure's title is stored as the title and also drives the icon choice. It
                // is lower-cased first, so "Report.PDF" matches ".pdf".
                this.addProperty("title", fileName); //$NON-NLS-1$
                this.addProperty("iconName", getIconName(fileName.toLowerCase(), lcVersion)); //$NON-NLS-1$
            }
        }

        node = entry.selectSingleNode("./td:uuid", nsmng); //$NON-NLS-1$

        if (node != null) {
            String uuid = node.getInnerText();
            this.addProperty("uuid", uuid); //$NON-NLS-1$
        }

        // The XPath selects the term attribute itself, so node.getValue() below is the type
        // string. If it is missing, no counts, kind, visibility or modification time are recorded.
        node = entry.selectSingleNode("./atom:category[@scheme='tag:ibm.com,2006:td/type']/@term", nsmng); //$NON-NLS-1$

        if (node != null) {
            // Downloads and shares are counted only for documents and shares; a share count of "0"
            // is left out rather than stored.
            if ("document".equals(node.getValue()) || "share".equals(node.getValue())) { //$NON-NLS-1$ //$NON-NLS-2$
                XmlNode numberOf = entry.selectSingleNode("./snx:rank[@scheme='http://www.ibm.com/xmlns/prod/sn/hit']", nsmng); //$NON-NLS-1$

                if (numberOf != null) {
                    String numberOfDownloads = numberOf.getInnerText();
                    this.addProperty("numberOfDownloads", numberOfDownloads); //$NON-NLS-1$
                }

                numberOf = entry.selectSingleNode("./snx:rank[@scheme='http://www.ibm.com/xmlns/prod/sn/share']", nsmng); //$NON-NLS-1$

                if (numberOf != null) {
                    String numberOfShares = numberOf.getInnerText();

                    if (!"0".equals(numberOfShares)) { //$NON-NLS-1$
                        this.addProperty("numberOfShares", numberOfShares); //$NON-NLS-1$
                    }
                }
            }

            if ("document".equals(node.getValue())) { //$NON-NLS-1$
                // A document's collection id is read from the td:uuid of the entry's parent node,
                // not from the entry itself.
                node = entry.getParentNode().selectSingleNode("./td:uuid", nsmng); //$NON-NLS-1$

                if (node != null) {
                    String collectionUuid = node.getInnerText();
                    this.addProperty("collectionUuid", collectionUuid); //$NON-NLS-1$
                }

                this.addProperty("fileEntryType", "document"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if ("collection".equals(node.getValue())) { //$NON-NLS-1$
                node = entry.selectSingleNode("./snx:rank[@scheme='http://www.ibm.com/xmlns/prod/sn/item']", nsmng); //$NON-NLS-1$

                if (node != null) {
                    String numberOfFiles = node.getInnerText();
                    this.addProperty("numberOfFiles", numberOfFiles); //$NON-NLS-1$
                }

                this.addProperty("fileEntryType", "collection"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if ("share".equals(node.getValue())) { //$NON-NLS-1$
                // For a share, the kind comes from the shared resource type element rather than a
                // fixed string, and it stays unset if that element is missing.
                node = entry.selectSingleNode("./td:sharedResourceType", nsmng); //$NON-NLS-1$

                if (node != null) {
                    String fileEntryType = node.getInnerText();
                    this.addProperty("fileEntryType", fileEntryType); //$NON-NLS-1$
                }
            }

            // Visibility and modified time are read for every category term, including terms other
            // than the three handled above.
            node = entry.selectSingleNode("./td:visibility", nsmng); //$NON-NLS-1$

            if (node != null) {
                String visibility = node.getInnerText();
                this.addProperty("visibility", visibility); //$NON-NLS-1$
            }

            node = entry.selectSingleNode("./td:modified", nsmng); //$NON-NLS-1$

            if (node != null) {
                // The td:modified value is stored under the "updated" key through
                // addDateTimeProperty.
                addDateTimeProperty(node, "updated"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns the icon of the first group that has a suffix the name ends with, or Default.png
     * when none matches, for example for a name with no dot. At version 3.0 or later the photo
     * group uses the picture icon, so "scan.jpg" gives Photo.png at 2.5 and Picture.png at 3.0.
     * The name must already be lower-cased, because endsWith is case-sensitive.
     */
    private String getIconName(String fileName, double lcVersion) {
        for (FileCategory fileCategory : FILE_CATEGORIES) {
            for (String fileType : fileCategory.getFileTypes()) {
                if (fileName.endsWith(fileType)) {
                    if ((fileCategory == PHOTO) && (lcVersion >= 3.0)) {
                        fileCategory = PICTURE;
                    }
                    return fileCategory.getIconName();
                }
            }
        }

        return "Default.png"; //$NON-NLS-1$
    }
}
