package com.calroto.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.MessagingTest;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.PushNotificationPayload;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.RecyclerViewController;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.chat.ChatServer;
import stubs.fcm.CloudMessaging;

/**
 * The chat server's push of a message, as the app's messaging service hands it to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayerFcmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String conversationId = UUID.randomUUID().toString();
    private final List<Intent> broadcasts = new ArrayList<>();
    private final List<LayerClient> clients = new ArrayList<>();
    private ChatServer chat;

    @Before
    public void startChat() throws Exception {
        chat = new ChatServer();
        chat.start();
        System.setProperty("calroto.server.url", chat.getUrl());
        chat.createConversation(conversationId, Arrays.asList("ann", "bob"));
        // Registered on the application so the ACTION_PUSH broadcasts the service sends during a
        // test are collected.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LayerFcmService.ACTION_PUSH));
    }

    @After
    public void stopChat() {
        // Signs out the clients made through client() before the server they talk to stops.
        MessagingTest.signOut(clients);
        chat.stop();
    }

    @Test
    public void aChatPushIsSyncedThenBroadcastWithItsPayloadAndConversation() {
        // Both clients are made before either signs in, as client() requires.
        LayerClient ann = client(new LayerClient.Options());
        LayerClient bob = client(new LayerClient.Options());
        MessagingTest.signIn(ann, "ann");
        MessagingTest.signIn(bob, "bob");
        // Ann's copy of the conversation is fetched now so the later query can filter on it.
        Conversation annsConversation = conversation(ann);
        List<RemoteMessage> pushes = new CopyOnWriteArrayList<>();
        // The server calls this listener for each push it sends; the copy-on-write list allows the
        // call to come from another thread.
        chat.setPushListener((userId, id, title, text) -> pushes.add(message(CloudMessaging.chatPush(id, title, text))));

        // The title and text set here are what the broadcast extras should carry back.
        MessageOptions options = new MessageOptions().defaultPushNotificationPayload(new PushNotificationPayload.Builder().title("Bob").text("Hi Ann").build());
        conversation(bob).send(bob.newMessage(options, bob.newMessagePart("Hi Ann")));
        // Waits until the server has pushed Bob's message.
        MessagingTest.waitFor(() -> !pushes.isEmpty());
        // A fresh service instance gets the push as the messaging service would be handed it.
        service().onMessageReceived(pushes.get(0));

        RecyclerViewController<Message> messages = ann.newRecyclerViewController(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, annsConversation)).build(), null, null);
        messages.execute();
        // The query runs only after the service has handled the push and expects the message to be
        // there already.
        assertEquals(1, messages.getItemCount());
        // Broadcasts reach the receiver through the main looper, which must run before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        Bundle extras = broadcasts.get(0).getExtras();
        PushNotificationPayload payload = PushNotificationPayload.fromLayerPushExtras(extras);
        assertEquals("Bob", payload.getTitle());
        assertEquals("Hi Ann", payload.getText());
        assertEquals(Uri.parse("layer:///conversations/" + conversationId), extras.getParcelable(LayerFcmService.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void inTheForegroundOnlyAClientThatSaysSoHasChatPushesBroadcast() {
        LayerClient quiet = client(new LayerClient.Options());
        LayerClient loud = client(new LayerClient.Options().broadcastPushInForeground(true));
        MessagingTest.signIn(quiet, "ann");
        // Told of the application before the activity is built, so that activity is what puts the
        // app in the foreground here.
        LayerClient.applicationCreated(app);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        LayerFcmService service = service();
        RemoteMessage push = message(CloudMessaging.chatPush(conversationId, "Bob", "Hi"));

        service.onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Only a client without broadcastPushInForeground is signed in, so nothing is broadcast.
        assertTrue(broadcasts.isEmpty());
        MessagingTest.signIn(loud, "bob");
        service.onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the client built with broadcastPushInForeground is signed in, the same push is
        // broadcast.
        assertEquals(1, broadcasts.size());
        // The activity leaves the foreground.
        screen.pause().stop();
        Bundle own = new Bundle();
        own.putString("body", "You have a new match");
        // A push with only a body and none of the chat push's fields is not broadcast, even in the
        // background.
        service.onMessageReceived(new RemoteMessage(own));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
    }

    private LayerFcmService service() {
        // Builds and creates the service through Robolectric, so its onCreate has run before the
        // test calls it.
        return Robolectric.buildService(LayerFcmService.class).create().get();
    }

    /**
     * Puts the push data into a RemoteMessage from the sender chat.
     */
    private static RemoteMessage message(Map<String, String> data) {
        Bundle extras = new Bundle();
        extras.putString("from", "chat");
        for (Map.Entry<String, String> entry : data.entrySet()) extras.putString(entry.getKey(), entry.getValue());
        return new RemoteMessage(extras);
    }

    /**
     * Clients are all made before any signs in, as the preferences hold one session.
     */
    private LayerClient client(LayerClient.Options options) {
        LayerClient client = LayerClient.newInstance(app, ChatServer.APP_ID, options);
        clients.add(client);
        return client;
    }

    private Conversation conversation(LayerClient client) {
        return (Conversation) MessagingTest.await(client, Uri.parse("layer:///conversations/" + conversationId), 10_000).get();
    }
}
