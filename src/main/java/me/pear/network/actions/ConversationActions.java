/*
 * Creates and updates chat conversations on the backend. Each payload is wrapped in a
 * ConversationRequest and sent with the stored auth header, once CallbackFactory.checkConnectivity
 * returns true. Creation unwraps the response down to the conversation id string, while an update
 * passes the whole Conversation through a filtered callback.
 */
package me.pear.network.actions;

import android.content.Context;
import android.text.TextUtils;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.chat.ConversationRequest;
import me.pear.network.models.chat.create.ConversationCreate;
import me.pear.network.models.chat.update.ConversationUpdate;
import me.pear.network.models.matches.Conversation;
import me.pear.network.status.NetworkError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationActions {

    public static void createConversation(Context context, int matchId, String message, ResponseCallback<String> callback) {
        if(CallbackFactory.checkConnectivity(context, callback)){

            ConversationRequest request = new ConversationRequest<>(new ConversationCreate(matchId, message));

            ApiClient.getInstance().getApi().createConversation(CallbackFactory.buildAuthHeader(context), request).enqueue(new Callback<Conversation>() {

                @Override
                public void onResponse(Call<Conversation> call, Response<Conversation> response) {
                    // Success needs a successful response whose body has a non-empty conversation
                    // id, plus a non-null callback. An empty id, a null callback or an HTTP error
                    // all go to notifyFailure with GENERAL_ERROR.
                    if (response != null && response.isSuccessful() && response.body() != null &&
                            !TextUtils.isEmpty(response.body().getLayerConversationId()) && callback != null) {
                        callback.onSuccess(response.body().getLayerConversationId());
                    } else {
                        CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                    }
                }

                @Override
                public void onFailure(Call<Conversation> call, Throwable t) {
                    // Transport failures such as timeouts are reported exactly like a rejected
                    // response.
                    t.printStackTrace();
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            });
        }
    }

    public static void updateConversation(Context context, String conversationId, String message, boolean read, ResponseCallback<Conversation> callback) {
        if(CallbackFactory.checkConnectivity(context, callback)){
            ConversationUpdate conversation = new ConversationUpdate();

            // The read flag is always sent. For example, read=false with message "Hi" sends both
            // fields, while read=true sends only the flag and drops the message.
            conversation.setRead(read);
            // The hello message is only sent with unread updates
            if(!read){
                conversation.setHelloMessage(message);
            }

            ConversationRequest<ConversationUpdate> request = new ConversationRequest<>(conversation);

            // The filter accepts a response only when it succeeded and has a body.
            ApiClient.getInstance().getApi().updateConversation(CallbackFactory.buildAuthHeader(context), conversationId, request)
                    .enqueue(CallbackFactory.createCallback((response)->response != null && response.isSuccessful() && response.body() != null, callback));
        }
    }
}
