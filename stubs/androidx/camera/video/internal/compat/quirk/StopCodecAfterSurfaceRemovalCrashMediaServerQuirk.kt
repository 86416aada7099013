// Stands for CameraX's quirk: on affected devices the codec must be stopped (not flushed) once
// its input surface is gone.
package androidx.camera.video.internal.compat.quirk

class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
