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

struct Event {
  1: optional binary clientIdBytes
}

struct Stream {
  1: optional i32 value
}

struct StreamMetadata {
}

struct Content {
}

struct SyncUserMutation {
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
  Response deauthenticate(1: string sessionToken)
}
