/*
 * Immutable record describing an app update offer; @Keep stops code shrinking from renaming or
 * removing it.
 */
package com.ellatro.khalafi_khodro.model

import androidx.annotation.Keep

@Keep
data class ModelUpdate(
    val enabled: Boolean,
    val forced: Boolean,
    val downloadUrl: String,
    val title: String,
    val desc: String,
    val showDelayHour: Long
)
