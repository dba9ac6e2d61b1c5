/*
 * Declares the Retrofit endpoints used by the network actions. Relative paths resolve against the
 * Retrofit base URL. Most calls take an Authorization header value that the caller builds, as the
 * actions do with CallbackFactory.buildAuthHeader. Calls typed Call<Object> are used where the
 * body is not mapped to a model and only success or failure matters.
 */
package me.pear.network.api;

import java.util.Map;

import me.pear.network.models.chat.ConversationRequest;
import me.pear.network.models.chat.create.ConversationCreate;
import me.pear.network.models.chat.update.ConversationUpdate;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.layer.LayerTokenResponse;
import me.pear.network.models.matches.Conversation;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.models.oauth.OauthRequest;
import me.pear.network.models.profile.images.create.ImageCreateRequest;
import me.pear.network.models.profile.images.create.ImageCreateResponse;
import me.pear.network.models.profile.images.update.ImageUpdateRequest;
import me.pear.network.models.registration.GeneralUserRequest;
import me.pear.network.models.user.UpdateUserRequest;
import me.pear.network.models.user.User;
import me.pear.network.models.users.ReportUserRequest;
import me.pear.network.models.users.UnmatchUserRequest;
import me.pear.network.models.validity.ValidityResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The response type is Object because ImageUploader only checks success through
     * createBasicCallback and never reads a model from the body.
     */
    @Headers("Content-Type: application/json")
    @DELETE("users/me/images/{IMAGE_ID}")
    Call<Object> deleteImage(@Header("Authorization") String authorization, @Path("IMAGE_ID") String imageId);

    /**
     * The body wraps the new image URL and position inside ImageUpdateData.
     */
    @Headers("Content-Type: application/json")
    @PATCH("users/me/images/{IMAGE_ID}")
    Call<Object> updateImageRequest(@Header("Authorization") String authorization, @Path("IMAGE_ID") String imageId, @Body ImageUpdateRequest imageLink);

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @PartMap Map<String, RequestBody> optionsHashMap, @Part MultipartBody.Part photo);

    @Headers("Content-Type: application/json")
    @PATCH("users/me")
    Call<User> updateUser(@Header("Authorization") String authorization, @Body UpdateUserRequest updateUser);

    @Headers("Content-Type: application/json")
    @POST("users/me/conversations")
    Call<Conversation> createConversation(@Header("Authorization") String authorization, @Body ConversationRequest<ConversationCreate> createData);

    @Headers("Content-Type: application/json")
    @PATCH("users/me/conversations/{ID}")
    Call<Conversation> updateConversation(@Header("Authorization") String authorization, @Path("ID") String conversationId, @Body ConversationRequest<ConversationUpdate> updateData);

    @Headers("Content-Type: application/json")
    @POST("users/me/select_match/{match_id}")
    Call<ComparisonResponse> selectMatch(@Header("Authorization") String authorization, @Path("match_id") int matchId);

    /**
     * Unlike selectMatch, no JSON Content-Type header is declared here; the POST carries no body.
     */
    @POST("users/me/reject_match/{rejected_user_id}")
    Call<ComparisonResponse> rejectMatch(@Header("Authorization") String authorization, @Path("rejected_user_id") int rejectedUserId);

    @Headers("Content-Type: application/json")
    @GET("users/me/match_pair")
    Call<ComparisonResponse> getMatchPair(@Header("Authorization") String authorization);

    @Headers("Content-Type: application/json")
    @GET("users/me/matches")
    Call<MatchesResponse> getMatches(@Header("Authorization") String authorization);

    @Headers("Content-Type: application/json")
    @POST("users/me/images")
    Call<ImageCreateResponse> createImage(@Header("Authorization") String authorization, @Body ImageCreateRequest imageCreate);

    /**
     * The nonce is sent as a query parameter named user[nonce].
     */
    @GET("users/me/layer_identity_token")
    Call<LayerTokenResponse> getLayerToken(@Header("Authorization") String authorization, @Query("user[nonce]") String nonce);

    @Headers("Content-Type: application/json")
    @GET("users/me")
    Call<User> getCurrentUser(@Header("Authorization") String authorization);

    @Headers("Content-Type: application/json")
    @DELETE("users/me")
    Call<Object> deleteUser(@Header("Authorization") String authorization);

    @Headers("Content-Type: application/json")
    @POST("users/me/reported_users")
    Call<Object> reportUser(@Header("Authorization") String authorization, @Body ReportUserRequest reportUser);

    @Headers("Content-Type: application/json")
    @POST("users/me/unmatched_users")
    Call<Object> unmatchUser(@Header("Authorization") String authorization, @Body UnmatchUserRequest unmatchUser);

    /**
     * Neither createOauth nor createSession takes an Authorization header, and both return the raw
     * ResponseBody for the caller to read.
     */
    @Headers("Content-Type: application/json")
    @POST("oauths")
    Call<ResponseBody> createOauth(@Body OauthRequest oauthRequest);

    @POST("sessions")
    Call<ResponseBody> createSession(@Body GeneralUserRequest userRequest);

    /**
     * The path already carries type=android, so Retrofit appends version as a second, URL-encoded
     * query parameter, for example version=1.0.3 (2301).
     */
    @GET("check-if-blacklisted-version?type=android")
    Call<ValidityResponse> checkVersion(@Query("version") String version);

}
