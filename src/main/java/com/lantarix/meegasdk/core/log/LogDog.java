/*
 * Sends analytics through one AmplitudeClient kept in a static field. setAmplitude stores the
 * client and records a launch. logEvent and setUserProperty pass straight to the client, and Event
 * gathers string params before logging. setAmplitude must be called before anything else, because
 * every method uses sAmplitude without a null check.
 */
package com.lantarix.meegasdk.core.log;

import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import org.json.JSONException;
import org.json.JSONObject;

public class LogDog {

    private static AmplitudeClient sAmplitude;

    private LogDog(){

    }

    public static void setAmplitude(AmplitudeClient amplitude) {
        sAmplitude = amplitude;
        logLaunch();
    }

    public static Event event(String name) {
        return new Event(name);
    }

    public static void logEvent(String name, JSONObject params) {
        sAmplitude.logEvent(name, params);
    }

    public static void setUserProperty(String key, String value) {
        Identify identify = new Identify().set(key, value);
        sAmplitude.identify(identify);
    }

    private static void logLaunch() {
        // Identify.add increments a numeric user property, so each setAmplitude call raises
        // launch_time by 1; it counts launches and does not store a time.
        Identify identify = new Identify().add("launch_time", 1);
        sAmplitude.identify(identify);
    }

    public static class Event {

        private String name;
        private JSONObject params;

        public Event(String name) {
            this.name = name;
        }

        public Event params(String key, String value){
            try {
                getParams().put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public void log() {
            // If params() was never called, params is still null here and the event is logged with
            // no property object.
            sAmplitude.logEvent(name, params);
        }

        private JSONObject getParams() {
            if(params == null) {
                params = new JSONObject();
            }
            return params;
        }

    }


}
