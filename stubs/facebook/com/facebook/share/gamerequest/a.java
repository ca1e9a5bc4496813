// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook.share.gamerequest;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

/** The game-request dialog. */
public class a {
    /** The request code of the game-request dialog. */
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Opens the dialog for a result with the content's title, message and filter. */
    public void a(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("title", content.title)
                .putExtra("message", content.message)
                .putExtra("filters", content.filters.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
