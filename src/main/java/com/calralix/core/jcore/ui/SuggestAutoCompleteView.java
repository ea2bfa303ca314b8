/*
 * A multi-token auto-complete field bound to the WrappedTextElement in EditTextLayer.currentEdit,
 * whose data source query supplies the suggestion values. If that query contains the marker
 * "::<name>_suggest", each typed token starts a SearchTask. buildQuery puts the token where the
 * marker was, queryValues runs the query and reads column 0 of each row, and showSuggestions
 * attaches a HighlightAdapter that colors the token in each row. Otherwise the view is in local
 * mode: the query runs once, unchanged, in a LoadSuggestionsTask, and the widget filters those
 * results itself. Tokens are split on the first character of session.separator, and picking an
 * item can fire a script event on the session.
 */
package com.calralix.core.jcore.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Scroller;
import android.widget.TextView;

import app.grid.GridView;
import app.query.ObjectName;
import app.tabs.TextBoxView;
import app.tabs.TextItem;
import app.tabs.WrappedTextElement;
import app.text2.StringUtil;
import app.view.EditTextView;

import com.calralix.core.util.CObArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

public class SuggestAutoCompleteView extends MultiAutoCompleteTextView implements EditTextView {
	Context context;
	WrappedTextElement session;
	public EditTextLayer editLayer;
	public MultiLineEditor formLayer;
	public final String suggestSuffix = "_suggest";
	FullWidthAdapter adapter;
	/**
	 * The search now running; a newer token cancels it, and it is cleared once its results are
	 * shown.
	 */
	SearchTask pendingTask;

	/**
	 * Hangul consonant letters; when the current token ends in one of these, onTextChanged starts
	 * no search.
	 */
	final String jamoList = "ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎㄲㄸㅃㅆㅉ";
	String[] items = new String[0];

	/**
	 * Query text before and after the marker, cut on the first buildQuery call and reused
	 * afterwards; an empty prefixPart means it has not been cut yet.
	 */
	String prefixPart = "";
	String suffixPart = "";
	/**
	 * Holds the whole field text as it was when the last search started.
	 */
	String lastQuery = "";
	/**
	 * Token that HighlightAdapter colors; showSuggestions sets it when it attaches the adapter.
	 */
	String matchText;
	boolean localMode = false;
	String marker = "";

	/**
	 * Precondition: source contains the marker, which holds in remote mode, the only mode that
	 * reaches here. Example: source "exec find ::city_suggest", separator ',' and text "a,b'c"
	 * give prefix "exec find ", token "b''c" and result "exec find 'b''c'".
	 */
	private String buildQuery(String source) {
		if (prefixPart.equals("")) {
			int p = source.indexOf(marker);
			prefixPart = source.substring(0, p);
			suffixPart = source.substring(p + marker.length());
		}
		// Quotes are doubled before the token is cut out, so the token can sit inside a
		// single-quoted SQL literal.
		String typed = quoteLiteralChars(editLayer.editWidget.getText().toString());
		// A query starting with select (ignoring case and leading whitespace) gets the token bare;
		// any other query gets it wrapped in single quotes.
		if (StringUtil.trimLeadingWhitespace(source).toLowerCase().startsWith("select"))
			return prefixPart + extractToken(typed) + suffixPart;
		return prefixPart + "'" + extractToken(typed) + "'" + suffixPart;
	}

