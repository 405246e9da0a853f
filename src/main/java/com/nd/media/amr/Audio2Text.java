/*
 * Converts a recorded audio file to text with the speech recognizer SDK and posts the text to the
 * main activity's UI handler. init must run before AudioToText. AudioToText converts the AMR file
 * to WAV, sets the recognizer parameters, writes the whole WAV in one block and stops listening.
 * The listener then gathers result pieces into mStrText. On the last piece or on an error it sends
 * the text and the source path as message 102 and clears both fields. A call made while the
 * recognizer is still listening is ignored.
 */
package com.nd.media.amr;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.tq.my.MainActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Audio2Text {

	private String mStrFilePath = "";
	private String mStrText = "";
	private SpeechRecognizer mIat;

	private InitListener mInitListener = new InitListener() {
		public void onInit(int code) {
			if (code != 0) {
				MainActivityBase.LogCrash("SpeechRecognizer 初始化失败！");
			}
		}
	};

	/**
	 * The SDK receives the app ID as "appid=" followed by strAppID. A failed recognizer
	 * initialization is only logged by mInitListener.
	 */
	public void init(Context loContext, String strAppID) {
		SpeechUtility.createUtility(loContext, "appid" + "="
				+ strAppID);
		this.mIat = SpeechRecognizer.createRecognizer(loContext,
				this.mInitListener);
	}

	public void AudioToText(String strUrl) {
		if (this.mIat.isListening()) {
			return;
		}
		// Saved so the listener can report which file the text belongs to.
		this.mStrFilePath = strUrl;
		setParam();
		
		String wavPath = Amr2WavDecoder.translateFile(strUrl);
		// A nonzero result means the session did not start; it is logged and no audio is written.
		int ret = this.mIat.startListening(this.mRecognizerListener);
		if (ret != 0) {
			MainActivityBase.LogCrash("识别失败,错误码：" + ret);
		} else {
			// translateFile gives null when the WAV file cannot be made; that ends the session too.
			byte[] audioData = wavPath == null ? null : readAudioFile(wavPath);
			
			if (null != audioData) {
				// The whole file goes in one write. stopListening then ends the input, so the
				// final results arrive through mRecognizerListener.
				this.mIat.writeAudio(audioData, 0, audioData.length);
				this.mIat.stopListening();
			} else {
				this.mIat.cancel();
				MainActivityBase.LogCrash("读取音频流失败");
			}
		}
	}
	
	/**
	 * Sizes the buffer from available(), which for a local file is normally its full length, and
	 * reads once. Returns null if the file cannot be opened or read.
	 */
	public static byte[] readAudioFile(String file) {
		try {
			File mfile = new File(file);
			InputStream in = new FileInputStream(mfile);
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		public void onBeginOfSpeech() {

		}

		public void onEndOfSpeech() {

		}

		// On error the UI still gets message 102, with empty text. Both fields are reset for the
		// next file.
		public void onError(SpeechError error) {
			Audio2Text.this.sendAudioText("", mStrFilePath);
			Audio2Text.this.mStrText = "";
			Audio2Text.this.mStrFilePath = "";
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		// Results arrive in pieces. Each piece is appended to mStrText, and only the piece marked
		// isLast triggers the send and the reset.
		public void onResult(RecognizerResult results, boolean isLast) {
			Audio2Text.this.printResult(results);
			if (isLast) {
				Audio2Text.this.sendAudioText(Audio2Text.this.mStrText,
						Audio2Text.this.mStrFilePath);
				Audio2Text.this.mStrText = "";
				Audio2Text.this.mStrFilePath = "";
			}
		}

		public void onVolumeChanged(int volume, byte[] arg1) {

		}
	};

	/**
	 * The map holds only this piece, keyed by its sn field (possibly null), so the loop appends
	 * this piece's text exactly once.
	 */
	private void printResult(RecognizerResult results) {
		String text = parseIatResult(results.getResultString());
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LinkedHashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		this.mStrText += resultBuffer.toString();
	}

	public void sendAudioText(String strText, String strFile) {
		Message msg = new Message();
		msg.what = 102;

		Bundle Info = new Bundle();
		Info.putString("Path", strFile);
		Info.putString("Text", strText);
		msg.setData(Info);
		// Needs MainActivityBase.mInstance and its handler to exist when results arrive. The
		// Bundle carries the keys Path and Text.
		MainActivityBase.mInstance.mUiHander.sendMessage(msg);
	}

	/**
	 * Joins the first candidate word (cw[0].w) of each ws entry in order; for example,
	 * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". Malformed JSON stops at the error
	 * and returns the words gathered so far.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i)
						.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * Sets "params" to null first, then asks for cloud recognition with JSON results, Mandarin
	 * Chinese, and 8000 Hz WAV audio. It also saves a copy of the audio at msc/iat.wav under
	 * external storage.
	 */
	public void setParam() {
		this.mIat.setParameter("params", null);

		this.mIat.setParameter("engine_mode", "msc");

		this.mIat.setParameter("engine_type", "cloud");
		this.mIat.setParameter("result_type", "json");

		this.mIat.setParameter("language", "zh_cn");
		this.mIat.setParameter("accent", "mandarin");

		this.mIat.setParameter("vad_bos", "4000");
		this.mIat.setParameter("vad_eos", "1000");
		this.mIat.setParameter("asr_ptt", "1");

		this.mIat.setParameter("audio_source", "-1");
		this.mIat.setParameter("sample_rate", "8000");

		this.mIat.setParameter("audio_format", "wav");
		this.mIat.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");
	}
}
