/*
 * Holds the signed form fields for an upload POST. Each SerializedName is the exact form-field
 * key, including the capitalised "Content-Type" and the hyphenated x-amz names, so the values can
 * be sent back under the same keys unchanged. All values are strings, including the success
 * status. The getters for the x-amz fields keep a lowercase x after "get", so their names follow
 * the field names rather than JavaBean capitalisation.
 */
package me.pear.network.models.profile.images.create;

import com.google.gson.annotations.SerializedName;

public class ImageFormData {

    @SerializedName("acl")
    private String acl;

    /**
     * This key is case-sensitive and differs in style from the snake_case keys around it.
     */
    @SerializedName("Content-Type")
    private String contentType;

    @SerializedName("key")
    private String key;

    @SerializedName("policy")
    private String policy;

    @SerializedName("success_action_status")
    private String successActionStatus;

    @SerializedName("x-amz-algorithm")
    private String xAmzAlgorithm;

    @SerializedName("x-amz-credential")
    private String xAmzCredential;

    @SerializedName("x-amz-date")
    private String xAmzDate;

    @SerializedName("x-amz-signature")
    private String xAmzSignature;

    public String getAcl() {
        return acl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getKey() {
        return key;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSuccessActionStatus() {
        return successActionStatus;
    }

    public String getxAmzAlgorithm() {
        return xAmzAlgorithm;
    }

    public String getxAmzCredential() {
        return xAmzCredential;
    }

    public String getxAmzDate() {
        return xAmzDate;
    }

    public String getxAmzSignature() {
        return xAmzSignature;
    }
}
