/*
 * Finds which of a given list of package names are installed and reports their display labels
 * through a callback. A private helper builds a package-to-label map of every installed
 * application. The suspend entry point filters the input against that map on a background
 * dispatcher, then hands the result to the callback on the main thread.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureLayer(val context: Context) {
    interface SecureLayerCallback {
        fun onResult(labels: List<String>)
    }

    private fun getInstalledAppLabels(): Map<String, String> {
        val installedApps = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        // The map is sized to the number of installed applications, because it gets exactly one
        // entry per package.
        val packageLabelMap = HashMap<String, String>(installedApps.size)

        installedApps.forEach {
            packageLabelMap[it.packageName] = context.packageManager.getApplicationLabel(it).toString()
        }

        return packageLabelMap
    }

    /**
     * Reports, in input order, the labels of those packages in packageNames that are actually
     * installed; unknown names are dropped. Label lookup runs on Dispatchers.Default and the
     * callback is invoked on Dispatchers.Main.
     */
    suspend fun isSecure(packageNames: ArrayList<String>, callback: SecureLayerCallback) {
        // Every label is loaded through the package manager, so the work runs off the main thread.
        withContext(Dispatchers.Default) {
            val labelMap = getInstalledAppLabels()
            val filteredAppPackages = mutableListOf<String>()
            // The input order is kept, and a name given twice is reported twice. If the input is
            // empty or nothing matches, the callback still runs, with an empty list.
            packageNames.forEach { packageName ->
                if (labelMap.containsKey(packageName))
                    filteredAppPackages.add(packageName)
            }
            val filteredAppLabels = ArrayList<String>(filteredAppPackages.size)
            filteredAppPackages.forEach { packageName ->
                filteredAppLabels.add(labelMap[packageName] ?: packageName)
            }

            // Switching to Main lets the callback touch views directly.
            withContext(Dispatchers.Main) {
                callback.onResult(filteredAppLabels)
            }
        }
    }
}
