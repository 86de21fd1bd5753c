/*
 * Lets the app pick files through the Android system chooser and returns copies of them, stored in
 * the app cache, together with their metadata. chooseFile, or chooseFileByJs, fills in defaults
 * and wraps the callbacks. launchFilePicker stores those callbacks and the count limit in
 * module-level variables, registers an activity-result listener, builds an ACTION_GET_CONTENT
 * intent and starts it. When the result with the matching request code arrives, the listener
 * unregisters itself and handleActivityResult turns each returned URI into an item via
 * uriToFileItem. Because the state is module-level, only one pick can be pending at a time: a
 * second launch overwrites the callbacks of the first.
 */
package uts.sdk.modules.dhChooseFile

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseFloat
import io.dcloud.uts.plus
import io.dcloud.uts.split
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

// ─── 错误码与错误 Subject ─────────────────────────────────────────────────────

val UniErrorSubject: String = "dh-choose-file"

// ─── 模块级状态（Activity 返回结果传递） ─────────────────────────────────────────

var _pendingSuccess: ((ChooseFileSuccess) -> Unit)? = null
/**
 * These are set by launchFilePicker and cleared by handleActivityResult, or by a failed launch,
 * before either one is invoked, so each callback fires at most once per launch.
 */
var _pendingFail: ((ChooseFileFail) -> Unit)? = null

/**
 * Error codes passed to ChooseFileFailImpl: 8020001 when the user cancels or no URI comes back,
 * 8020003 when every copy fails, and 8020004 when there is no activity or context, or the launch
 * throws.
 */
val ChooseFileErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(8020001, "用户取消选择"),
		_uA(8020002, "存储读取权限被拒绝"),
		_uA(8020003, "文件读取失败"),
		_uA(8020004, "初始化失败"),
	)
)

// ─── 请求码 ──────────────────────────────────────────────────────────────────

val CHOOSE_FILE_REQUEST_CODE: Number = 8020

// ─── MIME 映射工具 ────────────────────────────────────────────────────────────

val DOC_MIME_TYPES: UTSArray<String> = _uA(
	"application/pdf",
	"application/msword",
	"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
	"application/vnd.ms-excel",
	"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
	"application/vnd.ms-powerpoint",
	"application/vnd.openxmlformats-officedocument.presentationml.presentation",
)

/**
 * Includes bzip2, which FILE_MIME_TYPES does not, so picking "archive" admits a type that "file"
 * does not.
 */
val ARCHIVE_MIME_TYPES: UTSArray<String> = _uA(
	"application/zip",
	"application/x-rar-compressed",
	"application/x-7z-compressed",
	"application/x-tar",
	"application/gzip",
	"application/x-bzip2",
)

/**
 * Combines the document list, several text types and most archive types; the multi-category branch
 * removes duplicates when lists are merged.
 */
val FILE_MIME_TYPES: UTSArray<String> = _uA(
	"application/pdf",
	"application/msword",
	"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
	"application/vnd.ms-excel",
	"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
	"application/vnd.ms-powerpoint",
	"application/vnd.openxmlformats-officedocument.presentationml.presentation",
	"text/plain",
	"text/rtf",
	"text/csv",
	"text/html",
	"application/json",
	"application/xml",
	"application/zip",
	"application/x-rar-compressed",
	"application/x-7z-compressed",
	"application/x-tar",
	"application/gzip",
)

/**
 * Expects a lowercase extension without the dot; launchFilePicker lowercases it first. Any
 * unlisted extension, such as "md", maps to application/octet-stream.
 */
