/*
 * PermissionHelper asks only for the permissions not yet held and keeps a retry that
 * BaseActivity.onResume runs once the user comes back; all-files access goes through its settings
 * screen, not the runtime dialog. ImageSaver writes a PNG to the public Pictures folder and has
 * the media scanner index it.
 */
package com.weltevex.bzyq.util

import android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import java.io.File

object PermissionHelper {
    interface PermissionCallback {
        fun onGranted()
    }

    private var pending: (() -> Unit)? = null

    fun requestPermission(activity: Activity, callback: PermissionCallback, vararg permissions: String) {
        val missing = permissions.filterNot { held(activity, it) }.toTypedArray()
        if (missing.isEmpty()) return callback.onGranted()
        // The retry checks every permission again, so the callback runs only when all are held; a
        // refusal runs nothing.
        pending = { if (permissions.all { held(activity, it) }) callback.onGranted() }
        if (MANAGE_EXTERNAL_STORAGE in missing) activity.startActivity(
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
        ) else activity.requestPermissions(missing, 1)
    }

    /**
     * Cleared before invoking, so one resume runs it at most once.
     */
    fun onResume() = pending?.also { pending = null }?.invoke()

    private fun held(activity: Activity, permission: String) =
        if (permission == MANAGE_EXTERNAL_STORAGE) Environment.isExternalStorageManager()
        else activity.checkSelfPermission(permission) == 0
}

object ImageSaver {
    fun saveBitmap(context: Context, bitmap: Bitmap) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
