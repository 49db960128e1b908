/*
 * Builds a centred loading dialog with an optional message and four images that spin at different
 * speeds and in different directions. createDialog creates a new instance with the
 * CustomProgressDialog style and stores it in a static field. onWindowFocusChanged, setTitile and
 * setMessage all act on that static instance rather than on the receiver, so they target whichever
 * dialog createDialog built last. The rotations start from the focus callback, after the content
 * view exists.
 */
package com.teltarix.ghosthunter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgressWaittingDialog extends Dialog {
    /**
     * Replaced on every createDialog call and never cleared here.
     */
    private static CustomProgressWaittingDialog customProgressWaittingDialog = null;
    private Context context = null;
 
    public CustomProgressWaittingDialog(Context context){
        super(context);
        this.context = context;
    }
 
    public CustomProgressWaittingDialog(Context context, int theme) {
        super(context, theme);
    }
 
    public static CustomProgressWaittingDialog createDialog(Context context){
        customProgressWaittingDialog = new CustomProgressWaittingDialog(context,R.style.CustomProgressDialog);
        customProgressWaittingDialog.setContentView(R.layout.custom_progress_waitting_dialog);
        customProgressWaittingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
 
        return customProgressWaittingDialog;
    }
 
    public void onWindowFocusChanged(boolean hasFocus){
 
        // Before any createDialog call there is no instance to animate.
        if (customProgressWaittingDialog == null){
            return;
        }
 
        // Runs on every focus change, whether focus is gained or lost, and replaces any running
        // animation with a fresh one starting at 0°.
        ImageView imageView = (ImageView) customProgressWaittingDialog.findViewById(R.id.loadingImageView0);
        // Each rotation pivots at the image's own centre (0.5 of its size) and repeats forever
        // with a linear interpolator for constant speed; image 0 turns clockwise once per second.
        Animation myAnimation_Rotate = new RotateAnimation(0.0f, +360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate.setDuration(1000);
        myAnimation_Rotate.setRepeatMode(Animation.RESTART);
        myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
        myAnimation_Rotate.setInterpolator(new LinearInterpolator());    
        imageView.setAnimation(myAnimation_Rotate);
        myAnimation_Rotate.start(); 

        imageView = (ImageView) customProgressWaittingDialog.findViewById(R.id.loadingImageView2);
        // Image 2 turns counter-clockwise once every 3 seconds.
        myAnimation_Rotate = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate.setDuration(3000);
        myAnimation_Rotate.setRepeatMode(Animation.RESTART);
        myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
        myAnimation_Rotate.setInterpolator(new LinearInterpolator());    
        imageView.setAnimation(myAnimation_Rotate);
        myAnimation_Rotate.start(); 
        
        imageView = (ImageView) customProgressWaittingDialog.findViewById(R.id.loadingImageView1);
        // Image 1 turns clockwise once every 4 seconds.
        myAnimation_Rotate = new RotateAnimation(0.0f, +360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate.setDuration(4000);
        myAnimation_Rotate.setRepeatMode(Animation.RESTART);
        myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
        myAnimation_Rotate.setInterpolator(new LinearInterpolator());    
        imageView.setAnimation(myAnimation_Rotate);
        myAnimation_Rotate.start(); 
        
        imageView = (ImageView) customProgressWaittingDialog.findViewById(R.id.loadingImageView3);
        // Image 3 turns counter-clockwise once every 18 seconds, the slowest of the four.
        myAnimation_Rotate = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate.setDuration(18000);
        myAnimation_Rotate.setRepeatMode(Animation.RESTART);
        myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
        myAnimation_Rotate.setInterpolator(new LinearInterpolator());    
        imageView.setAnimation(myAnimation_Rotate);
        myAnimation_Rotate.start(); 
        
    }
 
    /**
     * The title argument is ignored; only the static instance is returned, which allows chained
     * calls.
     */
    public CustomProgressWaittingDialog setTitile(String strTitle){
        return customProgressWaittingDialog;
    }
 
    public CustomProgressWaittingDialog setMessage(String strMessage){
        TextView tvMsg = (TextView)customProgressWaittingDialog.findViewById(R.id.id_tv_loadingmsg);
 
        // A layout without the message view makes the call do nothing beyond returning the
        // instance.
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
 
        return customProgressWaittingDialog;
    }
}
