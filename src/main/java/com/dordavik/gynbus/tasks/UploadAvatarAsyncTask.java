/*
 * Uploads the first Bitmap param as the avatar of the User given at construction, through
 * UserRepository on the background thread, and returns the User it gives back.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.User;

public class UploadAvatarAsyncTask extends ApiAsyncTask<Bitmap, Integer, User> {
    private final Context mContext;
    private final User mUser;

    public UploadAvatarAsyncTask(Context context, User user) {
        mContext = context;
        mUser = user;
    }

    @Override
    protected User doApiInBackground(Bitmap... params) throws ApiException {
        // The user comes from the constructor; only the image arrives through execute.
        return new UserRepository(mContext)
                .uploadAvatar(mUser, params[0]);
    }
}