	private String quoteLiteralChars(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Returns the text after the last separator character, minus leading whitespace; with no
	 * separator, lastIndexOf gives -1, so substring(0) keeps the whole string.
	 */
	private String extractToken(String source) {
		int spaceIdx = source.lastIndexOf(session.separator.charAt(0));
		if (spaceIdx < -1)
			return source;
		// A separator at index 0 yields everything after it, untrimmed.
		if (spaceIdx == 0)
			return source.substring(spaceIdx + 1);
		if (spaceIdx == source.length())
			return "";
		return StringUtil.trimLeadingWhitespace(source.substring(spaceIdx + 1));
	}

	/**
	 * Runs on the SearchTask worker thread; a session with no data source yields no suggestions.
	 */
	private String[] fetchSuggestions(String sourceText) {
		if (session.dataSource == null)
			return new String[0];
		String query = buildQuery(session.dataSource.getQuery());
		return queryValues(query);
	}

	/**
	 * Runs the query on the shared session data source, which replaces its rows and columns, then
	 * returns column 0 of every row as a string. No columns, or a first column named errCode in
	 * any case, gives an empty array.
	 */
	private String[] queryValues(String query) {
		session.dataSource.execute(session.getWindow(), query, "", true);

		CObArray vaultNames = session.dataSource.rows;

		if (session.dataSource.columns.size() == 0
				|| ((ObjectName) session.dataSource.columns.getAt(0)).name.equalsIgnoreCase("errCode"))
			return new String[0];
		String[] vaultList = new String[vaultNames.size()];

		for (int i = 0; i < vaultNames.size(); i++) {
			VArray row = (VArray) vaultNames.getAt(i);
			vaultList[i] = row.getString(0);
		}
		return vaultList;
	}

	/**
	 * Background search for one token: the data source query passed to execute becomes params[0],
	 * while the query field keeps the token to highlight.
	 */
	class SearchTask extends AsyncTask<String, Void, String[]> {
		// 사용자가 입력한 문자열 (쿼리)
		String query;

		// 취소되었음
		boolean cancelled = false;

		/**
		 * Sets its own flag as well as cancelling the AsyncTask; onPostExecute checks both before
		 * using results.
		 */
		public void cancel() {
			cancelled = true;
			super.cancel(true);
		}

		public SearchTask(String query) {
			// Leading whitespace is trimmed so highlighting looks for the token as the user sees
			// it.
			this.query = StringUtil.trimLeadingWhitespace(query);
			cancelled = false;
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Any exception yields null, which onPostExecute treats as no update.
			try {
				return fetchSuggestions(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 중간에 삭제되었거나
			if (isCancelled() || cancelled || result == null)
				return;
			// Only a completed run reaches here and clears pendingTask; cancelled or failed runs
			// return above and leave it as it is.
			showSuggestions(result, query);
			pendingTask = null;
		}
	}

	/**
	 * Local-mode loader: runs the query once, unchanged, and replaces the adapter with a plain
	 * FullWidthAdapter over the results.
	 */
	class LoadSuggestionsTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			try {
				return queryValues(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result == null)
				return;
			adapter = new FullWidthAdapter(context, R.layout.autocomplteitems, result);
			setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders each suggestion as HTML, with every occurrence of matchText wrapped in a colored
	 * font tag.
	 */
	class HighlightAdapter extends FullWidthAdapter {
		private String[] items;

		int layoutId;

		public HighlightAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			items = objects;
			layoutId = resource;
		}

		/**
		 * Escapes only angle brackets, so item text is not read as tags in the HTML that getView
		 * builds.
		 */
		private String escapeHtml(String source) {
			return source.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; new rows come from FullWidthAdapter, which
			// also stretches them to full width.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}

			TextView tv = (TextView) convertView;
			String pureSource = getItem(position);

			String replacementString = "<font color=#EB5E1E>" + matchText + "</font>";
			StringBuilder htmlResult = new StringBuilder();
			// The do/while(false) is a block that break can leave. A match keeps the highlighted
			// HTML; no match, or an exception, leaves only the escaped plain text. Example:
			// matchText "an" on "banana" gives "b", tag, tag, "a".
			int p = pureSource.indexOf(matchText);
			do {
				if (p > -1) {
					try {
						String source = pureSource;
						while (p > -1) {
							htmlResult.append(escapeHtml(source.substring(0, p)) + replacementString);
							source = source.substring(p + matchText.length());
							p = source.indexOf(matchText);
						}
						htmlResult.append(escapeHtml(source));
						break;
					} catch (Exception e) {
						htmlResult.setLength(0);
					}
				}
				htmlResult.append(escapeHtml(pureSource));
			} while (false);
			tv.setText(Html.fromHtml(htmlResult.toString()), BufferType.SPANNABLE);
			return convertView;
		}
	}

	/**
	 * Stretches each row's TextView to the dropdown width. If the row is not a TextView or has no
	 * layout params, the exception is swallowed and the row keeps its size.
	 */
	class FullWidthAdapter extends ArrayAdapter<String> {
		public FullWidthAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			try {
				TextView tv = (TextView) view;
				android.view.ViewGroup.LayoutParams lps = tv.getLayoutParams();
				lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
				tv.setLayoutParams(lps);
			} catch (Exception e) {
				// Static String / ArrayAdapter로 인해 cast exception이 발생할 수 있을듯...
			}
			return view;
		}
	}

	/**
	 * Tokenizer for any separator other than ","; it uses only the first character of
	 * session.separator, read when the tokenizer is created.
	 */
	public class CharTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		char separatorChar = session.separator.charAt(0);

		/**
		 * Walks back from the cursor to just after the nearest separator, then skips separators
		 * forward but not past the cursor. Example: ';' with "ab;cd" and cursor 5 returns 3.
		 */
		public int findTokenStart(CharSequence text, int cursor) {

			int i = cursor;

			while (i > 0 && text.charAt(i - 1) != separatorChar) {
				i--;
			}
			while (i < cursor && text.charAt(i) == separatorChar) {
				i++;
			}

			return i;
		}

		/**
		 * Returns the index of the first separator at or after the cursor, or the text length if
		 * there is none.
		 */
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();

			while (i < len) {
				if (text.charAt(i) == separatorChar)
					return i;
				else
					i++;
			}

			return len;
		}

		/**
		 * Appends one separator to the chosen text; for Spanned input the spans are copied, so
		 * styling survives in the new SpannableString.
		 */
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();

			while (i > 0 && text.charAt(i - 1) == separatorChar) {
				i--;
			}

			if (i > 0 && text.charAt(i - 1) == separatorChar) {
				return text;
			} else {
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text + "" + separatorChar);
					TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
					return sp;
				} else {
					return text + "" + separatorChar;
				}
			}
		}
	}

	/**
	 * Called on the UI thread from onPostExecute; matchText must be set before rows draw, because
	 * HighlightAdapter reads it in getView.
	 */
	private void showSuggestions(String[] suggestions, String query) {
		// 여기서 강조 표시를 한다
		adapter = new HighlightAdapter(context, R.layout.autocomplteitems, suggestions);

		matchText = query;
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requires EditTextLayer.currentEdit to be a WrappedTextElement with a non-empty separator and
	 * a data source; the marker is built from its name.
	 */
	public SuggestAutoCompleteView(Context context, EditTextLayer editWidget) {
		super(context);
		this.editLayer = editWidget;
		this.formLayer = null;
		this.context = context;
		session = (WrappedTextElement) EditTextLayer.currentEdit;
		marker = "::" + session.getName() + suggestSuffix;

		setTokenizer(session.separator.equals(",") ? new MultiAutoCompleteTextView.CommaTokenizer() : new CharTokenizer());

		setContentDescription("MyAutoCompleteMultiTextView " + session.getName());
		// The dropdown may open after a single character.
		setThreshold(1);
		setVerticalScrollBarEnabled(true);
		setScroller(new Scroller(context));
		// Passes every touch to the window's scroll adjustment and returns false, so normal text
		// handling still runs.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				session.getWindow().AdjustScrollTouchEvent(event);
				return false;
			}
		});

		String query = session.dataSource.getQuery();
		// With no marker in the query there is nowhere to insert the token, so suggestions load
		// once and the widget filters them locally.
		if (query.indexOf(marker) == -1) {
			localMode = true;
		}

		if (localMode) {
			adapter = new FullWidthAdapter(context, R.layout.autocomplteitems, items);
			new LoadSuggestionsTask().execute(session.dataSource.getQuery());
		} else {
			// Remote mode starts with no items; SearchTask results replace this adapter.
			adapter = new HighlightAdapter(context, R.layout.autocomplteitems, items);
		}
		setPrompt(session.getPromptText());
		setAdapter(adapter);

		setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int pos, long id) {
			String str = ((TextView) view).getText().toString();
			selectItem(str);
		}
	};

	/**
	 * Acts only when the session is type 24 and its script handles event 43416. The chosen text is
	 * stored under _MOBILE_ before the event fires, so the handler can read it.
	 */
	private void selectItem(String str) {
		if (session.getType() != 24)
			return;

		if (session.getScript() == null || !session.getScript().hasEvent(43416))
			return;

		session.getWindow().AddItemData("_MOBILE_", new VData(str));
		session.fireEvent(43416);
	}

	@Override
	public EditText getEditText() {
		return this;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
	}

	@Override
	public int getInputType() {
		return super.getInputType();
	}

	@Override
	public void setPrivateImeOptions(String type) {
		super.setPrivateImeOptions(type);
	}

	@Override
	public void setImeOptions(int type) {
		super.setImeOptions(type);

	}

	@Override
	public void setSelection(int start) {
		super.setSelection(start);
	}

	@Override
	public void setGravity(int type) {
		super.setGravity(type);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		super.setFilters(filters);
	}

	/**
	 * Returns the result of requestFocus, which also moves focus to this view.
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
	public Editable getText() {
		return super.getText();
	}

	@Override
	public boolean postDelayed(Runnable action, long delayMillis) {
		return super.postDelayed(action, delayMillis);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}

	@Override
	public void detach() {
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(listener);
	}

	@Override
	public void setOnEditorActionListener(OnEditorActionListener l) {
		super.setOnEditorActionListener(l);
	}

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
	}

	@Override
	public void setOnKeyListenerR(OnKeyListener listener) {
		super.setOnKeyListener(listener);
	}

	/**
	 * Refreshes whichever host is active, with editLayer checked first; does nothing while the
	 * view is not shown.
	 */
	@Override
	public void OnUpdateView() {
		if (isShown() && editLayer != null && editLayer.getEdit() != null)
			editLayer.OnUpdateView();
		else if (isShown() && formLayer != null && formLayer.getSession() != null)
			formLayer.refreshLayout();
	}

	/**
	 * Remote mode only: takes the text after the last separator, skips blank tokens and tokens
	 * ending in a consonant letter, and otherwise cancels any running search and starts a new one.
	 * Example: separator ',' and "seoul, bu" give token " bu", and SearchTask trims it to "bu".
	 */
	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		boolean callServer = true;
		String matchedChar = "";

		// session is null until the constructor assigns it, so calls made before that return
		// early.
		if (session == null || localMode)
			return;

		String query = s.toString();
		if (query.lastIndexOf(session.separator) > -1)
			query = query.substring(query.lastIndexOf(session.separator) + 1);

		if (query.trim().length() == 0)
			return;
		matchedChar = query.substring(query.length() - 1);
		callServer = (jamoList.indexOf(matchedChar) < 0);

		if (callServer) {
			// An unchanged token starts no search.
			if (!lastQuery.equals(query)) {
				if (pendingTask != null)
					pendingTask.cancel();
				String q = (String) session.dataSource.getQuery();
				lastQuery = s.toString();
				pendingTask = new SearchTask(query);
				pendingTask.execute(q);
			}
		}
	}

	@Override
	public void setFocusableInTouchMode(boolean focusable) {
		super.setFocusableInTouchMode(focusable);
	}

	@Override
	public void setId(int id) {
		super.setId(id);
	}

	@Override
	public boolean isShown() {
		return super.isShown();
	}

	/**
	 * Activates the current edit and removes the keyboard if form is the editLayer's control form;
	 * otherwise activates the MultiLineEditor session if form is the formLayer's state.
	 */
	@Override
	public void setEditListener(GridView form) {
		if (isShown() && editLayer != null && editLayer.getEdit() != null && form.equals(editLayer.GetCtlForm())) {
			EditTextLayer.currentEdit.onActivate();
			editLayer.OnRemoveKeyboard();
			return;
		}
		if (isShown() && formLayer != null && formLayer.getSession() != null && form.equals(formLayer.getState()))
			MultiLineEditor.session.onActivate();
	}

	/**
	 * With editLayer active, the keyboard is always removed, but the edit is activated only when
	 * suppressCheck is set or CanRemove(passive) agrees.
	 */
	@Override
	public void setEnabledState(boolean passive, boolean suppressCheck) {
		// editLayer이 오류를 일으킬수 있다
		if (isShown() && editLayer != null && editLayer.getEdit() != null) {
			if (suppressCheck || editLayer.CanRemove(passive))
				EditTextLayer.currentEdit.onActivate();
			editLayer.OnRemoveKeyboard();
		} else if (isShown() && formLayer != null && formLayer.getSession() != null)
			MultiLineEditor.session.onActivate();
	}

	/**
	 * Before detaching, restores the host items' colors: the current edit gets
	 * EditTextLayer.sessionKey and the MultiLineEditor session gets the form's savedColor.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (this.editLayer != null) {
			TextItem current = EditTextLayer.currentEdit;
			if (current != null)
				current.setColor(EditTextLayer.sessionKey);
		}
		MultiLineEditor form = this.formLayer;
		if (form != null) {
			TextBoxView tbView = MultiLineEditor.session;
			if (tbView != null)
				tbView.setColor(form.savedColor);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public void setTextR(CharSequence text) {
		super.setText(text);
	}

	/**
	 * Ignores its argument and puts the session prompt text in the content description.
	 */
	@Override
	public void setPrompt(CharSequence prompt) {
		super.setContentDescription(session.getPromptText());
	}

	@Override
	public IBinder getWindowToken() {
		return super.getWindowToken();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
	}

	@Override
	public void setTransformationMethod(PasswordTransformationMethod method) {
		super.setTransformationMethod(method);
	}

	/**
	 * On Back key release, removes the keyboard through editLayer and dispatches the event
	 * directly, skipping the superclass pre-IME handling; Back key down and all other keys go to
	 * the default.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (editLayer != null)
					editLayer.OnRemoveKeyboard();
				return super.dispatchKeyEvent(event);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
