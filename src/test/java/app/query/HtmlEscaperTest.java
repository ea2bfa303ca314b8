package app.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlEscaperTest
{
	@Test
	public void aMultiLineValueIsWrittenAsAClosedCdataSection()
	{
		// As GridView and RunTable write a cell's text into an XML element.
		assertEquals("<![CDATA[a\nb]]>", HtmlEscaper.escapeHtml("a\nb", false, false, true));
	}
}
