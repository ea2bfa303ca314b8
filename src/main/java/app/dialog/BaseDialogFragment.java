/*
 * Builds a themed dialog from a subclass's settings: onCreateDialog makes the styled window, then
 * onCreateView creates a Builder, passes it to the subclass's configure, builds the view with
 * create() and finally calls onConfigured. The Builder's chained setters only store title,
 * message, custom view, list and button settings, and create() assembles them, resolving colors
 * from the sdlDialogStyle theme attribute with dark color resources as fallbacks. Helpers find the
 * positive and negative buttons by id, and findListener and findRequestCode choose where results
 * go, reading keys that DialogBuilder.show writes into the arguments.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calralix.viewer.R;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Subclasses fill in the given builder and return one; create() is called on the returned
	 * builder, so returning the argument itself is enough.
	 */
	protected abstract BaseDialogFragment.Builder configure(Builder builder);

	/**
	 * Hook that runs after create() has built the view, so builder fields filled during create(),
	 * such as titleView, can be read here.
	 */
	public void onConfigured(Builder builder) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The window background set by this style is then replaced with the theme's
		// dialogBackground drawable read below.
		Dialog dialog = new Dialog(getActivity(), R.style.SDL_Dialog);


		TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(null,
				R.styleable.DialogStyle,
				R.attr.sdlDialogStyle,
				0);

		Drawable background = typedArray.getDrawable(R.styleable.DialogStyle_dialogBackground);
		// The TypedArray must be recycled only after its last read; the drawable has already been
		// taken from it.
		typedArray.recycle();

		dialog.getWindow().setBackgroundDrawable(background);

        Bundle arguments = getArguments();

        // Without arguments the dialog keeps its default touch-outside behaviour; with arguments a
        // missing "cancelable_oto" key reads as false, so outside touches would not cancel.
        // DialogBuilder.show always writes this key.
        if (arguments != null) {
            dialog.setCanceledOnTouchOutside(arguments.getBoolean("cancelable_oto"));
        }

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new Builder is made on each view creation, so settings from an earlier view never
		// carry over.
		Builder builder = new Builder(this, getActivity(), inflater, container);
		View view = configure(builder).create();
		onConfigured(builder);
		return view;
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps this teardown from being
		// delivered to the fragment as a dismissal, so the fragment is not removed when its view
		// is recreated.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Returns null before the view exists or when no positive text was set, because
	 * addPositiveButton is the only place this id is given to a button.
	 */
	protected Button getPositiveButton() {
		if (getView() != null) {
			return (Button) getView().findViewById(R.id.sdl__positive_button);
		}

		return null;
	}

	/**
	 * Same rules as getPositiveButton, for the id given by addNegativeButton.
	 */
	protected Button getNegativeButton() {
		if (getView() != null) {
			return (Button) getView().findViewById(R.id.sdl__negative_button);
		}

		return null;
	}

	/**
	 * The listener a dialog reports to: the one set on it, else the target fragment, else (only
	 * when there is no target) the activity, each when it is of the listener's type.
	 */
	protected Object findListener(Object listener, Class type) {
		if (listener != null) {
			return listener;
		}
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			return type.isInstance(targetFragment) ? targetFragment : null;
		}
		// isInstance is false for null, so a fragment with no activity gets null here.
		return type.isInstance(getActivity()) ? getActivity() : null;
	}

	/**
	 * The target fragment's request code, else "request_code" from the arguments (0 when absent).
	 */
	protected int findRequestCode() {
		// Mirrors DialogBuilder.show, which either sets a target fragment with the request code or
		// stores it under "request_code"; with that builder's default, both paths give -42.
		if (getTargetFragment() != null) {
			return getTargetRequestCode();
		}
		Bundle args = getArguments();
		return args != null ? args.getInt("request_code", 0) : 0;
	}

	/**
	 * Setters only store values and nothing is inflated until create(), so setter order does not
	 * matter and colors are resolved afresh on each create() call.
	 */
	protected static class Builder {
		// private vars
		private final LayoutInflater inflater;
		private final ViewGroup container;
		/**
		 * Set to the title TextView by buildTitle only when a title is present; otherwise it stays
		 * null.
		 */
		View titleView;


		private CharSequence title = null;
		private Drawable titleIcon;

		// message
		private CharSequence message;


		// colors
		public final Context context;
		public int titleSeparatorColor;
		private int titleTextColor;
		private int messageTextColor;
		private ColorStateList buttonTextColors;
		private int buttonSeparatorColor;
		private int buttonNormalColor;
		private int buttonPressedColor;
		private int buttonFocusedColor;
		private int listSeparatorColor;
		private int listNormalColor;
		private int listPressedColor;
		private int listFocusedColor;

		// buttons
		private CharSequence neutralText;
		private View.OnClickListener neutralListener;
		private CharSequence negativeText;
		private View.OnClickListener negativeListener;
		private CharSequence positiveText;
		private View.OnClickListener positiveListener;

		private View customView;
		private int paddingLeft;
		private int paddingTop;
		private int paddingRight;
		private int paddingBottom;
		/**
		 * Gates the use of the four padding fields in create(); setCustomView sets it to false.
		 */
		private boolean customViewPadded;

		private ChoiceAdapter listAdapter;
		private AdapterView.OnItemClickListener listItemClickListener;
		/**
		 * -1 means no preselected row; create() then leaves the adapter's selectedPosition as it
		 * was.
		 */
		private int listSelection;

        private final DialogFragment fragment;

		public Builder(DialogFragment fragment, Context context, LayoutInflater inflater, ViewGroup container) {
            this.fragment = fragment;
			this.context = context;
			this.container = container;
			this.inflater = inflater;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Always returns the inflated title layout, even without a title, because that layout also
		 * holds the sdl__content container that create() fills; a null title only hides the text
		 * and its divider. It reads titleTextColor and titleSeparatorColor, so it must run after
		 * create() resolves colors.
		 */
		private View buildTitle() {
			View view = inflater.inflate(R.layout.dialog_part_title, container, false);
			TextView v = (TextView) view.findViewById(R.id.sdl__title);
			View titleDivider = view.findViewById(R.id.sdl__titleDivider);

			if (title != null) {
				v.setText(title);
				v.setTextColor(titleTextColor);
                titleView = v;
				if (titleIcon != null) {
					v.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
					v.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.grid_2));
				}
				titleDivider.setBackgroundDrawable(new ColorDrawable(titleSeparatorColor));
			} else {
				v.setVisibility(View.GONE);
				titleDivider.setVisibility(View.GONE);
			}
			return view;
		}

		public Builder setItems(ListAdapter adapter, int selection, AdapterView.OnItemClickListener itemClickListener) {
			// The adapter must be a ChoiceAdapter or this cast throws ClassCastException; create()
			// later writes its selectedPosition.
			listAdapter = (ChoiceAdapter) adapter;
			listItemClickListener = itemClickListener;
			listSelection = selection;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
			neutralText = text;
			neutralListener = listener;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			// Clearing the flag means create() adds this view without the stored padding.
			customViewPadded = false;
			return this;
		}

		/**
		 * Returns true when it adds a button and otherwise passes the incoming flag on, so the
		 * flag threaded through the three add methods means a button is already in the panel, and
		 * separators appear only between buttons.
		 */
		private boolean addNegativeButton(ViewGroup viewGroup, boolean prependSeparator) {
			if (negativeText != null) {
				if (prependSeparator) {
					addButtonSeparator(viewGroup);
				}
				Button button = (Button) inflater.inflate(R.layout.dialog_part_button, viewGroup, false);
				button.setId(R.id.sdl__negative_button);
				button.setText(negativeText);
				button.setTextColor(buttonTextColors);
				button.setBackgroundDrawable(buildButtonBackground());
				button.setOnClickListener(negativeListener);
				viewGroup.addView(button);
				return true;
			}

			return prependSeparator;
		}

		private boolean addNeutralButton(ViewGroup viewGroup, boolean prependSeparator) {
			if (neutralText != null) {
				if (prependSeparator) {
					addButtonSeparator(viewGroup);
				}

				Button button = (Button) inflater.inflate(R.layout.dialog_part_button, viewGroup, false);
				button.setId(R.id.sdl__neutral_button);
				button.setText(neutralText);
				button.setTextColor(buttonTextColors);
				button.setBackgroundDrawable(buildButtonBackground());
				button.setOnClickListener(neutralListener);
				viewGroup.addView(button);
				return true;
			}

			return prependSeparator;
		}

		private boolean addPositiveButton(ViewGroup viewGroup, boolean prependSeparator) {
			if (positiveText != null) {
				if (prependSeparator) {
					addButtonSeparator(viewGroup);
				}

				Button button = (Button) inflater.inflate(R.layout.dialog_part_button, viewGroup, false);
				button.setId(R.id.sdl__positive_button);
				button.setText(positiveText);
				button.setTextColor(buttonTextColors);
				button.setBackgroundDrawable(buildButtonBackground());
				button.setOnClickListener(positiveListener);
				viewGroup.addView(button);
				return true;
			}

			return prependSeparator;
		}

		private void addButtonSeparator(ViewGroup viewGroup) {
			View separator = inflater.inflate(R.layout.dialog_part_button_separator, viewGroup, false);
			separator.findViewById(R.id.dialog_button_separator).setBackgroundDrawable(new ColorDrawable(buttonSeparatorColor));
			viewGroup.addView(separator);
		}

		/**
		 * A StateListDrawable uses the first added state set that matches, so pressed wins over
		 * focused and focused over enabled; a disabled button matches none and gets no background
		 * color. A new drawable is made per button because one drawable shared by several buttons
		 * would share one current state.
		 */
		private StateListDrawable buildButtonBackground() {
			Drawable normal = new ColorDrawable(buttonNormalColor);
			Drawable pressed = new ColorDrawable(buttonPressedColor);
			Drawable focused = new ColorDrawable(buttonFocusedColor);
			StateListDrawable background = new StateListDrawable();
			background.addState(statePressed, pressed);
			background.addState(stateFocused, focused);
			background.addState(stateEnabled, normal);
			return background;
		}

		/**
		 * Same state order as the button background, using list colors, which create() resolves
		 * only when an adapter was set.
		 */
		private StateListDrawable buildListItemBackground() {
			Drawable normal = new ColorDrawable(listNormalColor);
			Drawable pressed = new ColorDrawable(listPressedColor);
			Drawable focused = new ColorDrawable(listFocusedColor);
			StateListDrawable background = new StateListDrawable();
			background.addState(statePressed, pressed);
			background.addState(stateFocused, focused);
			background.addState(stateEnabled, normal);
			return background;
		}

		private ColorDrawable listDividerDrawable() {
			return new ColorDrawable(listSeparatorColor);
		}

		/**
		 * When no button text is set, nothing is added, not even the horizontal separator above
		 * the buttons.
		 */
		private void addButtonPanel(LinearLayout contentLayout) {
			if (negativeText != null || neutralText != null || positiveText != null) {
				View v = inflater.inflate(R.layout.dialog_part_button_panel, contentLayout, false);
				LinearLayout buttonPanel = (LinearLayout) v.findViewById(R.id.dialog_button_panel);
				View horizontalSeparator = v.findViewById(R.id.dialog_horizontal_separator);
				horizontalSeparator.setBackgroundDrawable(new ColorDrawable(buttonSeparatorColor));

				boolean haveContent = false;
				// Example: with only negative and positive set, negative is added and returns
				// true, neutral is skipped and passes true on, and positive adds a separator
				// first, giving negative, separator, positive.
				haveContent = addNegativeButton(buttonPanel, haveContent);
				haveContent = addNeutralButton(buttonPanel, haveContent);
				haveContent = addPositiveButton(buttonPanel, haveContent);

				// Add button panel to content
				contentLayout.addView(v);
			}
		}

		/**
		 * Resolves all colors first, then fills sdl__content with message, custom view, list and
		 * button panel in that order, and returns the whole title layout as the fragment's view.
		 */
		public View create() {
			Resources res = context.getResources();

			// These dark-palette resources are the fallbacks whenever the theme's sdlDialogStyle
			// leaves an attribute unset.
			int defaultNormal = res.getColor(R.color.sdl_button_normal_dark);
			int defaultPressed = res.getColor(R.color.sdl_button_pressed_dark);
			int defaultFocused = res.getColor(R.color.sdl_button_focused_dark);

			int defaultTitleText = res.getColor(R.color.sdl_title_text_dark);
			int defaultTitleSeparator = res.getColor(R.color.sdl_title_separator_dark);
			int defaultMessageText = res.getColor(R.color.sdl_message_text_dark);
			ColorStateList defaultButtonText = res.getColorStateList(R.color.sdl_button_text_dark);
			int defaultButtonSeparator = res.getColor(R.color.sdl_button_separator_dark);

			int defaultListItemNormal = defaultNormal;
			int defaultListItemPressed = defaultPressed;
			int defaultListItemFocused = defaultFocused;

			// Prepare colors
			TypedArray a = context.getTheme().obtainStyledAttributes(null,
					R.styleable.DialogStyle,
					R.attr.sdlDialogStyle,
					0);
			// Each getColor returns the given resource default when the style does not set the
			// attribute.
			titleTextColor = a.getColor(R.styleable.DialogStyle_titleTextColor2, defaultTitleText);
			titleSeparatorColor = a.getColor(R.styleable.DialogStyle_titleSeparatorColor, defaultTitleSeparator);
			messageTextColor = a.getColor(R.styleable.DialogStyle_messageTextColor, defaultMessageText);
			// getColorStateList takes no default and returns null when the attribute is unset,
			// hence the explicit fallback.
			buttonTextColors = a.getColorStateList(R.styleable.DialogStyle_buttonTextColor);
			if (buttonTextColors == null) {
				buttonTextColors = defaultButtonText;
			}
			buttonSeparatorColor = a.getColor(R.styleable.DialogStyle_buttonSeparatorColor, defaultButtonSeparator);
			buttonNormalColor = a.getColor(R.styleable.DialogStyle_buttonBackgroundColorNormal, defaultNormal);
			buttonPressedColor = a.getColor(R.styleable.DialogStyle_buttonBackgroundColorPressed, defaultPressed);
			buttonFocusedColor = a.getColor(R.styleable.DialogStyle_buttonBackgroundColorFocused, defaultFocused);

			// List colors are read only when setItems supplied an adapter; otherwise the list
			// fields keep their earlier values and create() does not use them.
			if (listAdapter != null) {
				int defaultListItemSeparator = res.getColor(R.color.sdl_list_item_separator_dark);
				defaultListItemNormal = res.getColor(R.color.sdl_button_normal_dark);
				defaultListItemFocused = res.getColor(R.color.sdl_button_focused_dark);
				defaultListItemPressed = res.getColor(R.color.sdl_button_pressed_dark);
				listSeparatorColor = a.getColor(R.styleable.DialogStyle_listItemSeparatorColor, defaultListItemSeparator);
				listNormalColor = a.getColor(R.styleable.DialogStyle_listItemColorNormal, defaultListItemNormal);
				listFocusedColor = a.getColor(R.styleable.DialogStyle_listItemColorFocused, defaultListItemFocused);
				listPressedColor = a.getColor(R.styleable.DialogStyle_listItemColorPressed, defaultListItemPressed);
			}
			a.recycle();

			// Build title
			View v = buildTitle();

            // Fragments that implement ListPageState keep the layout's own background; all others
            // get the dialog_background color across the whole title layout.
            if (!(fragment instanceof ListPageState))
            {
                v.setBackgroundColor(res.getColor(R.color.dialog_background));
            }

			// Build content
			LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.sdl__content);

			// Each part is inflated with contentLayout as parent but not attached, so it gets that
			// container's layout params and is then added explicitly; the add order fixes the
			// on-screen order.
			if (message != null) {
				View messageLayout = inflater.inflate(R.layout.dialog_part_message, contentLayout, false);
				TextView messageTextView = (TextView) messageLayout.findViewById(R.id.sdl__message);
				messageTextView.setTextColor(messageTextColor);
				messageTextView.setText(message);
				contentLayout.addView(messageLayout);
			}
			if (customView != null) {
				View customContainer = (FrameLayout) inflater.inflate(R.layout.dialog_part_custom, contentLayout, false);
				FrameLayout customLayout = (FrameLayout) customContainer.findViewById(R.id.sdl__custom);
				// The custom view fills its frame in both directions.
				customLayout.addView(customView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				if (customViewPadded) {
					customLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				contentLayout.addView(customContainer);
			}

			if (listAdapter != null) {
				ListView list = (ListView) inflater.inflate(R.layout.dialog_part_list, contentLayout, false);
				list.setAdapter(listAdapter);
				list.setDivider(listDividerDrawable());
				// setDividerHeight takes pixels, so rows are split by a one-pixel line.
				list.setDividerHeight(1);
				list.setSelector(buildListItemBackground());
				list.setOnItemClickListener(listItemClickListener);
				// A preselected row is scrolled to and recorded in the adapter, whose getView then
				// paints that row with the pressed color.
				if (listSelection != -1) {
					list.setSelection(listSelection);
					listAdapter.selectedPosition = listSelection;
				}
				contentLayout.addView(list);
			}

			addButtonPanel(contentLayout);

			return v;
		}

		/**
		 * Shared by both background builders; each set holds a single state, so the order of
		 * addState calls alone decides which color shows.
		 */
		private static final int[] statePressed = new int[]{android.R.attr.state_pressed};
		private static final int[] stateFocused = new int[]{android.R.attr.state_focused};
		private static final int[] stateEnabled = new int[]{android.R.attr.state_enabled};

        public LayoutInflater getInflater() {
            return inflater;
        }
    }


}
