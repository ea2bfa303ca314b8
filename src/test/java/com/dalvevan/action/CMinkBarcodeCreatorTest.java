package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CMinkBarcodeCreatorTest
{
	@Before
	public void grantStorage()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static ShadowActivity create(String params)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMinkBarcodeCreator.class);
		intent.putExtra("formid", "F1");
		intent.putExtra("params", params);
		Activity activity = Robolectric.buildActivity(CMinkBarcodeCreator.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	/** Reads the PNG named after "F1|" back with zxing. */
	private static Result readBack(ShadowActivity result) throws Exception
	{
		String answer = result.getResultIntent().getStringExtra("result");
		assertTrue(answer, answer.startsWith("F1|/"));
		BufferedImage image = ImageIO.read(new File(answer.substring(3)));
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
		ShadowActivity result = create("qrcode|caf\u00e9 \u4e2d 42|landscape:200:200");
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Result read = readBack(result);
		assertEquals("QR_CODE", read.getBarcodeFormat().name());
		assertEquals("caf\u00e9 \u4e2d 42", read.getText());
	}

	@Test
	public void typeIsChosenByDataLengthAndBadDataIsCancelled() throws Exception
	{
		// an unknown type with 13 digits is EAN-13
		ShadowActivity ean = create("barcode|4901234567894|landscape:300:120");
		assertEquals(Activity.RESULT_OK, ean.getResultCode());
		Result read = readBack(ean);
		assertEquals("EAN_13", read.getBarcodeFormat().name());
		assertEquals("4901234567894", read.getText());

		// ITF takes only an even count of digits: no image, "formid|" and RESULT_CANCELED
		ShadowActivity itf = create("itf|123|landscape:300:120");
		assertEquals(Activity.RESULT_CANCELED, itf.getResultCode());
		assertEquals("F1|", itf.getResultIntent().getStringExtra("result"));
	}
}
