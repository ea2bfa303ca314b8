package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlyphCacheTest
{
	@Test
	public void aCountMeasuresOnlyThatManyCharacters() throws Exception
	{
		MacroScriptTest.startForm();
		GlyphCache font = GlyphCache.getDefault(0, 10, 0);
		// As TextItem and RunTable measure a growing prefix to find where a line is cut.
		assertTrue(font.measure("abcdef").posX > font.measure("abc").posX);
		assertEquals(font.measure("abc").posX, font.measureText("abcdef", 3).posX);
	}
}
