package app.view2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An upload chunk is URL-encoded by ServerRequest.urlEncode: a char from 256 up writes two bytes. */
@RunWith(RobolectricTestRunner.class)
public class UrlEncodeTest
{
	@Test
	public void textOfWideCharsIsEncodedWhole()
	{
		assertEquals("%D5%5C%AD%6D", ServerRequest.urlEncode("\ud55c\uad6d"));
	}
}