fun extToMimeType(ext: String): String {
	return when (ext) {
		"jpg", "jpeg" -> "image/jpeg"
		"png"         -> "image/png"
		"gif"         -> "image/gif"
		"webp"        -> "image/webp"
		"heic", "heif"-> "image/heic"
		"bmp"         -> "image/bmp"
		"svg"         -> "image/svg+xml"
		"mp4"         -> "video/mp4"
		"mov"         -> "video/quicktime"
		"avi"         -> "video/x-msvideo"
		"mkv"         -> "video/x-matroska"
		"m4v"         -> "video/x-m4v"
		"webm"        -> "video/webm"
		"3gp"         -> "video/3gpp"
		"wmv"         -> "video/x-ms-wmv"
		"flv"         -> "video/x-flv"
		"mp3"         -> "audio/mpeg"
		"wav"         -> "audio/wav"
		"aac"         -> "audio/aac"
		"m4a"         -> "audio/mp4"
		"ogg"         -> "audio/ogg"
		"flac"        -> "audio/flac"
		"opus"        -> "audio/opus"
		"amr"         -> "audio/amr"
		"wma"         -> "audio/x-ms-wma"
		// documents
		"pdf"         -> "application/pdf"
		"doc"         -> "application/msword"
		"docx"        -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
		"xls"         -> "application/vnd.ms-excel"
		"xlsx"        -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
		"ppt"         -> "application/vnd.ms-powerpoint"
		"pptx"        -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
		"txt"         -> "text/plain"
		"rtf"         -> "text/rtf"
		"csv"         -> "text/csv"
		"html", "htm" -> "text/html"
		"json"        -> "application/json"
		"xml"         -> "application/xml"
		"zip"         -> "application/zip"
		"rar"         -> "application/x-rar-compressed"
		"7z"          -> "application/x-7z-compressed"
		"tar"         -> "application/x-tar"
		"gz"          -> "application/gzip"
		else          -> "application/octet-stream"
	}
}

// ─── URI → ChooseFileItem ────────────────────────────────────────────────────

fun uriToFileItem(context: Context, uri: Uri): ChooseFileItem? {
	// Returns null only when the copy fails; a failed query, a missing MIME type or a missing
	// duration falls back to a default instead.
	val resolver = context.getContentResolver()

	// The fallback name has no dot, so its extension comes out as "".
	var name = "file_" + Date.now().toString(10)
	var rawSize = 0.0

	// All columns are requested; a null cursor simply leaves the defaults in place.
	val cursor = resolver.query(uri, null, null, null, null)
	if (cursor != null) {
		if (cursor.moveToFirst()) {
			// getColumnIndex returns -1 when the provider lacks the column, hence the >= 0 checks.
			val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
			val sizeIdx = cursor.getColumnIndex(OpenableColumns.SIZE)
			if (nameIdx >= 0) {
				cursor.getString(nameIdx)?.let { name = it }
			}
			if (sizeIdx >= 0) {
				rawSize = cursor.getLong(sizeIdx).toDouble()
			}
		}
		cursor.close()
	}

	// The MIME type comes from the provider, not from the extension, and it alone decides whether
	// a duration is read below.
	val mimeType = resolver.getType(uri) ?: "application/octet-stream"
	val dotIdx = name.lastIndexOf(".")
	// Takes the text after the last dot, e.g. "Report.Final.PDF" gives "pdf", while "notes." gives
	// "".
	val ext = if (dotIdx >= 0) name.substring(dotIdx + 1).toLowerCase() else ""

	// 只取文件名部分，避免目录成分写出缓存目录；每个文件各用一个子目录，同名文件不会互相覆盖
	val cacheDir = File(context.getCacheDir(), UUID.randomUUID().toString())
	cacheDir.mkdirs()
	val cacheFile = File(cacheDir, File(name).name)
	// A failed copy drops only this URI; handleActivityResult keeps the others.
	if (!copyUriToFile(resolver, uri, cacheFile)) {
		return null
	}

	// SIZE 列为 0 时兜底用文件大小
	if (rawSize == 0.0) {
		rawSize = cacheFile.length().toDouble()
	}

	// 获取时长（仅音视频）
	var duration: Number = 0.0
	if (mimeType.startsWith("audio/") || mimeType.startsWith("video/")) {
		val mmr = MediaMetadataRetriever()
		try {
			// Reads metadata from the original URI rather than from the cached copy.
			mmr.setDataSource(context, uri)
			val dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
			if (dur != null) {
				// METADATA_KEY_DURATION is a string in milliseconds, so duration is in ms; for
				// non-media files it stays 0.
				duration = parseFloat(dur)
			}
		} catch (_: Throwable) {
			// 忽略时长获取失败
		} finally {
			// Runs on both success and exception, so the retriever is released in every case.
			mmr.release()
		}
	}

	return ChooseFileItem(
		path = "file://" + cacheFile.absolutePath,
		name = name,
		size = rawSize,
		mimeType = mimeType,
		extension = ext,
		duration = duration,
	)
}

