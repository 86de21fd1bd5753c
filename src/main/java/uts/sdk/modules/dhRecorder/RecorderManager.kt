/*
 * Captures microphone audio through Android's AudioRecord and writes it as raw PCM to a temp file.
 * It can also hand each chunk to a frame callback as Base64 plus a decibel value, and on stop it
 * wraps the PCM in a 44-byte WAV header when the format is "wav" and reports the file through the
 * stop callback. start opens the recorder and launches two threads: a reader loop and a watchdog
 * that checks for a missing first frame or a stalled stream. The caller, reader and watchdog share
 * module-level state such as isRecording, isPaused, recordSessionId, lastFrameTime,
 * firstFrameArrived and totalSize. Listeners must be registered before start for its events to
 * reach them.
 */
package uts.sdk.modules.dhRecorder

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Base64

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.Date
import io.dcloud.uts.Math
import io.dcloud.uts.Uint8Array
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.minus
import io.dcloud.uts.plus
import io.dcloud.uts.replace
import io.dcloud.uts.times
import io.dcloud.uts.toString

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// 使用Java的AudioRecord录音API
// 录音状态、参数与回调均为模块级全局变量

open class RecorderManager : IRecorderManager {

    /**
     * 开始录音
     * @param options 录音参数配置，包含采样率、声道数、录音格式等设置
     * @returns 无返回值，通过 onStart 回调通知录音开始
     */
    override fun start(options: RecorderOptions) {
        /**
         * Android 录音专用 Runnable：创建 ByteBuffer 直接分块读取
         */
        class RecordRunnable(bufferSize: Int, stream: FileOutputStream?) : Runnable {
            /**
             * Direct buffer sized to recordFrameSize * 2 bytes, which is also the byte count asked
             * of each read; with the default frameSize of 640 that is 1280 bytes, about 40 ms of
             * 16 kHz mono 16-bit audio.
             */
            lateinit var buffer: ByteBuffer
            /**
             * Counts reads in a row that returned 0 bytes; it is reset whenever data arrives or
             * while paused, and compared with maxZeroRounds to end the session.
             */
            var consecutiveZeroCount: Int = 0
            /**
             * Destination for PCM bytes; when it is null, chunks still go to the frame callback
             * but nothing is written and totalSize stays unchanged.
             */
            var outputStream: FileOutputStream? = null

            init {
                buffer = ByteBuffer.allocateDirect(bufferSize);
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                outputStream = stream
            }

            override fun run() {
                // audioRecord and recordFrameSize are read once, so the loop keeps using this
                // recorder even if the shared variable is later cleared; with no recorder the
                // thread ends at once.
                val recorder = audioRecord;
                val frameSize = recordFrameSize;
                if (recorder != null) {
                    val maxZeroRounds = 600 // 约3秒(600 * 5ms)无数据判定被中断

                    // The loop ends when stop or cancel clears isRecording; the error paths below
                    // return directly instead.
                    while (isRecording) {
                        // While paused the recorder is still read and the bytes thrown away, so
                        // paused audio never reaches the file or the callback; the continue also
                        // skips the 5 ms sleep at the bottom.
                        if (isPaused) {
                            consecutiveZeroCount = 0
                            buffer.clear()
                            recorder.read(buffer, (frameSize * 2).toInt())
                            buffer.clear()
                            continue
                        }

                        try {
                            buffer.clear()
                            // bytesRead drives three branches: positive means audio, negative
                            // means a read error, zero means nothing arrived this round.
                            val bytesRead = recorder.read(buffer, (frameSize * 2).toInt())

                            if (bytesRead > 0) {
                                consecutiveZeroCount = 0
                                // 标记首帧已到达
                                firstFrameArrived = true
                                // 记录最后一帧时间，用于检测麦克风被抢占导致帧断流或静音
                                lastFrameTime = Date.now()
                                // An odd count is trimmed by one so only whole 16-bit samples are
                                // kept, e.g. 1281 bytes read becomes 1280.
                                try {
                                    // 确保读取的字节数是偶数（16位音频）
                                    val validByteCount = if (bytesRead % 2 == 0) bytesRead else bytesRead - 1

                                    // 从 buffer 读取数据
                                    buffer.position(0)
                                    // Setting position 0 and limit validByteCount bounds the get
                                    // below to exactly the kept bytes, so a trimmed trailing byte
                                    // is not copied.
                                    buffer.limit(validByteCount)
                                    val data = ByteArray(validByteCount)

                                    // 复制数据到临时数组
                                    buffer.get(data, 0, validByteCount)

                                    if (frameCallback != null) {
                                        // Base64文本：使用 NO_WRAP（无换行/回车）
                                        val base64String = Base64.encodeToString(data,Base64.NO_WRAP);
                                        // The same bytes are copied into an ArrayBuffer, masked
                                        // with 0xFF to unsigned values 0..255 because
                                        // calculateDecibel takes that type; a byte of -1 is stored
                                        // as 255.
                                        val audioDataArr: ArrayBuffer = ArrayBuffer(validByteCount);
                                        val byteArray: Uint8Array = Uint8Array(audioDataArr);
                                        for (i in 0 until validByteCount) {
                                            byteArray[i] = data[i].toInt() and 0xFF;
                                        }
                                        val decibelValue: Number = calculateDecibel(audioDataArr);
                                        // isLastFrame is false on this path; each successful read
                                        // produces exactly one frame event, so a 1280-byte read
                                        // yields one callback.
                                        frameCallback?.invoke(RecorderFrameData(base64 = base64String,isLastFrame = false,decibel = decibelValue));
                                    }

                                    if (outputStream != null) {
                                        outputStream?.write(data, 0, validByteCount)
                                        // totalSize sums only the bytes actually written, and
                                        // later becomes the WAV data size and the reported
                                        // fileSize.
                                        totalSize += validByteCount
                                    }

                                    buffer.clear()
                                    // continue skips the sleep at the bottom, so after data the
                                    // next read starts at once; only zero-byte rounds pause for 5
                                    // ms.
                                    continue
                                } catch (e: Throwable) {
                                    // 处理数据转换异常，避免单帧异常导致后续帧无法处理
                                    console.log("处理数据异常:", e)
                                    buffer.clear()
                                    continue
                                }
                            } else if (bytesRead != 0) {
                                // 读取返回负数表示读取错误，通知用户并保存
                                notifyError(8010005, "录音被系统中断（麦克风读取错误）");
                                // The partial recording is handed to the stop callback before
                                // releaseRecordResources runs, and the thread then returns instead
                                // of waiting for isRecording to change.
                                recorderManagerInstance?.saveInterruptedAndStop();
                                releaseRecordResources(false,false);
                                return;
                            } else {
                                // 读取到0，检查是否连续多次读取失败
                                consecutiveZeroCount += 1;
                                // Because only zero-byte rounds sleep, 600 such rounds in a row
                                // add up to at least about 3 s of 5 ms sleeps before the session
                                // is ended.
                                if (consecutiveZeroCount > maxZeroRounds) {
                                    notifyError(8010005, "录音被中断：超过3秒无音频数据，麦克风可能被占用");
                                    recorderManagerInstance?.saveInterruptedAndStop();
                                    releaseRecordResources(false,false);
                                    return;
                                }
                            }
                        } catch (e: Throwable) {
                            // Any exception from the read itself, outside the per-chunk handler,
                            // ends the session with code 8010007 after trying to save what was
                            // recorded.
                            console.log("录音线程异常:", e);
                            notifyError(8010007, "录音数据处理异常");
                            recorderManagerInstance?.saveInterruptedAndStop();
                            releaseRecordResources(false,false);
                            return;
                        }

                        // 给其他线程机会，在Android上添加微小睡眠避免完全占用CPU
                        try {
                            // Reached only after a zero-byte read, since the data branch continues
                            // and the error branches return.
                            Thread.sleep(5)
                        } catch (e: Throwable) {
                            // 忽略Sleep异常
                        }
                    }
                }
            }
        }

        // 录音看门狗线程：检测首帧超时和运行中断
        class RecordWatchdogRunnable(var sessionId: Number) : Runnable {
            /**
             * sessionId holds the value of recordSessionId when this watchdog was created; every
             * later check compares it, so a watchdog left from an earlier session exits without
             * acting.
             */
            override fun run() {
                try {
                    // Waits FIRST_FRAME_TIMEOUT_MS first; an interrupt during the wait ends the
                    // watchdog with no checks at all.
                    Thread.sleep(FIRST_FRAME_TIMEOUT_MS.toLong())
                } catch (e: Throwable) {
                    return
                }
                // 首帧超时：直接通知用户
                if (isRecording && recordSessionId == sessionId) {
                    // No frame by the deadline means nothing was recorded, so unlike the stall
                    // path below there is no save step here.
                    if (!firstFrameArrived) {
                        notifyError(8010005,"无法获取录音数据，麦克风可能被占用");
                        releaseRecordResources(true,false)
                        return
                    }
                }
                // 运行中持续检查帧断流（3秒无新帧判定中断）
                while (isRecording && recordSessionId == sessionId) {
                    try {
                        Thread.sleep(1000)
                    } catch (e: Throwable) {
                        break
                    }
                    // Rechecked after the sleep because stop, cancel or a new start may have
                    // happened during that second.
                    if (!isRecording || recordSessionId != sessionId) {
                        return
                    }
                    if (isPaused) {
                        // 暂停中不检测帧断流
                        continue
                    }
                    val elapsed = Date.now() - lastFrameTime;
                    // lastFrameTime > 0 keeps this check off until a frame has been seen, since
                    // start sets it to 0.
                    if (lastFrameTime > 0 && elapsed > 3000) {
                        notifyError(8010005,"录音被中断：超过3秒无音频数据，麦克风可能被其他应用占用");
                        recorderManagerInstance?.saveInterruptedAndStop();
                        releaseRecordResources(false,false);
                        return
                    }
                }
            }
        }

        // Each failure path below reports through notifyError and returns, so onStart fires only
        // after every step up to startRecording has passed.
        try {
            // 每次开始录音清除终态错误标志，允许重新开始录音后正常上报错误
            terminalErrorReported = false
            // 每次开始录音重置首帧状态
            firstFrameArrived = false
            lastFrameTime = 0
            // 递增会话ID，让旧线程和旧倒计时失效
            recordSessionId += 1

            // 检查录音权限
            if (!checkPermission()) {
                notifyError(8010001);
                return;
            }

            // 重置录音状态
            if (isRecording && audioRecord != null) {
                // A session still running is finished with stop first, which delivers its result
                // through the stop callback before the new options overwrite the shared values.
                stop();
            }

            // 保存录音参数
            sampleRateValue = options.sampleRate ?: 16000;
            channelsValue = options.numberOfChannels ?: 1;
            bitsPerSampleValue = options.bitsPerSample ?: 16;
            recordFormat = options.format ?: "wav";
            // 保存 Android 录音扩展参数
            notificationNameValue = options.notificationName ?: "";
            notificationTextValue = options.notificationText ?: "";
            androidOutputScopeValue = options.androidOutputScope ?: "external";
            // Any scope other than the two known strings is replaced, e.g. "sdcard" becomes
            // "external".
            if (androidOutputScopeValue != "internal" && androidOutputScopeValue != "external") {
                androidOutputScopeValue = "external";
            }
            isolateSpeakerEnabled = options.isolateSpeaker ?: false;
            androidMixWithOthersEnabled = options.mixWithOthers ?: true;
            // 是否显示系统通知：需显式 true 且已获得通知权限时才显示
            showNotificationEnabled = false;
            // Only an explicit true counts; null or false leave the notification off and cancel
            // any one still showing.
            if (options.showNotification == true) {
                val context = UTSAndroid.getAppContext();
                if (context != null && checkNotificationPermissionInternal(context)) {
                    showNotificationEnabled = true;
                }
            }
            if (!showNotificationEnabled) {
                cancelRecordNotification();
            }

            // 帧大小：默认640字节
            val frameSize: Number = options.frameSize ?: 640;

            // 计算需要的最小缓冲区大小
            val channelConfig = getChannelConfig(channelsValue);
            val audioFormat = getEncoding(bitsPerSampleValue);
            // getMinBufferSize returns a negative error constant when the rate, channel and
            // encoding mix is not supported, which the check below catches.
            val bufferSize = AudioRecord.getMinBufferSize(
                sampleRateValue.toInt(),
                channelConfig.toInt(),
                audioFormat.toInt()
            );

            // 检查缓冲区大小是否有效
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
                notifyError(8010002);
                return;
            }

            // 计算实际使用的缓冲区大小
            val minBufferSize = Math.max(bufferSize, frameSize * 2).toInt();

            // 创建 AudioRecord 对象（Android使用Java原生API）
            val ar = AudioRecord(
                if (isolateSpeakerEnabled) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.MIC,
                sampleRateValue.toInt(),
                channelConfig.toInt(),
                audioFormat.toInt(),
                minBufferSize
            );

            // 检查 AudioRecord 初始化状态
            if (ar.state != AudioRecord.STATE_INITIALIZED) {
                notifyError(8010002);
                return;
            }

            // Stored only after the state check; from here on failures call
            // releaseRecordResources(true) before reporting, since the recorder is now in shared
            // state.
            audioRecord = ar

            // 使用实际存储目录
            val context = UTSAndroid.getAppContext();
            if (context == null) {
                releaseRecordResources(true);
                notifyError(8010002);
                return;
            }

            // 创建临时PCM文件 - 直接写入文件，避免内存累积
            val recordDir = resolveOutputDir(context);
            // Date.now() in base 10 forms the name, and convertToWav later derives the .wav name
            // from it by replacing ".pcm".
            val pcmPath = "dh_record_${Date.now().toString(10)}.pcm";
            pcmFile = File(recordDir, pcmPath);
            fileOutputStream = FileOutputStream(pcmFile!!)
            // These shared values must be set before the reader thread starts, since it reads
            // isRecording, isPaused and recordFrameSize as soon as it runs.
            totalSize = 0
            isRecording = true
            isPaused = false
            startTime = Date.now()
            recordFrameSize = frameSize.toInt()

            // 开始录音
            ar.startRecording();

            // 二次确认录音流已真正进入 RECORDSTATE_RECORDING，若未成功说明麦克风被其他应用占用
            if (ar.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                // startRecording can return without entering the recording state, so the state is
                // read back and the half-started session goes through
                // releaseRecordResources(true).
                releaseRecordResources(true);
                notifyError(8010003, "麦克风可能被其他应用占用");
                return;
            }

            // Android：注册手机通话监听。注册失败时仅记录日志，不影响录音
            try {
                // The listener is kept in phoneStateListener; any failure here is only logged and
                // recording continues.
                val context = UTSAndroid.getAppContext();
                if (context != null) {
                    val service = context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (service != null) {
                        val tm = service as TelephonyManager;
                        phoneStateListener = RecordPhoneStateListener();
                        tm.listen(phoneStateListener!!, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            } catch (e: Throwable) {
                console.log("注册电话监听失败:", e);
            }

            // 请求音频焦点（混音时不请求，允许与其他音频并存）
            audioFocusRequest = null
            // AudioFocusRequest exists only from API 26, so older devices and mix-with-others
            // sessions skip the focus request; audioFocusRequest is cleared first so a value from
            // an earlier session is not kept.
            if (!androidMixWithOthersEnabled && Build.VERSION.SDK_INT >= 26) {
                try {
                    val context = UTSAndroid.getAppContext();
                    if (context != null) {
                        val service = context.getSystemService(Context.AUDIO_SERVICE);
                        if (service != null) {
                            val am = service as AudioManager;
                            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build();
                            am.requestAudioFocus(audioFocusRequest!!);
                        }
                    }
                } catch (e: Throwable) {
                    console.log("请求音频焦点失败:", e);
                }
            }

            // 显示界面通知
            if (showNotificationEnabled) {
                val context = UTSAndroid.getAppContext();
                if (context != null) {
                    // An empty custom name or text falls back to the app name and a fixed message.
                    val displayName = if (notificationNameValue.length > 0) notificationNameValue else resolveAppName(context);
                    val displayText = if (notificationTextValue.length > 0) notificationTextValue else "正在录音中,不要关闭应用";
                    showRecordNotification(displayName, displayText);
                }
            }

            // 通知录音开始
            startCallback?.invoke()

            // 在后台线程中执行录音，避免阻塞主线程
            val bufferSizeForThread = (recordFrameSize * 2).toInt();

            // 创建录音线程
            recordingThread = Thread(RecordRunnable(bufferSizeForThread, fileOutputStream))
            recordingThread!!.start()

            // 直接启动录音看门狗倒计时
            Thread(RecordWatchdogRunnable(recordSessionId)).start()
        } catch (error: Throwable) {
            // 确保清理任何已创建的资源
            releaseRecordResources(true);
            // Any throw from file creation or system calls above lands here.
            notifyError(8010003);
        }
    }

    /**
     * 将PCM文件转换为WAV格式
     * 使用流式处理，避免将整个文件加载到内存
     */
    private fun convertToWav(pcmFile: File, pcmSize: Number): File? {
        // Returns null when the PCM file has no parent directory or any I/O step throws; on
        // success the PCM file is deleted and only the WAV remains.
        try {
            // 创建WAV文件
            val parentDir = pcmFile.parentFile;
            if (parentDir == null) {
                return null;
            }

            // e.g. dh_record_42.pcm becomes dh_record_42.wav in the same directory.
            val wavFileName = pcmFile.getName().replace(".pcm", ".wav");
            val wavFile = File(parentDir, wavFileName);

            val wavFos = FileOutputStream(wavFile);

            // 写入WAV文件头
            writeWavHeader(wavFos, pcmSize);

            // 流式复制PCM数据到WAV文件
            val fis = FileInputStream(pcmFile)
            // Copies in 4 KB chunks so memory use stays fixed regardless of recording length; read
            // returns -1 at end of file, which ends the loop.
            val buffer = ByteArray(4096)
            var bytesRead = fis.read(buffer)
            while (bytesRead > 0) {
                wavFos.write(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }

            fis.close()
            wavFos.close()

            // 删除PCM文件
            pcmFile.delete()

            return wavFile
        } catch (e: Throwable) {
            console.log("转换WAV失败:", e);
            return null;
        }
    }

    /**
     * 写入WAV文件头
     * WAV文件头部固定44字节
     */
    private fun writeWavHeader(fos: FileOutputStream, pcmSize: Number) {
        // Reads the session's shared rate, channel and bit values, so it must run before a new
        // start replaces them.
        val sampleRate = sampleRateValue.toInt();
        val channels = channelsValue.toInt();
        val bitsPerSample = bitsPerSampleValue.toInt();

        // e.g. 16000 Hz, 1 channel, 16 bits gives byteRate 16000 * 1 * 2 = 32000 and blockAlign 2.
        val byteRate = sampleRate * channels * (bitsPerSample / 8);
        val blockAlign = (channels * bitsPerSample / 8).toByte();

        // Every multi-byte field is written low byte first, as RIFF requires; ChunkSize is pcmSize
        // + 36 because it counts the file minus its first 8 bytes, e.g. pcmSize 32000 gives 32036,
        // stored as 0x24 0x7D 0x00 0x00.
        val header = byteArrayOf(
            // RIFF chunk descriptor
            'R'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 'F'.code.toByte(),
            // ChunkSize = 4 + (8 + SubChunk1Size) + (8 + SubChunk2Size)
            ((pcmSize + 36).toInt() and 0xFF).toByte(), (((pcmSize + 36).toInt() shr 8) and 0xFF).toByte(), (((pcmSize + 36).toInt() shr 16) and 0xFF).toByte(), (((pcmSize + 36).toInt() shr 24) and 0xFF).toByte(),
            // Format
            'W'.code.toByte(), 'A'.code.toByte(), 'V'.code.toByte(), 'E'.code.toByte(),
            // Subchunk1ID "fmt "
            'f'.code.toByte(), 'm'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(),
            // Subchunk1Size = 16 for PCM
            16, 0, 0, 0,
            // AudioFormat = 1 for PCM
            1, 0,
            // NumChannels
            channels.toByte(), 0,
            // SampleRate
            (sampleRate and 0xFF).toByte(), ((sampleRate shr 8) and 0xFF).toByte(), ((sampleRate shr 16) and 0xFF).toByte(), ((sampleRate shr 24) and 0xFF).toByte(),
            // ByteRate
            (byteRate and 0xFF).toByte(), ((byteRate shr 8) and 0xFF).toByte(), ((byteRate shr 16) and 0xFF).toByte(), ((byteRate shr 24) and 0xFF).toByte(),
            // BlockAlign (低字节)
            blockAlign,
            // BlockAlign (高字节为0)
            0,
            // BitsPerSample
            bitsPerSample.toByte(), 0,
            // Subchunk2ID "data"
            'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(),
            // Subchunk2Size
            (pcmSize.toInt() and 0xFF).toByte(), ((pcmSize.toInt() shr 8) and 0xFF).toByte(), ((pcmSize.toInt() shr 16) and 0xFF).toByte(), ((pcmSize.toInt() shr 24) and 0xFF).toByte()
        );

        // The header goes out before any sample data, so the caller must stream the PCM bytes
        // after this call.
        fos.write(header);
    }

    /**
     * 停止录音
     * 用于正常结束录音并释放录音资源
     * @returns 无返回值，录音结果通过 onStop 回调返回
     */
    override fun stop() {
        // A no-op when not recording, so a second stop, or a stop after cancel, sends no result.
        if (!isRecording) {
            return;
        }
        // Clearing isRecording first lets the reader loop exit before the recorder and stream are
        // closed below.
        isRecording = false;
        isPaused = false;

        try {
            // 等待录音线程结束
            if (recordingThread != null) {
                // Waits up to 1 s for the reader to leave its loop, so it is no longer writing to
                // the stream closed below.
                recordingThread!!.join(1000)
                recordingThread = null
            }

            // 停止录音并释放资源
            if (audioRecord != null) {
                audioRecord!!.stop()
                audioRecord!!.release()
                audioRecord = null
            }

            // 关闭文件流
            if (fileOutputStream != null) {
                fileOutputStream!!.close()
                fileOutputStream = null
            }

            // 准备返回结果
            val duration = (Date.now() - startTime).toInt();
            var tempFilePath = "";
            var recordSizeValue: Number = totalSize;

            // 如果是WAV格式，需要添加文件头
            if (recordFormat == "wav" && pcmFile != null) {
                val wavFile = convertToWav(pcmFile!!, totalSize);
                if (wavFile != null) {
                    tempFilePath = "file://" + wavFile.absolutePath;
                    // For WAV the reported size is the file length, which is the PCM bytes plus
                    // the 44-byte header. For PCM it is totalSize. If conversion fails, tempFilePath
                    // stays empty.
                    recordSizeValue = wavFile.length().toInt();
                }
            } else if (pcmFile != null) {
                tempFilePath = "file://" + pcmFile!!.absolutePath;
            }

            // 录音结束后、回调之前（回调里可能重新开始录音）注销电话监听、释放音频焦点并取消通知栏
            releaseRecordResources();

            // 返回录音结果
            if (stopCallback != null) {
                val res = StopRecordResult(
                    success = true,
                    tempFilePath = tempFilePath,
                    duration = duration,
                    fileSize = recordSizeValue,
                    interrupted = false
                );
                stopCallback?.invoke(res);
            }
        } catch (error: Throwable) {
            console.log("停止录音失败:", error);
            cancelRecordNotification();
            notifyError(8010004);
        }
    }

    /**
     * 暂停录音
     * 暂停当前录制，可通过 resume 方法继续录制
     * @returns 无返回值
     */
    override fun pause() {
        // Only sets the flag; the reader thread sees it on its next round and starts discarding
        // audio, and repeated calls fire pauseCallback once.
        if (isRecording && !isPaused) {
            isPaused = true
            pauseCallback?.invoke()
        }
    }

    /**
     * 继续录音
     * 继续之前暂停的录音
     * @returns 无返回值
     */
    override fun resume() {
        // Acts only on a session that is both running and paused.
        if (isRecording && isPaused) {
            // 暂停期间没有新帧：恢复时重新计时，看门狗不把暂停时长算作断流
            if (lastFrameTime > 0) lastFrameTime = Date.now()
            isPaused = false
            resumeCallback?.invoke()
        }
    }

    /**
     * 取消录音
     * 用于取消录音，不保存录音文件
     * @returns 无返回值
     */
    override fun cancel() {
        // Ends the session like stop but only calls releaseRecordResources(true) and fires no stop
        // callback, so no file path is returned.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        isPaused = false;

        try {
            // 使用强制清理方式
            releaseRecordResources(true);

        } catch (error: Throwable) {
            console.log("取消录音失败:", error);
            cancelRecordNotification();
        }
    }

    /**
     * 监听录音开始事件
     * 当调用 recorderManager.start 成功后触发
     * @param callback 回调函数
     * @returns 无返回值
     */
    override fun onStart(callback: () -> Unit) {
        // Only one listener per event is kept; a second registration replaces the first.
        startCallback = callback;
    }

    /**
     * 移除录音开始监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offStart(callback: () -> Unit) {
        // Cleared only when the same function reference is passed; any other callback leaves the
        // stored one in place.
        if (startCallback == callback) {
            startCallback = null;
        }
    }

    /**
     * 监听录音结束事件
     * 正常停止或中断后保存已录制数据时触发
     * 返回已录制的文件，供上层上传/保存
     * @param callback 回调函数，返回录音结果
     * @returns 无返回值
     */
    override fun onStop(callback: (StopRecordResult) -> Unit) {
        // Read by stop and saveInterruptedAndStop; with none set, saveInterruptedAndStop returns
        // at once.
        stopCallback = callback;
    }

    /**
     * 移除录音结束监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offStop(callback: (StopRecordResult) -> Unit) {
        if (stopCallback == callback) {
            stopCallback = null;
        }
    }

    /**
     * 监听已录制完指定帧大小的文件事件
     * @param callback 回调函数，返回录音帧数据
     * @returns 无返回值
     */
    override fun onFrameRecorded(callback: (RecorderFrameData) -> Unit) {
        // The reader thread checks frameCallback on every chunk, so setting it mid-session takes
        // effect from the next read.
        frameCallback = callback;
    }

    /**
     * 移除录音帧监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offFrameRecorded(callback: (RecorderFrameData) -> Unit) {
        if (frameCallback == callback) {
            frameCallback = null;
        }
    }

    /**
     * 监听录音错误事件
     * 当使用 recorderManager 发生错误时触发，如所需的录音权限被拒
     * @param callback 回调函数，返回错误信息
     * @returns 无返回值
     */
    override fun onError(callback: (RecorderFail) -> Unit) {
        errorCallback = callback;
    }

    /**
     * 移除录音错误监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offError(callback: (RecorderFail) -> Unit) {
        if (errorCallback == callback) {
            errorCallback = null;
        }
    }

    /**
     * 监听录音暂停事件
     * @param callback 回调函数
     * @returns 无返回值
     */
    override fun onPause(callback: () -> Unit) {
        pauseCallback = callback;
    }

    /**
     * 移除录音暂停监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offPause(callback: () -> Unit) {
        if (pauseCallback == callback) {
            pauseCallback = null;
        }
    }

    /**
     * 监听录音继续事件
     * @param callback 回调函数
     * @returns 无返回值
     */
    override fun onResume(callback: () -> Unit) {
        resumeCallback = callback;
    }

    /**
     * 移除录音继续监听
     * @param callback 要移除的回调函数
     * @returns 无返回值
     */
    override fun offResume(callback: () -> Unit) {
        if (resumeCallback == callback) {
            resumeCallback = null;
        }
    }

    /**
     * 保存中断的录音
     * 用于麦克风被抢占等中断场景，保存目前为止的录音
     * 注意：此方法只负责停止录音、关闭文件流和提供已有数据，不负责释放录音资源或通知错误
     */
    open fun saveInterruptedAndStop() {
        // With no stop listener there is nobody to hand the file to, so nothing is stopped or
        // closed here and the caller's release step follows.
        if (stopCallback == null) {
            return;
        }
        try {
            // 停止录音对象
            if (audioRecord != null) {
                try {
                    // Errors are swallowed so a recorder already in a bad state still lets the
                    // stream close and the data be returned.
                    audioRecord!!.stop();
                } catch (e: Throwable) {
                    // 忽略停止错误
                }
            }
            // 关闭文件流
            if (fileOutputStream != null) {
                try {
                    fileOutputStream!!.close();
                } catch (e: Throwable) {
                    // 忽略关闭错误
                }
                fileOutputStream = null;
            }

            // 如果有已录制数据，提供已保存的文件
            if (totalSize > 0) {
                val duration = (Date.now() - startTime).toInt();
                var tempFilePath = "";
                var recordSizeValue: Number = totalSize;

                // 如果是WAV格式，需要添加文件头
                if (recordFormat == "wav" && pcmFile != null) {
                    val wavFile = convertToWav(pcmFile!!, totalSize);
                    if (wavFile != null) {
                        tempFilePath = "file://" + wavFile.absolutePath;
                        recordSizeValue = wavFile.length().toInt();
                        // pcmFile is cleared once its data is handed out, so module state no
                        // longer points at the returned file.
                        pcmFile = null;
                    }
                } else if (pcmFile != null) {
                    tempFilePath = "file://" + pcmFile!!.absolutePath;
                    pcmFile = null;
                }

                // A failed WAV conversion leaves the path empty, and then no result is sent.
                if (tempFilePath.length > 0) {

                    val res = StopRecordResult(
                        success = true,
                        tempFilePath = tempFilePath,
                        duration = duration,
                        fileSize = recordSizeValue,
                        interrupted = true
                    );

                    // interrupted = true marks a session ended by a read error, a stall or an
                    // exception rather than by stop.
                    stopCallback?.invoke(res);
                }
            }
        } catch (error: Throwable) {
            console.log("保存中断录音失败:", error);
        }
    }
}
