<?xml version="1.0" encoding="UTF-8"?>
<!-- The HTML form of the XML preflight report of a work item promotion (see IXmlPreflightReportConstants). -->
<!-- Elements are matched by local name, whatever namespace the report's writer gave them. -->
<!-- The client joins the lines of this file without line breaks: no tag or text may span two lines. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/*[local-name()='report']">
		<html>
			<head>
				<title>Promotion preflight report</title>
			</head>
			<body>
				<h1>Promotion preflight report</h1>
				<xsl:apply-templates select="*[local-name()='inputs']"/>
				<h2>General errors</h2>
				<xsl:call-template name="values">
					<xsl:with-param name="items" select="*[local-name()='generalErrors']/*[local-name()='error']"/>
				</xsl:call-template>
				<h2>Messages</h2>
				<xsl:call-template name="values">
					<xsl:with-param name="items" select="*[local-name()='generalMessages']/*[local-name()='message']"/>
				</xsl:call-template>
				<h2>Preconditions</h2>
				<xsl:apply-templates select="*[local-name()='preconditions']"/>
				<h2>Validation</h2>
				<xsl:apply-templates select="*[local-name()='validation']"/>
				<h2>Promoted output</h2>
				<xsl:apply-templates select="*[local-name()='promoteOutput']"/>
			</body>
		</html>
	</xsl:template>
	<xsl:template name="values">
		<xsl:param name="items"/>
		<xsl:choose>
			<xsl:when test="$items">
				<ul>
					<xsl:for-each select="$items">
						<li><xsl:value-of select="@value"/></li>
					</xsl:for-each>
				</ul>
			</xsl:when>
			<xsl:otherwise>
				<p>None</p>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
	<xsl:template match="*[local-name()='inputs']">
		<h2>Inputs</h2>
		<p>Promotion definition: <xsl:value-of select="*[local-name()='buildDefinition']/@id"/></p>
		<table border="1">
			<tr><th>Work item</th><th>Summary</th><th>Change sets</th></tr>
			<xsl:for-each select="*[local-name()='workItems']/*[local-name()='workItem']">
				<tr>
					<td><xsl:value-of select="@id"/></td>
					<td><xsl:value-of select="@summary"/></td>
					<td>
						<xsl:for-each select="*[local-name()='changeset']">
							<div>
								<xsl:value-of select="@description"/>
								<xsl:if test="@alreadyPromoted = 'true'"> (already promoted)</xsl:if>
							</div>
						</xsl:for-each>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<h3>Options</h3>
		<table border="1">
			<tr><th>Option</th><th>Value</th></tr>
			<xsl:for-each select="*[local-name()='options']/*[local-name()='option']">
				<tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@value"/></td></tr>
			</xsl:for-each>
		</table>
	</xsl:template>
	<xsl:template match="*[local-name()='preconditions']">
		<xsl:if test="not(*[local-name()='precondition'])"><p>None</p></xsl:if>
		<xsl:for-each select="*[local-name()='precondition']">
			<p><xsl:value-of select="@error"/></p>
			<ul>
				<xsl:for-each select="*[local-name()='param']">
					<li><xsl:value-of select="@type"/><xsl:text> </xsl:text><xsl:value-of select="@id"/><xsl:if test="@summary">: <xsl:value-of select="@summary"/></xsl:if><xsl:if test="@message"> (<xsl:value-of select="@message"/>)</xsl:if></li>
				</xsl:for-each>
			</ul>
		</xsl:for-each>
	</xsl:template>
	<xsl:template match="*[local-name()='validation']">
		<xsl:if test="not(*[local-name()='error'])"><p>None</p></xsl:if>
		<xsl:if test="*[local-name()='error']">
			<table border="1">
				<tr><th>Kind</th><th>Item</th><th>Work item</th><th>Error</th></tr>
				<xsl:for-each select="*[local-name()='error']">
					<tr>
						<td><xsl:value-of select="@type"/></td>
						<!-- A gap entry's value is the change set that the work items lack. -->
						<td><xsl:value-of select="@target"/><xsl:value-of select="@buildableFile"/><xsl:if test="@type = 'gap'"><xsl:value-of select="@value"/></xsl:if></td>
						<td><xsl:value-of select="@workItemId"/><xsl:for-each select="*[local-name()='workItem']"><div><xsl:value-of select="@id"/>: <xsl:value-of select="@summary"/></div></xsl:for-each></td>
						<td><xsl:if test="not(@type = 'gap')"><xsl:value-of select="@value"/></xsl:if></td>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:if>
	</xsl:template>
	<xsl:template match="*[local-name()='promoteOutput']">
		<xsl:if test="not(*/*[local-name()='dataset'])"><p>None</p></xsl:if>
		<xsl:for-each select="*[local-name()='datasets']/*[local-name()='dataset']">
			<h3><xsl:value-of select="*[local-name()='sourcePDS']/@name"/> to <xsl:value-of select="*[local-name()='targetPDS']/@name"/></h3>
			<table border="1">
				<tr><th>Member</th><th>Type</th><th>Timestamp</th></tr>
				<xsl:for-each select="*[local-name()='members']/*[local-name()='member']">
					<tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@type"/></td><td><xsl:value-of select="@timestamp"/></td></tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
