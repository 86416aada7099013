package provider

/** The process camera provider: one per app, registered with the instance registry and shared with Dart. */
class CameraProviderHandle
