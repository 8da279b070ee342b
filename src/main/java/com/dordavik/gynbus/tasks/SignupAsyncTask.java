/*
 * Creates an account by passing the first User param to UserRepository.signup on the background
 * thread and returns the User it gives back.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.User;

public class SignupAsyncTask extends ApiAsyncTask<User, Integer, User> {
    private final Context mContext;

    public SignupAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected User doApiInBackground(User... params) throws ApiException {
        return new UserRepository(mContext)
                .signup(params[0]);
    }
}
