/*
 * Posts feedback to the helpdesk ticket endpoint, outside the main API.
 */
package me.pear.network.api;

import me.pear.network.models.feedback.FeedbackRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FeedbackApi {

    /**
     * The helpdesk's ticket URL, read from the setting pear.helpdesk.url.
     */
    String TICKETS_URL = System.getProperty("pear.helpdesk.url", "https://helpdesk.example/api/v2/tickets.json");

    /**
     * The full URL is passed in on each call, usually TICKETS_URL, so the helpdesk host can differ
     * from the API base URL; the caller supplies the Authorization value.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<Object> submitFeedback(@Url String url, @Header("Authorization") String authorization, @Body FeedbackRequest request);

}