/**
 * Streams the data in 8 KB chunks and returns true only after the whole stream is written and
 * flushed; any exception is logged and turned into false.
 */
fun copyUriToFile(resolver: ContentResolver, uri: Uri, destFile: File): Boolean {
	var inputStream: InputStream? = null
	var outputStream: FileOutputStream? = null
	try {
		inputStream = resolver.openInputStream(uri)
		// A null stream returns false before the destination file is created.
		if (inputStream == null) return false
		outputStream = FileOutputStream(destFile)
		val buffer = ByteArray(8192)
		var bytesRead: Int = inputStream.read(buffer)
		while (bytesRead != -1) {
			outputStream.write(buffer, 0, bytesRead)
			bytesRead = inputStream.read(buffer)
		}
		outputStream.flush()
		return true
	} catch (e: Throwable) {
		console.error("[dh-choose-file] 文件复制失败:", e)
		return false
	} finally {
		// Close errors are swallowed so they cannot replace the result already returned.
		try { outputStream?.close() } catch (_: Throwable) {}
		try { inputStream?.close() } catch (_: Throwable) {}
	}
}

// ─── Activity 结果处理 ────────────────────────────────────────────────────────

fun handleActivityResult(resultCode: Int, data: Intent?) {
	// Callbacks are read and cleared before any is invoked; _pendingMaxCount is not reset and
	// keeps its last value.
	val onSuccess = _pendingSuccess
	val onFail = _pendingFail
	var maxCount: Number = _pendingMaxCount
	_pendingSuccess = null
	_pendingFail = null

	// A cancelled chooser, or missing data, is reported as a user cancel.
	if (resultCode != Activity.RESULT_OK || data == null) {
		onFail?.invoke(ChooseFileFailImpl(8020001))
		return
	}

	val uris = UTSArray<Uri>()
	val clipData = data.getClipData()
	// ClipData holds multi-select results; a single pick arrives through getData instead.
	if (clipData != null) {
		val count = clipData.getItemCount()
		// A limit of zero or less, or one at or above the count, takes everything. For example, 5
		// selected with a limit of 3 keeps the first 3; with a limit of 0 or 10 it keeps all 5.
		if (maxCount <= 0 || maxCount >= count) {
			maxCount = count
		}
		var i = 0
		while (i < maxCount) {
			clipData.getItemAt(i)?.let { item ->
				uris.push(item.getUri())
			}
			i++
		}
	} else {
		data.getData()?.let { uris.push(it) }
	}

	// No URIs at all is also treated as a cancel.
	if (numberEquals(uris.length, 0)) {
		onFail?.invoke(ChooseFileFailImpl(8020001))
		return
	}

	val context = UTSAndroid.getAppContext()
	if (context == null) {
		onFail?.invoke(ChooseFileFailImpl(8020004))
		return
	}

	val filesCache = UTSArray<ChooseFileItem>()
	// URIs are copied one by one, in order, on the callback's thread; success is reported if at
	// least one copy succeeds.
	for (uri in uris) {
		val item = uriToFileItem(context, uri)
		if (item != null) {
			filesCache.push(item)
		}
	}

	// Every copy failed, so a read failure is reported instead of an empty success.
	if (numberEquals(filesCache.length, 0)) {
		onFail?.invoke(ChooseFileFailImpl(8020003))
		return
	}

	onSuccess?.invoke(ChooseFileSuccess(files = filesCache))
}

