package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the Album library (served only as an old support-library build): opens
 * AlbumActivity, which lists the images under Pictures and DCIM; the tapped one goes to the
 * onResult action as a one-item list.
 */
public class Album {

    public static Choice album(Context context) {
        return new Choice(context);
    }

    public static class Choice {
        private final Context context;
        private Action<ArrayList<AlbumFile>> result;

        Choice(Context context) {
            this.context = context;
        }

        /**
         * One image is picked (the only mode here).
         */
        public Choice singleChoice() {
            return this;
        }

        public Choice onResult(Action<ArrayList<AlbumFile>> result) {
            this.result = result;
            return this;
        }

        public void start() {
            AlbumActivity.sResult = result;
            Intent intent = new Intent(context, AlbumActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
