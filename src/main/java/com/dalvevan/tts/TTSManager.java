package com.dalvevan.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;

public class TTSManager {
    static TextToSpeech mTTS;
    static boolean isSpeak;
    static Handler mListener;
    
    public boolean isSpeak() {
        return isSpeak;
    }

    public void start(Context context, String tts, float rate, Handler handler){


        mListener = handler;

        //초기화
        if(mTTS == null) {
            mTTS = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            Log.e("Mink", "===================onDone");
                            isSpeak = false;
                            mListener.sendEmptyMessage(0);
                        }

                        @Override
                        public void onError(String utteranceId) {
                            Log.e("Mink", "===================onError");
                            isSpeak = false;
                            mListener.sendEmptyMessage(-1);
                        }
                    });
                }
            });
        }

        mTTS.setSpeechRate(rate);

        isSpeak = true;

        //MSG 전송하여 TTS 요청
        Message msg = mHandle.obtainMessage();
        msg.what = 651;
        msg.obj = tts;
        mHandle.sendMessageDelayed(msg, 1000);
    }

    public void stop(){
        if (mTTS != null) {
            mTTS.stop();
        }
    }
    
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(651 == msg.what){
                Log.e("Mink", "===================start speak");

                HashMap<String, String> myHashAlarm = new HashMap<>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_end");

                mTTS.speak(msg.obj.toString(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);

                Log.e("Mink", "===================stop speak");
            }
        }
    };
}
