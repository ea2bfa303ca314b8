/*
 * Stand-in for net.sourceforge.zbar.ImageScanner (the ZBar barcode library, not served by Maven
 * Central). The decoding is handed on to ZXing's MultiFormatReader, restricted to the symbol
 * types that are enabled; all types are enabled at first.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner
{
	private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<Integer, BarcodeFormat>();
	static {
		FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
		FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
		FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
		FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
		FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
		FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
		FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
		FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
		FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
		FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
		FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
	}

	private final Map<Integer, Boolean> mEnabled = new HashMap<Integer, Boolean>();
	private final List<Symbol> mResults = new ArrayList<Symbol>();

	public ImageScanner()
	{
		for (Integer type : FORMATS.keySet())
			mEnabled.put(type, Boolean.TRUE);
	}

	/** With Symbol.NONE the setting applies to every type. Only ENABLE changes the decoding. */
	public void setConfig(int symbol, int config, int value)
	{
		if (config != Config.ENABLE)
			return;
		if (symbol == Symbol.NONE) {
			for (Integer type : FORMATS.keySet())
				mEnabled.put(type, value != 0);
		} else if (FORMATS.containsKey(symbol)) {
			mEnabled.put(symbol, value != 0);
		}
	}

	/** Returns the number of barcodes found, 0 when none. */
	public int scanImage(Image image)
	{
		mResults.clear();
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet())
			if (mEnabled.get(e.getKey()))
				formats.add(e.getValue());
		if (formats.isEmpty() || image.getData() == null)
			return 0;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(), image.getHeight(),
				0, 0, image.getWidth(), image.getHeight(), false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet())
				if (e.getValue() == result.getBarcodeFormat())
					mResults.add(new Symbol(e.getKey(), result.getText()));
		} catch (NotFoundException e) {
			return 0;
		}
		return mResults.size();
	}

	public SymbolSet getResults() { return new SymbolSet(mResults); }
}
