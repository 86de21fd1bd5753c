/*
 * Tests chooseFileByJs under Robolectric by playing the user's side. Each choose call opens the
 * picker, and the test reads its request code 8020 and inner intent. A result is then dispatched
 * through UTSAndroid, as the system would deliver it. Picked files come from a test provider with
 * a stream registered per URI, and the recorders catch what JS would receive: each file's name,
 * size, type, extension, duration and cache copy path on success, or an error code such as 8020001
 * on failure.
 */
package uts.sdk.modules.dhChooseFile

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File

/** Serves two picked files: notes.txt and song.mp3. */
class PickedFilesProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Reports SIZE 0 for every file, so the sizes asserted later, 5 and 300, cannot come from this
     * column.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
        cursor.addRow(arrayOf<Any>(uri.lastPathSegment!!, 0))
        return cursor
    }
    /**
     * Type is decided only by the suffix of the last path segment.
     */
    override fun getType(uri: Uri) = if (uri.lastPathSegment!!.endsWith(".mp3")) "audio/mpeg" else "text/plain"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/**
 * Keeps each call's arguments, in order.
 */
class Recorded : UTSCallback() {
    val calls = ArrayList<List<Any?>>()
    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }
}

@RunWith(RobolectricTestRunner::class)
class ChooseFileTest {
    private lateinit var activity: Activity
    /**
     * New recorders per test, since JUnit builds a fresh instance each time.
     */
    private val success = Recorded()
    private val fail = Recorded()
    private val complete = Recorded()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        // The module reads the activity from UTSAndroid; the test that clears it covers the
        // no-activity failure.
        UTSAndroid.setUniActivity(activity)
    }

    /**
     * Null arguments leave the option unset, so the module's defaults apply.
     */
    private fun choose(count: Number? = null, fileTypes: List<String>? = null, extensions: List<String>? = null): Intent {
        chooseFileByJs(ChooseFileOptionsJSONObject().also {
            it.count = count
            it.fileTypes = fileTypes?.let { types -> _uA(*types.toTypedArray()) }
            it.extensions = extensions?.let { exts -> _uA(*exts.toTypedArray()) }
            it.success = success
            it.fail = fail
            it.complete = complete
        })
        // Pops the picker start, so each choose consumes one.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(8020, started.requestCode)
        // The started intent wraps the picker intent in EXTRA_INTENT, and that inner intent is
        // what the asserts look at.
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    /**
     * single() demands exactly one fail call, whose first argument is the ChooseFileFail.
     */
    private fun failCode(): Number = (fail.calls.single()[0] as ChooseFileFail).errCode

    /** Serves two picked files with the given contents, opens the picker for both and picks them. */
    private fun pickTwo(first: Uri, firstBytes: ByteArray, second: Uri, secondBytes: ByteArray): Intent {
        Robolectric.setupContentProvider(PickedFilesProvider::class.java, "picked")
        val resolver = shadowOf(activity.contentResolver)
        resolver.registerInputStream(first, ByteArrayInputStream(firstBytes))
        resolver.registerInputStream(second, ByteArrayInputStream(secondBytes))
        val picker = choose(count = 2)
        val result = Intent().apply {
            clipData = ClipData.newRawUri("", first).also { it.addItem(ClipData.Item(second)) }
        }
        // Uses the same code 8020 as the picker, so the module takes the result.
        UTSAndroid.dispatchActivityResult(8020, Activity.RESULT_OK, result)
        return picker
    }

    /**
     * Exactly one success call, whose first argument lists the files.
     */
    private fun pickedFiles() = (success.calls.single()[0] as ChooseFileSuccess).files

    @Test
    fun copiesEachPickedFileIntoTheCache() {
        val text = Uri.parse("content://picked/notes.txt")
        val song = Uri.parse("content://picked/song.mp3")
        // Metadata registered for the song gives it 1500 as its duration, while notes.txt has none
        // and reports 0.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, song), 9, "1500")

        val picker = pickTwo(text, "hello".toByteArray(), song, ByteArray(300))
        // count 2 asks the picker to allow several files.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        val files = pickedFiles()
        assertEquals(listOf("notes.txt", "song.mp3"), files.map { it.name })
        // Sizes come from the copied bytes: 5 for hello, 300 for the zero array.
        assertEquals(listOf(5.0, 300.0), files.map { it.size.toDouble() })
        assertEquals(listOf("text/plain", "audio/mpeg"), files.map { it.mimeType })
        assertEquals(listOf("txt", "mp3"), files.map { it.extension })
        assertEquals(listOf(0.0, 1500.0), files.map { it.duration.toDouble() })
        val copy = File(files[0].path.removePrefix("file://"))
        assertEquals(activity.cacheDir, copy.parentFile!!.parentFile)
        assertEquals("notes.txt", copy.name)
        assertEquals("hello", copy.readText())
        assertEquals(1, complete.calls.size)
    }

    @Test
    fun filesWithTheSameNameKeepTheirOwnCopies() {
        // Both display names are notes.txt, from different paths.
        pickTwo(Uri.parse("content://picked/a/notes.txt"), "first".toByteArray(),
            Uri.parse("content://picked/b/notes.txt"), "second".toByteArray())

        val files = pickedFiles()
        assertEquals(listOf("notes.txt", "notes.txt"), files.map { it.name })
        // Distinct contents prove the second copy did not overwrite the first.
        assertEquals(listOf("first", "second"), files.map { File(it.path.removePrefix("file://")).readText() })
    }

    @Test
    fun cancelledOrEmptyPickFailsWith8020001() {
        choose()
        // A cancel with no data fails with 8020001.
        UTSAndroid.dispatchActivityResult(8020, Activity.RESULT_CANCELED, null)
        assertEquals(8020001, failCode())
        assertEquals("用户取消选择", (fail.calls.single()[0] as UniError).errMsg)
        assertEquals("dh-choose-file", (fail.calls.single()[0] as UniError).errSubject)
        // Cleared so that failCode's single() sees only the next failure.
        fail.calls.clear()
        choose()
        // RESULT_OK with neither data nor clip data is treated like a cancel.
        UTSAndroid.dispatchActivityResult(8020, Activity.RESULT_OK, Intent())
        assertEquals(8020001, failCode())
        // complete ran once for each of the two failures.
        assertEquals(2, complete.calls.size)
    }

    @Test
    fun nothingReadableFailsWith8020003() {
        choose()
        // Authority nobody has no provider, so nothing can be read, giving 8020003.
        UTSAndroid.dispatchActivityResult(8020, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nobody/gone.txt")))
        assertEquals(8020003, failCode())
    }

    @Test
    fun noActivityFailsWith8020004() {
        // Without an activity the call fails at once with 8020004 and still runs complete.
        UTSAndroid.setUniActivity(null)
        chooseFileByJs(ChooseFileOptionsJSONObject().also { it.fail = fail; it.complete = complete })
        assertEquals(8020004, failCode())
        assertEquals(1, complete.calls.size)
    }

    @Test
    fun resultForAnotherRequestIsLeftToItsOwner() {
        choose()
        // Code 1 is not the picker's, so the module leaves it alone and the later 8020 result is
        // still handled.
        UTSAndroid.dispatchActivityResult(1, Activity.RESULT_CANCELED, null)
        assertTrue(fail.calls.isEmpty())
        UTSAndroid.dispatchActivityResult(8020, Activity.RESULT_CANCELED, null)
        assertEquals(8020001, failCode())
    }

    @Test
    fun pickerTypeFollowsFileTypesAndExtensions() {
        assertEquals("*/*", choose().type)
        assertEquals("image/*", choose(fileTypes = listOf("image")).type)
        val docs = choose(fileTypes = listOf("doc"))
        assertEquals("*/*", docs.type)
        assertEquals(7, docs.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.size)
        val mixed = choose(fileTypes = listOf("image", "video"))
        assertEquals(listOf("image/*", "video/*"), mixed.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // extensions win over fileTypes; one main type becomes a wildcard, mixed ones a list
        assertEquals("audio/*", choose(fileTypes = listOf("image"), extensions = listOf("MP3", "wav")).type)
        // A single extension gives its exact MIME type.
        assertEquals("application/pdf", choose(extensions = listOf("pdf")).type)
        val pdfAndPng = choose(extensions = listOf("pdf", "png"))
        assertEquals("*/*", pdfAndPng.type)
        assertEquals(listOf("application/pdf", "image/png"), pdfAndPng.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // count 1 leaves EXTRA_ALLOW_MULTIPLE out entirely.
        assertNull(choose(count = 1).extras?.get(Intent.EXTRA_ALLOW_MULTIPLE))
    }
}
