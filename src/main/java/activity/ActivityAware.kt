/*
 * Declares one yes-or-no check of a possibly null view.
 */
package activity

import android.view.View

interface ActivityAware {
    fun matches(view: View?): Boolean
}
