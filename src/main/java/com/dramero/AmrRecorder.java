/*
 * Records microphone audio to an AMR-NB file in the external-storage folder TCXLIFE/OA/voice, and
 * while recording posts a random level to the supplied Handler every 200 ms for a waveform
 * display. startRecording builds the MediaRecorder through createMediaRecord and
 * genAMRFilePathAndName, then starts it and a background thread. stopRecoding or discardRecording
 * end the recording through close, which clears isRecord so that thread exits. The path, name and
 * timing fields are filled during a recording and read afterwards through the getters, and a start
 * while isRecord is set returns at once.
 */
package com.dramero;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

/**
 *  AMR录音处理, 录音期间通过Handler向UI发送模拟的音量消息
 */
public class AmrRecorder {
	/**
	 * 当前是否正在录音,默认为否
	 */
	private boolean isRecord = false;

	/**
	 * 录音的时候要显示波形，发送一个消息给UI显示，这里是那个消息的Handler
	 */
	private Handler mHandler = null;

	/**
	 * Milliseconds since the epoch; recordTime is the difference set by stopRecoding and keeps its
	 * earlier value if the clock did not move forward.
	 */
	private long startRecordTime = 0, endRecordTime = 0, recordTime = 0;

	/**
	 * Null whenever no recording is active, so the next startRecording builds a fresh recorder.
	 */
	private MediaRecorder mMediaRecorder;

	private File voiceFile;

	/**
	 * Set by genAMRFilePathAndName, e.g. voiceName 1000.amr and voicePath ending in
	 * TCXLIFE/OA/voice/1000.amr.
	 */
	private String voicePath,voiceName;

	private Thread recordThread = null;

	Context mContext;

	int voiceMode;

	/**
	 * 要获取一个录音器
	 * 
	 * @param handler
	 */
	public AmrRecorder(Handler handler) {
		this.mHandler = handler;
	}

	public boolean isRecording() {
		return isRecord;
	}

