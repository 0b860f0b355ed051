/*
 * Builds a dialog anchored to the bottom of the screen: a vertical list of item buttons above an
 * optional row holding positive and negative buttons. Callers configure a Builder through setters
 * that each return the builder for chaining, then call create(), which inflates the layout, shows
 * or hides the list and the button row depending on what was set, and sizes the window to full
 * width. Every click handler, for an item or for a button, receives the dialog built by that
 * create() call. A null listener is replaced by one that only dismisses the dialog.
 */
package com.pribelio.ebag.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends Dialog {

	public ChoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChoiceDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private CharSequence[] items;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener itemClickListener;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;
		/**
		 * Color resource ids. A value of 0 keeps the layout's own text color, because create()
		 * applies a color only when the id is nonzero.
		 */
		private int positiveColor = 0;
		private int negativeColor = 0;
		/**
		 * Fallback used wherever a setter receives a null listener, so a click still closes the
		 * dialog instead of dereferencing null.
		 */
		private DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		/**
		 * The dialog from the latest create() call; click handlers keep the dialog they were
		 * created for.
		 */
		private ChoiceDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Only the array reference is stored here. It is read in create(), where each entry is
		 * converted with toString(), so the array must contain no null entries. A null or empty
		 * array hides the list.
		 */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener itemClickListener) {
			this.items = items;
			this.itemClickListener = itemClickListener != null ? itemClickListener : defaultListener;
			return this;
		}

		public Builder setItems(int itemsId, DialogInterface.OnClickListener itemClickListener) {
			// The resource is resolved immediately, so an invalid id throws here rather than in
			// create().
			this.items = context.getResources().getTextArray(itemsId);
			this.itemClickListener = itemClickListener != null ? itemClickListener : defaultListener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(textId);
			this.positiveButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		/**
		 * create() passes colorId to getColorStateList, so it must name a color or
		 * color-state-list resource, not a raw ARGB value.
		 */
		public Builder setPositiveButton(int textId, int colorId, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(textId);
			this.positiveColor = colorId;
			this.positiveButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, int colorId, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveColor = colorId;
			this.positiveButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setNegativeButton(int textId, int colorId, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(textId);
			this.negativeColor = colorId;
			this.negativeButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, int colorId, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeColor = colorId;
			this.negativeButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(textId);
			this.negativeButtonListener = listener != null ? listener : defaultListener;
			return this;
		}

		@SuppressWarnings("deprecation")
		public ChoiceDialog create() {
			// Each call makes a new dialog and stores it in the field, which ItemListBtnAdapter
			// reads during construction. The final local copy fixes this call's dialog for the
			// anonymous button listeners, so a later create() cannot redirect them.
			dialog = new ChoiceDialog(context, R.style.CustomDialogStyle);
			final ChoiceDialog dialog = this.dialog;
			LayoutInflater inflater = LayoutInflater.from(context);
			View content = inflater.inflate(R.layout.custom_choice_dialog, null);
			dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
			MyListView btnLv = (MyListView) content.findViewById(R.id.listView_items);
			Button positive = (Button) content.findViewById(R.id.btn_positive);
			Button negative = (Button) content.findViewById(R.id.btn_negative);

			/** 动态设置ListView数据 */
			if (items != null && items.length != 0) {
				btnLv.setVisibility(View.VISIBLE);
				View btnLine = (View) btnLv.getParent();
				// When items exist, the list container keeps its side padding but loses its top
				// and bottom padding. When the list is hidden, the layout's padding is left as it
				// is.
				btnLine.setPadding(btnLine.getPaddingLeft(), 0, btnLine.getPaddingRight(), 0);
				// Each item becomes its toString() text in list order, which becomes the position
				// reported to the item listener.
				List<String> itemBtnData = new ArrayList<String>();
				for (int i = 0; i < items.length; i++) {
					itemBtnData.add(items[i].toString());
				}
				// The adapter is built after the dialog field is assigned, so it captures this
				// call's dialog.
				ArrayAdapter<String> adapter = new ItemListBtnAdapter(context, R.layout.item_dialog_choice_list, itemBtnData);
				btnLv.setAdapter(adapter);
			} else {
				btnLv.setVisibility(View.GONE);
			}
			/** 设置按钮 */
			if (!TextUtils.isEmpty(positiveButtonText) || !TextUtils.isEmpty(negativeButtonText)) {
				// The button row is taken as the grandparent of the positive button. It is shown
				// when either label is non-empty. For example, with only a negative label the row
				// is visible, the positive button is gone and the negative button is shown.
				View line = (View) positive.getParent().getParent();
				line.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(positiveButtonText)) {
					// 隐藏按钮
					positive.setVisibility(View.GONE);
				} else {
					positive.setVisibility(View.VISIBLE);
					positive.setText(positiveButtonText);
					if (positiveColor != 0) {
						positive.setTextColor(context.getResources().getColorStateList(positiveColor));
					}
					positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Sends BUTTON_POSITIVE as the which argument, along with the dialog
							// captured for this create() call.
							positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				if (TextUtils.isEmpty(negativeButtonText)) {
					// 隐藏按钮
					negative.setVisibility(View.GONE);
				} else {
					negative.setVisibility(View.VISIBLE);
					negative.setText(negativeButtonText);
					if (negativeColor != 0) {
						negative.setTextColor(context.getResources().getColorStateList(negativeColor));
					}
					negative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// 隐藏按钮
				View line = (View) positive.getParent().getParent();
				line.setVisibility(View.GONE);
			}
			dialog.setContentView(content);
			Window window = dialog.getWindow();
			// The decor view's padding is zeroed so that the content can fill the full-width
			// window set next.
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			// Pins the window to the bottom edge and centres it horizontally, with the animation
			// style applied to showing and hiding.
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			window.setWindowAnimations(R.style.ChoiceDialogAnimationStyle);
			return dialog;
		}

		/**
		 * Shows each item string as a button taken from the given row layout, reusing convertView
		 * when the list offers a recycled row.
		 */
		class ItemListBtnAdapter extends ArrayAdapter<String> {
			private Context context;
			private int resource;
			/**
			 * Initialised during construction, which happens inside create() right after the
			 * builder's field is assigned.
			 */
			private final ChoiceDialog dialog = Builder.this.dialog;

			public ItemListBtnAdapter(Context context, int resource, List<String> itemBtnData) {
				super(context, resource, itemBtnData);
				this.context = context;
				this.resource = resource;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				String btnStr = getItem(position);
				View viewItem = convertView;
				if (viewItem == null) {
					// A row is inflated only when no recycled view is passed in. With a null root,
					// the row layout's own root layout parameters are not applied.
					viewItem = LayoutInflater.from(context).inflate(resource, null);
				}
				Button itemBtn = (Button) viewItem.findViewById(R.id.btn_itemBtn);
				itemBtn.setText(btnStr);
				// A new listener is attached on every bind, so a recycled row reports its current
				// position rather than the position it was first inflated for.
				itemBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The item's list position is passed as which, so the third item gives 2.
						// The default listener ignores it and just dismisses the dialog.
						itemClickListener.onClick(dialog, position);
					}
				});
				return viewItem;
			}

		}
	}

}
