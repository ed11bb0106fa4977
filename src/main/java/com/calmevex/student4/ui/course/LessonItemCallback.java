/*
 * Routes each action from a lesson item view to the holder's listener. For three actions it also
 * stores the lesson's classSchId in one of the adapter's id fields: workLessonId, playingLessonId
 * or pendingLessonId. Every forward is skipped when the holder has no listener, but the id writes
 * happen either way.
 */
package com.calmevex.student4.ui.course;

import com.calmevex.student4.entity.LessonBean;

/**
 * Lesson item action listener: records the lesson ids on the adapter and
 * forwards each action to the holder's listener.
 */
class LessonItemCallback implements LessonItemView.LessonActionListener {
    final LessonListAdapter.LessonGroupHolder holder;
    final LessonListAdapter adapter;

    LessonItemCallback(LessonListAdapter.LessonGroupHolder holder, LessonListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onEvaluate(LessonBean bean) {
        if (holder.listener != null) {
            holder.listener.onRequestClassStatus(bean);
        }
    }

    @Override
    public void onHomework(LessonBean bean) {
        // The id is stored before the listener is called.
        adapter.workLessonId = bean.getClassSchId();
        if (holder.listener != null) {
            holder.listener.onStartPlayback(bean);
        }
    }

    @Override
    public void onVideo(LessonBean bean) {
        if (holder.listener != null) {
            holder.listener.onOpenPlayback(bean);
        }
    }

    @Override
    public void onLessonClick(LessonBean bean) {
        // A row click is the only action that redraws every row, through notifyDataSetChanged, so
        // that the rows can pick up the new playingLessonId. The id is written after the listener
        // call.
        if (holder.listener != null) {
            holder.listener.onRequestStartClass(bean);
        }
        adapter.playingLessonId = bean.getClassSchId();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEnterRoom(LessonBean bean) {
        // Set before the listener runs, so pendingLessonId already holds this lesson while
        // onOpenLesson executes.
        adapter.pendingLessonId = bean.getClassSchId();

        if (holder.listener != null) {
            holder.listener.onOpenLesson(bean);
        }
    }
}
