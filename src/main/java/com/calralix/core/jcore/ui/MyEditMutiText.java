/*
 * Multi-line text input bound to a MultiLineEditor and to the static MultiLineEditor.session, from
 * which it takes the host TextEditor, its child style buffer and a preferred width. It draws over
 * a transparent background and records its latest vertical scroll offset.
 */
package com.calralix.core.jcore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.tabs.TextBoxView;

import app.grid.TextEditor;

import drawing.Region;

public class MyEditMutiText extends LayerEditText {


	MultiLineEditor editor;
	TextBoxView viewSettings;
	Region textStyle;
	TextEditor screenHost;
	/**
	 * Binds an instance built through the XML constructor: the editor's state becomes the edit
	 * listener before the session-derived fields are read. preferredWidth is the session bounds
	 * width converted to dip plus 200, and if that throws, the old value stays.
	 */
	public void setEditor(MultiLineEditor editor) {
		super.setEditListener(editor.getState());
		this.editor = editor;

		screenHost 		= (TextEditor) MultiLineEditor.session.frame.getParentBase();
		viewSettings	= MultiLineEditor.session;
		
		textStyle = screenHost.getChildStyle().buffer;

		try {
			preferredWidth = MyBuilderCoreView.pxToDip((int) viewSettings.getBounds().width())+200;
		}catch(Exception e){
		}
	}
	String placeholder = "";
	int lineCount = 0;
	int maxLines = 0;
	/**
	 * Binds nothing, so setEditor must run before the editor, style or width fields hold values.
	 */
	public MyEditMutiText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyEditMutiText(Context context, MultiLineEditor editor) {
		super(context, editor);
		this.editor = editor;

		screenHost 		= (TextEditor) MultiLineEditor.session.frame.getParentBase();
		this.viewSettings	= MultiLineEditor.session;
		textStyle = screenHost.getChildStyle().buffer;

		try {
			preferredWidth = MyBuilderCoreView.pxToDip((int) viewSettings.getBounds().width())+200;
		}catch(Exception e){
		}
	}

	boolean wrapText = false;


	int preferredWidth = 0;

	/**
	 * True sets the width to 30 ems; false only clears the flag and leaves the ems as they were.
	 */
	public void setWrapText(boolean wrap) {
		this.wrapText = wrap;
		if(wrap)
				setEms(30);
	}

	int lastScrollY = 0;
	@Override
	protected void onDraw(Canvas canvas) {
		// The background is reset on every draw, before the text is drawn over it.
		setBackgroundColor(Color.TRANSPARENT);
		super.onDraw(canvas);
	}

	@Override
	protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
		super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
		lastScrollY = vert;
	}
}
