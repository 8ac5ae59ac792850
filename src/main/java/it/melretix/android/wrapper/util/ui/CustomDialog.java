/*
 * Builds a dialog with up to four buttons in two steps. Builder records the title, the message and
 * each button's text resource and listener. create() then makes a new CustomDialog on the layout
 * and applies them to its views. Every create() call makes a fresh dialog from the same settings.
 */
package it.melretix.android.wrapper.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.melretix.civibankmobile.R;

/**
 * Dialog on layout custom_dialog_layout: a title, a message and up to four buttons. A button
 * given no text stays hidden.
 */
public class CustomDialog extends Dialog {

	private static final int[] BUTTON_IDS = { R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4 };

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.custom_dialog_layout);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		/**
		 * Indexes 0 to 3 match BUTTON_IDS; a null text means that button is hidden.
		 */
		private final Integer[] buttonTexts = new Integer[BUTTON_IDS.length];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[BUTTON_IDS.length];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * @param number 1 to 4, the button from the left
		 * @param textId the button's text, or null to hide it
		 * @param listener called with this dialog and the number, or null
		 */
		public Builder setButton(int number, Integer textId, DialogInterface.OnClickListener listener) {
			// A number outside 1 to 4 throws ArrayIndexOutOfBoundsException.
			buttonTexts[number - 1] = textId;
			buttonListeners[number - 1] = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				Button button = (Button) dialog.findViewById(BUTTON_IDS[i]);
				if (buttonTexts[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonTexts[i]);
				final DialogInterface.OnClickListener listener = buttonListeners[i];
				// The listener gets the 1-based button number, e.g. 2 for Button2, not
				// DialogInterface's BUTTON_ constants.
				final int which = i + 1;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Without a listener the click does nothing. The dialog is never dismissed
						// here, so a listener that wants it closed must close it itself.
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				});
			}
			return dialog;
		}
	}
}
