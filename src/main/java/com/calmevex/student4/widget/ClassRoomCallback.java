/*
 * Handles the result of the room request made from RoomDebugDialog: on success or failure it
 * closes the dialog and opens ClassRoomActivity for the room id and the trimmed URL typed into the
 * dialog, with request code 3. Only a successful response whose course pattern is 1 selects room
 * type 4; every other success and every failure uses type 1. The dialog's context must be an
 * Activity because it is cast to one to start the screen.
 */
package com.calmevex.student4.widget;

import android.app.Activity;
import android.content.Intent;

import com.calmevex.student4.entity.ClassRoomBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;

class ClassRoomCallback extends ResultObserver<ClassRoomBean> {

    final int roomId;

    final RoomDebugDialog dialog;

    ClassRoomCallback(RoomDebugDialog dialog, int roomId) {
        this.dialog = dialog;
        this.roomId = roomId;
    }

    @Override
    protected void onSuccess(ClassRoomBean data) {
        dialog.dismiss();
        if (data.getData().getCoursePattern() == 1) {
            Intent it = new Intent(dialog.context, ClassRoomActivity.class);
            it.putExtra("class_room_id", roomId);
            it.putExtra("class_room_url", dialog.urlInput.getText().toString().trim());
            it.putExtra("class_room_type", 4);
            ((Activity) dialog.context).startActivityForResult(it, 3);
        } else {
            Intent it = new Intent(dialog.context, ClassRoomActivity.class);
            it.putExtra("class_room_id", roomId);
            it.putExtra("class_room_url", dialog.urlInput.getText().toString().trim());
            it.putExtra("class_room_type", 1);
            ((Activity) dialog.context).startActivityForResult(it, 3);
        }
    }

    @Override
    protected void onRequestFailed(int code, String message) {
        dialog.dismiss();
        Intent it = new Intent(dialog.context, ClassRoomActivity.class);
        it.putExtra("class_room_id", roomId);
        it.putExtra("class_room_url", dialog.urlInput.getText().toString().trim());
        it.putExtra("class_room_type", 1);
        ((Activity) dialog.context).startActivityForResult(it, 3);
    }
}
