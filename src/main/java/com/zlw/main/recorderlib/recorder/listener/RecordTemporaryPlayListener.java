/*
 * Callback that hands over the temporary recording file once recording ends.
 */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordTemporaryPlayListener {

	// 录音结束后的文件（临时录音文件）
	void onResult(File file);
}
