/*
 * Lists the operations the grid's editing code needs from a text-input view. Many of them share
 * their names and parameters with android.widget.TextView and View methods, so an EditText
 * subclass can satisfy those by inheritance. setTextR, setOnKeyListenerR, setEditListener,
 * setEnabledState, OnUpdateView and getEditText have no such counterpart and must be written by
 * each implementation.
 */
package app.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calralix.core.jcore.ui.EditTextLayer;

import app.grid.GridView;

public interface EditTextView 
{
	/**
	 * Interface fields are implicitly public static final, so layer is a single constant, always
	 * null and shared by every implementation, not per-view state.
	 */
	public EditTextLayer layer = null;
	public void detach();
	public boolean canDismiss();
    public   int length();
    
	public   Editable getText();
	public   boolean isShown();
	public   IBinder getWindowToken();
	public   boolean requestFocus();

	public void selectAll();

	public void setBackgroundDrawable(Drawable d);
	public void setFilters(InputFilter[] filters);
	public void setGravity(int gravity);
	public void setId(int id);
	public void setImeOptions(int options);

	public void setInputType(int type);
	public void setOnEditorActionListener(
			TextView.OnEditorActionListener l);
	/**
	 * The R suffix keeps this distinct from View.setOnKeyListener, so it is never satisfied by
	 * inheritance alone.
	 */
	public void setOnKeyListenerR(View.OnKeyListener l);
	
	public void setPadding(int left, int top, int right, int bottom);

	public void setPrivateImeOptions(String str);

	public void setSelection(int count);
	/**
	 * Likewise distinct from TextView.setText, so implementations must define it.
	 */
	public void setTextR(CharSequence str);
	public void setTextSize(int type, float size);

	public void setTypeface(Typeface typeface, int i);
	public void setTypeface(Typeface avenir);
	public void setTransformationMethod(PasswordTransformationMethod method);
	
	public void setPrompt(CharSequence str);
	
	public void setEditListener(GridView lis);
	public EditText getEditText();

	public void setEnabledState(boolean passive, boolean suppressCheck);
	
	public void OnUpdateView();
	public void setTextColor(int color);
	public void setPaintFlags(int flag);
	public void setBackgroundColor(int color);
	public int getInputType();
	public int getPaintFlags();
	public void setOnFocusChangeListener(View.OnFocusChangeListener l);
	public boolean postDelayed(Runnable action, long delayMillis);
	public void addTextChangedListener(TextWatcher l);
	/**
	 * These two take the same parameters as TextWatcher's callbacks.
	 */
	public void afterTextChanged(Editable s);
	public void onTextChanged(CharSequence s, int start, int before, int count);

}
