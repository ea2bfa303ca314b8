package app.dialog;

/**
 * Told which item of a ListDialog was picked.
 */
public interface ListSelectListener {

	public void onItemSelected(String selectedText, int selectedIndex);
}
