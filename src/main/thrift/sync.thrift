// The chat server's sync service and its structs. The SDK's TransportClient sends each call as one
// HTTP POST to the cloud sync URL, TCompactProtocol both ways; every call answers a Response, whose
// error is set when the call failed.
namespace java com.calroto.transport.thrift.sync

// Wire values are those of transport.response.TransportErrorCode for the same names.
enum ErrorCode {
  UNSPECIFIED_ERROR = 1,
  REQUEST_TIMEOUT = 2,
  INTERNAL_SERVER_ERROR = 3,
  SERVICE_UNAVAILABLE = 4,
  EVENT_NOT_FOUND = 10,
  MEMBER_ID_REQUIRED = 11,
  MEMBER_NOT_FOUND = 12,
  STREAM_DELETED = 13,
  STREAM_NOT_FOUND = 14,
  STREAM_SEQ_CONTENTION = 15,
  TARGET_SEQ_REQUIRED = 16,
  UNAUTHORIZED = 17,
  USER_NOT_FOUND = 18,
  EVENT_DELETED = 21,
  CONFLICT = 22,
  INVALID_CONTENT = 23,
  CONTENT_NOT_FOUND = 24,
  CLIENT_ID_REQUIRED = 25,
  USER_BLOCKED = 26,
  CLIENT_ID_MALFORMED = 27,
  APP_ID_MALFORMED = 100,
  APP_NOT_FOUND = 101,
  DEVICE_ID_MALFORMED = 102,
  DEVICE_NOT_FOUND = 103,
  EIT_CLAIM_NOT_FOUND = 104,
  EIT_CLAIM_WRONG_TYPE = 105,
  EIT_EXPIRED = 106,
  EIT_HEADER_PARAM_NOT_FOUND = 107,
  EIT_HEADER_PARAM_WRONG_TYPE = 108,
  EIT_HEADER_PARAM_WRONG_VALUE = 109,
  EIT_KEY_DELETED = 110,
  EIT_KEY_DISABLED = 111,
  EIT_KEY_MALFORMED = 112,
  EIT_KEY_NOT_FOUND = 113,
  EIT_MALFORMED_BASE64URL = 114,
  EIT_MALFORMED_JSON = 115,
  EIT_NONCE_NOT_FOUND = 116,
  EIT_NOT_BEFORE = 117,
  EIT_PROVIDER_NOT_BOUND_TO_APP = 118,
  EIT_PROVIDER_NOT_FOUND = 119,
  EIT_SIGNATURE_VERIFICATION_FAILED = 120,
  EIT_WRONG_JWS_PART_COUNT = 122,
  HTTP_HEADER_NOT_FOUND = 123,
  SESSION_NOT_FOUND = 125,
  DEVICE_ID_REQUIRED = 126,
  HTTP_HEADER_MALFORMED = 127,
  APP_DELETED = 128,
  APP_DISABLED = 129,
  APP_SUSPENDED = 130,
  TRANSPORT_PUSH_NOT_ESTABLISHED = 136
}

struct Error {
  1: required ErrorCode code,
  2: optional string message,
  3: optional map<string, string> details
}

enum EventType {
  MESSAGE = 1,
  MEMBER_ADDED = 2,
  MEMBER_REMOVED = 3
}

// A part of a message: its data, or, when the server keeps that as content, the content's id.
struct MessagePart {
  1: required string mimeType,
  2: optional binary data,
  3: optional i64 size,
  4: optional string contentId
}

// What a push for a message shows: the sender's MessageOptions.defaultPushNotificationPayload.
struct PushPayload {
  1: optional string title,
  2: optional string text
}

// An event of a stream: a message, or a member that joined or left. The server gives it its
// sequence (1, 2, ... in its stream), its sender and the time it was sent.
struct Event {
  1: optional binary clientIdBytes,
  2: optional string conversationId,
  3: optional i32 sequence,
  4: optional EventType type,
  5: optional string senderId,
  6: optional i64 sentAt,
  7: optional list<MessagePart> parts,
  8: optional string memberId,
  9: optional PushPayload push
}

// A conversation on the server. A listing carries its id and how far its events and mutations
// reach; getStream adds its members (backend user ids).
struct Stream {
  1: optional i32 value,
  2: optional binary streamIdBytes,
  3: optional list<string> conversationIds,
  4: optional i32 lastSequence,
  5: optional i32 lastMutationSequence,
  6: optional list<string> memberIds
}

struct StreamMetadata {
}

struct Content {
}

enum MutationType {
  DELIVERED = 1,
  READ = 2
}

enum MutationTarget {
  STREAM = 1,
  EVENT = 2
}

// A user's mark on a stream: that user has had (DELIVERED) or read (READ) its events up to
// sequence. The server numbers a stream's mutations in the order they come (mutationSequence).
struct SyncUserMutation {
  1: optional binary streamIdBytes,
  2: optional MutationType type,
  3: optional MutationTarget target,
  4: optional i32 sequence,
  5: optional string userId,
  6: optional i32 mutationSequence
}

// What authentication answers: the session token that later calls name, and the user it signs in.
struct Session {
  1: required string token,
  2: required string userId
}

struct Response {
  1: optional Error error,
  2: optional Event event,
  3: optional list<Event> events,
  4: optional Stream stream,
  5: optional set<Stream> streams,
  6: optional StreamMetadata streamMetadata,
  7: optional set<Content> contentSet,
  8: optional SyncUserMutation syncUserMutation,
  9: optional set<SyncUserMutation> syncUserMutations,
  10: optional string nonce,
  11: optional Session session
}

service Sync {
  // Checks that the server knows the app; the client counts as connected once it answers.
  Response connect(1: string appId),
  // A new nonce for the app, to be signed into an identity token by the app's backend.
  Response getNonce(1: string appId),
  // Trades an identity token for one of the server's nonces for a session of the token's user.
  Response authenticate(1: string appId, 2: string identityToken),
  // Ends the session.
  Response deauthenticate(1: string sessionToken),
  // The session user's streams, ordered by id: at most limit of them after the id cursor (none: from the first).
  Response getStreams(1: string sessionToken, 2: string cursor, 3: i32 limit),
  // One of the user's streams, with its members.
  Response getStream(1: string sessionToken, 2: string streamId),
  // A stream's events from sequence fromSequence to toSequence.
  Response getEvents(1: string sessionToken, 2: string streamId, 3: i32 fromSequence, 4: i32 toSequence),
  // Appends the user's events (an event already posted under its client id stays as it was) and answers
  // them as stored, after the events that came since fromSequence when it is given.
  Response postEvents(1: string sessionToken, 2: string streamId, 3: list<Event> events, 4: i32 fromSequence),
  // A stream's mutations from mutationSequence fromSequence to toSequence.
  Response getMutations(1: string sessionToken, 2: string streamId, 3: i32 fromSequence, 4: i32 toSequence),
  // Appends a mutation of the session user to its stream.
  Response postMutation(1: string sessionToken, 2: SyncUserMutation mutation),
  // The user started or finished typing in a stream.
  Response sendTypingIndicator(1: string sessionToken, 2: string streamId, 3: bool started)
}