// ─── 文件选择器启动 ─────────────────────────────────────────────────────────

fun launchFilePicker(
	fileTypes: UTSArray<String>,
	extensions: UTSArray<String>,
	count: Number,
	onSuccess: (ChooseFileSuccess) -> Unit,
	onFail: (ChooseFileFail) -> Unit,
) {
	// 获取当前 Activity
	val activity = UTSAndroid.getUniActivity()
	// Fails before any state is stored or any listener is registered.
	if (activity == null) {
		onFail(ChooseFileFailImpl(8020004))
		return
	}

	// 存储回调
	_pendingSuccess = onSuccess
	_pendingFail = onFail
	// Read back by handleActivityResult to cut off extra selections.
	_pendingMaxCount = count

	// 注册 Activity 结果监听
	UTSAndroid.onAppActivityResult(fun (requestCode: Any, resultCode: Any, resultIntent: Any?) {
		// Results for other request codes are ignored, and the listener stays registered until the
		// matching one arrives.
		if (!numberEquals(requestCode as Int, CHOOSE_FILE_REQUEST_CODE)) return
		// Unregisters before handling so this listener processes a single result.
		UTSAndroid.offAppActivityResult()
		handleActivityResult(resultCode as Int, resultIntent as Intent?)
	})

	// 构造 Intent
	val intent = Intent(Intent.ACTION_GET_CONTENT)
	intent.addCategory(Intent.CATEGORY_OPENABLE)

	// A non-empty extensions list takes precedence, and fileTypes is ignored.
	if (extensions.length > 0) {
		// 精确后缀过滤：使用 MIME_TYPES 数组
		val mimeTypes = UTSArray<String>()
		for (ext in extensions) {
			// Duplicate MIME types are skipped, e.g. "jpg" and "JPEG" both give one image/jpeg
			// entry.
			val mime = extToMimeType(ext.toLowerCase())
			if (mimeTypes.indexOf(mime) < 0) {
				mimeTypes.push(mime)
			}
		}
		if (numberEquals(mimeTypes.length, 1)) {
			intent.setType(mimeTypes[0])
		} else {
			// 取第一个 MIME type 的主类型做通配
			val primary = mimeTypes[0].split("/")[0]
			var allSame = true
			var i: Number = 1
			while (i < mimeTypes.length) {
				if (!mimeTypes[i].startsWith("$primary/")) {
					allSame = false
					break
				}
				i++
			}
			if (allSame && (primary == "image" || primary == "video" || primary == "audio" || primary == "text")) {
				intent.setType("$primary/*")
			} else {
				intent.setType("*/*")
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
			}
		}
	} else if (fileTypes.indexOf("all") >= 0 || numberEquals(fileTypes.length, 0)) {
		// "all" anywhere in the list, or an empty list, allows every type.
		intent.setType("*/*")
	} else if (numberEquals(fileTypes.length, 1)) {
		val ft = fileTypes[0]
		when (ft) {
			"image" -> intent.setType("image/*")
			"video" -> intent.setType("video/*")
			"audio" -> intent.setType("audio/*")
			"text"  -> intent.setType("text/*")
			"file"  -> {
				intent.setType("*/*")
				intent.putExtra(Intent.EXTRA_MIME_TYPES, FILE_MIME_TYPES.toTypedArray())
			}
			"doc"   -> {
				intent.setType("*/*")
				intent.putExtra(Intent.EXTRA_MIME_TYPES, DOC_MIME_TYPES.toTypedArray())
			}
			"archive" -> {
				intent.setType("*/*")
				intent.putExtra(Intent.EXTRA_MIME_TYPES, ARCHIVE_MIME_TYPES.toTypedArray())
			}
			else -> intent.setType("*/*")
		}
	} else {
		// 多分类组合：使用 MIME_TYPES 数组
		val mimeTypes = UTSArray<String>()
		// Categories are merged without duplicates; unknown names add nothing.
		for (ft in fileTypes) {
			when (ft) {
				"image" -> if (mimeTypes.indexOf("image/*") < 0) mimeTypes.push("image/*")
				"video" -> if (mimeTypes.indexOf("video/*") < 0) mimeTypes.push("video/*")
				"audio" -> if (mimeTypes.indexOf("audio/*") < 0) mimeTypes.push("audio/*")
				"text"  -> if (mimeTypes.indexOf("text/*") < 0) mimeTypes.push("text/*")
				"file"  -> {
					for (m in FILE_MIME_TYPES) {
						if (mimeTypes.indexOf(m) < 0) mimeTypes.push(m)
					}
				}
				"doc"   -> {
					for (m in DOC_MIME_TYPES) {
						if (mimeTypes.indexOf(m) < 0) mimeTypes.push(m)
					}
				}
				"archive" -> {
					for (m in ARCHIVE_MIME_TYPES) {
						if (mimeTypes.indexOf(m) < 0) mimeTypes.push(m)
					}
				}
			}
		}
		// Only unknown categories were given, so everything is allowed.
		if (numberEquals(mimeTypes.length, 0)) {
			intent.setType("*/*")
		} else if (numberEquals(mimeTypes.length, 1)) {
			intent.setType(mimeTypes[0])
		} else {
			intent.setType("*/*")
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
		}
	}

	// 多选支持
	if (count > 1) {
		// Multi-select is enabled only above 1, whereas a limit of 0 or less means no cap in
		// handleActivityResult but still gives a single-select picker here.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
	}

	val chooser = Intent.createChooser(intent, "选择文件")
	try {
		activity.startActivityForResult(chooser, CHOOSE_FILE_REQUEST_CODE as Int)
	} catch (e: Throwable) {
		console.error("[dh-choose-file] 启动文件选择器失败:", e)
		UTSAndroid.offAppActivityResult()
		_pendingSuccess = null
		_pendingFail = null
		// Failure clears the stored state and reports it directly, since no result will arrive.
		onFail(ChooseFileFailImpl(8020004))
	}
}

