package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text box (ContainerFrame, type 70, holding a TextEditor, type 10) and an editor standing without a frame draw their text inside their rectangles. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest
{
	/**
	 * The home form of README "Data files" with three controls, each a control record (mask 0x81:
	 * rectangle and name), an unused record and an empty state list:
	 * a text box (type 0x46) "T" at 240,240-3600,720 twips, frame flags 1 (a child follows): its
	 * editor (type 0x0A) "E" in the same rectangle, editor flags 1 (wrap), one block (flags 0, size
	 * 0,0, text "Hi", one line: flags 0, chars 0 to 1, indent 0,0, size 200,240, font flags 0);
	 * an editor "W" at 240,960-3600,1440 with the same block, its text "Wo";
	 * the text control "N" with the title "OK" at 240,1680-3600,2160.
	 * (Texts read through a CIO record come out one character long: README "Known limits".)
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x03, 0x00, 0xFC, 0xFF,
		0x46, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'T', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00,
		0x0A, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'E', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 'H', 'i', 0x01, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC8, 0x00, 0xF0, 0x00, 0x00, 0x00,
		0x0A, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xC0, 0x03, 0x10, 0x0E, 0xA0, 0x05,
		0x01, 0x01, 'W', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 'W', 'o', 0x01, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC8, 0x00, 0xF0, 0x00, 0x00, 0x00,
		0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0x90, 0x06, 0x10, 0x0E, 0x70, 0x08,
		0x01, 0x01, 'N', 0x01, 0x00, 0x01, 0x00,
		0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/**
	 * A canvas that notes each text a layout draws and where on the screen: an editor's text is a
	 * layout drawn translated to its place (CanvasDrawer.drawRichText: save, translate, draw,
	 * restore).
	 */
	static class TextCanvas extends Canvas
	{
		final StringBuilder drawn = new StringBuilder();
		float dx, dy;

		TextCanvas(Bitmap bitmap)
		{
			super(bitmap);
		}

		@Override
		public void translate(float x, float y)
		{
			dx += x;
			dy += y;
			super.translate(x, y);
		}

		@Override
		public void restore()
		{
			dx = dy = 0;
			super.restore();
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint)
		{
			drawn.append(text.subSequence(start, end)).append('@').append((int) (dx + x)).append(',').append((int) (dy + y)).append(' ');
			super.drawText(text, start, end, x, y, paint);
		}

		/** Whether text was drawn with its start inside rc. */
		boolean drawnIn(String text, Rect rc)
		{
			for (String s : drawn.toString().split(" ")) {
				String[] p = s.split("[@,]");
				if (p.length == 3 && p[0].equals(text) && rc.contains(Integer.parseInt(p[1]), Integer.parseInt(p[2])))
					return true;
			}
			return false;
		}
	}

	@Test
	public void aTextBoxAndAnEditorWithoutFrameDrawTheirText() throws Exception
	{
		TextElementTouchTest.open(FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		assertEquals(3, wnd.currentPage.children.getCount());
		ContainerFrame box = (ContainerFrame) wnd.currentPage.children.getAt(0);
		TextEditor editor = (TextEditor) box.child;
		assertEquals("the box holds its editor", "E", editor.getQueryText());
		TextEditor alone = (TextEditor) wnd.currentPage.children.getAt(1);
		TextElement after = (TextElement) wnd.currentPage.children.getAt(2);
		assertEquals("the control after them loads", "N", after.getQueryText());
		assertEquals("O", after.m_str);

		TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(wnd.getWidth(), wnd.getHeight(), Bitmap.Config.ARGB_8888));
		wnd.draw(canvas);
		Rect boxRc = MyBuilderCoreView.toDisplay(box.getRectCopy()).getRect();
		Rect aloneRc = MyBuilderCoreView.toDisplay(alone.getRectCopy()).getRect();
		assertTrue("the box's text drawn inside " + boxRc + ": " + canvas.drawn, canvas.drawnIn("H", boxRc));
		assertTrue("the editor's text drawn inside " + aloneRc + ": " + canvas.drawn, canvas.drawnIn("W", aloneRc));
	}

	/** Hiding and showing a text box (only a script's command does it yet) keeps its editor and text. */
	@Test
	public void aTextBoxKeepsItsEditorAndTextWhenHiddenAndShown() throws Exception
	{
		TextElementTouchTest.open(FORM);
		ContainerFrame box = (ContainerFrame) CEditWnd.thisWnd.currentPage.children.getAt(0);
		TextEditor editor = (TextEditor) box.child;
		String text = box.getText();
		assertTrue(text, text.startsWith("H"));
		box.applyVisibility(false);
		box.applyVisibility(true);
		assertSame(editor, box.child);
		assertEquals(text, box.getText());
	}
}