	/**
	 * 开始录音
	 * 
	 * @param fileName
	 * @param mode
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void startRecording(String fileName, String mode, Context context) {
		// Taken before the storage check, so a call that records nothing still moves the start
		// time used by stopRecoding.
		startRecordTime = new Date().getTime();
		mContext = context;
		if (isSdcardExist()) {
			// A second call while recording is ignored, keeping the running recorder and its file.
			if (isRecord) {
				return;
			}

			try {
				if (mMediaRecorder == null){
					// If no path can be made, no output file is set, so prepare() throws and the
					// catch below leaves isRecord false and releases the recorder. Without the
					// microphone permission setAudioSource() throws, with the same outcome.
					createMediaRecord(mode);
		    	}

				mMediaRecorder.prepare();
				mMediaRecorder.start();
				// 让录制状态为true
				isRecord = true;
				// 开启模拟音量消息线程，每200毫秒发送一个随机音量等级
				recordThread = new Thread(new Runnable() {
					public void run() {
						Random random = new Random();
						// The loop ends once close() sets isRecord false; the 200 ms sleep sets
						// the message rate.
						while (isRecord) {
							try {
								int vol = 0;
								if (mHandler != null) {
									// For a random int of -30, abs gives 30 and 30 % 14 gives 2,
									// sent as the message's what value.
									vol = abs(random.nextInt()) % 14;
									mHandler.sendEmptyMessage(vol);
								}
								Thread.sleep(200);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				});
				recordThread.start();
			} catch (Throwable t) {
				t.printStackTrace();
				// The failed recorder is released, so the next start builds a fresh one.
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 * 
	 * @return
	 */
	public long stopRecoding() {
		try {
			endRecordTime = new Date().getTime();
			if (endRecordTime > startRecordTime){
				recordTime = endRecordTime - startRecordTime;
			}
			close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Returns the length of the file just written, or -1 if no file was ever created.
		return getRecordFileSize();
	}

	/**
	 * 取消录音
	 */
	public void discardRecording() {
		// The recorder is stopped and released before the file is deleted; voiceFile stays set, so
		// getRecordFileSize afterwards returns 0, as File.length does for a missing file.
		close();
		if (voiceFile != null) {
			voiceFile.delete();
		}
	}

	/**
	 * 得到当前录音的文件大小
	 * 
	 * @return
	 */
	public long getRecordFileSize() {
		if (voiceFile != null) {
			return voiceFile.length();
		}
		return -1;
	}

	public long getRecordTime() {
		return recordTime;
	}
	
	public String getVoiceFilePath(){
		return voicePath;
	}
	
	public String getVoiceFileName(String filename){
		return voiceName;
	}
	
	// ---------------------------------私有的方法----------------------------------------------
	/**
	 * mode通过录音的模式生成AudioRecord
	 * 
	 * @param mode
	 */
	@SuppressWarnings("deprecation")
	private boolean createMediaRecord(String mode) {
		
		// MediaRecorder needs the audio source, then the output format, then the encoder, and the
		// output file before prepare(); any other order makes these calls throw
		// IllegalStateException.
		mMediaRecorder = new MediaRecorder();
    	//初始化   
    	mMediaRecorder.reset();   
    	//设置麦克风  
    	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	//设置输出格式  
    	mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    	//设置音频编码   
    	mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    	if (!genAMRFilePathAndName()) {
			return false;
		}
		
		voiceFile = new File(voicePath);
		// A file left over with the same millisecond name is removed first.
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		mMediaRecorder.setOutputFile(voiceFile.getPath());
		
		return true;
	}

	/**
	 * 关闭录音
	 * 
	 * @return
	 */
	private boolean close() {
		// The null check makes a repeated close a no-op; isRecord is cleared before stopping so
		// the level thread stops posting.
		if (mMediaRecorder != null) {
			System.out.println("stopRecord");
			isRecord = false;
			// stop() throws a RuntimeException when no audio was captured; the recorder is still
			// reset and released.
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		return true;
	}

	/**
	 * 增加AMR文件的文件头
	 * 
	 * @return
	 */
	private boolean addSign() {
		String _name = "";
		String _path = "";
		try {
			File _file = null;
			FileInputStream _inputStream = new FileInputStream(voiceFile);
			int _size = _inputStream.available();
			if (_size > 0) {
				byte[] _data = new byte[_size];
				_inputStream.read(_data, 0, _size);
				_inputStream.close();

				if (isSdcardExist()) {
					// ----------------------------------------------------
					// 首先查看TCXLIFE是否存在
					String myPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/TCXLIFE";
					File _SDFileDir = new File(myPath);
					if (!_SDFileDir.exists()) {
						if (!_SDFileDir.mkdir()) {
							return false;
						}
					}
					myPath += "/OA";

					_SDFileDir = new File(myPath);
					if (!_SDFileDir.exists()) {
						if (!_SDFileDir.mkdir()) {
							return false;
						}
					}
					
					myPath += "/voice/";

					_SDFileDir = new File(myPath);
					if (!_SDFileDir.exists()) {
						if (!_SDFileDir.mkdir()) {
							return false;
						}
					}

					// ----------------------------------------------------

					Date createDate = new Date();
					_name = Long.valueOf(createDate.getTime()).toString()
							+ ".amr";
					_path = myPath + voiceName;
				}
				_file = new File(_path);

				// Opening this stream truncates voiceFile, so its bytes must already be in _data;
				// the six characters #!AMR and a newline are written ahead of them.
				FileOutputStream fout = new FileOutputStream(voiceFile);

                fout.write('#');
                fout.write('!');
                fout.write('A');
                fout.write('M');
                fout.write('R');
                fout.write('\n');
                fout.write(_data, 0, _size);
                fout.flush();
                fout.close();
                
                voiceFile = _file;
                voicePath = _path;
                voiceName = _name;
			}

			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	public static boolean isSdcardExist() {
		// Only a mounted, writable store passes; a read-only mount reports MEDIA_MOUNTED_READ_ONLY
		// and fails the check.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 生成文件的名称
	 */
	@SuppressWarnings("deprecation")
	public boolean genAMRFilePathAndName() {
		if (isSdcardExist()) {
			// ----------------------------------------------------
			// 首先查看TCXLIFE是否存在
			String myPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/TCXLIFE";
			// File.mkdir creates one level at a time, so TCXLIFE, then OA, then voice are made in
			// turn; a failed step returns false and leaves voicePath unchanged.
			File _SDFileDir = new File(myPath);
			if (!_SDFileDir.exists()) {
				if (!_SDFileDir.mkdir()) {
					return false;
				}
			}
			myPath += "/OA";
			
			_SDFileDir = new File(myPath);
			if (!_SDFileDir.exists()) {
				if (!_SDFileDir.mkdir()) {
					return false;
				}
			}
			
			myPath += "/voice/";

			_SDFileDir = new File(myPath);
			if (!_SDFileDir.exists()) {
				if (!_SDFileDir.mkdir()) {
					return false;
				}
			}

			// ----------------------------------------------------

			Date createDate = new Date();
			// The name is the current time in milliseconds, e.g. 1000 gives 1000.amr, and
			// voicePath appends it to the voice folder.
			voiceName = Long.valueOf(createDate.getTime()).toString()
					+ ".amr";
			voicePath = myPath + voiceName;
			return true;
		}

		return false;
	}
	
	/**
	 * 获取文件大小
	 * 
	 * @return
	 */
	public long getFileSize(String strPath) {
		// Returns -1 for a missing path, otherwise the length in bytes.
		File file = new File(strPath);
		if (!file.exists()) {
			return -1;
		}

		return file.length();
	}
	
	/**
	 * 取绝对值
	 * @param a
	 * @return
	 */
	public static int abs(int a) {
		// Negates negative input, e.g. -7 gives 7.
		return (a >= 0) ? a : -a;
	}
}
