/*
 * Runs as a WorkManager worker whose doWork blocks its worker thread until the fetch finishes. It
 * then writes the returned string to AppPreferences under the update key. It reports success only
 * if neither step threw.
 */
package com.ellatro.khalafi_khodro.network

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.data.network.UpdateSource
import app.core.data.storage.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class FetchAppUpdateResult(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        var success = true
        // Wait for the fetch so the result reflects its outcome
        runBlocking(Dispatchers.IO) {
            try {
                val data = UpdateSource.updateApi.value.fetch().await()
                savePreference(data)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the fetch or the save ends the job as failure rather than
                // retry, so WorkManager will not rerun this request on its own.
                success = false
            }
        }
        return if (success) Result.success() else Result.failure()
    }

    private fun savePreference(value: String) {
        val editor = AppPreferences.preferences.edit()
        editor.putString(AppPreferences.Keys.updateKey, value)
        editor.apply()
    }

}
