package me.pear.network.api;

import me.pear.network.models.feedback.FeedbackRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit interface for submitting feedback to an external helpdesk service.
 */
public interface FeedbackApi {

    /**
     * An absolute URL here overrides the client's base URL. The caller supplies the Authorization
     * value.
     */
    @Headers("Content-Type: application/json")
    @POST("https://helpdesk.example/api/v2/tickets.json")
    Call<Object> submitFeedback(@Header("Authorization") String authorization, @Body FeedbackRequest request);

}
