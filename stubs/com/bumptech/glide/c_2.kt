// Stands for the obfuscated library helper whose `i` is CallbackToFutureAdapter.getFuture.
package com.bumptech.glide

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture

object c_2 {
    fun i(resolver: CallbackToFutureAdapter.Resolver<Any?>): ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(resolver)
}
