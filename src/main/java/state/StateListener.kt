/*
 * Callback contract: takes any input, answers with a ListenableFuture.
 */
package state

import com.google.common.util.concurrent.ListenableFuture

interface StateListener {
    fun apply(input: Any?): ListenableFuture<*>
}
