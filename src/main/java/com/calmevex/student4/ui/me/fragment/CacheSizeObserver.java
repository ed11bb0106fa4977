/*
 * Receives the computed cache size and writes it into the fragment's cacheSizeText after the
 * parent observer has handled the value; the value must be a String or the cast throws.
 */
package com.calmevex.student4.ui.me.fragment;

import com.calmevex.student4.util.RxLogObserver;

class CacheSizeObserver extends RxLogObserver {
    final SystemSettingFragment fragment;

    CacheSizeObserver(SystemSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object value) {
        super.onNext(value);
        //显示缓存文件大小
        fragment.cacheSizeText.setText((String) value);
    }
}
