/*
 * Uploads a profile image as a chain of asynchronous requests, where each step starts only from
 * the previous step's success callback. An optional delete of the old image comes first. Then an
 * image record is created on the API, which returns an id, an upload URL and form fields. Next the
 * file is posted to that URL, and the record is patched with the resulting image URL and position.
 * Finally the caller's callback gets the id and URL. Any step's error is forwarded through
 * CallbackFactory.notifyFailure and ends the chain, and each network step is sent only if
 * CallbackFactory.checkConnectivity returns true.
 */
package me.pear.network.actions;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.pear.network.ApiClient;
import me.pear.network.callback.CallbackFactory;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.profile.images.create.ImageCreateData;
import me.pear.network.models.profile.images.create.ImageCreateRequest;
import me.pear.network.models.profile.images.create.ImageCreateResponse;
import me.pear.network.models.profile.images.create.ImageFormData;
import me.pear.network.models.profile.images.update.ImageUpdateData;
import me.pear.network.models.profile.images.update.ImageUpdateRequest;
import me.pear.network.models.profile.images.upload.UploadSuccessResponse;
import me.pear.network.status.NetworkError;
import me.pear.util.CommonUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploader {

    /**
     * When imageId is non-empty, the old image is deleted first. The new upload starts only after
     * the delete succeeds.
     */
    public static void uploadImage(Context context, String imageId, int position, File file, ResponseCallback<UploadSuccessResponse> callback) {
        // An existing image is deleted before the new one is uploaded
        if (!TextUtils.isEmpty(imageId)) {
            deleteImage(context, imageId, new SimpleErrorCallback() {
                @Override
                public void onSuccess() {
                    // The upload is started inside the delete's success callback, so it never
                    // overlaps the delete request.
                    uploadNewImage(context, position, file, callback);
                }

                @Override
                public void onError(NetworkError error) {
                    // A failed delete stops here: no image record is created and nothing is
                    // uploaded.
                    CallbackFactory.notifyFailure(callback, error);
                }
            });
        } else {
            // TextUtils.isEmpty treats null like an empty string, so a null or empty imageId skips
            // the delete step.
            uploadNewImage(context, position, file, callback);
        }
    }

    /**
     * Posts the file as a multipart form to the given absolute URL, together with the signed
     * fields from formData, and reports the stored image URL as a String.
     */
    private static void uploadToStorage(Context context, String url, File file, ImageFormData formData, ResponseCallback<String> callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            // The LinkedHashMap keeps the text fields in insertion order, and uploadFile declares
            // the file part after the part map, so every field is sent before the file.
            Map<String, RequestBody> map = new LinkedHashMap<>();
            map.put("success_action_status", CallbackFactory.createTextBody(formData.getSuccessActionStatus()));
            map.put("key", CallbackFactory.createTextBody(formData.getKey()));
            map.put("acl", CallbackFactory.createTextBody(formData.getAcl()));
            map.put("policy", CallbackFactory.createTextBody(formData.getPolicy()));
            map.put("x-amz-credential", CallbackFactory.createTextBody(formData.getxAmzCredential()));
            map.put("x-amz-algorithm", CallbackFactory.createTextBody(formData.getxAmzAlgorithm()));
            map.put("x-amz-date", CallbackFactory.createTextBody(formData.getxAmzDate()));
            map.put("x-amz-signature", CallbackFactory.createTextBody(formData.getxAmzSignature()));
            // This is a form field taken from formData, not the request's own Content-Type header.
            map.put("Content-Type", CallbackFactory.createTextBody(formData.getContentType()));
            // The file goes under the part name "file" with its own file name, always labelled
            // image/jpeg whatever its actual content.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
            ApiClient.getInstance().getApi().uploadFile(url, map, filePart).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The image URL is taken from the Location header, else from the XML body
                    String imageUrl = null;
                    // The Location header is used when the response has one; otherwise the body
                    // is read.
                    if (response != null && response.headers().get("Location") != null) {
                        imageUrl = response.headers().get("Location");
                    } else if (response != null && response.body() != null) {
                        try {
                            String responseBody = response.body().string();
                            // Example: for the body "<Location>abc</Location>", indexStart is 0,
                            // the start becomes 0 + 10 = 10, indexEnd is 13, and substring(10, 13)
                            // yields "abc".
                            int indexStart = responseBody.indexOf("<Location>");
                            int indexEnd = responseBody.indexOf("</Location>");
                            imageUrl = responseBody.substring(indexStart + "<Location>".length(), indexEnd);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The body is closed in finally, so it is released whether or not
                            // reading it threw.
                            response.body().close();
                        }
                    }
                    // A null or empty URL, for example when there was neither a header nor a
                    // readable body, is reported as GENERAL_ERROR.
                    if (!TextUtils.isEmpty(imageUrl) && callback != null) {
                        callback.onSuccess(imageUrl);
                    } else {
                        CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure has no response to inspect; the throwable is only
                    // printed, and the caller sees GENERAL_ERROR.
                    t.printStackTrace();
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            });
        }
    }

    /**
     * Patches the image record so that it points at the stored URL and sits at the given position;
     * createBasicCallback reduces the result to success or error.
     */
    private static void updateImage(Context context, String imageId, Integer position, String imageUrl, SimpleErrorCallback callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ImageUpdateRequest request = new ImageUpdateRequest(new ImageUpdateData(imageUrl, position));
            ApiClient.getInstance().getApi().updateImageRequest(CallbackFactory.buildAuthHeader(context), imageId, request).enqueue(CallbackFactory.createBasicCallback(callback));
        }
    }

    /**
     * Sends a DELETE for the image id with the auth header; uploadImage also uses this as its
     * first step.
     */
    public static void deleteImage(Context context, String imageId, SimpleErrorCallback callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ApiClient.getInstance().getApi().deleteImage(CallbackFactory.buildAuthHeader(context), imageId).enqueue(CallbackFactory.createBasicCallback(callback));
        }
    }

    /**
     * Requests a new image record and passes on the first returned ImageCreateData, which carries
     * the id, the upload URL and the form fields.
     */
    private static void createImage(Context context, ResponseCallback<ImageCreateData> callback) {
        if (CallbackFactory.checkConnectivity(context, callback)) {
            ApiClient.getInstance().getApi().createImage(CallbackFactory.buildAuthHeader(context),
                    new ImageCreateRequest(1)).enqueue(new Callback<ImageCreateResponse>() {
                @Override
                public void onResponse(Call<ImageCreateResponse> call, Response<ImageCreateResponse> response) {
                    // Success needs an HTTP success status, a body and a non-empty image list;
                    // only the first list entry is used.
                    if (response.isSuccessful() && response.body() != null && !CommonUtils.isNullOrEmpty(response.body().getImages()) && callback != null) {
                        callback.onSuccess(response.body().getImages().get(0));
                    } else {
                        CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ImageCreateResponse> call, Throwable t) {
                    t.printStackTrace();
                    CallbackFactory.notifyFailure(callback, NetworkError.GENERAL_ERROR);
                }
            });
        }
    }

    private static void uploadNewImage(Context context, int position, File file, ResponseCallback<UploadSuccessResponse> callback) {
        createImage(context, new ResponseCallback<ImageCreateData>() {
            @Override
            public void onSuccess(ImageCreateData response) {
                // Both the image id and the upload data come from the same create response, so the
                // later update targets the record just created.
                uploadToUrl(context, response.getId(), position, response, file, callback);
            }

            @Override
            public void onError(NetworkError error) {
                CallbackFactory.notifyFailure(callback, error);
            }
        });
    }

    /**
     * This is the last step: the caller hears of success only after the record update succeeds,
     * not when the storage upload ends.
     */
    private static void finishUpload(Context context, String imageId, int position, String imageUrl, ResponseCallback<UploadSuccessResponse> callback) {
        updateImage(context, imageId, position, imageUrl, new SimpleErrorCallback() {
            @Override
            public void onSuccess() {
                // The caller gets the image id and URL once updateImage succeeds.
                if (callback != null) {
                    callback.onSuccess(new UploadSuccessResponse(imageId, imageUrl));
                }
            }

            @Override
            public void onError(NetworkError error) {
                CallbackFactory.notifyFailure(callback, error);
            }
        });
    }

    private static void uploadToUrl(Context context, String imageId, int position, ImageCreateData createData, File croppedFile, ResponseCallback<UploadSuccessResponse> callback) {
        // The imageId is carried through unchanged from the create step; only the stored URL is
        // new at this point.
        uploadToStorage(context, createData.getImageUploadUrl(), croppedFile, createData.getImageFormData(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(String imageUrl) {
                finishUpload(context, imageId, position, imageUrl, callback);
            }

            @Override
            public void onError(NetworkError error) {
                CallbackFactory.notifyFailure(callback, error);
            }
        });
    }

}
