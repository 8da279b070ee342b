/*
 * Logs a user in through a social provider on the background thread, returning the User that
 * UserRepository.loginSocial gives.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.SocialProvider;
import com.dordavik.gynbus.models.User;

public abstract class LoginSocialAsyncTask extends ApiAsyncTask<Object, Integer, User> {
    private final Context mContext;

    public LoginSocialAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected User doApiInBackground(Object... params) throws ApiException {
        // params must hold a SocialProvider and then a String, in that order; other types fail the
        // casts with ClassCastException.
        return new UserRepository(mContext)
                .loginSocial((SocialProvider) params[0], (String) params[1]);
    }
}
