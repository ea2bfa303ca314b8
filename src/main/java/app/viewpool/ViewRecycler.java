package app.viewpool;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Keeps one LIFO stack per section; a view comes back only from the stack of the section index it
 * was recycled under.
 */
public class ViewRecycler {
	/**
	 * Arrays of recycled view.
	 */
	private Stack[] stacks;

	/**
	 * Add an view
	 * 
	 * @param aView
	 *            : a new discarded view
	 */
	public void recycle(View aView, int sectionIndex) {
		stacks[sectionIndex].push(aView);
	}

	/**
	 * @return view from recycled pool corresponding to specified section index.
	 */
	public View obtain(int sectionIndex) {
		View ret = null;
		// Popping an empty pool throws EmptyStackException, which is swallowed, so obtain returns
		// null and the caller must build a new view.
		try {
			if (stacks.length == 0)
				return null;
			ret = (View) stacks[sectionIndex].pop();
		} catch (EmptyStackException ex) {
		}
		return ret;
	}

	/**
	 * Constructor - allocate one pool for each section. section index is used
	 * to identify an available view.
	 * 
	 * @param sectionCount
	 *            - number of pools needed (section count).
	 */
	public ViewRecycler(int sectionCount) {
		stacks = new Stack[sectionCount];
		for (int i = 0; i < sectionCount; i++) {
			stacks[i] = new Stack();
		}
	}
}
