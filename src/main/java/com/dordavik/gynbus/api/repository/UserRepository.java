/*
 * Account operations over ClientApi, each executed synchronously through processCall and then
 * reflected in the locally saved user through userHelper.saveUser, so an ApiException leaves the
 * saved user unchanged. Login, social login and signup take the auth token from the response meta,
 * while update, avatar upload and linking copy the caller's existing token onto the returned user.
 * Avatar removal and unlinking ignore the response body and instead edit the passed user before
 * saving it.
 */
package com.dordavik.gynbus.api.repository;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.ApiResponse;
import com.dordavik.gynbus.api.network.ClientApi;
import com.dordavik.gynbus.models.SocialProvider;
import com.dordavik.gynbus.models.User;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserRepository extends Repository<User>
{
	public UserRepository(Context context)
	{
		super(context);
	}

	/**
	 * Discards the response; only success or an ApiException matters.
	 */
	public void updateDeviceToken(String token) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);
		processCall(service.updateDeviceToken(token));
	}

	public User loginSocial(SocialProvider provider, String token) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		// The provider's name field is sent as the path segment.
		ApiResponse<User> apiResponse = processCall(service.loginSocial(provider.name, token));

		User user = apiResponse.getItem();
		user.authToken = apiResponse.getMeta().getToken();

		userHelper.saveUser(user);

		return user;
	}

	public User login(String email, String password) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		ApiResponse<User> apiResponse = processCall(service.login(email, password));

		User user = apiResponse.getItem();
		user.authToken = apiResponse.getMeta().getToken();

		userHelper.saveUser(user);

		return user;
	}

	public void recoverPass(String email) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		processCall(service.recoverPass(email));
	}

	public User signup(User user) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		ApiResponse<User> apiResponse = processCall(service.register(user));

		User newUser = apiResponse.getItem();
		newUser.authToken = apiResponse.getMeta()
				.getToken();

		userHelper.saveUser(newUser);

		return newUser;
	}

	public User update(User user) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		ApiResponse<User> apiResponse = processCall(service.updateUser(user.id, user));

		User newUser = apiResponse.getItem();
		// Carries the existing token over, keeping the session usable after the saved user is
		// replaced.
		newUser.authToken = user.authToken;

		userHelper.saveUser(newUser);

		return newUser;
	}

	public User uploadAvatar(User user, Bitmap bitmap) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Quality 100 is the highest JPEG setting, giving the largest files.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), stream.toByteArray());

		// The whole image is held in memory and sent as a form part named "file" with the filename
		// avatar.jpg.
		MultipartBody.Part body = MultipartBody.Part.createFormData("file", "avatar.jpg", requestFile);

		ApiResponse<User> apiResponse = processCall(service.uploadAvatar(user.id, body));

		User newUser = apiResponse.getItem();
		newUser.authToken = user.authToken;

		userHelper.saveUser(newUser);

		return newUser;
	}

	public void removeAvatar(User user) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		processCall(service.deleteAvatar(user.id));

		user.picture = null;

		userHelper.saveUser(user);
	}

	public User linkAccount(User user, SocialProvider provider, String token) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		ApiResponse<User> apiResponse = processCall(service.linkAccount(user.id, provider.name, token));

		User newUser = apiResponse.getItem();
		newUser.authToken = user.authToken;

		userHelper.saveUser(newUser);

		return newUser;
	}

	public User unlinkAccount(User user, SocialProvider provider) throws ApiException
	{
		ClientApi service = getService(ClientApi.class);

		processCall(service.unlinkAccount(user.id, provider.name));

		// Only GOOGLE and FACEBOOK clear a local id; any other provider is unlinked on the server
		// but leaves the saved user's fields as they were.
		if(provider == SocialProvider.GOOGLE)
		{
			user.googleId = null;
		}
		else if(provider == SocialProvider.FACEBOOK)
		{
			user.facebookId = null;
		}

		userHelper.saveUser(user);

		return user;
	}
}
