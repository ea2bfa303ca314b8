package com.dalvevan.stt;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class STTManager {
    
    static SpeechRecognizer speechRecognizer ;
    static Intent intent;
    static Context mContext;
    static Handler mHandler;


    /**
     * 해당 오디오 대한 audio를 맴 시킨다.
     */
    public void muteAudio(Context context, boolean on){
        AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM,      on);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,    on);
        audioManager.setStreamMute(AudioManager.STREAM_RING,         on);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, on);
    }
    
    
    
    public void startListening(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        
        startListening();
    }
    
    
    private void startListening() {
        stopListening();

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        speechRecognizer.setRecognitionListener(recognitionListener);

        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");   // en-US , ko-KR
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());

        speechRecognizer.startListening(intent);
    }
    
    public void stopListening() {
            /**
             * 음성인식을 중지하는데 필요한 코드
             */
         if (null != speechRecognizer) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
                speechRecognizer.destroy();

                speechRecognizer = null;
        }
    }

    private RecognitionListener recognitionListener = new RecognitionListener(){
        @Override
        public void onReadyForSpeech(Bundle bundle) {
            
        }

        @Override
        public void onBeginningOfSpeech() {
            
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            
        }

        @Override
        public void onEndOfSpeech() {
            
        }

        @Override
        public void onError(int error) {
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS
                    || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                stopListening();
                return;
            }
            startListening();
        }

        @Override
        public void onResults(Bundle results) {
    
            Message msg = Message.obtain();
            msg.what = 100;
    
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            msg.obj = matches.get(0);
    
            mHandler.sendMessage(msg);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            
        }

    };

}
