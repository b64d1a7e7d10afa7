package app.auth;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import c.e.a.b.b.a.d.c.n;
import c.e.a.b.j.p;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import it.mirko.sh_ort.R;

import java.util.ArrayList;
import java.util.HashMap;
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
	public c.e.a.b.b.a.d.a_2 signInClient;
	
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
			p<GoogleSignInAccount> task = b.s.a_2.f(data);
			try
			{
				GoogleSignInAccount account = task.b(c.e.a.b.d.l.b_2.class);
				handleSignInResult(account);
			} catch (c.e.a.b.d.l.b_2 e)
			{
				Log.e("AuthActivity", "signInResult:failed code=" + e
						.b.c_4);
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
		// Window feature 13 must be requested before setContentView, which is why it runs before
		// super.onCreate.
		getWindow().requestFeature(13);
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
		GoogleSignInOptions gso = GoogleSignInOptions.q;
		new HashSet<>();
		new HashMap<>();
		Objects.requireNonNull(gso, "null reference");
		HashSet scopes = new HashSet<>(gso.c_4);
		boolean serverAuthCodeRequested = gso.f;
		boolean forceCodeForRefreshToken = gso.g;
		boolean idTokenRequested = gso.e;
		String serverClientId = gso.h;
		Account account = gso.d;
		String hostedDomain = gso.i;
		Map<Integer, c.e.a.b.b.a.d.c.a_2> extensions = GoogleSignInOptions.K(gso.j);
		String logSessionId = gso.k;
		scopes.add(GoogleSignInOptions.m);
		// When scope p is present, scope o is dropped since the two should not be requested
		// together.
		if (scopes.contains(GoogleSignInOptions.p))
		{
			Scope replacedScope = GoogleSignInOptions.o;
			if (scopes.contains(replacedScope))
			{
				scopes.remove(replacedScope);
			}
		}
		// An ID-token request adds scope n whenever there is no preset account or any scope is
		// set.
		if (idTokenRequested && (account == null || !scopes.isEmpty()))
		{
			scopes.add(GoogleSignInOptions.n);
		}
		GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account,
				idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
				hostedDomain, extensions, logSessionId);
		
		// Kept in a field so subclasses can start sign-in later.
		this.signInClient = new c.e.a.b.b.a.d.a_2(this, options);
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
		
		n storage = n.b(this);
		GoogleSignInAccount account;
		// The stored account is read under the storage lock, since it may be updated from another
		// thread.
		synchronized (storage)
		{
			account = storage.b;
		}
		// Called on every start so the UI reflects the current sign-in state, null meaning signed
		// out.
		handleSignInResult(account);
	}
	
	
}
