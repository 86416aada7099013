package cameraimpl

/** The clock a video source stamps its frames with. */
enum class SourceTimebase { UPTIME, REALTIME }
