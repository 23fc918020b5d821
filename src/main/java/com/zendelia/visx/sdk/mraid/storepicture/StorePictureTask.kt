/*
 * Downloads an image from a URL and adds it to the device's MediaStore image collection.
 * Construction immediately starts the work on a background single-thread executor. saveImage first
 * writes the bytes to a temporary file in the app's files directory. It then checks external
 * storage and inserts that file into MediaStore. The resulting StorePictureTaskOutcome is posted
 * to the main looper and handed to the Callback.
 */
package com.zendelia.visx.sdk.mraid.storepicture

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.util.network.NetworkUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.Executors

/*
 * Downloads the image at the provided URL and stores it to the external device.
 */
class StorePictureTask(private val url: URL?, private val context: Context, private val callback: Callback) {

    /**
     * Written on the background thread and read in the posted main-thread runnable.
     */
    private var outcome: StorePictureTaskOutcome? = null

    init {
        // The task starts from its constructor, so callers only construct it and wait for the
        // callback.
        execute2()
    }

    protected fun execute2() {
        // Running off the main thread keeps the network download from blocking the UI.
        Executors.newSingleThreadExecutor().execute {
            downloadAndSave()
        }
    }


    private fun downloadAndSave(){
        this.outcome = saveImage()
        // Posting to the main looper makes onTaskFinished run on the UI thread, where the handler
        // touches the web view.
        Handler(Looper.getMainLooper()).post {
            this.callback.onTaskFinished(this.outcome)
        }
    }

    /**
     * Interface definition for a callback that is invoked after an instance of this class executes.
     */
    interface Callback {

        /**
         * Called after a task that downloads and stores a picture to the external storage of a device.
         */
        fun onTaskFinished(result: StorePictureTaskOutcome?)
    }

    protected fun saveImage(): StorePictureTaskOutcome {
        // A null or empty URL fails immediately without any network access.
        if (this.url == null || this.url.toString().isEmpty()) return StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT
        var filePath: String
        // obtain content type
        val contentType: String = NetworkUtil.getContentType(this.url.toString()) ?: ""
        // build the local file path
        filePath = "${context.applicationContext.filesDir.absolutePath}/visx_sdk_mraid_tmpfile_${(Math.random() * 1000).toInt()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)}"

        try {
            // store file locally
            val conn: URLConnection = this.url.openConnection()
            conn.setRequestProperty("Content-Type", "image/*")
            conn.setRequestProperty("Accept", "image/*")
            conn.connect()
            // The bytes are read from url.openStream(), not from conn.
            val input: InputStream = BufferedInputStream(this.url.openStream())
            val output = FileOutputStream(filePath)
            val data = ByteArray(1024)
            var count: Int
            // Copies in 1024-byte chunks and writes only count bytes, so a final partial chunk
            // carries no leftover data.
            while (input.read(data).also { count = it } != -1) {
                output.write(data, 0, count)
            }
            output.flush()
            output.close()
            input.close()
        } catch (e: IOException) {
            // Any IOException while connecting, reading or writing maps to ERROR_CONNECTION.
            return StorePictureTaskOutcome.ERROR_CONNECTION
        }
        // External storage is checked only after the download has finished.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
        {
            return StorePictureTaskOutcome.ERROR_NO_SD_CARD
        }
        try
        {
            val title = ""
            val description = ""
            // The file's bytes are handed to MediaStore under an empty title and description; the
            // returned value is not used.
            MediaStore.Images.Media.insertImage(context.contentResolver, filePath, title, description)
        }
        catch (e: FileNotFoundException)
        {
            // Each failure below deletes the temporary file before returning. Only
            // OutOfMemoryError maps to ERROR_IMAGE_TOO_BIG; the other exceptions map to
            // ERROR_SAVING.
            File(filePath).delete()
            VISXLog.logWarning("FileNotFoundException $e")
            return StorePictureTaskOutcome.ERROR_SAVING
        }
        catch (e: NullPointerException)
        {
            File(filePath).delete()
            VISXLog.logWarning("NullPointerException $e")
            return StorePictureTaskOutcome.ERROR_SAVING
        }
        catch (e: OutOfMemoryError)
        {
            File(filePath).delete()
            VISXLog.logWarning("OutOfMemoryError $e")
            return StorePictureTaskOutcome.ERROR_IMAGE_TOO_BIG
        }
        catch (e: IllegalArgumentException)
        {
            File(filePath).delete()
            VISXLog.logWarning("IllegalArgumentException $e")
            return StorePictureTaskOutcome.ERROR_SAVING
        }
        return StorePictureTaskOutcome.SUCCESS
    }
}
