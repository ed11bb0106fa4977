/*
 * Receives the speech engine's raw output and forwards it to the owning RecordEngine's handler as
 * numbered messages. JSON payloads that carry loudness become code 6, with voice-activity status
 * and sound intensity in a Bundle. Every other JSON payload becomes code 7, carrying the text as
 * the result. Non-JSON message types and a null handler produce no message, and the engine always
 * gets 0 back.
 */
package com.calmevex.student4.util;

import android.os.Bundle;
import android.os.Message;

import com.tt.SkEgn;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

class EngineResultCallback implements SkEgn.skegn_callback {
    
    final RecordEngine owner;
    
    EngineResultCallback(RecordEngine recordEngine) {
        owner = recordEngine;
    }
    
    @Override
    public int run(byte[] id, int type, byte[] data, int size) {
        if (type == SkEgn.SKEGN_MESSAGE_TYPE_JSON) {
            // Only the first size bytes are valid, and they are decoded with the platform's
            // default charset.
            String result = new String(data, 0, size).trim();
            
            if (owner.handler == null || result == null) {
                return 0;
            } else if (result.contains("vad_status") && result.contains("sound_intensity")) {
                try {
                    // The parsed object replaces owner.vadResult; a parse failure is only printed
                    // and no message is sent.
                    owner.vadResult = new JSONObject(result);
                    Message message = new Message();
                    message.what = 6;
                    Bundle bundle = new Bundle();
                    bundle.putInt("vad_status", owner.vadResult.getInt("vad_status"));
                    bundle.putInt("sound_intensity", owner.vadResult.getInt("sound_intensity"));
                    message.setData(bundle);
                    owner.handler.sendMessage(message);
                    Logger.print("vad_status===>" + owner.vadResult.getInt("vad_status") + "; sound_intensity===>" + owner.vadResult.getInt("sound_intensity"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (result.contains("sound_intensity")) {
                try {
                    owner.vadResult = new JSONObject(result);
                    Message message = new Message();
                    message.what = 6;
                    Bundle bundle = new Bundle();
                    bundle.putInt("vad_status", 1);
                    bundle.putInt("sound_intensity", (int) owner.vadResult.getDouble("sound_intensity"));
                    message.setData(bundle);
                    owner.handler.sendMessage(message);
                    Logger.print("sound_intensity===>" + ((int) owner.vadResult.getDouble("sound_intensity")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other JSON text is passed on unparsed as the final result.
                Message message = new Message();
                message.what = 7;
                message.obj = result;
                owner.handler.sendMessage(message);
                Logger.print("评测返回结果" + result);
            }
        }
        return 0;
    }
}
