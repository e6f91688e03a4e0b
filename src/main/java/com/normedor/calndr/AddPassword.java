/*
 * Edits the start-up lock in Preferences on the add_password layout, with the title bar's add and
 * style buttons hidden. Save writes the typed password and the trimmed hint, or clears both when
 * the password is empty, then finishes. Cancel finishes without writing anything.
 */
package com.normedor.calndr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sets the password that Main asks for at start, and its hint. An empty password removes the lock.
 */
public class AddPassword extends Activity {

	private EditText passwordField;
	private EditText hintField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_password);
		((TextView) findViewById(R.id.title)).setText(R.string.password);
		findViewById(R.id.add).setVisibility(View.GONE);
		findViewById(R.id.style).setVisibility(View.GONE);
		passwordField = (EditText) findViewById(R.id.passwordtext);
		hintField = (EditText) findViewById(R.id.password_hint);
		// Only the hint is filled in from Preferences. The password field starts empty, so
		// pressing Save without retyping clears the lock.
		String hint = Preferences.getPasswordHint(this);
		if (hint != null) {
			hintField.setText(hint);
		}

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = passwordField.getText().toString();
				if (password.length() == 0) {
					Preferences.setPassword(AddPassword.this, null);
					Preferences.setPasswordHint(AddPassword.this, null);
				} else {
					Preferences.setPassword(AddPassword.this, password);
					// The hint is trimmed but the password is kept as typed, so spaces count in
					// it.
					Preferences.setPasswordHint(AddPassword.this, hintField.getText().toString().trim());
				}
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
