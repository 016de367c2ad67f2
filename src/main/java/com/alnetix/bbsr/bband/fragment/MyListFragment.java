/*
 * Shows the account page. On each resume it fills nickname and avatar from the Account
 * preferences, switches between the logged-in and anonymous layouts, and fetches the coin balance.
 * Tapping the avatar opens PicSelectDialogFragment, whose choice returns through OnAvatarSelected.
 * The bitmap is shown at once, saved as a JPEG in app storage and posted on a new thread. A
 * successful upload writes the returned PicPath back to the Account preferences.
 */
package com.alnetix.bbsr.bband.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.activity.BaseActivity;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.StringUtils;
import com.alnetix.bbsr.bband.utils.SysUtils;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyListFragment extends Fragment implements  PicSelectDialogFragment.OnAvatarSelectedListener {
    private BaseActivity mBaseActivity;

    public MyListFragment() {
    }

    public static MyListFragment newInstance() {
        MyListFragment fragment = new MyListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; it supplies the loader and subscriber classes and is
        // released in onDestroy.
        mBaseActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_list, container, false);
    }

    @Override

    public void onResume() {
        super.onResume();
         // Runs on every resume so that a login, logout or avatar change made elsewhere shows when
         // the page comes back; both calls need the view, which exists by now.
         initData();
         getGoldNumber();

    }

    /**
     * Picks the visible layout from the is_Login flag, filling nickname and avatar only for a
     * logged-in user.
     */
    public void  initData()
    {
        SharedPreferences Account = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
         if (Account.getBoolean("is_Login", false))
         {
             TextView mynicknameTextview = (TextView)getView().findViewById(R.id.my_nicknameTextView);
             mynicknameTextview.setText(Account.getString("NickName",""));
             ImageView avatarImageView = (ImageView)getView().findViewById(R.id.my_avatarImageView);
             URLClient.loadImage(Account.getString("PicPath", ""), avatarImageView, getActivity());
             getView().findViewById(R.id.anonymousUserLinearLayout).setVisibility(View.GONE);
             getView().findViewById(R.id.loginUserLinearLayout).setVisibility(View.VISIBLE);
         }
        else
         {
             getView().findViewById(R.id.loginUserLinearLayout).setVisibility(View.GONE);
             getView().findViewById(R.id.anonymousUserLinearLayout).setVisibility(View.VISIBLE);
         }
        // The avatar click opens the picker whether or not the user is logged in.
        getView().findViewById(R.id.my_avatarImageView).setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                PicSelectDialogFragment.newInstance()
                        .show(fragmentTransaction, "2222");
            }
        });

    }

    /**
     * Fetches the balance only when logged in, signed with MD5 of UserId followed by SecurityKey,
     * and shows Money followed by the coin suffix.
     */
    public  void getGoldNumber()
    {
        SharedPreferences Account = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        if (Account.getBoolean("is_Login", false))
        {
            JSONObject inputObject = new JSONObject();
            inputObject.put("UserId", Account.getString("UserId",""));
            String SecurityCode = StringUtils.MD5(Account.getString("UserId","") +
                    Account.getString("SecurityKey", ""));
            inputObject.put("SecurityCode", SecurityCode);
            mBaseActivity.getJcsUtils().loadOnlyNet("TrentService.GetUserFortune", inputObject,mBaseActivity.new JSONSubscriber(){
                @Override
                public void onNext(JSONObject jsonObject) {
                    ((TextView)getView().findViewById(R.id.my_goldnumberTextView)).setText(
                            jsonObject.getString("Money") + "枚金币"
                    );
                }
            });
        }
    }
    /**
     * Called by the picker; the preview is set before the upload, so it stays even if the upload
     * fails.
     */
    @Override
    public void  OnAvatarSelected(final Bitmap bitmap) {
         ((ImageView)getView().findViewById(R.id.my_avatarImageView)).setImageBitmap(bitmap);
         uploadAvatar(bitmap);

    }
    /**
     * Saves the bitmap to myavatar_temp.jpg in the files directory, replacing any earlier copy,
     * then posts that file. The IOException catch covers only the local save; network errors reach
     * the subscriber's onError.
     */
    private  void uploadAvatar(final Bitmap bitmap){
        try {
             final File file = new File(getActivity().getFilesDir(), "myavatar_temp.jpg");
             SysUtils.saveBitmapToJPG(bitmap, file);
            SharedPreferences Account = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
            final Context context = getActivity().getApplicationContext(); // 上传期间页面可能已关闭
            // Credentials are read on the calling thread before the background work starts, so the
            // upload thread touches no preferences.
            final String UserId = Account.getString("UserId","");
                final String SecurityCode = StringUtils.MD5(Account.getString("UserId","") +
                        Account.getString("SecurityKey", ""));
            // PostAvatar runs on a new thread and its result is delivered on the main thread,
            // where the toast and the preference write happen.
            Observable.create(new Observable.OnSubscribe<JSONObject>() {
                @Override
                public void call(Subscriber<? super JSONObject> subscriber) {
                    try{
                        JSONObject jsonObject = URLClient.getInstance().PostAvatar(file,UserId,SecurityCode);
                        subscriber.onNext(jsonObject);
                        subscriber.onCompleted();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(((BaseActivity)getActivity()).new JSONSubscriber(){
                        @Override
                        public void onNext(JSONObject jsonObject)
                        {
                            // Only a Code equal to Constants.SuccessCode stores the new PicPath
                            // and shows the toast; any other code is ignored.
                            if(Constants.SuccessCode.equals(jsonObject.getString("Code")))
                            {
                                SharedPreferences mSharedPreferences = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString("PicPath", jsonObject.getString("PicPath"));
                                // commit updates the stored value before returning, so the next
                                // initData loads the new avatar path.
                                editor.commit();
                                Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void  onDestroy() {
        super.onDestroy();
        // Drops the activity reference held since onCreate.
        mBaseActivity = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    }
