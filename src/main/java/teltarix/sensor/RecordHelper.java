/*
 * Records microphone audio to a 3GP file with AMR-NB encoding, reports the live peak amplitude,
 * and can animate an ImageView's size from it. startRecording picks a file name, prepares and
 * starts the recorder, and sets state to true only after a successful start. stopRecording clears
 * state and releases the recorder. wavesChangedListener polls on a Timer and hands each tick to a
 * Handler, which resizes the view while state is true. Once state turns false, the Handler
 * collapses the view to zero and cancels the timer.
 */
package teltarix.sensor;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordHelper {

	public String mediaFile = "";

	private MediaRecorder mRecorder = null;
	public String errorMessage="";
	public boolean state=false;

	private void mediaFileName() {
		mediaFile = Environment.getExternalStorageDirectory().getAbsolutePath();
		// android.text.format.Time numbers months from 0. The fields are joined without padding,
		// in the order year, month, day, minute, hour, second.
		Time time = new Time("GMT+8");
		time.setToNow();
		mediaFile += "/wm" + time.year + time.month + time.monthDay
				+ time.minute + time.hour + time.second + ".3gp";
	}

	private void mediaFileName(String file) {
		// An empty string picks a generated name in external storage; any other string is used as
		// the full path.
		if (file.length() == 0) {
			mediaFileName();
		} else {
			mediaFile = file;
		}
	}

	/**
	 * 回调函数
	 */
	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	OnStateChangedListener mOnStateChangedListener = null;

	/*
	 * 设置状态方法监听
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}
	
	/**
	 * 开始录制
	 */
	public void startRecording(String mfile) {
		mediaFileName(mfile);

		// MediaRecorder needs source, then output format, then output file, then encoder, all set
		// before prepare(). Other orders throw an IllegalStateException.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mediaFile);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
			errorMessage="";
		} catch (IOException e) {
			// An unprepared recorder cannot start, so it is released and not started.
			errorMessage="录制启动错误";
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		state=true;
	}

	public void startRecording(){
		startRecording("");
	}
	
	/**
	 * 获取当前声音最大振幅
	 * */
	public int getMaxAmplitude(){
		return mRecorder!=null?mRecorder.getMaxAmplitude():0;
	}
	/**
	 * 获取当前声音最大振幅，按max缩放
	 * */
	public int getMaxAmplitude(int max){
		// The peak is divided by 32768, the full range of 16-bit samples, to scale it to 0..max.
		// Example: a peak of 16384 with max 200 gives 100.
		return mRecorder!=null?mRecorder.getMaxAmplitude()*max/32768:0;
	}
	
	/**
	 * 录制停止
	 */
	public void stopRecording() {
		// Requires an earlier startRecording call that started, since mRecorder is used here
		// without a null check.
		state=false;
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}
	
	/**
	 * 声音改变时波纹动态显示
	 * @param imageView 图标控件
	 * */
	public void wavesChangedListener(final ImageView imageView,final int width,final int height,final int maxValue,final int listenerTime) {
	final Timer timer = new Timer();
	// The no-argument Handler binds to the calling thread's Looper. This method must therefore be
	// called from a Looper thread, normally the UI thread, and handleMessage runs there so it may
	// change views.
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
       		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
       		if (state) {
				// A width or height of 0 means that side follows the scaled amplitude; otherwise
				// it stays fixed.
				if(width==0)
					param.width=getMaxAmplitude(maxValue);
				else
					param.width=width;
				if(height==0)
					param.height=getMaxAmplitude(maxValue);
				else
					param.height=height;
				imageView.setLayoutParams(param);
		        super.handleMessage(msg);
       		}else{
       			// After recording stops, the icon is hidden and polling ends. A new call is needed
       			// to animate the next recording.
       			param.height=0;
      			param.width=0;
      			imageView.setLayoutParams(param);
      			timer.cancel();
       		}
        }
    };
    TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// The Timer thread may not touch views, so each tick only posts a message to the
			// Handler.
			Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
		}
	};
	// The first tick comes after listenerTime milliseconds, then one every listenerTime
	// milliseconds.
	timer.schedule(timerTask, listenerTime, listenerTime);
}

}
