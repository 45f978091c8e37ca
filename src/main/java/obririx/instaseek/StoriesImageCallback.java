/*
 * Picasso callback for story thumbnails whose success and error handlers both do nothing.
 */
package obririx.instaseek;

import com.squareup.picasso.Callback;

class StoriesImageCallback implements Callback {
    final stories activity;

    StoriesImageCallback(stories activity) {
        this.activity = activity;
    }

    @Override public void onSuccess() { }
    @Override public void onError() { }
}
