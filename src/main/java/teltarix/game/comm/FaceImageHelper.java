/*
 * Builds the download URL and the local file name for member face pictures, then downloads missing
 * ones as PNG files into the photo path. The size read by getICOSize goes into both the URL folder
 * and the file name, so a downloaded file and a later lookup agree. The three download overloads
 * and downloadOfMap check for an existing file before fetching. getFile and getDrawable resolve
 * the same names when reading. Face codes of four characters or fewer are not downloaded;
 * getDrawable maps them to built-in drawables through ICOHelper.
 */
package teltarix.game.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.teltarix.ghosthunter.R;

import teltarix.api.data.XDataTable;
import teltarix.comm.FileHelper;
import teltarix.comm.ImageHelper;
import teltarix.setting.Basic;

public class FaceImageHelper {
	/**
	 * A value of -1 means not yet read; the first getter call fills it from resources, and later
	 * calls reuse it whatever Context they pass.
	 */
	private static int _icoSize = -1;
	private static int _warSize = -1;
	
	/**
	 * Only "list", "ico" and "map" build a URL; any other mode returns "". With an icon size of 64
	 * and face "abcde", ico gives the face URL base plus "64/abcde.png", and map with parts[1]="1"
	 * gives "64/abcde_map_1.png".
	 */
	public static String getUrlString(Context context,String mode,String[] parts){
		String re = "";
		switch(mode){
		case "list":
		case "ico":
			re = Basic.getDiyFaceUrl()+ getICOSize(context) +"/"+ parts[0] +".png";
			break;			
		case "map":
			re = Basic.getDiyFaceUrl()+ getICOSize(context) +"/"+ parts[0] +"_map_"+parts[1]+".png";
			break;
		}
		return re;
	}

	/**
	 * Same modes as getUrlString, but the size becomes a suffix instead of a folder: "abcde" at 64
	 * gives "abcde_64.png", or "abcde_64_map_1.png" in map mode.
	 */
	public static String getFileNameString(Context context,String mode,String[] parts){
		String re = "";
		switch(mode){
		case "list":
		case "ico":
			re =  parts[0] +"_"+ getICOSize(context) +".png";
			break;			
		case "map":
			re =  parts[0] +"_"+ getICOSize(context) +"_map_"+parts[1]+".png";
			break;
		}
		return re;
	}
	
	public static int getWarSize(Context context){
		if(_warSize == -1){
			_warSize = (int)context.getResources().getDimension(R.dimen.face_war_size);
		}
		return _warSize;
	}
	
	/**
	 * getDimensionPixelSize rounds to whole pixels, so the size placed in URLs and file names is
	 * always an integer pixel count.
	 */
	public static int getICOSize(Context context){
		if(_icoSize == -1){
			_icoSize = context.getResources().getDimensionPixelSize(R.dimen.face_ico_size);
		}
		return _icoSize;		
	}
	
	@SuppressLint("NewApi")
	public static void download(Context context,XDataTable xdt,String skipId){
		int c = xdt.getRowCount();
		Bitmap bitmap = null;
		for(int i=0;i<c;i++){
			// An empty skipId skips no rows; otherwise the row whose dbId equals skipId is passed
			// over.
			if(skipId.length() <= 0 || !skipId.equals(xdt.getCol(i, "dbId"))){
				String faceImage = xdt.getCol(i, "faceImage");
				// Codes of four characters or fewer stand for built-in faces and are not fetched;
				// getDrawable applies the same length rule.
				if(faceImage.length() > 4){
					String faceFileName = getFileNameString(context,"ico",new String[] {xdt.getCol(i, "faceImage") });
					// Fetching only when the file is absent means repeated calls do not
					// re-download faces already stored.
					if(!FileHelper.checkExists(FileHelper.getPhotoPath(context)+ faceFileName)){
						bitmap = ImageHelper.getUrlBitmap(getUrlString(context,"ico",new String[] {xdt.getCol(i, "faceImage") }));
						if(bitmap != null){
							FileHelper.writePNGFile(context,bitmap, faceFileName);
						}
					}
				}
			} 
		}
		if(bitmap != null){
			bitmap.recycle();
    	}
	}

