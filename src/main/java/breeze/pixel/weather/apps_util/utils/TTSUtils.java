/*
 * Wraps a TextToSpeech engine that starts with the pitch and speech rate stored in AppSettings,
 * and offers a lazily created shared instance through getInstance. Text passed to speak is queued
 * behind any utterance already playing. finish stops and shuts down the engine.
 */
package breeze.pixel.weather.apps_util.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

public class TTSUtils implements TextToSpeech.OnInitListener {
    private final AppSettings appSettings;

    private final Context mContext;
    /**
     * Shared instance built on the first getInstance call; later calls return it no matter which
     * context they pass.
     */
    public static TTSUtils ttsUtils;
    private final TextToSpeech textToSpeech;

    public TTSUtils(Context context) {
        mContext = context;
        appSettings = AppSettings.getInstance(mContext);
        // The engine initialises asynchronously and reports the result through onInit on this
        // object.
        textToSpeech = new TextToSpeech(context, this);
        textToSpeech.setPitch(appSettings.getSpeakPitch());
        textToSpeech.setSpeechRate(appSettings.getSpeakSpeed());
    }

    public static TTSUtils getInstance(Context context) {
        if (ttsUtils == null)
            ttsUtils = new TTSUtils(context);
        return ttsUtils;
    }

    @Override
    public void onInit(int status) {
        // Only a failed initialisation speaks, queuing a fixed error message through speak.
        if (status != TextToSpeech.SUCCESS) {
            speak("语音出现错误");
        }
    }

    public void speak(String text) {
        if (textToSpeech != null)
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    public void finish() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    /**
     * Changes apply to this engine only; the values stored in AppSettings and read by the
     * constructor stay as they were.
     */
    public void setSpeed(float rate) {
        textToSpeech.setSpeechRate(rate);
    }

    public void setPitch(float pitch) {
        textToSpeech.setPitch(pitch);
    }

}
