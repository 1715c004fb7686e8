/*
 * Shows an invitation image built from a server record and lets the user share its link through
 * WeChat. onCreate sizes the button, wires two taps that open the share popup, and starts
 * LoadData, which fetches the Invitation off the UI thread. LoadData then picks imageInfo (state
 * "1": a server picture and coordinates) or defaultImageInfo (the bundled picture and fixed
 * coordinates). Both build a QR code for the invitation URL with the user's phone appended, paste
 * it onto the picture on another thread, and post the scaled result to codeImageView. The popup's
 * share icons read the same invitation and shareBitmap fields, and the taps that open it wait for
 * invitation to be set.
 */
package com.ixdazo.stEnterprise.my;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Invitation;
import com.ixdazo.stEnterprise.util.BitmapUtils;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.QRCodeUtil;
import com.ixdazo.stEnterprise.util.WeChatShareUtil;
import com.ixdazo.stEnterprise.view.RoundRectImageView;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * c端分享界面
 */
public class InvitationActivity extends BaseActivity {
    /**
     * Receives the combined picture and QR code; its layout size is set from the scaled bitmap
     * rather than from the layout file.
     */
    private RoundRectImageView codeImageView;
    private CposWebService cposWebService;
    private Button showButton;
    private ImageView showImageView;
    /**
     * Written by LoadData on a worker thread and read afterwards on the UI thread and by the image
     * threads; stays null if the request fails or returns nothing, which keeps the popup from
     * opening.
     */
    private Invitation invitation;
    private WeChatShareUtil weChatShareUtil;
    /**
     * The popup currently or last shown; each showPopupWindow call replaces it, and both tap
     * handlers check isShowing on it.
     */
    private PopupWindow pw;
    /**
     * The server's picture, loaded off the UI thread by imageInfo(); the share icons pass it on
     * (null until it has come, or with no picture).
     */
    private Bitmap shareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invitation);
        cposWebService=new CposWebService();
        weChatShareUtil=WeChatShareUtil.getInstance(this);
        codeImageView=(RoundRectImageView)findViewById(R.id.my_invitation_code_image_view);
        showImageView=(ImageView)findViewById(R.id.my_invitation_show_image);
        showButton=(Button)findViewById(R.id.my_invitation_show_button);

        //手机屏幕相关属性
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = showButton.getLayoutParams();
        // The button takes half the screen width, e.g. 540 px on a 1080 px wide display.
        params.width = deviceWidth / 2;
        showButton.setLayoutParams(params);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens a new popup when none is showing, so repeated taps don't stack popups
                // or dim the window twice, and only with an invitation to share.
                if(invitation != null && (pw == null || !pw.isShowing())){
                    showPopupWindow(InvitationActivity.this, findViewById(R.id.my_invitation));
                    setBackgroundAlpha(0.5f);
                }
            }
        });
        // Same guard and effect as the button, so tapping the picture also opens the share popup.
        showImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(invitation != null && (pw == null || !pw.isShowing())){
                    showPopupWindow(InvitationActivity.this, findViewById(R.id.my_invitation));
                    setBackgroundAlpha(0.5f);
                }
            }
        });
        progressBar = new ProgressBar(this);
        // The invitation request runs on a plain thread; the image is built only after it answers.
        new Thread(new LoadData()).start();
    }
    /**
     * Builds the invitation image from the server picture, where the strings X1..Y2 mark where the
     * QR code goes. Parsing happens here on the UI thread, so a missing or non-numeric value is
     * caught below and shown as a toast; errors inside the started thread are not caught by this
     * try.
     */
    private void imageInfo() {
        try {
            final float x1 = Float.valueOf(invitation.getX1());
          final  float y1 = Float.valueOf(invitation.getY1());
           final  float x2 = Float.valueOf(invitation.getX2());
           final  float y2 = Float.valueOf(invitation.getY2());
            // The QR side length comes from the x span alone: x1=100 and x2=500 give a 400 by 400
            // code, pasted with its top-left corner at (x1, y1).
            final     int width = (int) (x2 - x1);
          final    int height = (int) (y2 - y1);
            Runnable codeRunnable =new Runnable() {
                @Override
                public void run() {
                    // The code encodes the invitation URL with the logged-in phone as fromUser and
                    // is written to a file on external storage. On success it is read back from
                    // that same path, which defaultImageInfo also writes.
                    boolean bool = QRCodeUtil.createQRImage(invitation.getUrl()+"?fromUser="+ WebServiceUtil.phone, width, width,
                            null, "/mnt/sdcard/cpos/code.jpg");
                    if (bool) {
                        Bitmap bitmap1 = BitmapFactory
                                .decodeFile("/mnt/sdcard/cpos/code.jpg");
                        ImageLoader  imageLoader = ImageLoader.getInstance();
                        // Loaded synchronously, which is why this runs on its own thread rather
                        // than the UI thread; kept for the share icons too.
                        Bitmap bitmap2= shareBitmap = imageLoader.loadImageSync(invitation.getImgSrcApp());
                        // The background goes first and the QR code second, with x1,y1 as the
                        // paste position.
                        final Bitmap   newBitmap = BitmapUtils.combineBitmap(bitmap2,
                                bitmap1, x1,y1);
                        // No picture (it could not be loaded) builds no image, as a null invitation.
                        if (newBitmap == null) return;

                        Resources resources = InvitationActivity.this.getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        int deviceWidth = dm.widthPixels;
                        // Fits the result to three quarters of the screen width while keeping its
                        // aspect ratio: a 1080 px screen and a 2160 by 3000 bitmap give bili
                        // 0.375, so the view becomes 810 by 1125.
                        final    float bili = (float) (deviceWidth *0.75/ newBitmap.getWidth());
                        final      int imageHeight =(int) (newBitmap.getHeight() * bili);
                        final        int imageWidth =(int) (newBitmap.getWidth() * bili);


                        // View changes go back to the UI thread, since this runnable runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeImageView.setImageBitmap(newBitmap);
                                ViewGroup.LayoutParams params = codeImageView.getLayoutParams();
                                params.height=imageHeight;
                                params.width=imageWidth;
                                codeImageView.setLayoutParams(params);

                            }
                        });



                    }
                }
            };
            new Thread(codeRunnable).start();

        }catch (Exception e1){
            // Reached when parsing the coordinates fails, e.g. a null or non-numeric X1.
            CommonUtil.showToast(getApplication(), "参数有误！");
        }
    }
    /**
     * 邀请图片格式没有上传图片
     *
     */
    private void defaultImageInfo() {
        // Fixed values in the same role as the server's X1..Y2 in imageInfo. The width is 1538 −
        // 664 = 874, so an 874 by 874 code is pasted at (664, 956).
        float x1 = 664;
        float y1 = 956;
        float x2 = 1538;
        final  float y2 = 1860;
       final     int width = (int) (x2 - x1);
      final    int height = (int) (y2 - y1);
        try {
           new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same QR content and file path as in imageInfo.
                    boolean bool = QRCodeUtil.createQRImage(invitation.getUrl()+"?fromUser="+ WebServiceUtil.phone, width, width,
                            null, "/mnt/sdcard/cpos/code.jpg");
                    if (bool) {
                        Bitmap bitmap1 = BitmapFactory
                                .decodeFile("/mnt/sdcard/cpos/code.jpg");
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        //防止图片偏移
                        options.inScaled=false;

                        // The background is the bundled invitation_default drawable instead of a
                        // downloaded picture, so shareBitmap is not set on this path.
                        Bitmap bitmap2= BitmapFactory.decodeResource(getResources(), R.drawable.invitation_default, options);
                        final Bitmap   newBitmap = BitmapUtils.combineBitmap(bitmap2,
                                bitmap1, x1,y1);

                        Resources resources = InvitationActivity.this.getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        int deviceWidth = dm.widthPixels;
                        // Same fit to three quarters of the screen width as in imageInfo.
                        final    float bili = (float) (deviceWidth *0.75/ newBitmap.getWidth());
                        final      int imageHeight =(int) (newBitmap.getHeight() * bili);
                        final        int imageWidth =(int) (newBitmap.getWidth() * bili);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeImageView.setImageBitmap(newBitmap);
                                ViewGroup.LayoutParams params = codeImageView.getLayoutParams();
                                params.height=imageHeight;
                                params.width=imageWidth;
                                codeImageView.setLayoutParams(params);

                            }
                        });



                    }
                }
            }).start();

        }catch (Exception e1){
            CommonUtil.showToast(getApplication(), "参数有误！");
        }
    }


    /**
     * Fetches the invitation with the stored phone and token, then chooses on the UI thread how to
     * draw it. A null result draws nothing, and an exception is passed to CposErrorUtil.
     */
    class LoadData implements Runnable {

        @Override
        public void run() {
            try {
                invitation = cposWebService.getInvitation(WebServiceUtil.phone,WebServiceUtil.token);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(invitation!=null) {
                            // Any state other than "1" takes the bundled default picture. Both
                            // image methods start their own thread, so this UI runnable returns at
                            // once.
                            if (invitation.getState().equals("1")) {
                                //需要生成二维码
                             imageInfo();
                            } else {
                                defaultImageInfo();
                            }
                        }
                    }
                });



            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CposErrorUtil.MyException(InvitationActivity.this, e.getMessage());
                    }
                });
            } finally {
                // Runs on success and failure alike, so the dialog closes once the request ends,
                // while the image may still be building.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progersssDialog != null) {
                            progersssDialog.dismiss();
                        }
                    }
                });
            }

        }
    }
    /**
     * Builds a fresh popup from my_invitationi_popup on each call and shows it at the bottom of
     * parent across the full width. It then wires a close button and two share icons. The caller
     * dims the window, and the dismiss listener set at the end restores it.
     */
    public  void showPopupWindow(Context mContext, View parent) {

        //加载布局
        View vPopupWindow = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_invitationi_popup,
                null, false);
        pw = new PopupWindow(vPopupWindow , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        //设置点击弹窗外不隐藏自身
        pw.setOutsideTouchable(false);
        //设置位置
        pw.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //相关控件
        Button closeButton = (Button) vPopupWindow.findViewById(R.id.my_invitation_popup_pyq_button);
        ImageView hpImageView = (ImageView) vPopupWindow.findViewById(R.id.my_invitation_popup_hy_image);
        ImageView pyqImageView = (ImageView) vPopupWindow.findViewById(R.id.my_invitation_popup_pyq_image);


        // The button found by the pyq_button id serves as close; dismissing fires the listener
        // below, which restores full opacity.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        hpImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // bool starts true, so the "no WeChat" toast appears only when shareUrl itself
                // returns false; an unsupported WeChat shows its own toast instead.
                boolean bool = true;
                //检查是否有微信，没有提示要用下最新版本
                if(weChatShareUtil.isSupportWX()){
                    String title = invitation.getName();
                    String description= invitation.getRemarks();
                    String url=invitation.getUrl()+"?fromUser="+ WebServiceUtil.phone;
                    // Null if the server picture has not loaded yet or if this invitation uses the
                    // default picture; it is passed to shareUrl as is.
                    Bitmap bitmap = shareBitmap;
                    //0 好友
                    bool = weChatShareUtil.shareUrl(url, title, bitmap, description, 0);
                }else{
                    CommonUtil.showToast(getApplication(), "手机上微信版本不支持分享到朋友圈！");
                }
                if(bool){

                }else{
                    CommonUtil.showToast(getApplication(), "没有检测到微信！");
                }
            }
        });
        pyqImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean bool = true;
                //检查是否有微信，没有提示要用下最新版本
                if(weChatShareUtil.isSupportWX()){
                    String title = invitation.getName();
                    String description= invitation.getRemarks();
                    String url=invitation.getUrl()+"?fromUser="+ WebServiceUtil.phone;
                    Bitmap bitmap = shareBitmap;
                    // Only the last argument differs from the friends icon: 1 instead of 0.
                    bool = weChatShareUtil.shareUrl(url, title, bitmap, description, 1);
                }else{
                    CommonUtil.showToast(getApplication(), "手机上微信版本不支持分享到朋友圈！");
                }
                if(bool){

                }else{
                    CommonUtil.showToast(getApplication(), "没有检测到微信！");
                }
            }
        });


        // 弹窗消失时恢复背景透明度
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });

    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Setting alpha on the window attributes fades the whole activity window: 0.5f while the
        // popup shows and 1.0f on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);

    }
}
