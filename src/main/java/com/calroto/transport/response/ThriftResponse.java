/*
 * Normalises a response from any of three Thrift services, identity, policy or sync, into one flat
 * holder. Each static factory fills only the fields its service carries and leaves the rest null,
 * so callers read the getters for the service they called and treat null as absent. Along the way,
 * sync structs are wrapped in EventRecord, SyncStream and UserMutation, presences are copied, and
 * blocklist timestamps become Dates. Each service's error struct becomes a TransportError.
 */
package com.calroto.transport.response;

import com.calroto.transport.thrift.identity.IdentityUpdatesResponse;
import com.calroto.transport.thrift.identity.Presence;
import com.calroto.transport.thrift.identity.Response;
import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.thrift.sync.Session;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.thrift.sync.StreamMetadata;
import com.calroto.transport.thrift.sync.SyncUserMutation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ThriftResponse Internal transport response.  Contains response components for Identity, Sync, and Policy services.
 */
public class ThriftResponse {

    /**
     * Null when the service sent no error; otherwise built by the TransportError factory that
     * matches the source service.
     */
    private TransportError transportError;
    private EventRecord event;
    private List<EventRecord> events;
    private SyncStream stream;
    private List<SyncStream> streams;
    private StreamMetadata streamMetadata;

    /**
     * Set only by fromPolicyResponse. Each key maps to a Date built from the wire value, read as
     * milliseconds since the epoch.
     */
    private Map<String, Date> blocklist;
    private Set<Content> contentSet;
    private UserMutation syncUserMutation;
    private List<UserMutation> syncUserMutations;
    private String nonce;
    private Session session;

    private IdentityUpdatesResponse identityUpdatesResponses;
    private Presence presence;
    private List<Presence> presences;

    /**
     * Copies the identity error, updates and presence data; each null source field stays null
     * here.
     */
    public static ThriftResponse fromIdentityResponse(Response response) {
        ThriftResponse result = new ThriftResponse();

        // Transport Error
        result.transportError = response.error == null ? null : TransportError.fromIdentityError(response.error);

        // Identity Updates
        result.identityUpdatesResponses = response.identityUpdates == null ? null : new IdentityUpdatesResponse(response.getIdentityUpdates());

        // Presence
        result.presence = response.presence == null ? null : new Presence(response.presence);
        // copyPresences already builds a fresh list of copied Presence objects, so later changes
        // to the Thrift response do not reach this result.
        result.presences = response.presences == null ? null : new ArrayList<>(copyPresences(response.presences));


        return result;
    }

    public static ThriftResponse fromPolicyResponse(com.calroto.transport.thrift.policy.Response response) {
        ThriftResponse result = new ThriftResponse();

        // Transport Error
        result.transportError = response.error == null ? null : TransportError.fromPolicyError(response.error);

        // The map is checked for null first because toBlocklist iterates it.
        result.blocklist = response.getBlocklist() == null ? null : toBlocklist(response.getBlocklist());

        return result;
    }

    public static ThriftResponse fromSyncResponse(com.calroto.transport.thrift.sync.Response response) {
        ThriftResponse result = new ThriftResponse();
        // No null check is needed here, because fromSyncError itself returns null when the
        // response carries no error.
        result.transportError = TransportError.fromSyncError(response.error);

        result.event = response.event == null ? null : new EventRecord(response.event);
        result.events = response.events == null ? null : new ArrayList<>(toSyncEvents(response.events));
        result.stream = response.stream == null ? null : new SyncStream(response.stream);
        // Streams arrive as a Set, so the list order follows that set's iteration order.
        result.streams = response.streams == null ? null : toSyncStreams(response.streams);
        // This field and the next lines up to session store the Thrift objects by reference rather
        // than wrapping them, so they share state with the response object.
        result.streamMetadata = response.streamMetadata;
        result.contentSet = response.contentSet;
        result.syncUserMutation = response.syncUserMutation == null ? null : new UserMutation(response.syncUserMutation);
        result.syncUserMutations = response.syncUserMutations == null ? null : toSyncUserMutations(response.syncUserMutations);
        result.nonce = response.nonce;
        result.session = response.session;

        return result;
    }

    // Utility==========================================================================================
    private static List<EventRecord> toSyncEvents(List<Event> events) {
        // Keeps the wire order of the events; the list is presized to the source count.
        List<EventRecord> result = new ArrayList<>(events.size());
        for (Event event : events) {
            result.add(new EventRecord(event));
        }
        return result;
    }

    private static List<SyncStream> toSyncStreams(Set<Stream> streams) {
        List<SyncStream> result = new ArrayList<>();
        for (Stream stream : streams) {
            result.add(new SyncStream(stream));
        }
        return result;
    }

    private static Map<String, Date> toBlocklist(Map<String, Long> blocklist) {
        // Example: an entry "a" to 1000 becomes "a" to a Date one second after the epoch. Each
        // value must be non-null, since it is unboxed to the long that new Date takes.
        Map<String, Date> result = new HashMap<>();
        for (String key : blocklist.keySet()) {
            result.put(key, new Date(blocklist.get(key)));
        }
        return result;
    }

    /**
     * The copy constructor runs once per element, so the result holds its own Presence objects.
     */
    private static List<Presence> copyPresences(List<Presence> presences) {
        List<Presence> result = new ArrayList<>(presences.size());
        for (Presence presence : presences) {
            result.add(new Presence(presence));
        }
        return result;
    }

    /**
     * Set iteration order decides the order of the resulting list.
     */
    private static List<UserMutation> toSyncUserMutations(Set<SyncUserMutation> syncUserMutations) {
        List<UserMutation> result = new ArrayList<>(syncUserMutations.size());
        for (SyncUserMutation syncUserMutation : syncUserMutations) {
            result.add(new UserMutation(syncUserMutation));
        }
        return result;
    }

    // Public===========================================================================================
    public TransportError getTransportError() {
        return transportError;
    }

    public EventRecord getEvent() {
        return event;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller alter this response.
     */
    public List<EventRecord> getEvents() {
        return events;
    }

    public SyncStream getStream() {
        return stream;
    }

    public List<SyncStream> getStreams() {
        return streams;
    }

    public StreamMetadata getStreamMetadata() {
        return streamMetadata;
    }

    public Map<String, Date> getBlocklist() {
        return blocklist;
    }

    public Set<Content> getContentSet() {
        return contentSet;
    }

    public UserMutation getSyncUserMutation() {
        return syncUserMutation;
    }

    public List<UserMutation> getSyncUserMutations() {
        return syncUserMutations;
    }

    public String getNonce() {
        return nonce;
    }

    public Session getSession() {
        return session;
    }

    public IdentityUpdatesResponse getIdentityUpdatesResponses() {
        return identityUpdatesResponses;
    }

    public Presence getPresence() {
        return presence;
    }

    public List<Presence> getPresences() {
        return presences;
    }

    @Override
    public String toString() {
        // nonce and session are not included in this text.
        return "ThriftResponse{" +
                "mTransportError=" + transportError +
                ", event=" + event +
                ", events=" + events +
                ", stream=" + stream +
                ", streams=" + streams +
                ", streamMetadata=" + streamMetadata +
                ", blocklist=" + blocklist +
                ", contentSet=" + contentSet +
                ", syncUserMutation=" + syncUserMutation +
                ", syncUserMutations=" + syncUserMutations +
                ", mIdentityUpdatesResponses=" + identityUpdatesResponses +
                ", mPresence=" + presence +
                ", mPresences=" + presences +
                '}';
    }
}
