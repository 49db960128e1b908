/*
 * Resolves content URIs to file paths through the MediaStore _data column, and writes a small JPEG
 * thumbnail of a video into the app's external pictures directory. createImageThumbnail returns
 * the written path, or null when the video cannot be decoded or the file cannot be written or
 * closed.
 */
package teltarix.comm;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
 * 视频辅助类  
 */
public class VideoHelper {  
    
    /**
     * Queries only the _data column and returns "" for a null uri or a query with no row.
     */
    public static String file(Uri uri,Context context) {  
        String file="";  
        if(uri!=null)
        {
	        Cursor c = context.getContentResolver().query(uri, new String[] {  
	                    "_data" }, null, null, null);  
	
			if(c != null && c.moveToFirst())
			{  
				file =c.getString(0);  
			}  
        }
        return file;  
    }
    
    
	public static String createImageThumbnail(Uri uri,Context context) {
		// The name comes from StringHelper.numberCode, so two thumbnails made within the same
		// second share a path, and the later one overwrites the earlier.
		String fileName=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/"+StringHelper.numberCode()+".jpg";
		Cursor cursor = context.getContentResolver().query(uri, null, null, null,
				null);
		
		System.out.println("VideoHelper-->1");
		if (cursor != null && cursor.moveToNext()) {
			cursor.getInt(cursor
					.getColumnIndex("_id"));
			String videoPath = cursor
					.getString(cursor
							.getColumnIndex("_data"));
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			if (bitmap == null) {
				// Not a decodable video: no thumbnail file is written.
				cursor.close();
				return null;
			}
			
			FileOutputStream out = null;     
            try {     
                out = new FileOutputStream(fileName);     
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
                System.out.println("VideoHelper ---->略缩图片完成");
            } catch (FileNotFoundException e) {     
                e.printStackTrace();     
                // A null return tells the caller that no usable file exists at the path.
                fileName = null;
            }finally{  
                // The stream is flushed and closed in finally, so it is released whether or not
                // the write succeeded.
                if (out != null) {
                    try {  
                        out.flush();  
                        out.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                        fileName = null;
                    }  
                }
            } 
			
			cursor.close();  
		}
		return fileName;
	}
  
}
