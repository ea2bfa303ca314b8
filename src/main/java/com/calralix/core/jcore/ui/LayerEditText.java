/*
 * An EditText that serves either an EditTextLayer or a MultiLineEditor, and sends editor events
 * from the EditTextView interface to whichever of the two it holds. The constructors and setHost
 * leave at most one of layer and host set. Each dispatch method first checks that the view is
 * shown, then tries the layer, then the host, and acts only on the first that matches. On detach
 * it restores colors on the layer's current edit or on the host's session, and on back-key release
 * it asks the layer to remove the keyboard. Most other overrides pass straight through to
 * EditText.
 */
package com.calralix.core.jcore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calralix.core.jcore.D;

import app.view.EditTextView;
import app.grid.GridView;
import app.tabs.TextBoxView;

public class LayerEditText extends EditText implements EditTextView {

	/**
	 * When set and its getEdit() is non-null, the layer branch runs first in every dispatch
	 * method, and the host branch is never reached.
	 */
	public EditTextLayer layer;
	public MultiLineEditor host;

	

	public LayerEditText(Context context, EditTextLayer layer) {
		super(context);
		this.layer = layer;
		host = null;
	}
	/**
	 * Hides the soft keyboard using the window token of the focused view. Nothing happens when no
	 * view has focus, and any exception is reported through D.err rather than thrown.
	 */
	public static void hideKeyboard(Activity context){
		 try{
		      InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(
		                      Context.INPUT_METHOD_SERVICE);
		      if(context.getCurrentFocus()!=null)inputMgr.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
		   }catch (Exception ex) {
			  D.err(ex);
		   }
	}
	public LayerEditText(Context context,MultiLineEditor host){
		super(context);this.host = host;layer = null;
	}
	/**
	 * This constructor sets neither layer nor host, so the dispatch methods do nothing until
	 * setHost is called.
	 */
	public LayerEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Clearing layer is required, because a non-null layer would otherwise keep taking the layer
	 * branch first.
	 */
	public void setHost(MultiLineEditor host) {
		this.host = host;
		layer = null;
	}
	@Override
	public void setEditListener(GridView grid) {
		// The layer only reacts when grid is its own GetCtlForm(). The return keeps the host
		// branch from also running.
		if(this.isShown() && this.layer!=null && this.layer.getEdit()!=null && grid.equals(this.layer.GetCtlForm())){
			this.layer.OnRemoveKeyboard();
			return;
		}
		
		if(this.isShown() && this.host!=null && this.host.getSession()!=null && grid.equals(this.host.getState())){
			// The check tests host.getSession(), but the call goes to the static
			// MultiLineEditor.session field.
			MultiLineEditor.session.onActivate();
			return ;
		}
	}
	
	@Override
	public void setEnabledState(boolean enabled, boolean isSession) {
		// This branch returns even when CanRemove refuses, so a shown layer with an edit never
		// falls through to the host.
		if( this.isShown() && this.layer!=null && this.layer.getEdit()!=null){
			if(this.layer.CanRemove(enabled)){
				this.layer.OnRemoveKeyboard(isSession);
			}
			return;
		};
		if(this.isShown() && this.host!=null && this.host.getSession()!=null){
			MultiLineEditor.session.onActivate();
			return ;
		}
	}
	@Override
	public void OnUpdateView() {
		// Refreshes the layer's view when a layer edit exists; otherwise it relayouts the host
		// when the host has a session.
		if(this.isShown() &&this.layer!=null && this.layer.getEdit()!=null){this.layer.OnUpdateView();return;};
		if(this.isShown() &&this.host!=null && this.host.getSession()!=null){this.host.refreshLayout();return;};
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// Colors are restored before super.onDetachedFromWindow() runs, so the owning edit or
		// session gets its saved color back.
		if(this.layer!=null && EditTextLayer.currentEdit!=null)EditTextLayer.currentEdit.setColor(EditTextLayer.sessionKey);
		if(host!=null){
			if(MultiLineEditor.session!=null){TextBoxView sess=MultiLineEditor.session;sess.setColor(host.savedColor);};
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, final KeyEvent event) {
		// On back-key release the layer drops the keyboard. The event then goes through normal
		// dispatchKeyEvent, whose result is returned, instead of the pre-IME path. A host-owned
		// view gets no special handling here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			
			if(this.layer!=null)this.layer.OnRemoveKeyboard();
			return super.dispatchKeyEvent(event);
			
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Empty override, so this view itself does nothing when its text changes.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
	}

	@Override
	public Editable getText() {
		return super.getText();
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		
		super.addTextChangedListener(watcher);
	}

	@Override
	public void afterTextChanged(Editable txt) {
		
	}


	@Override
	public EditText getEditText() {
		return this;
	}

	@Override
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		super.setOnEditorActionListener(l);
	}

	@Override
	public void detach() {
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
	}

	@Override
	public boolean isShown() {
		return super.isShown();
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		super.setFilters(filters);
	}

	@Override
	public void setPrivateImeOptions(String type) {
		super.setPrivateImeOptions(type);
	}

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(listener);
	}

	@Override
	public void setImeOptions(int imeOptions) {
		super.setImeOptions(imeOptions);
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusable) {
		super.setFocusableInTouchMode(focusable);
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
	}

	@Override
	public void setPrompt(CharSequence prompt) {
		// The hint is set only for a non-empty prompt, while the content description is always
		// replaced, even with an empty prompt.
		if(prompt.length()>0)super.setHint(prompt);
		super.setContentDescription(prompt);
	}

	@Override
	public void setText(CharSequence s, BufferType t) {
		super.setText(s,t);		
	}

	@Override
	public IBinder getWindowToken() {
		return super.getWindowToken();
	}

	@Override
	public int getInputType() {
		return super.getInputType();
	}

	/**
	 * Same effect as setOnKeyListener, offered under a second interface name.
	 */
	@Override
	public void setOnKeyListenerR(OnKeyListener listener) {
		
		super.setOnKeyListener(listener);
	}

	@Override
	public void setTransformationMethod(
			PasswordTransformationMethod paswordTransformationMethod) {
		super.setTransformationMethod(paswordTransformationMethod);
	}

	/**
	 * Uses the one-argument setText, so the default buffer type applies.
	 */
	@Override
	public void setTextR(CharSequence text) {
		super.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public void setTypeface(Typeface defaultFont) {
		super.setTypeface(defaultFont);
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		super.setTypeface(typeface, style);
	}

	@Override
	public void setSelection(int i) {
		super.setSelection(i);
	}

	@Override
	public void setPadding(int padx_left, int top, int padx_right, int bottom) {
		super.setPadding(padx_left,top,padx_right,bottom);
	}

	@Override
	public void setId(int id) {
		super.setId(id);
	}

	@Override
	public boolean postDelayed(Runnable runnable, long delay) {
		return super.postDelayed(runnable,delay);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}

	@Override
	public void setTextSize(int unit, float sizePx) {
		super.setTextSize(unit,sizePx);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	/**
	 * Returns whether the view actually took focus.
	 */
	@Override
	public boolean canDismiss() {
		return super.requestFocus();
	}
	@Override
	public int length() {
		return super.length();
	}
	@Override
	public void setPaintFlags(int flags) {
		super.setPaintFlags(flags);		
	}
	@Override
	public int getPaintFlags() {
		return super.getPaintFlags();
	}

}
