/*
 * Turns game codes into Android resource ids by building names such as "goods_ico_"+code and
 * looking them up with Resources.getIdentifier in the app's own package; a result of 0 means no
 * such resource.
 */
package teltarix.game.comm;

import android.content.Context;

public class ICOHelper {
	public static int getGoodsId(Context context,String code){
		return context.getResources().getIdentifier("goods_ico_"+code, "drawable", context.getPackageName());
	}
	
	public static int getMonsterMinFaceId(Context context,int face){
		return context.getResources().getIdentifier("monster_min_"+face, "drawable", context.getPackageName());
	}
	
	public static int getMonsterCircleFaceId(Context context,int face){
		return context.getResources().getIdentifier("monster_face_"+face, "drawable", context.getPackageName());
	}
	
	public static int getMonsterMaxFaceId(Context context,int face){
		return context.getResources().getIdentifier("monster_max_"+face, "drawable", context.getPackageName());
	}
	
	public static int getNPCMinId(Context context,String code){
		return context.getResources().getIdentifier("npc_min_"+code, "drawable", context.getPackageName());
	}
	
	public static int getMagicCubeId(Context context,String code){
		return context.getResources().getIdentifier("mc_ico_"+code, "drawable", context.getPackageName());
	}
	
	public static int getMagicCubeAnimId(Context context,String code){
		return context.getResources().getIdentifier("mc_skill_"+code, "anim", context.getPackageName());
	}	
	
	/**
	 * Mode "map" looks up face_map_<code>; "war", "list", "" and "ico" share face_<code>; any
	 * other mode returns 0 without a lookup.
	 */
	public static int getMemberFaceId(Context context,String faceImage,String mode){
		int icoId = 0;
		switch(mode){
		case "war":break;
		case "map":icoId = context.getResources().getIdentifier("face_"+mode+"_"+faceImage, "drawable", context.getPackageName());return icoId;
		case "list":
		case "":
		case "ico":break;
		default:return icoId;
		}
		icoId = context.getResources().getIdentifier("face_"+faceImage, "drawable", context.getPackageName());
		return icoId;
	}		
}