/**
 * Defaults to 1; it is overwritten on each launch.
 */
var _pendingMaxCount: Number = 1

// ─── 主函数（uni 原生 / Kotlin 调用） ────────────────────────────────────────

fun chooseFile(options: ChooseFileOptions) {
	// Missing options default to one file, every type and no extension filter.
	val count = options.count ?: 1
	val fileTypes = options.fileTypes ?: _uA("all")
	val extensions = options.extensions ?: UTSArray<String>()

	// complete runs after success or after fail, so it fires exactly once per result.
	val rawSuccess = fun (res: ChooseFileSuccess) {
		options.success?.invoke(res)
		options.complete?.invoke()
	}
	val rawFail = fun (err: ChooseFileFail) {
		options.fail?.invoke(err)
		options.complete?.invoke()
	}
	launchFilePicker(fileTypes, extensions, count, rawSuccess, rawFail)
}

// ─── JS 风格适配函数 ────────────────────────────────────────────────────────

fun chooseFileByJs(options: ChooseFileOptionsJSONObject) {
	// The success and fail callbacks are forwarded, and complete is passed through chooseFile,
	// which runs it after either one.
	chooseFile(ChooseFileOptions(
		count = options.count,
		fileTypes = options.fileTypes,
		extensions = options.extensions,
		success = fun (res: ChooseFileSuccess) {
			options.success?.invoke(res)
		},
		fail = fun (err: ChooseFileFail) {
			options.fail?.invoke(err)
		},
		complete = fun () {
			options.complete?.invoke()
		},
	))
}
