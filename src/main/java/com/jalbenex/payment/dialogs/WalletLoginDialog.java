/*
 * Shows an email and password login dialog, prefilled with the email read from preferences. The
 * pay button checks both fields in order. When both pass, it saves the email through
 * saveEncryptedPref under the same name and key the constructor reads, passes email and password
 * to onInputFinish, and dismisses.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.input.InputFilters;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.ResourceIds;

import java.util.regex.Pattern;

public final class WalletLoginDialog extends BaseDialog implements View.OnClickListener {

	private LayoutInflater inflater;
	private View view;
	private EditText emailField;
	private EditText passwordField;
	private TextView infoText;
	private Context context;
	private Button payButton;
	private TextView titleLine;

	public WalletLoginDialog(Context context, PaymentCallbacks listener) {
		super(context, listener);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceIds.getLayoutId(context, "mol_wall_login"), null);
		setContentView(view);
		this.context = context;

		emailField = (EditText) view.findViewById(ResourceIds.getViewId(context, "mol_wallet_email"));	
		passwordField = (EditText) view.findViewById(ResourceIds
				.getViewId(context, "mol_wallet_pwd"));
		infoText = (TextView) view.findViewById(ResourceIds
				.getViewId(context, "mol_wallet_info"));
		payButton = (Button) view.findViewById(ResourceIds
				.getViewId(context, "mol_wallet_pay"));
		titleLine = (TextView) view.findViewById(ResourceIds
				.getViewId(context, "mol_wallet_title_line"));
		
		
		payButton.setOnClickListener(this);
		InputFilters.applyFilters(passwordField);
		passwordField.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		
		// The same "mol_email" and "mol_email_key" pair is written on a successful submit, so the
		// field shows the last accepted email. The cursor is placed after its last character.
		String lastEmail = PaymentUtils.getPrefWithDefault(context, "mol_email", "mol_email_key");
		emailField.setText(lastEmail);
		emailField.setSelection(lastEmail.length());
	}

	private static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
		// Addresses longer than 100 characters are rejected before the pattern runs.
		return email.length() <= 100 && pattern.matcher(email).matches();
	}
	
	// matches number and letters
	private static boolean isValidPassword(String password) {
		// Requires 6 to 20 ASCII letters or digits, one more than the PIN minimum in
		// PaymentSession; "abc12" fails.
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{6,20}");
		return pattern.matcher(password).matches();
	}

	@Override
	public final void onClick(View v) {

		String email = emailField.getText().toString();
		String pwd = passwordField.getText().toString();
		String info = "";
		
		// Empty checks come before format checks, so a blank field gets the "required" toast. Only
		// the first failure is reported and focused.
		if ("".equals(email)) {
			info = "Email is required.";
			PaymentUtils.showToast(info, context);
			emailField.requestFocus();
		} else if ("".equals(pwd)) {
			info = "PassWord is required.";
			PaymentUtils.showToast(info, context);
			passwordField.requestFocus();
		} else if(!isValidEmail(email)){
			info = "Invalid Email Address.";
			PaymentUtils.showToast(info, context);
			emailField.requestFocus();
		}else if(!WalletLoginDialog.isValidPassword(pwd)){
			info = "Please enter 6 to 20 Numbers or letters of the password.";
			PaymentUtils.showToast(info, context);
			passwordField.requestFocus();
		}else if (isValidEmail(email) && WalletLoginDialog.isValidPassword(pwd)){
			infoText.setText("");
			PaymentUtils.saveEncryptedPref(context, email, "mol_email", "mol_email_key");
			// The email takes the argument position where PaymentSession passes the PIN.
			callback.onInputFinish(email, pwd);
			dismiss();
		}else{
			info = "Incorect email/password, please try again.";
			infoText.setText(info);
		}
		
	}

}
