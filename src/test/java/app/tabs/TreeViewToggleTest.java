package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import app.layout.RectBox;
import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on the expand box of a tree node opens it and a second tap closes it (CEditWnd -> TreeView.onClick). */
@RunWith(RobolectricTestRunner.class)
public class TreeViewToggleTest
{
	/**
	 * The home form of README "Data files" with one tree control (type 78) in place of the text:
	 * its control record (mask 0x81, name "T"), tree flags 0, font flags 0, then the nodes as
	 * MenuNode.load reads them: a hidden root (style 1) holding node "P" (style 0x140: an id,
	 * expandable) that holds node "C" (style 0x100); each node's fixed block is an empty record.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x4E, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0x70, 0x17,
		0x01, 0x01, 'T',
		0x01, 0x00, 0x01, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00,
		0x40, 0x01, 0x01, 0x01, 'P', 0x01, 0x00, 0x01, 0x00,
		0x00, 0x01, 0x01, 0x01, 'C', 0x01, 0x00, 0x00, 0x00,
	};

	static CEditWnd openForm() throws Exception
	{
		TextElementTouchTest.open(FORM);
		return CEditWnd.thisWnd;
	}

	/** A tap through the window on a cell of the first row: 1 the expand box, 0 the text. */
	static void tapRow0(CEditWnd wnd, TreeView tree, int cell)
	{
		TextElementTouchTest.tap(wnd, tree.getCellRect(0, cell, null));
	}

	@Test
	public void tapsOnTheParentOpenAndCloseIt() throws Exception
	{
		CEditWnd wnd = openForm();
		TreeView tree = (TreeView) wnd.currentPage.children.getAt(0);
		assertEquals("closed: only the parent is listed", 1, tree.nodes.getCount());
		MenuNode parent = tree.getNode(0);
		assertEquals("P", parent.getNodeId());
		assertFalse(parent.isDirty());

		tapRow0(wnd, tree, 1);
		assertTrue("the tap opens the parent", parent.isDirty());
		assertEquals("its child is listed", 2, tree.nodes.getCount());
		assertEquals("C", tree.getNode(1).getNodeId());
		assertSame(parent, tree.getNode(1).getParent());

		tapRow0(wnd, tree, 1);
		assertFalse("a second tap closes it", parent.isDirty());
		assertEquals(1, tree.nodes.getCount());
	}

	@Test
	public void aTapOnTheTextSelectsTheNodeWithoutOpeningIt() throws Exception
	{
		CEditWnd wnd = openForm();
		TreeView tree = (TreeView) wnd.currentPage.children.getAt(0);
		tapRow0(wnd, tree, 0);
		assertEquals("the tapped node is the window's node id", "P", wnd.GetItemData("_NODEID_").getM_str());
		assertFalse("still closed", tree.getNode(0).isDirty());
		assertEquals(1, tree.nodes.getCount());
	}

	/** Rows lie one stride (getRowStride(true), as selectAt and the draw loop count them) apart: a tap on the second row's text selects C. */
	@Test
	public void aTapOnTheSecondRowSelectsItsNode() throws Exception
	{
		CEditWnd wnd = openForm();
		TreeView tree = (TreeView) wnd.currentPage.children.getAt(0);
		tapRow0(wnd, tree, 1);
		assertEquals("C", tree.getNode(1).getNodeId());
		RectBox row0 = tree.getCellRect(0, 0, null), row1 = tree.getCellRect(1, 0, null);
		int stride = tree.getRowStride(true);
		TextElementTouchTest.tap(wnd, new RectBox(row1.getLeft(), row0.getTop() + stride, row1.getRight(), row0.getBottom() + stride));
		assertEquals("C", wnd.GetItemData("_NODEID_").getM_str());
	}

	/** Focusing "T.C" (CEditWnd.OnFocus, as a script's focus command does) finds node C by its id, opens its parent and selects it. */
	@Test
	public void focusingANodeByItsIdSelectsThatNode() throws Exception
	{
		CEditWnd wnd = openForm();
		TreeView tree = (TreeView) wnd.currentPage.children.getAt(0);
		assertTrue(wnd.OnFocus("T.C"));
		assertEquals("the parent is opened", 2, tree.nodes.getCount());
		assertEquals("C", tree.getCurrentNode().getNodeId());
	}
}
