/*
 * Dialog that lets the user get an avatar image from a camera capture or a gallery pick, each
 * started for a result from this fragment. onActivityResult turns the returned Intent into a
 * Bitmap, passes it to the host activity's OnAvatarSelected and then closes the dialog. Cancelled
 * or empty results and failed reads leave the dialog open.
 */
package com.alnetix.bbsr.bband.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alnetix.bbsr.bband.R;

import java.io.InputStream;

public class PicSelectDialogFragment extends DialogFragment {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    public static PicSelectDialogFragment newInstance() {
        return new PicSelectDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pic_select, container, false);
        view.findViewById(R.id.pic_select_cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data"
                // extra, which is what onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.pic_select_galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an Intent is ignored, and the dialog stays open for
        // another try.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            try {
                // The gallery returns a content URI, so the image is read through the
                // ContentResolver rather than as a file path; decodeStream gives null for data it
                // cannot decode.
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "读取图片失败", Toast.LENGTH_SHORT).show();
            }
        }
        // bitmap stays null for an unknown request code, missing data or a failed decode, and the
        // dialog then stays open. The host activity must implement OnAvatarSelectedListener, or
        // this cast throws ClassCastException.
        if (bitmap != null) {
            ((OnAvatarSelectedListener) getActivity()).OnAvatarSelected(bitmap);
            dismiss();
        }
    }

    public interface OnAvatarSelectedListener {
        void OnAvatarSelected(Bitmap bitmap);
    }
}
