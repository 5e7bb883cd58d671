/*
 * Retrofit interface whose single asynchronous GET passes a PopupMessage to the given callback.
 */
package com.raltenor.makedonija.server;

import com.raltenor.makedonija.objets.PopupMessage;

import retrofit.Callback;
import retrofit.http.GET;

public interface ServerMethods {

   public final static String SERVER_URL = "http://quizhost.example";


    @GET("/milioner")
    void getBanner(Callback<PopupMessage> response);

}
