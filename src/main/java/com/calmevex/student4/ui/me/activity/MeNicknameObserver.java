/*
 * Puts each emitted value, after the base class's onNext, into the cache-size text; a value that
 * is not a String fails the cast.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.util.RxLogObserver;

class MeNicknameObserver extends RxLogObserver {
    final MeActivity activity;

    MeNicknameObserver(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object value) {
        super.onNext(value);
        activity.cacheSizeText.setText((String) value);
    }
}
