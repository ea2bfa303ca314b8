/*
 * Static helpers that find the active inline editor of the edit window and pass focus, dismissal
 * and refresh calls to it. Each lookup tries the edit-window layout first and then the top layout,
 * first with the id used for an EditTextView and then with the id used for a LayerEditText. Every
 * method reads CEditWnd.thisWnd, so that window must already exist. Dismissal can be refused when
 * the current edit's validation fails, and callers see this as a false result.
 */
package com.calralix.core.jcore.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.grid.GridView;
import app.view.EditTextView;

import com.calralix.core.jcore.mb.CEditWnd;

public abstract class EditWndKeyboard {
	public static void dismissKeyboard() {
		dismissKeyboardWith(false);
	}

	/**
	 * Hands the form to whichever editor is found, or to neither if both lookups fail; the result
	 * is true in every case.
	 */
	public static boolean applyToForm(GridView form) {

		// 위치가 다를수 있다. 이를 감안해야 한다.
		View edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579032);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579032);

		if (edit != null) {
			((EditTextView) edit).setEditListener(form);
			return true;
		}

		edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579033);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579033);
		if (edit != null) {
			((LayerEditText) edit).setEditListener(form);
		}
		return true;
	}

	// return false when verification fails
	public static boolean dismissKeyboardWith(boolean isPassive) {
		return dismissEditWnd(isPassive, false);
	}

	/**
	 * Returns false only when validation runs and fails. suppressCheck skips validation and is
	 * also passed to the editor, whose setEnabledState then activates the current edit without its
	 * own removal check. A LayerEditText is never validated here.
	 */
	public static boolean dismissEditWnd(boolean isPassive, boolean suppressCheck) {
		View edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579032);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579032);

		if (edit != null) {
			EditTextView editView = (EditTextView) edit;
			if (!suppressCheck && EditTextView.layer != null) {
				if (EditTextLayer.currentEdit != null) {
					if (!EditTextLayer.currentEdit.validate(isPassive))
						return false;
				}
			}
			editView.setEnabledState(isPassive, suppressCheck);
			return true;
		}

		edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579033);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579033);

		if (edit != null)
			((LayerEditText) edit).setEnabledState(isPassive, suppressCheck);
		return true;
	}

	/**
	 * Dismisses with suppressCheck true, so a pending invalid value cannot block hiding the
	 * keyboard. Errors from the input method service are printed and ignored.
	 */
	public static void hideSoftInput() {
		dismissEditWnd(false, true);

		try {
			InputMethodManager imm = (InputMethodManager) CEditWnd.thisWnd.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(CEditWnd.thisWnd.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the found editor to refresh its layout; the result is true whether or not an editor was
	 * found.
	 */
	public static boolean updateEditViews() {
		View edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579032);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579032);
		if (edit != null) {
			((EditTextView) edit).OnUpdateView();
			return true;
		}

		edit = CEditWnd.thisWnd.GetEditWndLayout().findViewById(1579033);
		if (edit == null)
			edit = CEditWnd.thisWnd.GetTopLayout().findViewById(1579033);
		if (edit != null)
			((LayerEditText) edit).OnUpdateView();
		return true;
	}
}
