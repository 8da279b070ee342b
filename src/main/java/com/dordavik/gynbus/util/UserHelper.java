/*
 * Stores the signed-in user as JSON in shared preferences and ends the session. getUser and
 * saveUser go through PreferenceManager under one fixed key. isLoggedIn requires a stored user
 * with an auth token, and logout clears that key and signs out of both Facebook and Google.
 */
package com.dordavik.gynbus.util;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonSyntaxException;
import com.dordavik.gynbus.models.User;

public class UserHelper {

  private Context context;
  private final String user_pref_key = "user_pref_key";

  private static UserHelper instance;

  private UserHelper(Context context) {
    this.context = context;
  }

  /**
   * Returns the held instance if one is set, otherwise a new helper for the given context.
   */
  public static UserHelper getInstance(Context context){
    if (instance == null){
      return new UserHelper(context);
    }
    return instance;
  }

  public User getUser(){
    try {
      PreferenceManager preferenceManager = new PreferenceManager(context);
      return preferenceManager.load(user_pref_key, User.class);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      return null;
    }
  }

  public void saveUser(User user){
    new PreferenceManager(context).save(user_pref_key, user);
  }

  public boolean isLoggedIn(){
    // Calls getUser twice, and each call reads and parses the preference again.
    return (getUser() != null) && (getUser().authToken != null);
  }

  public void logout(){
    new PreferenceManager(context).unset(user_pref_key);
    LoginManager.getInstance().logOut();
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    // Google sign-out runs asynchronously and its returned task is not awaited, so logout returns
    // before it completes.
    mGoogleSignInClient.signOut();
  }
}
