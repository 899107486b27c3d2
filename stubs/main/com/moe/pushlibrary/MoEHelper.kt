// Stand-in for the MoEngage marketing SDK's MoEHelper, which no registry serves. It holds no
// marketing user, so its logout has nothing to clear.
package com.moe.pushlibrary

import android.content.Context

class MoEHelper private constructor() {

    // The SDK's logout of the user.
    fun logoutUser() {
    }

    companion object {
        /**
         * Ignores the context and builds a new instance on every call, unlike the SDK's
         * getInstance, which returns one shared instance.
         */
        fun getInstance(context: Context) = MoEHelper()
    }
}
