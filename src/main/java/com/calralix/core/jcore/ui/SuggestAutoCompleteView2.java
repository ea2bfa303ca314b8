/*
 * A single-line autocomplete edit box that fills its drop-down from the form's data-source query.
 * The constructor checks whether that query holds a placeholder token made of "::", the form name
 * and "_suggest". Without it, the query runs once in a SuggestFetchTask and the raw first-column
 * rows are listed. With it, each accepted text change starts a DelayedSuggestTask that waits, puts
 * the typed text into the placeholder, runs the query and lists the rows with the typed text
 * highlighted. Picking a row can fire a submit event on the form, and most EditTextView methods
 * forward to the base widget, the layer or the host editor.
 */
package com.calralix.core.jcore.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.calralix.core.util.CObArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

import app.view.EditTextView;
import app.grid.GridView;
import app.query.ObjectName;
import app.tabs.TextBoxView;
import app.tabs.WrappedTextElement;
import app.text2.StringUtil;

/**
 * The layer and host fields steer the lifecycle and activation methods. The constructor sets host
 * to null, so the host branches run only after something else assigns it.
 */
public class SuggestAutoCompleteView2 extends AutoCompleteTextView implements EditTextView {

	public EditTextLayer layer;
	public MultiLineEditor host;
	
	/**
	 * One delayed search per accepted text change. The cancelled flag backs up AsyncTask
	 * cancellation, so a result that arrives after cancelTask is dropped even if the background
	 * work already finished.
	 */
	class DelayedSuggestTask extends AsyncTask<String, Void , String[]> {

		String queryText;

		boolean cancelled = false;

