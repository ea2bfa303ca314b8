package app.tabs;

/**
 * The input field's source value: the text behind what the field shows (the unformatted number,
 * the lookup code), with the number sizes and the code texts of its definition. Nothing in the
 * item's definition sets the sizes or the code texts yet; they stay at the values the field's
 * defaults expect (0: take the field size / 16 digits; no label; no code text).
 */
public class SourceValue {
	private String value = "";
	private int precision = 0;
	private int defaultSize = 0;
	private int labelCount = 0;
	private String codeText = "";
	private String textAlt = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public void clear() {
		value = "";
	}

	/** Integer digits a number may have; below 1 the field size decides. */
	public int getPrecision() {
		return precision;
	}

	/** Digits used when neither the precision nor the field size gives one. */
	public int getDefaultSize() {
		return defaultSize;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** The code shown for an empty value. */
	public String getCodeText() {
		return codeText;
	}

	/** The code shown for an empty date. */
	public String getTextAlt() {
		return textAlt;
	}
}
