/*
 * Builds where content lives on disk: a per-app, per-content file under the app's files directory,
 * and a per-message-part file under a given root, with a relative path taken from the part's URI.
 */
package com.calroto.sdk.internal.content;

import android.content.Context;
import android.net.Uri;

import com.calroto.sdk.internal.data.model.MessagePart;

import java.io.File;
import java.util.UUID;

public class ContentPaths {
    public static File getContentFile(Context context, UUID appId, UUID contentId) {
        return new File(context.getFilesDir(), "content" + File.separator + appId + File.separator + contentId);
    }

    /**
     * Reuses the part's own file if it exists. Otherwise it derives the path and creates the
     * parent directories, but not the file itself, and it throws if those directories cannot be
     * made.
     */
    public static File getOrCreateFile(File rootDir, MessagePart messagePart) {
        File file = messagePart.getFile();
        if (file != null && file.exists()) return file;

        String path = getPartPath(messagePart);
        file = new File(rootDir, path);
        File directory = file.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalArgumentException("Could not create directory: " + directory);
        }
        return file;
    }

    public static String getPartPath(MessagePart messagePart) {
        Uri id = messagePart.getId();
        if (id == null) throw new IllegalArgumentException("MessagePart has no ID");
        // Joins the URI host and path and appends ".content".
        return id.getHost() + File.separator + id.getPath() + ".content";
    }
}