	public static void download(Context context,Cursor cdt,String skipId){
		int c = cdt.getCount();
		Bitmap bitmap = null;
		// The cursor is positioned at the first row here and advanced once per pass, so the loop
		// visits getCount() rows in order.
		cdt.moveToFirst();
		for(int i=0;i<c;i++){
			if(skipId.length() <= 0 || !skipId.equals( cdt.getString(cdt.getColumnIndex("dbId")) )){
				String faceImage = cdt.getString(cdt.getColumnIndex("faceImage"));
				cdt.getString(cdt.getColumnIndex("sex"));
				if(faceImage.length() > 4){
					String faceFileName = getFileNameString(context,"ico",new String[] {faceImage});
					if(!FileHelper.checkExists(FileHelper.getPhotoPath(context)+ faceFileName)){
						bitmap = ImageHelper.getUrlBitmap(getUrlString(context,"ico",new String[] {faceImage}));
						if(bitmap != null){
							FileHelper.writePNGFile(context,bitmap, faceFileName);
						}
					} 
				}
			} 
			cdt.moveToNext();
		}
		if(bitmap != null){
			bitmap.recycle();
    	}
	}
	
	/**
	 * Fetches one face in ico form without the length check the table overloads apply.
	 */
	public static void download(Context context,String faceImage){
		Bitmap bitmap = null;
		String faceFileName = getFileNameString(context,"ico",new String[] {faceImage});
		if(!FileHelper.checkExists(FileHelper.getPhotoPath(context)+ faceFileName)){
			bitmap = ImageHelper.getUrlBitmap(getUrlString(context,"ico",new String[] {faceImage}));
			if(bitmap != null){
				FileHelper.writePNGFile(context,bitmap, faceFileName);
			}
		}
		
		if(bitmap != null){
			bitmap.recycle();
    	}
	}	
	
	@SuppressLint("NewApi")
	public static void downloadOfMap(Context context,XDataTable xdt,String skipId){
		int c = xdt.getRowCount();
		Bitmap bitmap = null;
		for(int i=0;i<c;i++){
			if(skipId.length() <= 0 || !skipId.equals(xdt.getCol(i, "dbId"))){
				String faceImage = xdt.getCol(i, "faceImage");
				if(faceImage.length() > 4){
					// Map file names carry the sex value, so each face and sex pair is stored as a
					// separate file.
					String faceFileName = getFileNameString(context,"map",new String[] {xdt.getCol(i, "faceImage"),xdt.getCol(i, "sex") });
					if(!FileHelper.checkExists(FileHelper.getPhotoPath(context)+ faceFileName)){
						Log.d("face =========",faceFileName);
						bitmap = ImageHelper.getUrlBitmap(getUrlString(context,"map",new String[] {xdt.getCol(i, "faceImage"),xdt.getCol(i, "sex") }));
						if(bitmap != null){
							FileHelper.writePNGFile(context,bitmap, faceFileName);
						}
					}
				}
			} 
		}
		if(bitmap != null){
			bitmap.recycle();
    	}
	}
	
	/**
	 * Returns the full path where the download methods would have written the file, or "" for
	 * short codes and unknown modes; the file may not exist yet.
	 */
	public static String getFile(Context context,String faceImage,String sex,String mode){
		String re = "";
		if(faceImage.length() > 4){
			switch(mode){
			case "list":
			case "ico":
				re = FileHelper.getPhotoPath(context)+getFileNameString(context,"ico",new String[] {faceImage});
				break;			
			case "map":
				re = FileHelper.getPhotoPath(context)+getFileNameString(context,"map",new String[] {faceImage,sex});
				break;
			}
		}
		return re;
	}
	public static Drawable getDrawable(Context context,String memberFaceImage,String sex,String mode){
		Drawable drawable = null;
		String faceFile = "";
		// For long codes the drawable stays null until the file has been downloaded.
		if(memberFaceImage.length() > 4){
			switch(mode){
			case "list":
			case "ico":
				faceFile = FaceImageHelper.getFile(context,memberFaceImage,"","ico");
				break;			
			case "map":
				faceFile = FaceImageHelper.getFile(context,memberFaceImage,sex,"map");
				break;
			}
			if(FileHelper.checkExists(faceFile)){
				drawable = Drawable.createFromPath(faceFile);
			}
		}else{
			// short codes refer to built-in face resources
			int icoId = ICOHelper.getMemberFaceId(context,memberFaceImage,mode);
			// getIdentifier yields 0 when no matching resource exists, so unmatched codes return
			// null.
			if(icoId > 0){
				Resources res = context.getResources();
				drawable = res.getDrawable(icoId);
			}
		}
		return drawable;
	}	
}
