/*
 * Shows a serial-number and PIN entry dialog, checks both fields when the submit button is tapped,
 * and hands a valid pair to the callback's onInputFinish. SerialTextWatcher and PinTextWatcher
 * copy each edit into the static savedSerial and savedPin. The constructor refills the fields from
 * those values, so unsubmitted input carries over to the next dialog until a successful submit
 * calls clearSavedInput.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.input.InputFilters;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentSession extends BaseDialog implements View.OnClickListener{
	private EditText serialField;//序列号输入框
	private EditText pinField;//pin密码输入框
	private Button submitButton;//提交按钮
	private LayoutInflater inflater;
	private TextView loginInfoText;//登录信息提示
	private TextView descriptionText;
	private View view;
	/**
	 * These fields are static, so every PaymentSession instance reads and writes the same saved
	 * values.
	 */
	static CharSequence  savedSerial;
	static CharSequence  savedPin;
	private Context context;
	
	public PaymentSession(Context context, PaymentCallbacks listener, String description) {
		super(context, listener);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceIds.getLayoutId(context, "mol_pin_input_dialog"), null);
		setContentView(view);
		this.context = context;
		serialField = (EditText) view.findViewById(ResourceIds.getViewId(context, "mol_serial_no"));
		pinField = (EditText) view.findViewById(ResourceIds.getViewId(context, "mol_pin_code"));
		submitButton = (Button) view.findViewById(ResourceIds.getViewId(context, "mol_pin_input"));
		loginInfoText = (TextView) view.findViewById(ResourceIds.getViewId(context, "mol_login_info"));
		descriptionText = (TextView) view.findViewById(ResourceIds.getViewId(context, "mol_description"));
		descriptionText.setText(description);
		
		submitButton.setOnClickListener(this);

		InputFilters.applyFilters(serialField);
		InputFilters.applyFilters(pinField);
		
		serialField.addTextChangedListener(new SerialTextWatcher(this));
        pinField.addTextChangedListener(new PinTextWatcher(this));

        // TextUtils.isEmpty treats null and "" alike, so after clearSavedInput both fields start
        // empty.
        if(!TextUtils.isEmpty(savedSerial)){
        	serialField.setText(savedSerial);
        }
        if(!TextUtils.isEmpty(savedPin)){
        	pinField.setText(savedPin);
        }
	}
	
	/**
	 * Runs after a successful submit, so the next dialog opens blank.
	 */
	public static void clearSavedInput(){
		savedSerial = null;
		savedPin = null;
	}
	
	private static boolean isValidSerial(String value) {
		// Accepts only 5 to 15 ASCII letters or digits. For example, "AB12C" passes, while "AB12"
		// (too short) and "AB-123" (hyphen) fail.
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{5,15}");
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}
	
	private static boolean isValidPin(String value) {
		// Uses the same character set as the serial but allows 5 to 20 characters, so a
		// 16-character value passes here and fails as a serial.
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{5,20}");
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	@Override
	public final void onClick(View v) {

		
		String serial = serialField.getText().toString();
		String pin = pinField.getText().toString();
		String info = "";
		
		// The checks run in a fixed order: empty serial, empty pin, invalid serial, invalid pin.
		// Only the first failure is shown, and its field takes focus.
		if("".equals(serial)){
			info = "Serial Number is required.";
			PaymentUtils.showToast(info, context);
			serialField.requestFocus();
		}else if("".equals(pin)){
			info = "Pin is required.";
			PaymentUtils.showToast(info, context);
			pinField.requestFocus();
		}else if(!isValidSerial(serial)){
			info = "Invalid Serial Number.";
			PaymentUtils.showToast(info, context);
			serialField.requestFocus();
		}else if(!isValidPin(pin)){
			info = "Invalid Pin.";
			PaymentUtils.showToast(info, context);
			pinField.requestFocus();
		}else if (isValidSerial(serial) && isValidPin(pin)) {
			loginInfoText.setText("");
			// onInputFinish receives the PIN first and the serial second.
			callback.onInputFinish(pin, serial);
			PaymentSession.clearSavedInput();
			dismiss();
		}else{
			info = "Incorect Pin/Serial Number, please try again";
			loginInfoText.setText(info);
		}
	
	}
	
		
}
