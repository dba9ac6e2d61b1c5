/*
 * Uploads a profile image through ImageUploader, replaces it in the same slot and deletes it,
 * checking each step against both the server's user record and the image URL itself. The helpers
 * write small text files into the app cache directory as image payloads, fetch the signed-in user,
 * and download a URL with a plain OkHttp client.
 */
package me.pear.network.actions;

import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.models.profile.images.upload.UploadSuccessResponse;
import me.pear.network.models.user.User;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anImageIsUploadedInFourStepsReplacedAndDeleted() throws IOException {
        Backend.server();
        signIn(context, newEmail("dee"));
        Result<UploadSuccessResponse> first = new Result<>();
        // An empty image id with slot 0 uploads a new image. The bytes downloaded from the
        // returned URL must equal the text written.
        ImageUploader.uploadImage(context, "", 0, file("first.jpg", "first photo"), first);
        String firstUrl = first.ok().getNewImageUrl();
        assertEquals("first photo", download(firstUrl).body().string());
        User user = fetchUser();
        assertEquals(firstUrl, user.getProfilePictureUrl());
        // getNewImageId is parsed into an Integer so it can be compared with the image's id.
        assertEquals(Integer.valueOf(first.value.getNewImageId()), user.getImages().get(0).getId());

        Result<UploadSuccessResponse> second = new Result<>();
        // Passing the first image's id replaces it: the user keeps exactly one image, now at the
        // new URL, and the old URL answers 404.
        ImageUploader.uploadImage(context, first.value.getNewImageId(), 0, file("second.jpg", "second photo"), second);
        second.ok();
        user = fetchUser();
        assertEquals(1, user.getImages().size());
        assertEquals(second.value.getNewImageUrl(), user.getImages().get(0).getUrl());
        assertEquals(404, download(firstUrl).code());

        Result<Void> deleted = new Result<>();
        ImageUploader.deleteImage(context, second.value.getNewImageId(), deleted);
        deleted.ok();
        assertTrue(fetchUser().getImages().isEmpty());
    }

    private User fetchUser() {
        Result<User> result = new Result<>();
        UserRepository.fetchUser(context, result);
        return result.ok();
    }

    /**
     * Runs synchronously on a fresh client that has none of the app's session, so the image URL
     * must be fetchable on its own.
     */
    private static Response download(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    private File file(String name, String content) throws IOException {
        // Written into the cache directory; an existing file with the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}
