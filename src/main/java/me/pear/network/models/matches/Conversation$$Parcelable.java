/*
 * Lets a Conversation travel through an Android Parcel by writing and reading its five fields in
 * one fixed order. write and read must stay in step. Each nullable boxed field is preceded by an
 * int marker, -1 for null and 1 for present, while strings are written directly. Reordering one
 * side without the other corrupts every later field. An IdentityCollection keys each instance, so
 * a Conversation already written in the same pass is emitted only as its key and read back as the
 * same object. CREATOR starts a fresh collection for every parcel.
 */
package me.pear.network.models.matches;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Conversation$$Parcelable
    implements Parcelable, ParcelWrapper<Conversation>
{

    private Conversation conversation;
    public static final Parcelable.Creator<Conversation$$Parcelable> CREATOR = new Parcelable.Creator<Conversation$$Parcelable>() {


        public Conversation$$Parcelable createFromParcel(Parcel parcel) {
            return new Conversation$$Parcelable(Conversation$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Conversation$$Parcelable[] newArray(int size) {
            return new Conversation$$Parcelable[size] ;
        }

    }
    ;

    public Conversation$$Parcelable(Conversation conversation) {
        this.conversation = conversation;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(conversation, parcel, flags, new IdentityCollection());
    }

    public static void write(Conversation conversation, Parcel parcel, int flags, IdentityCollection identity) {
        // getKey returns -1 when this instance has not yet been written in the current pass.
        int existingKey = identity.getKey(conversation);
        if (existingKey == -1) {
            // The new key is written first, so read can look it up before any field values.
            parcel.writeInt(identity.put(conversation));
            if (conversation.getLastMessageAt() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(conversation.getLastMessageAt().longValue());
            }
            if (conversation.getLastMessageRead() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                // Boolean.TRUE is written as 1, 1; FALSE as 1, 0; null as -1 alone.
                parcel.writeInt(conversation.getLastMessageRead().booleanValue() == true?1 : 0);
            }
            parcel.writeString(conversation.getLastMessage());
            if (conversation.getId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(conversation.getId().intValue());
            }
            parcel.writeString(conversation.getLayerConversationId());
        } else {
            // A repeated instance writes only its key and no fields.
            parcel.writeInt(existingKey);
        }
    }

    public Conversation getParcel() {
        return conversation;
    }

    public static Conversation read(Parcel parcel, IdentityCollection identity) {
        Conversation conversation;
        int key = parcel.readInt();
        if (identity.containsKey(key)) {
            // A reserved key means the object with that key is still being built, so the data
            // refers back to itself and reading stops with an exception.
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            conversation = (Conversation) identity.get(key);
        } else {
            // The new object is registered under a reserved key before its fields are read. Once
            // complete, it is stored under the key read from the parcel, so later references to
            // that key resolve to this instance.
            int reservedKey = identity.reserve();
            conversation = new Conversation();
            identity.put(reservedKey, conversation);
            // The marker int is consumed first, and the long is read only when the marker is not
            // negative. This matches the writer, which writes nothing after -1.
            Long lastMessageAt = parcel.readInt() < 0 ?(Long) null : Long.valueOf(parcel.readLong());
            conversation.setLastMessageAt(lastMessageAt);
            Boolean lastMessageRead = parcel.readInt() < 0 ?(Boolean) null : Boolean.valueOf(parcel.readInt() == 1);
            conversation.setLastMessageRead(lastMessageRead);
            String lastMessage = parcel.readString();
            conversation.setLastMessage(lastMessage);
            Integer id = parcel.readInt() < 0 ?(Integer) null : Integer.valueOf(parcel.readInt());
            conversation.setId(id);
            String layerConversationId = parcel.readString();
            conversation.setLayerConversationId(layerConversationId);
            identity.put(key, conversation);
        }
        return conversation;
    }

}
