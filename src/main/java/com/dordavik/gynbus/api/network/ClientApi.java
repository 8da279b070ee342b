/*
 * Declares the Retrofit endpoints for client accounts: registration, email or social login,
 * password reset, profile update, avatar upload and removal, social account linking and
 * device-token registration. Every method returns a Call wrapping ApiResponse<User>, which
 * Repository.processCall executes synchronously. The leading slash in each path makes Retrofit
 * resolve it from the host root, so any path in the base URL is ignored.
 */
package com.dordavik.gynbus.api.network;

import com.dordavik.gynbus.api.ApiResponse;
import com.dordavik.gynbus.models.User;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ClientApi
{
    @POST("/clients")
    Call<ApiResponse<User>> register(@Body User user);

    @PUT("/clients/{clientId}/partial")
    Call<ApiResponse<User>> updateUser(@Path("clientId") long clientId, @Body User user);

    /**
     * Form-encoded: the provider name goes in the path and the provider's token in the
     * access_token field.
     */
    @FormUrlEncoded
    @POST("/clients/social-login/{provider}")
    Call<ApiResponse<User>> loginSocial(@Path("provider") String provider, @Field("access_token") String token);

    @FormUrlEncoded
    @POST("/clients/login")
    Call<ApiResponse<User>> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("/clients/reset")
    Call<ApiResponse<User>> recoverPass(@Field("email") String email);

    /**
     * Multipart: the single part is built by UserRepository.uploadAvatar from a JPEG.
     */
    @Multipart
    @POST("/clients/{clientId}/picture")
    Call<ApiResponse<User>> uploadAvatar(@Path("clientId") long clientId, @Part MultipartBody.Part part);

    @DELETE("/clients/{clientId}/picture")
    Call<ApiResponse<User>> deleteAvatar(@Path("clientId") long clientId);

    @FormUrlEncoded
    @POST("/clients/{clientId}/link-account/{provider}")
    Call<ApiResponse<User>> linkAccount(@Path("clientId") long clientId, @Path("provider") String provider,
                                        @Field("access_token") String token);

    @DELETE("/clients/{clientId}/link-account/{provider}")
    Call<ApiResponse<User>> unlinkAccount(@Path("clientId") long clientId, @Path("provider") String provider);

    @FormUrlEncoded
    @POST("/clients/device-token")
    Call<ApiResponse<User>> updateDeviceToken(@Field("token") String token);
}
