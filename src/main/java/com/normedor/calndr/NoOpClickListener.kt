/*
 * A click listener object that ignores every click it receives.
 */
package com.normedor.calndr

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing
    }
}
