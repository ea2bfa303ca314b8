package com.calralix.core.jcore.mb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;

import app.layout.RectBox;
import app.tabs.TextElement;
import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.MyBuilderCoreView;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Turning the device: LorsaNixActivity.onConfigurationChanged -> CEditWnd.changeScreenMode lays the form out anew. */
@RunWith(RobolectricTestRunner.class)
public class TurnTest
{
	/** README "Data files" home form: one page, one text control at 240,240-3600,720 twips named "N". */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'N',
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x02, 'O', 'K', 0x01, 0x00, 0x00, 0x00,
	};

	/** Writes the home form and opens the form activity on it. */
	static LorsaNixActivity openForm() throws Exception
	{
		LorsaNixActivity form = TextElementTouchTest.open(FORM);
		return form;
	}

	/** The device turns: the framework hands the activity the configuration of the new qualifiers. */
	static void turn(LorsaNixActivity form, String qualifiers)
	{
		RuntimeEnvironment.setQualifiers(qualifiers);
		form.onConfigurationChanged(new Configuration(form.getApplication().getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void turningTheDeviceLaysTheFormOutForTheWideScreen() throws Exception
	{
		LorsaNixActivity form = openForm();
		CEditWnd wnd = CEditWnd.thisWnd;
		TextElement text = (TextElement) wnd.currentPage.children.getAt(0);
		int portraitW = MyBuilderCoreView.displayMetrics.widthPixels;
		int portraitH = MyBuilderCoreView.displayMetrics.heightPixels;
		RectBox before = MyBuilderCoreView.toDisplay(text.getRectCopy());

		turn(form, "+land");
		int landW = MyBuilderCoreView.displayMetrics.widthPixels;
		assertEquals("the window's width is the screen's former height", portraitH, landW);
		assertEquals("LANDSCAPE", wnd.GetItemData("_ORIENTATION_").getM_str());
		assertEquals(landW, Integer.parseInt(wnd.GetItemData("_ScreenW_").getM_str()));
		assertEquals(2, CEditWnd.lastOrientation);
		// The form is scaled to the wider screen: the control's display rectangle grows with it.
		RectBox after = MyBuilderCoreView.toDisplay(text.getRectCopy());
		assertEquals(before.getRight() * landW / (float) portraitW, after.getRight(), 2f);
	}

	@Test
	public void turningBackRestoresThePortraitLayoutAndAnUnknownTurnLeavesIt() throws Exception
	{
		LorsaNixActivity form = openForm();
		CEditWnd wnd = CEditWnd.thisWnd;
		TextElement text = (TextElement) wnd.currentPage.children.getAt(0);
		int portraitRight = MyBuilderCoreView.toDisplay(text.getRectCopy()).getRight();
		turn(form, "+land");
		turn(form, "+port");
		assertEquals("PORTRAIT", wnd.GetItemData("_ORIENTATION_").getM_str());
		assertEquals(portraitRight, MyBuilderCoreView.toDisplay(text.getRectCopy()).getRight());

		// An orientation other than portrait/landscape is only recorded: no new layout.
		CEditWnd.onConfigurationChanged(Configuration.ORIENTATION_UNDEFINED);
		assertEquals(Configuration.ORIENTATION_UNDEFINED, CEditWnd.lastOrientation);
		assertEquals("PORTRAIT", wnd.GetItemData("_ORIENTATION_").getM_str());
		assertEquals(portraitRight, MyBuilderCoreView.toDisplay(text.getRectCopy()).getRight());
	}
}
