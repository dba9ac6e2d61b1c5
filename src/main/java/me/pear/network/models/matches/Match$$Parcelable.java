/*
 * Turns a Match into an Android Parcel and back, and wraps the instance so it can be passed around
 * as a Parcelable. The static write records each object in an IdentityCollection. If a Match was
 * already written in the same pass, only its integer key goes out. Otherwise the key is followed
 * by every field in a fixed order, and each nullable boxed value is preceded by a -1/1 presence
 * marker. User and Conversation are handed to their own writers, which share the same collection.
 * The static read must consume exactly that order, so any change to one method has to be mirrored
 * in the other.
 */
package me.pear.network.models.matches;

import android.os.Parcel;
import android.os.Parcelable;

import me.pear.network.models.user.User$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Match$$Parcelable
        implements Parcelable, ParcelWrapper<Match> {
    /**
     * The wrapped Match: writeToParcel serializes it and getParcel returns it.
     */
    private Match match$$0;
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Match$$Parcelable> CREATOR = new Parcelable.Creator<Match$$Parcelable>() {
        public Match$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Match$$Parcelable(Match$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        public Match$$Parcelable[] newArray(int size) {
            return new Match$$Parcelable[size];
        }
    };

    public Match$$Parcelable(Match match$$2) {
        match$$0 = match$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(match$$0, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * The identity collection is shared across nested writes, so a User or Conversation that
     * appears twice in one graph is written in full only once.
     */
    public static void write(Match match$$1, Parcel parcel$$2, int flags, IdentityCollection identity$$1) {
        int identity$$2 = identity$$1.getKey(match$$1);
        // The Match is already in the collection, so only its key is written, and the reader
        // resolves it to the instance it has already rebuilt.
        if (identity$$2 != -1) {
            
            parcel$$2.writeInt(identity$$2);
        } else {
            identity$$2 = identity$$1.put(match$$1);
            
            parcel$$2.writeInt(identity$$2);
            // Each nullable field writes a marker: null gives -1 alone, while false gives 1 then 0
            // and true gives 1 then 1.
            if (match$$1.getNew() == null) {
                parcel$$2.writeInt(-1);
            } else {
                parcel$$2.writeInt(1);
                parcel$$2.writeInt(match$$1.getNew() ? 1 : 0);
            }
            
            // Strings need no marker because writeString and readString carry null themselves.
            parcel$$2.writeString(match$$1.getExpirationDuration());
            if (match$$1.getLastMessageAt() == null) {
                parcel$$2.writeInt(-1);
            } else {
                parcel$$2.writeInt(1);
                parcel$$2.writeLong(match$$1.getLastMessageAt());
            }
            if (match$$1.getConversationId() == null) {
                parcel$$2.writeInt(-1);
            } else {
                parcel$$2.writeInt(1);
                parcel$$2.writeInt(match$$1.getConversationId());
            }
            if (match$$1.getUserMatchDate() == null) {
                parcel$$2.writeInt(-1);
            } else {
                parcel$$2.writeInt(1);
                parcel$$2.writeLong(match$$1.getUserMatchDate());
            }
            User$$Parcelable.write(match$$1.getUser(), parcel$$2, flags, identity$$1);
            Conversation$$Parcelable.write(match$$1.getConversation(), parcel$$2, flags, identity$$1);
            parcel$$2.writeString(match$$1.getExpiresAt());
            parcel$$2.writeString(match$$1.getRemainingTime());
        }
    }

    /**
     * Reads the fields in the same order write emitted them; nested readers advance the same
     * parcel cursor.
     */
    public static Match read(Parcel parcel$$3, IdentityCollection identity$$3) {
        int identity$$4 = parcel$$3.readInt();
        if (identity$$3.containsKey(identity$$4)) {
            // A key that is reserved but not yet filled means this Match is still being built
            // further up the call chain, which is the loop that cannot be resolved.
            if (identity$$3.isReserved(identity$$4)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Match) identity$$3.get(identity$$4);
        }
        // The empty Match is registered under a reserved slot before its nested User and
        // Conversation are read, so a reference back to it from inside them resolves.
        int reservation$$0 = identity$$3.reserve();
        Match match$$3 = new Match();
        identity$$3.put(reservation$$0, match$$3);
        // The marker is read first, and the value is read only when the marker is not negative.
        // For example, the ints 1 and 0 give false, and -1 gives null and consumes nothing more.
        match$$3.setNew(parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1 ? true : false);
        match$$3.setExpirationDuration(parcel$$3.readString());
        match$$3.setLastMessageAt(parcel$$3.readInt() < 0 ? null : parcel$$3.readLong());
        match$$3.setConversationId(parcel$$3.readInt() < 0 ? null : parcel$$3.readInt());
        match$$3.setUserMatchDate(parcel$$3.readInt() < 0 ? null : parcel$$3.readLong());
        match$$3.setUser(User$$Parcelable.read(parcel$$3, identity$$3));
        match$$3.setConversation(Conversation$$Parcelable.read(parcel$$3, identity$$3));
        match$$3.setExpiresAt(parcel$$3.readString());
        match$$3.setRemainingTime(parcel$$3.readString());
        // After this the Match is stored under the key read from the parcel, so later references
        // with that key return this same instance.
        identity$$3.put(identity$$4, match$$3);
        return match$$3;
    }

    public Match getParcel() {
        return match$$0;
    }
}
