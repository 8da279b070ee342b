/*
 * Logs a user in on the background thread by passing the first two params, in order, to
 * UserRepository.login and returning the User it gives; any ApiException is thrown out of
 * doApiInBackground.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.User;

public abstract class LoginAsyncTask extends ApiAsyncTask<String, Integer, User> {
    private final Context mContext;

    public LoginAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected User doApiInBackground(String... params) throws ApiException {
        return new UserRepository(mContext)
                .login(params[0], params[1]);
    }
}
