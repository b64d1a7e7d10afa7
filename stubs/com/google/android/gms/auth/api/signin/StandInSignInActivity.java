/* Plain stand-in for the sign-in service (Google sign-in); accounts are entered on a local screen. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.internal.Storage;

/**
 * The account screen: an email, a name and a button. An empty email is refused; the account is
 * kept and handed back as the result. Back gives a cancelled result.
 */
public class StandInSignInActivity extends Activity {
    public static final String EXTRA_EMAIL = "stand_in_sign_in.EMAIL";
    public static final String EXTRA_NAME = "stand_in_sign_in.NAME";

    public EditText emailField;
    public EditText nameField;
    public Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        emailField = new EditText(this);
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameField = new EditText(this);
        nameField.setHint("Name");
        signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(emailField);
        layout.addView(nameField);
        layout.addView(signInButton);
        setContentView(layout);
    }

    private void signIn() {
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError("Enter an email");
            return;
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, nameField.getText().toString());
        Storage.getInstance(this).save(account);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, account.getEmail())
                .putExtra(EXTRA_NAME, account.getDisplayName()));
        finish();
    }
}
