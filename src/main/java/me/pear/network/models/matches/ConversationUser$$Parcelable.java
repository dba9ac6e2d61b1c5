/*
 * Lets a ConversationUser travel through an Android Parcel by copying its 15 fields, 11 strings, 2
 * Booleans and 2 Integers, in one fixed order. This order differs from the declaration order in
 * ConversationUser. write and read must list the fields identically, because the parcel holds no
 * names, only positions. Boolean and Integer fields carry an int marker first, -1 for null and 1
 * for present, while strings are written directly. An IdentityCollection keys each instance, so
 * one already written in the same pass appears only as its key and reads back as the same object,
 * not a copy.
 */
package me.pear.network.models.matches;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * getParcel returns the wrapped instance, whether it was given to the constructor or rebuilt by
 * CREATOR.
 */
public class ConversationUser$$Parcelable
    implements Parcelable, ParcelWrapper<ConversationUser>
{

    private ConversationUser conversationUser;
    /**
     * Android rebuilds the wrapper through CREATOR. Each createFromParcel starts a fresh
     * IdentityCollection, so instance sharing holds only within one parcel.
     */
    public static final Parcelable.Creator<ConversationUser$$Parcelable> CREATOR = new Parcelable.Creator<ConversationUser$$Parcelable>() {


        public ConversationUser$$Parcelable createFromParcel(Parcel parcel) {
            return new ConversationUser$$Parcelable(ConversationUser$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ConversationUser$$Parcelable[] newArray(int size) {
            return new ConversationUser$$Parcelable[size] ;
        }

    }
    ;

    public ConversationUser$$Parcelable(ConversationUser conversationUser) {
        this.conversationUser = conversationUser;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh collection per write means the keys written start over for each top-level
        // parcel.
        write(conversationUser, parcel, flags, new IdentityCollection());
    }

    public static void write(ConversationUser conversationUser, Parcel parcel, int flags, IdentityCollection identity) {
        // -1 means the instance is unseen in this pass, so its full field list follows.
        int existingKey = identity.getKey(conversationUser);
        if (existingKey == -1) {
            // The key from identity.put goes out before the fields, and read uses it to register
            // the rebuilt object.
            parcel.writeInt(identity.put(conversationUser));
            String profilePictureUrl = conversationUser.getProfilePictureUrl();
            parcel.writeString(profilePictureUrl);
            // A null visible flag writes only -1. A value writes 1 and then 1 for true or 0 for
            // false.
            if (conversationUser.getVisible() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(conversationUser.getVisible().booleanValue() == true?1 : 0);
            }
            String lng = conversationUser.getLng();
            parcel.writeString(lng);
            if (conversationUser.getAlgorithmUserId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                // For example, an algorithmUserId of 42 writes 1, then 42. A null writes -1 only.
                parcel.writeInt(conversationUser.getAlgorithmUserId().intValue());
            }
            String layerIdentityTokenExpiresAt = conversationUser.getLayerIdentityTokenExpiresAt();
            parcel.writeString(layerIdentityTokenExpiresAt);
            if (conversationUser.getPushSandbox() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(conversationUser.getPushSandbox().booleanValue() == true?1 : 0);
            }
            String layerIdentityToken = conversationUser.getLayerIdentityToken();
            parcel.writeString(layerIdentityToken);
            String sendbirdUserId = conversationUser.getSendbirdUserId();
            parcel.writeString(sendbirdUserId);
            String name = conversationUser.getName();
            parcel.writeString(name);
            if (conversationUser.getId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(conversationUser.getId().intValue());
            }
            String androidPushNotificationToken = conversationUser.getAndroidPushNotificationToken();
            parcel.writeString(androidPushNotificationToken);
            String email = conversationUser.getEmail();
            parcel.writeString(email);
            String lat = conversationUser.getLat();
            parcel.writeString(lat);
            String username = conversationUser.getUsername();
            parcel.writeString(username);
            String sendbirdUserAccessToken = conversationUser.getSendbirdUserAccessToken();
            parcel.writeString(sendbirdUserAccessToken);
        } else {
            // For a repeat instance only the key is written, and read resolves it from its own
            // collection.
            parcel.writeInt(existingKey);
        }
    }

    public ConversationUser getParcel() {
        return conversationUser;
    }

    public static ConversationUser read(Parcel parcel, IdentityCollection identity) {
        ConversationUser conversationUser;
        int key = parcel.readInt();
        if (identity.containsKey(key)) {
            // A reserved key belongs to an object whose fields are still being read, so meeting it
            // again means a self-reference that cannot be resolved. Reading stops with an
            // exception.
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            conversationUser = (ConversationUser) identity.get(key);
        } else {
            // The empty object is registered under a reserved slot before any field is read,
            // marking it as being built.
            int reservedKey = identity.reserve();
            conversationUser = new ConversationUser();
            identity.put(reservedKey, conversationUser);
            String profilePictureUrl = parcel.readString();
            conversationUser.setProfilePictureUrl(profilePictureUrl);
            // The value int is read only after a non-negative marker. Any value other than 1 reads
            // as false, though the writer produces only 0 or 1.
            Boolean visible = parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1);
            conversationUser.setVisible(visible);
            String lng = parcel.readString();
            conversationUser.setLng(lng);
            // The marker and value are read in the same order the writer emits them. Swapping the
            // two readInt calls would misread every field after this one.
            Integer algorithmUserId = parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt());
            conversationUser.setAlgorithmUserId(algorithmUserId);
            String layerIdentityTokenExpiresAt = parcel.readString();
            conversationUser.setLayerIdentityTokenExpiresAt(layerIdentityTokenExpiresAt);
            Boolean pushSandbox = parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1);
            conversationUser.setPushSandbox(pushSandbox);
            String layerIdentityToken = parcel.readString();
            conversationUser.setLayerIdentityToken(layerIdentityToken);
            String sendbirdUserId = parcel.readString();
            conversationUser.setSendbirdUserId(sendbirdUserId);
            String name = parcel.readString();
            conversationUser.setName(name);
            Integer id = parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt());
            conversationUser.setId(id);
            String androidPushNotificationToken = parcel.readString();
            conversationUser.setAndroidPushNotificationToken(androidPushNotificationToken);
            String email = parcel.readString();
            conversationUser.setEmail(email);
            String lat = parcel.readString();
            conversationUser.setLat(lat);
            String username = parcel.readString();
            conversationUser.setUsername(username);
            String sendbirdUserAccessToken = parcel.readString();
            conversationUser.setSendbirdUserAccessToken(sendbirdUserAccessToken);
            // Once all fields are set, the instance is stored under the key from the parcel, so
            // later references to that key in the same parcel return this object.
            identity.put(key, conversationUser);
        }
        return conversationUser;
    }

}
