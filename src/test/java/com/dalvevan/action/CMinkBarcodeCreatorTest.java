package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Codemake command from a form's web panel: the barcode's PNG path reaches the form's _MOBILE_. */
@RunWith(RobolectricTestRunner.class)
public class CMinkBarcodeCreatorTest
{
	@Before
	public void grantStorage()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Sends the link, runs the started CMinkBarcodeCreator and hands its answer back to the form. */
	private static ShadowActivity create(LorsaNixActivity form, String params)
	{
		WebPanelLinkTest.link(form, "wcrea:command=Codemake&params=" + params + "&formid=F1");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		Activity creator = Robolectric.buildActivity(CMinkBarcodeCreator.class, started.intent).setup().get();
		WebPanelLinkTest.answer(form, started, creator);
		return shadowOf(creator);
	}

	/** Reads the PNG that the form was given back with zxing. */
	private static Result readBack() throws Exception
	{
		String path = WebPanelLinkTest.mobile();
		assertTrue(path, path.startsWith("/"));
		BufferedImage image = ImageIO.read(new File(path));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))), hints);
	}

	@Test
	public void qrCodeIsWrittenAsPngThatReadsBack() throws Exception
	{
		LorsaNixActivity form = WebPanelLinkTest.open();
		ShadowActivity result = create(form, "qrcode|caf\u00e9 \u4e2d 42|landscape:200:200");
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Result read = readBack();
		assertEquals("QR_CODE", read.getBarcodeFormat().name());
		assertEquals("caf\u00e9 \u4e2d 42", read.getText());
	}

	@Test
	public void barcodeWithoutSizeOrColoursIsDrawnBlackOnWhite() throws Exception
	{
		LorsaNixActivity form = WebPanelLinkTest.open();
		ShadowActivity result = create(form, "code128|ABC123");
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals("ABC123", readBack().getText());
	}

	@Test
	public void typeIsChosenByDataLengthAndBadDataIsCancelled() throws Exception
	{
		LorsaNixActivity form = WebPanelLinkTest.open();
		// an unknown type with 13 digits is EAN-13
		ShadowActivity ean = create(form, "barcode|4901234567894|landscape:300:120");
		assertEquals(Activity.RESULT_OK, ean.getResultCode());
		String eanPath = WebPanelLinkTest.mobile();
		Result read = readBack();
		assertEquals("EAN_13", read.getBarcodeFormat().name());
		assertEquals("4901234567894", read.getText());

		// ITF takes only an even count of digits: no image, RESULT_CANCELED, and the form keeps its value
		ShadowActivity itf = create(form, "itf|123|landscape:300:120");
		assertEquals(Activity.RESULT_CANCELED, itf.getResultCode());
		assertEquals(eanPath, WebPanelLinkTest.mobile());
	}
}
