// The chat server's identity structs.
namespace java com.calroto.transport.thrift.identity

enum ErrorCode {
  AT_UNSPECIFIED_ERROR = 1,
  AT_IDENTITY_DOES_NOT_EXIST = 2,
  AT_ENTITY_ALREADY_EXISTS = 3,
  AT_REQUIRED_FIELD_EMPTY = 4,
  AT_MISSING_ACCEPT_HEADER = 5,
  AT_UNABLE_TO_DESERIALIZE_BODY = 6,
  AT_SERVICE_UNAVAILABLE = 7
}

// The project's own Error.java: declared here only so that Response can carry it; the build drops
// the copy that thrift generates.
struct Error {
  1: required ErrorCode code = ErrorCode.AT_UNSPECIFIED_ERROR,
  2: optional string message,
  3: optional map<string, string> details
}

struct Identity {
}

struct Presence {
}

struct IdentityUpdatesResponse {
}

struct Response {
  1: optional Error error,
  2: optional IdentityUpdatesResponse identityUpdates,
  3: optional Presence presence,
  4: optional list<Presence> presences
}
