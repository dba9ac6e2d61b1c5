// The chat server's policy structs.
namespace java com.calroto.transport.thrift.policy

enum ErrorCode {
  POLICY_UNSPECIFIED_ERROR = 1,
  POLICY_REQUEST_TIMEOUT = 2,
  POLICY_INTERNAL_SERVER_ERROR = 3,
  POLICY_SERVICE_UNAVAILABLE = 4
}

struct Error {
  1: required ErrorCode code,
  2: optional string message,
  3: optional map<string, string> details
}

struct Response {
  1: optional Error error,
  // Blocked user ids, each with the time it was blocked (epoch milliseconds).
  2: optional map<string, i64> blocklist
}
