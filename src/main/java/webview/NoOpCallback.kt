package webview

import web.LoadCallback

/** The callback of an event whose outcome nobody waits for: variant 1 drops it. */
class NoOpCallback(val variant: Int) : LoadCallback {
    override fun invoke(result: Result<Unit>) {
    }
}
