package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

/**
 * Single-choice list dialog: picking an item reports it to the ListSelectListener and closes the
 * dialog. The selected item is shown in the pressed colour.
 */
public class ListDialog extends BaseDialogFragment {
	ListSelectListener listener = null;

	public ListDialog() {
	}

	public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ListDialogBuilder(context, fragmentManager);
	}

	public void setListener(ListSelectListener l) {
		this.listener = l;
	}

	protected ListSelectListener getListener() {
		return (ListSelectListener) findListener(listener, ListSelectListener.class);
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder builder) {
		Bundle args = getArguments();
		String title = args.getString("title");
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		final String[] items = args.getStringArray("items");
		if (items != null && items.length > 0) {
			ChoiceAdapter adapter = new ChoiceAdapter(builder.context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
			builder.setItems(adapter, args.getInt("selected_item", -1), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					ListSelectListener listener = getListener();
					if (listener != null) {
						listener.onItemSelected(items[position], position);
					}
					dismiss();
				}
			});
		}
		return builder;
	}

	public static class ListDialogBuilder extends DialogBuilder {
		private String title;
		private String[] items;
		private int selectedItem = -1;

		protected ListDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, ListDialog.class);
		}

		public ListDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ListDialogBuilder setItems(String[] items) {
			this.items = items;
			return this;
		}

		public ListDialogBuilder setSelectedItem(int index) {
			this.selectedItem = index;
			return this;
		}

		@Override
		public ListDialog show() {
			return (ListDialog) super.show();
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putStringArray("items", items);
			args.putInt("selected_item", selectedItem);
			return args;
		}

		@Override
		protected ListDialogBuilder self() {
			return this;
		}
	}
}
