<?xml version="1.0" encoding="UTF-8"?>
<!--
  Makes the descriptor of the platform edition from CLIProperties.xml: a copy of it
  without the commands of the enterprise edition.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="command[@name='clear-session-store' or @name='add-iiop-cluster-endpoint'
                               or @name='list-iiop-cluster-config']"/>

</xsl:stylesheet>