		public DelayedSuggestTask(String text) {
			super();
			// This trimmed text becomes currentQuery through showSuggestions, and HighlightAdapter
			// searches each row for it.
			queryText = StringUtil.trimLeadingWhitespace(text);
			cancelled = false;
		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// Any exception from the query is printed and turned into a null result, which
				// applyResults ignores, so the current list stays shown.
				return queryInBackground(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected String[] queryInBackground(String... params) {
			// give the user time to finish typing
			SystemClock.sleep(500);
			// fetchSuggestions reads the query from the form itself and the typed text from the
			// layer's edit widget, both after the sleep, so a search sees the latest text.
			return fetchSuggestions(params[0]);
		}

		protected void onProgressUpdate(Void... progress) {
			publishProgressHandler(progress);
		}

		protected void publishProgressHandler(Void... progress) {

		}

		protected void onPostExecute(final String[] result) {

			// Perform GUI updates before finishing the thread
			applyResults(result);

		}

		protected void applyResults(String[] result) {
			// pendingTask is cleared only once results are shown. A null or cancelled result
			// leaves it set, and the next text change calls cancelTask on it again.
			if (result == null)	return;
			if (isCancelled() || cancelled)
				return;
			showSuggestions(result, queryText);
			pendingTask = null;
		}

		public void cancelTask() {
			cancelled = true;
			super.cancel(true);
		}
	}

	/**
	 * Runs the unchanged data-source query once, started from the constructor for forms without
	 * the placeholder. Its rows are shown without highlighting.
	 */
	class SuggestFetchTask extends AsyncTask<String, Void, String[]> {

		protected String[] doInBackground(String... params) {
			try {
				return queryInBackground(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected String[] queryInBackground(String... params) {
			return parseResponse(params[0]);
		}

		protected void onProgressUpdate(Void... progress) {
			publishProgressHandler(progress);
		}

		protected void publishProgressHandler(Void... progress) {

		}

		protected void onPostExecute(final String[] result) {

			// Perform GUI updates before finishing the thread
			applyResults(result);

		}

		protected void applyResults(String[] result) {
			if (result == null)	return;
			// A fresh adapter is built because an ArrayAdapter made from an array wraps it in a
			// fixed-size list that cannot take new rows.
			adapter = new FillWidthAdapter(context,
					R.layout.autocomplteitems, result);
			SuggestAutoCompleteView2.this.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Used to build placeholderKey, e.g. a form named City gives "::City_suggest".
	 */
	public final String suggestSuffix = "_suggest";
	
	// items to suggest
	String[] items = new String[] {};
	/**
	 * The one delayed search in flight; it is replaced on each accepted text change.
	 */
	DelayedSuggestTask pendingTask;
	/**
	 * Read by HighlightAdapter.getView; set by showSuggestions to the text the shown results were
	 * searched for.
	 */
	String currentQuery;
	Context context;
	// Hangul compatibility jamo consonants
	String skipChars = "\u3131\u3134\u3137\u3139\u3141\u3142\u3145\u3147\u3148\u314a\u314b\u314c\u314d\u314e\u3132\u3138\u3143\u3146\u3149";
	String pendingText = "";
	String placeholderText = "";
	/**
	 * Text of the last search started, so a repeated onTextChanged with the same content starts no
	 * new search.
	 */
	String lastText = "";

	/**
	 * Set when the query lacks the placeholder; onTextChanged then returns at once and the list
	 * keeps what SuggestFetchTask loaded.
	 */
	boolean needsRemoteFetch = false;

	public SuggestAutoCompleteView2(Context context, EditTextLayer layer) {
		super(context);

		this.layer = layer;
		host = null;
		this.context = context;
		// form comes from the static EditTextLayer.currentEdit, so this view must be built while
		// the element being edited is current.
		form = (WrappedTextElement) EditTextLayer.currentEdit;
		placeholderKey = "::" +  form.getName()+suggestSuffix;
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.setSingleLine();
		this.setContentDescription("MyAutoCompleteTextView " + form.getName());

		// The drop-down may open from the first typed character.
		this.setThreshold(1);
		setVerticalScrollBarEnabled(true);
		this.setScroller(new Scroller(context));
		// Touches go to the window's scroll handling; returning false lets the text view still
		// handle them.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				form.getWindow().AdjustScrollTouchEvent(ev);
				return false;
			}
			
		});
		
		// E.g. for a form named City, the query must contain "::City_suggest" to get a search on
		// each keystroke.
		int placeholderLoc = form.dataSource.getQuery().indexOf(placeholderKey);
		
		if (placeholderLoc == -1)
			needsRemoteFetch = true;
		
		if (needsRemoteFetch) {
			adapter = new FillWidthAdapter(context,
					R.layout.autocomplteitems, items);
			// raw result completion

			new SuggestFetchTask().execute(form.dataSource.getQuery());
		} else {
			adapter = new HighlightAdapter(context,
					R.layout.autocomplteitems, items);
			// open ended completion
		}

		// Goes to the override below, which ignores its argument and replaces the content
		// description set above with the form's prompt text.
		this.setPrompt(form.getPromptText());
		this.setAdapter(adapter);

		this.setOnItemClickListener(itemClickListener);

	}

	/**
	 * Field initializers run before the constructor body whatever their place in the class, so
	 * this empty value is set first and then replaced there.
	 */
	String placeholderKey = "";

	/**
	 * Replaces every placeholderKey occurrence with the widget's current text, single quotes
	 * doubled. A query starting with select in any case gets the text bare; any other gets it
	 * wrapped in quotes. E.g. typed O'Neil becomes O''Neil, or 'O''Neil' for a non-select query.
	 */
	private String buildSuggestQuery(String qry) {
		qry = StringUtil.trimLeadingWhitespace(qry);

		// the typed text goes in as a quoted literal and is not read as a replacement pattern
		if (qry.toLowerCase().startsWith("select"))
			qry = qry.replaceAll(placeholderKey, Matcher.quoteReplacement(this.layer.editWidget.getText()
					.toString().replace("'", "''")));
		else
			qry = qry.replaceAll(placeholderKey, Matcher.quoteReplacement("'"
					+ this.layer.editWidget.getText().toString().replace("'", "''") + "'"));

		return qry;
	}

	/**
	 * Runs qry synchronously on the form's data source, on the calling thread, then reads its
	 * shared rows and columns. It returns an empty array when there are no columns or the first
	 * column is named errCode in any case. Otherwise each row's first-column string becomes one
	 * suggestion, in row order.
	 */
	private String[] parseResponse(String qry) {
		form.dataSource.execute(form.getWindow(), qry, "", true);
		CObArray results = form.dataSource.rows;
		if (form.dataSource.columns.size() == 0) return new String[]{};
		ObjectName errName = (ObjectName)form.dataSource.columns.getAt(0);
		if (errName.name.equalsIgnoreCase("errCode")){
			return new String[]{};
		}
		
		String[] user_array = new String[results.size()];
		for(int i=0;i<results.size();i++)user_array[i]=((VArray)results.getAt(i)).getStringAt(0);
		
		return user_array;
	}

	String[] fetchSuggestions(String searchText) {
		// With no data source there is nothing to query, so the list becomes empty.
		if (form.dataSource == null) {
			return new String[] {};
		}
		String qry = form.dataSource.getQuery();

		qry = buildSuggestQuery(qry);

		return parseResponse(qry);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Restores colours before detaching: the current edit element gets
		// EditTextLayer.sessionKey, and the host session gets host.savedColor.
		if(this.layer!=null && EditTextLayer.currentEdit!=null)EditTextLayer.currentEdit.setColor(EditTextLayer.sessionKey);
		if(host!=null){
			if(MultiLineEditor.session!=null){TextBoxView sess=MultiLineEditor.session;sess.setColor(host.savedColor);};
		}
		super.onDetachedFromWindow();
	}

	FillWidthAdapter adapter;

	/**
	 * Stretches each row's TextView to the parent's width. If a row is not a TextView or has no
	 * layout params, the exception is swallowed and the row keeps its width.
	 */
	class FillWidthAdapter extends ArrayAdapter<String> {
		public FillWidthAdapter(Context context, int id, String[] objects) {
			super(context, id, objects);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View v =  super.getView(position, convertView, parent);
			try {
				TextView tv = (TextView) v;
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				tv.setLayoutParams(lp);
			} catch (Exception ex) {
				;// just in case.
			}
			return v;
		}

	}

	/**
	 * Wraps every case-sensitive occurrence of currentQuery in an orange font tag and escapes
	 * angle brackets elsewhere. E.g. query "an" and item "Banana" give B, two highlighted "an"
	 * parts, then a.
	 */
	class HighlightAdapter extends FillWidthAdapter {
		private String[] items;
		int layoutId;

		public HighlightAdapter(Context context, int textViewResourceId,
				String[] items) {
			super(context, textViewResourceId, items);

			this.items = items;
			this.layoutId = textViewResourceId;

		}

		String escapeHtml(String val) {
			return val.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row skips the width setup, since it already had it. The text set below
			// replaces whatever the base adapter wrote.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}

			TextView tv = (TextView) convertView;
			String item = getItem(position);
			String highlightedVal = "<font color=#EB5E1E>" + currentQuery
					+ "</font>";
			StringBuilder buildItem = new StringBuilder();
			int idx = item.indexOf(currentQuery);
			if (idx > -1) {
				try {
					String remaining = item;
					// Each pass drops the match and everything before it, so the loop needs a
					// non-empty currentQuery. onTextChanged rejects blank text, so the trimmed
					// query keeps at least one character.
					while (idx > -1) {
						buildItem.append(escapeHtml(remaining.substring(0,
								idx))
								+ highlightedVal);
						remaining = remaining.substring(idx
								+ currentQuery.length());
						idx = remaining.indexOf(currentQuery);
					}
					buildItem.append(escapeHtml(remaining));
				} catch (Exception ex) {
					// On any failure the partial markup is discarded and the item is shown escaped
					// without highlighting.
					buildItem.setLength(0);
					buildItem.append(escapeHtml(item));
				}
			} else {
				buildItem.append(escapeHtml(item));
			}
			tv.setText(Html.fromHtml(buildItem.toString()),
					TextView.BufferType.SPANNABLE);

			return convertView;

		}
	}

	private void showSuggestions(String[] suggestions, final String query) {

		adapter = new HighlightAdapter(context, R.layout.autocomplteitems,
				suggestions);

		// currentQuery is set before setAdapter, so the new rows are drawn against the query they
		// were found for.
		currentQuery = query;
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean onKeyPreIme(int keyCode, final KeyEvent event) {
		// On Back key release the layer hides its keyboard, then the event is dispatched normally
		// and that result is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if(this.layer!=null)this.layer.OnRemoveKeyboard();
			return super.dispatchKeyEvent(event);

		} 
		return super.onKeyPreIme(keyCode, event);
	}

	WrappedTextElement form;

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {
		// form is unset while the super constructor runs
		if (form == null)	return; 
		// Forms without the placeholder keep the list loaded once at construction.
		if (needsRemoteFetch) return;
		
		final String text = s.toString();
		
		if (text.trim().length() == 0)return;
		// wait while the last character is a bare consonant
		if (skipChars.indexOf(text.substring(text.length() - 1)) >= 0)return;
		// Bare consonants and unchanged text start no search, so no extra query runs while a
		// syllable is still being composed.
		if (lastText.equals(text)) return;
		
		
		// Only the newest text's search may show results.
		if (this.pendingTask != null) this.pendingTask.cancelTask();

		String[] qry = new String[] { form.dataSource.getQuery() };
		// Set before the task runs, so the same text entered again is skipped even if this search
		// gets cancelled.
		lastText = s.toString();

		// delayed task lets the user finish typing
		 this.pendingTask = new DelayedSuggestTask(text);
		 this.pendingTask.execute(qry);
	
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// toString drops the highlight spans, so the plain item text is submitted.
			String resultValue = ((TextView) view).getText().toString();

			submitSelection(resultValue);

		}
	};

	private void submitSelection(String resultValue) {
		// Acts only for elements of type 24 whose script handles event 43416. The value is stored
		// under "_MOBILE_" in the window's item data before the event fires, so the handler can
		// read it.
		if(form.getType() != 24) return;
		 
		if(form.getScript()!=null && form.getScript().hasEvent(43416)){
			/* fire submit action */
			form.getWindow().AddItemData("_MOBILE_", new VData(resultValue));//holding source datapoints
			form.fireEvent(43416);
		}
	}

	@Override
	public Editable getText() {
		return super.getText();
	}

	@Override
	public int length() {
		return this.getText().length();
	}

	@Override
	public EditText getEditText() {
		return this;
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		super.setTypeface(typeface, style);
	}
	
	@Override
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		super.setOnEditorActionListener(l);
	}

	@Override
	public void OnUpdateView() {
		// Prefers the layer when this view is visible and the layer has an edit; otherwise a
		// visible host with a session refreshes its layout; otherwise nothing happens.
		if(this.isShown() && this.layer!=null && this.layer.getEdit()!=null){this.layer.OnUpdateView();return;};
		if(this.isShown() && this.host!=null && this.host.getSession()!=null){this.host.refreshLayout();return;
		};
		
	}
	@Override
	public void afterTextChanged(Editable txt) {
		
	}

	@Override
	public void setPaintFlags(int paint) {
		
	}

	@Override
	public int getPaintFlags() {
		return 0;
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
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
		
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
		// The argument is ignored; the content description always comes from the form's prompt
		// text.
		super.setContentDescription(this.form.getPromptText());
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
	@Override
	public void setOnKeyListenerR(OnKeyListener listener) {
		super.setOnKeyListener(listener);
	}
	@Override
	public void setTransformationMethod(
			PasswordTransformationMethod paswordTransformationMethod) {
		super.setTransformationMethod(paswordTransformationMethod);
		
	}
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
	public void setSelection(int index) {
		super.setSelection(index);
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

	@Override
	public boolean canDismiss() {
		// Returns whether this view took focus on the request, not any separate dismiss check.
		return super.requestFocus();
	}

	@Override
	public void setEditListener(GridView grid) {
		// When the grid is the layer's control form, the current edit is activated and the
		// keyboard removed. Otherwise, when the grid equals the host's state, the host session is
		// activated.
		if(this.isShown() && this.layer!=null && this.layer.getEdit()!=null && grid.equals(this.layer.GetCtlForm())){
			EditTextLayer.currentEdit.onActivate();
			this.layer.OnRemoveKeyboard();
			return;
		}
		
		if(this.isShown() && this.host!=null && this.host.getSession()!=null && grid.equals(this.host.getState())){
			MultiLineEditor.session.onActivate();
			return ;
		}
	}

	@Override
	public void setEnabledState(boolean enabled, boolean recurse) {
		// With an active layer, the current edit is reactivated only if recurse is set or the
		// layer's CanRemove(enabled) agrees, and the keyboard is removed either way.
		if( this.isShown() && this.layer!=null && this.layer.getEdit()!=null){
			if(recurse || this.layer.CanRemove(enabled)){
				EditTextLayer.currentEdit.onActivate();
			}
			this.layer.OnRemoveKeyboard();
			return;
		};
		if(this.isShown() && this.host!=null && this.host.getSession()!=null){
			MultiLineEditor.session.onActivate();
			return ;
		}
	}
}
