/*
 * Returns the application's user-visible label, loaded through the package manager.
 */
package textutil

import android.content.Context

object Utils {
    fun appName(context: Context) = context.applicationInfo.loadLabel(context.packageManager).toString()
}
