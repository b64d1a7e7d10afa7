package app.auth;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import it.mirko.sh_ort.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

/**
 * Base activity that sets up sign-in and routes the stored or returned account to onSignedIn or
 * onSignedOut.
 */
public abstract class SignInActivity
		extends AppCompatActivity
{
	public GoogleSignInClient signInClient;
	
	/**
	 * Sets up the views.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	public abstract void setupViews(Bundle savedInstanceState);
	
	/**
	 * Gets layout id.
	 *
	 * @return the layout id
	 */
	public abstract int getLayoutId();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used for the sign-in intent result.
		if (requestCode == 1)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try
			{
				GoogleSignInAccount account = task.getResult(ApiException.class);
				handleSignInResult(account);
			} catch (ApiException e)
			{
				Log.e("AuthActivity", "signInResult:failed code=" + e
						.mStatus.statusCode);
				// A failed sign-in is reported as signed out rather than propagated.
				handleSignInResult(null);
			}
		}
	}
	
	/**
	 * Handle sign in result.
	 *
	 * @param account the account
	 */
	public final void handleSignInResult(GoogleSignInAccount account)
	{
		if (account != null)
		{
			onSignedIn(account);
		} else
		{
			onSignedOut();
		}
	}
	
	public abstract void onSignedIn(GoogleSignInAccount account);
	
	public abstract void onSignedOut();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity transitions feature must be requested before setContentView, which is why it runs before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
		getWindow().setSharedElementsUseOverlay(false);
		
		// Theme is set before super.onCreate so it applies to the inflated layout.
		setTheme(R.style.AppTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Subclasses set up views before the sign-in client exists, so they must not use
		// signInClient there.
		setupViews(savedInstanceState);
		
		// Sign-in options: the default ones with one more scope added.
		GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_SIGN_IN;
		Objects.requireNonNull(gso, "null reference");
		HashSet<Scope> scopes = new HashSet<>(gso.scopes);
		boolean serverAuthCodeRequested = gso.serverAuthCodeRequested;
		boolean forceCodeForRefreshToken = gso.forceCodeForRefreshToken;
		boolean idTokenRequested = gso.idTokenRequested;
		String serverClientId = gso.serverClientId;
		Account account = gso.account;
		String hostedDomain = gso.hostedDomain;
		Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.toExtensionMap(gso.extensions);
		String logSessionId = gso.logSessionId;
		scopes.add(GoogleSignInOptions.SCOPE_EMAIL);
		// When the games scope is present, the games lite scope is dropped since the two should not be requested
		// together.
		if (scopes.contains(GoogleSignInOptions.SCOPE_GAMES))
		{
			Scope replacedScope = GoogleSignInOptions.SCOPE_GAMES_LITE;
			if (scopes.contains(replacedScope))
			{
				scopes.remove(replacedScope);
			}
		}
		// An ID-token request adds the openid scope whenever there is no preset account or any
		// scope is set.
		if (idTokenRequested && (account == null || !scopes.isEmpty()))
		{
			scopes.add(GoogleSignInOptions.SCOPE_OPEN_ID);
		}
		GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account,
				idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
				hostedDomain, extensions, logSessionId);
		
		// Kept in a field so subclasses can start sign-in later.
		this.signInClient = new GoogleSignInClient(this, options);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the activity directly instead of the default back handling.
		super.finish();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Storage storage = Storage.getInstance(this);
		GoogleSignInAccount account;
		// The stored account is read under the storage lock, since it may be updated from another
		// thread.
		synchronized (storage)
		{
			account = storage.account;
		}
		// Called on every start so the UI reflects the current sign-in state, null meaning signed
		// out.
		handleSignInResult(account);
	}
	
	
}
