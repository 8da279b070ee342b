/*
 * Removes the avatar of the User given as the first param through UserRepository on the background
 * thread.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.User;

public class RemoveAvatarAsyncTask extends ApiAsyncTask<User, Integer, Boolean> {
    private final Context mContext;

    public RemoveAvatarAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doApiInBackground(User... params) throws ApiException {
        new UserRepository(mContext).removeAvatar(params[0]);
        // The result is true whenever removeAvatar returns; a failure shows only as a thrown
        // ApiException.
        return true;
    }
}
