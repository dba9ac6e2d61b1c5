/*
 * Writes a User into an Android Parcel and reads it back in the same field order. An
 * IdentityCollection maps each instance to an int key, so a user reached twice in one parcel is
 * written once and read back as the same object. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand off to the static write and read, which do all the work. Nullable
 * numbers and booleans go out as a presence int, -1 for null and 1 otherwise, followed by the
 * value. Strings rely on Parcel.writeString, which carries null itself.
 */
package me.pear.network.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel adapter for User, found by Parcels.wrap/unwrap through its name. The write and read
 * orders must match field for field; adding a field means adding it at the same spot in both.
 */
public class User$$Parcelable
    implements Parcelable, ParcelWrapper<User>
{

    /**
     * The wrapped User; it is null only if the wrapper was constructed with null, and getParcel
     * returns it unchanged.
     */
    private User user;
    /**
     * Android finds this static field by name to rebuild the wrapper from a parcel;
     * createFromParcel hands off to read with a new identity map.
     */
    public static final Parcelable.Creator<User$$Parcelable> CREATOR = new Parcelable.Creator<User$$Parcelable>() {


        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(User$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size] ;
        }

    }
    ;

    public User$$Parcelable(User user) {
        this.user = user;
    }

    /**
     * 0 because only ints and strings are written, no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(user, parcel, flags, new IdentityCollection());
    }

    public static void write(User user, Parcel parcel, int flags, IdentityCollection identity) {
        // An instance already written into this parcel (or null) is written as its key alone.
        int existingKey = identity.getKey(user);
        if (existingKey == -1) {
            // The new key goes out first, so the reader can register the instance under it before
            // reading any fields.
            parcel.writeInt(identity.put(user));
            // Example: id 7 writes 1 then 7; a null id writes only -1, and the reader then reads
            // no value int.
            if (user.getId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getId().intValue());
            }
            parcel.writeString(user.getEmail());
            parcel.writeString(user.getPassword());
            parcel.writeString(user.getName());
            parcel.writeString(user.getGender());
            if (user.getAge() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getAge().intValue());
            }
            parcel.writeString(user.getDescription());
            parcel.writeString(user.getDistance());
            parcel.writeString(user.getLat());
            parcel.writeString(user.getLng());
            if (user.getVisible() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                // true becomes 1 and false becomes 0; the reader treats only 1 as true.
                parcel.writeInt(user.getVisible().booleanValue() == true?1 : 0);
            }
            parcel.writeString(user.getProfilePictureUrl());
            parcel.writeString(user.getSmallProfilePictureUrl());
            // The list is written as its size, -1 for null, followed by each image's id and url.
            if (user.getImages() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(user.getImages().size());
                // Each element must be non-null, since its id is read here; a one-image list with
                // id 3 writes size 1, flag 1, id 3, then the url string.
                for (ProfileImage image : user.getImages()) {
                    if (image.getId() == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeInt(image.getId().intValue());
                    }
                    parcel.writeString(image.getUrl());
                }
            }
            if (user.getSettingsMinAge() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSettingsMinAge().intValue());
            }
            if (user.getSettingsMaxAge() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSettingsMaxAge().intValue());
            }
            if (user.getSettingsMaxDistance() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSettingsMaxDistance().intValue());
            }
            parcel.writeString(user.getSettingsDistanceUnit());
            if (user.getSendPushNotificationForNewMessage() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSendPushNotificationForNewMessage().booleanValue() == true?1 : 0);
            }
            if (user.getSendPushNotificationForNewMatches() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSendPushNotificationForNewMatches().booleanValue() == true?1 : 0);
            }
            if (user.getSendPushNotificationForSystemMessages() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(user.getSendPushNotificationForSystemMessages().booleanValue() == true?1 : 0);
            }
            parcel.writeString(user.getAndroidPushNotificationToken());
        } else {
            // Back-reference: only the key is written, and read returns the instance already built
            // under that key.
            parcel.writeInt(existingKey);
        }
    }

    /**
     * Returns the wrapped user as passed in or as read, without copying it.
     */
    public User getParcel() {
        return user;
    }

    public static User read(Parcel parcel, IdentityCollection identity) {
        User user;
        int key = parcel.readInt();
        // A key seen before points either to a finished user, which is returned as is, or to one
        // still being built, which means a cycle the reader cannot resolve.
        if (identity.containsKey(key)) {
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            user = (User) identity.get(key);
        } else {
            // The new user is stored under a reserved key before its fields are read, so a nested
            // reference back to it during reading is detected.
            int reservedKey = identity.reserve();
            user = new User();
            identity.put(reservedKey, user);
            // The first readInt is the presence flag, and a second int is read as the value only
            // when the flag is not negative, mirroring write; a flag of -1 consumes one int, a
            // flag of 1 consumes two.
            user.setId(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
            user.setEmail(parcel.readString());
            user.setPassword(parcel.readString());
            user.setName(parcel.readString());
            user.setGender(parcel.readString());
            user.setAge(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
            user.setDescription(parcel.readString());
            user.setDistance(parcel.readString());
            user.setLat(parcel.readString());
            user.setLng(parcel.readString());
            user.setVisible(parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1));
            user.setProfilePictureUrl(parcel.readString());
            user.setSmallProfilePictureUrl(parcel.readString());
            // -1 leaves images unset, so it stays null; 0 gives an empty list, so the two cases
            // stay apart after a round trip.
            int imageCount = parcel.readInt();
            if (imageCount >= 0) {
                List<ProfileImage> images = new ArrayList<>(imageCount);
                for (int i = 0; i < imageCount; i++) {
                    ProfileImage image = new ProfileImage();
                    image.setId(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
                    image.setUrl(parcel.readString());
                    images.add(image);
                }
                user.setImages(images);
            }
            user.setSettingsMinAge(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
            user.setSettingsMaxAge(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
            user.setSettingsMaxDistance(parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt()));
            user.setSettingsDistanceUnit(parcel.readString());
            user.setSendPushNotificationForNewMessage(parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1));
            user.setSendPushNotificationForNewMatches(parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1));
            user.setSendPushNotificationForSystemMessages(parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1));
            user.setAndroidPushNotificationToken(parcel.readString());
            // Registers the finished user under the key from the parcel, so later back-references
            // to that key resolve to this instance.
            identity.put(key, user);
        }
        return user;
    }

}
